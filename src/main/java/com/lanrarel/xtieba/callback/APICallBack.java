/*
 * Receives a request's raw response text on success, or a bare failure signal.
 */
package com.lanrarel.xtieba.callback;

public interface APICallBack {
    /*   封装Tieba API的interface*/
    void onSuccess(String response);

    void onFailure();
}
