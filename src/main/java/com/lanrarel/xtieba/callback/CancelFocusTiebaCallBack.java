/*
 * Logs the reply to an unfollow request, parses it as a LikeTiebaBean and reads its error code.
 * The class holds no listener, so neither a success code, a network failure nor a parse error
 * leads anywhere beyond the log and a printed stack trace.
 */
package com.lanrarel.xtieba.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.bean.LikeTiebaBean;
import com.lanrarel.xtieba.utils.GsonUtil;

public class CancelFocusTiebaCallBack implements APICallBack{
    @Override
    public void onSuccess(String response) {
        Gson gson;
        try {
            Log.e(this.getClass().getName(), response);
            gson = GsonUtil.getGson();
            LikeTiebaBean bean = gson.fromJson(response, LikeTiebaBean.class);
            String errorCode=bean.getError_code();
            if ("0".equals(errorCode)){

            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {

    }
}
