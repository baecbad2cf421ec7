/*
 * Parses the reply to a reply-posting request and sends the outcome to the OnAddFinish listener
 * given at construction. Code "0" passes the new post id. Codes "5" or "6" pass the captcha image
 * URL and its md5. Any other code passes a message string. A network failure shows only a toast
 * and does not notify the listener.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.AddReplyBean;
import com.lanrarel.xtieba.inter.OnAddFinish;

public class AddReplyCallBack implements APICallBack {

    private Context mContext;
    private OnAddFinish onAddFinish;

    public AddReplyCallBack(Context context, OnAddFinish onAddFinish) {
        mContext = context;
        this.onAddFinish = onAddFinish;
    }

    @Override
    public void onSuccess(String response) {
        Log.e(this.getClass().getName(), response);
        response.replace("\"info\":{}", "\"info\":[]");
        Gson gson = new Gson();
        try {
            AddReplyBean addReplyCustom = gson.fromJson(response, AddReplyBean.class);
            String errorCode = addReplyCustom.getError_code();
            if ("0".equals(errorCode)) {
                onAddFinish.onSuccess(addReplyCustom.getPid());
            } else if ("5".equals(errorCode) || "6".equals(errorCode)) {
                onAddFinish.onNeedVcode(addReplyCustom.getInfo().getVcode_pic_url(),
                        addReplyCustom.getInfo().getVcode_md5());
            } else if ("220034".equals(errorCode)) {
                // Error 220034 is reported with a local string instead of the server's error_msg.
                onAddFinish.onFailed(mContext.getString(R.string.too_frequent));
            } else {
                onAddFinish.onFailed(addReplyCustom.getError_msg());
            }
        } catch (JsonSyntaxException e) {
            // A body that is not the expected JSON reaches the listener as a local string, not as
            // the raw text.
            onAddFinish.onFailed(mContext.getString(R.string.may_be_banned));
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        // Unlike the parse paths, this one ends without any call to onAddFinish.
        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
