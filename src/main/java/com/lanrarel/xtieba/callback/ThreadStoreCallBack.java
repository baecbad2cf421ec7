/*
 * Parses each successful store-thread response with Gson. When the error code is "0", it merges
 * the response into one kept ThreadStoreBean and hands that bean to the listener. Any other code
 * shows the server's error message as a toast.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.bean.ThreadStoreBean;
import com.lanrarel.xtieba.utils.GsonUtil;

public class ThreadStoreCallBack implements APICallBack{

    private Context appContext;
    /**
     * Null until the first successful page; later pages append their store_thread entries to it,
     * so each listener call receives every entry loaded so far.
     */
    private ThreadStoreBean threadStoreBean;
    private OnDataLoadCallBack onDataLoaded;

    public ThreadStoreCallBack(Context appContext, OnDataLoadCallBack onDataLoaded) {
        this.appContext = appContext;
        this.onDataLoaded = onDataLoaded;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess(String response) {
        Log.e(getClass().getName(),response);
        try {
            ThreadStoreBean temp = GsonUtil.getGson().fromJson(response,ThreadStoreBean.class);
            String errorCode = temp.getError_code();
            if("0".equals(errorCode)){
                if(threadStoreBean == null) {
                    threadStoreBean = temp;
                }else{
                    threadStoreBean.getStore_thread().addAll(temp.getStore_thread());
                }
                onDataLoaded.onLoaded(threadStoreBean);
            }else {
                Toast.makeText(appContext, temp.getError_msg(), Toast.LENGTH_SHORT).show();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }
}
