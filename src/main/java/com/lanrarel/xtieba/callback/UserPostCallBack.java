/*
 * Parses each successful user-post response with Gson. When the error code is "0", it merges the
 * response into one kept UserPostBean and passes it to the listener. Any other code shows the
 * server's error message as a toast.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.bean.UserPostBean;
import com.lanrarel.xtieba.utils.GsonUtil;

public class UserPostCallBack implements APICallBack{

    private Context appContext;
    /**
     * Null until the first successful page; later pages append their post_list entries to it, so
     * each listener call receives every post loaded so far.
     */
    private UserPostBean userPostBean;
    private OnDataLoadCallBack onDataLoadCallBack;

    public UserPostCallBack(Context appContext, OnDataLoadCallBack onDataLoadCallBack) {
        this.appContext = appContext;
        this.onDataLoadCallBack = onDataLoadCallBack;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess(String response) {
        Log.e(getClass().getName(),response);
        try {
            UserPostBean temp = GsonUtil.getGson().fromJson(response,UserPostBean.class);
            String errorCode = temp.getError_code();
            if("0".equals(errorCode)){
                if(userPostBean == null) {
                    userPostBean = temp;
                }else{
                    userPostBean.getPost_list().addAll(temp.getPost_list());
                }
                onDataLoadCallBack.onLoaded(userPostBean);
            }else {
                Toast.makeText(appContext, temp.getError_msg(), Toast.LENGTH_SHORT).show();
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only printed, and the listener is not called.
            e.printStackTrace();
        }
    }
}
