/*
 * Parses the list of followed forums and hands it to an OnDataLoadCallBack. The first reply's bean
 * is kept. Each later reply replaces the contents of that bean's like_forum list in place, so
 * after the first load the listener receives the same object every time.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.LikeTiebaListBean;
import com.lanrarel.xtieba.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

public class LikeTiebaListCallBack implements APICallBack {

    private Context mContext;
    private OnDataLoadCallBack onDataLoadCallBack;
    private LikeTiebaListBean likeTiebaListBean;
    private Map<String, String> forumIds;

    public LikeTiebaListCallBack(Context context, OnDataLoadCallBack onDataLoadCallBack) {
        this.mContext = context;
        this.onDataLoadCallBack = onDataLoadCallBack;
        forumIds=new HashMap<>();
    }

    @Override
    public void onSuccess(String response) {
        Gson gson;
        Log.e("tiebalist", response);
        try {
            gson = GsonUtil.getGson();
            LikeTiebaListBean temp = gson.fromJson(response, LikeTiebaListBean.class);
            if(likeTiebaListBean==null){
                likeTiebaListBean=temp;
            }else{
                // Clearing and then refilling keeps the same list instance, and a reply with an
                // empty list leaves it empty.
                likeTiebaListBean.getLike_forum().clear();
                likeTiebaListBean.getLike_forum().addAll(temp.getLike_forum());
            }
            onDataLoadCallBack.onLoaded(likeTiebaListBean);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
