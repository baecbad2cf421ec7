/*
 * Accumulates pages of the message list into one MessageListBean and passes it to an
 * OnDataLoadCallBack after each reply. The first reply becomes the kept bean. Later replies
 * overwrite its page and message fields and append their reply and at entries. The listener
 * therefore sees every page loaded so far in one object.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.bean.MessageListBean;
import com.lanrarel.xtieba.utils.GsonUtil;

public class MessageListCallBack implements APICallBack {

    private Context appContext;
    private MessageListBean bean;
    private OnDataLoadCallBack onDataLoadCallBack;

    public MessageListCallBack(Context context, OnDataLoadCallBack onDataLoadCallBack) {
        this.appContext = context;
        this.onDataLoadCallBack = onDataLoadCallBack;
    }

    @Override
    public void onFailure() {
        Toast.makeText(appContext, "网络出现问题了，请检查网络连接", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response) {
        Gson gson;
        try {
            Log.e("MessageListCallBack", response);
            gson = GsonUtil.getGson();
            MessageListBean temp;
            if (bean == null) {
                bean = gson.fromJson(response, MessageListBean.class);
            } else {
                temp = gson.fromJson(response, MessageListBean.class);
                bean.setPage(temp.getPage());
                bean.setMessage(temp.getMessage());
                // Appends only to lists that the first page created, so if that page had no reply
                // list, later reply entries are dropped; the at list below works the same way.
                if(bean.getReply_list() != null) {
                    bean.getReply_list().addAll(temp.getReply_list());
                }
                if(bean.getAt_list() != null) {
                    bean.getAt_list().addAll(temp.getAt_list());
                }
            }
            onDataLoadCallBack.onLoaded(bean);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

}
