/*
 * Parses forum search results and hands one kept SearchTiebaBean to an OnDataLoadCallBack. The
 * first successful reply becomes that bean, and later ones replace its fname list in place.
 * Replies with a nonzero code and network failures notify nobody.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lanrarel.xtieba.bean.SearchTiebaBean;
import com.lanrarel.xtieba.utils.GsonUtil;

public class SearchTiebaCallBack implements APICallBack{
    private Context appContext;
    private SearchTiebaBean bean;
    private OnDataLoadCallBack onDataLoadCallBack;

    public SearchTiebaCallBack(Context appContext, OnDataLoadCallBack onDataLoadCallBack) {
        this.appContext = appContext;
        this.onDataLoadCallBack = onDataLoadCallBack;
    }

    @Override
    public void onSuccess(String response) {
        Log.e(this.getClass().getName(), response);
        // An empty-string fname becomes an empty array, so it parses into the list type that
        // getFname returns.
        response = response.replace("fname\":\"\"", "fname\":[]");
        Gson gson = GsonUtil.getGson();
        SearchTiebaBean temp= gson.fromJson(response, SearchTiebaBean.class);
        String errorCode=temp.getError_code();
        if("0".equals(errorCode)){
            if(bean==null){
                bean=temp;
            }else{
                bean.getFname().clear();
                bean.getFname().addAll(temp.getFname());
            }
            onDataLoadCallBack.onLoaded(bean);
        }
    }

    @Override
    public void onFailure() {

    }
}
