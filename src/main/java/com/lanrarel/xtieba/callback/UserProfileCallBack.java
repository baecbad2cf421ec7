/*
 * Parses a user-profile response with the shared Gson instance and forwards the bean to the
 * listener; a network failure shows a toast on the activity.
 */
package com.lanrarel.xtieba.callback;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.UserProfileBean;
import com.lanrarel.xtieba.utils.GsonUtil;

public class UserProfileCallBack implements APICallBack {

    private Activity activity;
    private OnDataLoadCallBack onDataLoadCallBack;
    private Context appContext;

    public UserProfileCallBack(Activity activity, OnDataLoadCallBack onDataLoadCallBack) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.onDataLoadCallBack = onDataLoadCallBack;
    }

    @Override
    public void onFailure() {
        Toast.makeText(activity, R.string.network_error,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response) {
        Gson gson = GsonUtil.getGson();
        try {
            // No error code is checked and nothing is merged here: each parsed response is passed
            // on whole, replacing nothing kept.
            UserProfileBean userProfileBean = gson.fromJson(response,UserProfileBean.class);
            onLoaded(userProfileBean);
        } catch (JsonSyntaxException e) {
            // A malformed response is only printed, and the listener gets nothing.
            e.printStackTrace();
        }
    }

    public void onLoaded(BaseBean data){
        onDataLoadCallBack.onLoaded(data);
    }
}
