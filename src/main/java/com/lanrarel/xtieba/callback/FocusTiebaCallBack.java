/*
 * Parses the reply to a follow request. When the error code is "0", it passes the level id and
 * level name from the reply's info to the OnFocusSuccessInter given at construction. Any other
 * code, a network failure or malformed JSON reaches no listener, and malformed JSON is only
 * printed as a stack trace.
 */
package com.lanrarel.xtieba.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.bean.LikeTiebaBean;
import com.lanrarel.xtieba.inter.OnFocusSuccessInter;
import com.lanrarel.xtieba.utils.GsonUtil;

public class FocusTiebaCallBack implements APICallBack{
    private OnFocusSuccessInter onFocusSuccessImpl;

    public FocusTiebaCallBack(OnFocusSuccessInter onFocusSuccessImpl) {
        this.onFocusSuccessImpl = onFocusSuccessImpl;
    }

    @Override
    public void onSuccess(String response) {
        Gson gson;
        try {
            Log.e(this.getClass().getName(), response);
            gson = GsonUtil.getGson();
            LikeTiebaBean bean = gson.fromJson(response, LikeTiebaBean.class);
            String errorCode=bean.getError_code();
            if ("0".equals(errorCode)){
                onFocusSuccessImpl.onFocus(bean.getInfo().getLevel_id(),bean.getInfo().getLevel_name());
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {

    }
}
