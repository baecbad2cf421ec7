/*
 * Parses the reply to signing one forum. On error code "0", it passes the user's continuous
 * sign-in count from user_info to the OnSignSuccessInter it was built with. Any other code, a
 * network failure or malformed JSON reaches no listener, and malformed JSON is only printed as a
 * stack trace.
 */
package com.lanrarel.xtieba.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.bean.MessageBean;
import com.lanrarel.xtieba.bean.SignBean;
import com.lanrarel.xtieba.inter.OnSignSuccessInter;
import com.lanrarel.xtieba.utils.GsonUtil;

public class SignTiebaSingleCallBack implements APICallBack {
    private OnSignSuccessInter onSignSuccessImpl;
    private MessageBean message;

    public SignTiebaSingleCallBack(OnSignSuccessInter onSignSuccessImpl) {
        this.onSignSuccessImpl = onSignSuccessImpl;
    }

    @Override
    public void onSuccess(String response) {
        Gson gson;
        try {
            Log.e(this.getClass().getName(), response);
            gson = GsonUtil.getGson();
            SignBean signBean = gson.fromJson(response, SignBean.class);
            String errorCode=signBean.getError_code();
            if ("0".equals(errorCode)){
                onSignSuccessImpl.onSigned(signBean.getUser_info().getCont_sign_num());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {

    }
}
