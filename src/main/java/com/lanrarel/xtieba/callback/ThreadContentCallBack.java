package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.ThreadContentBean;
import com.lanrarel.xtieba.utils.GsonUtil;

public class ThreadContentCallBack implements APICallBack {

    private ThreadContentBean bean;
    private Context appContext;
    private OnDataLoadCallBack onDataLoadCallBack;
    private ThreadContentBean.PostListBean noMoreView;//在底部显示不能再加载评论的item

    public ThreadContentCallBack(Context context, OnDataLoadCallBack onDataLoadCallBack) {
        this.appContext = context;
        this.onDataLoadCallBack = onDataLoadCallBack;
        noMoreView = new ThreadContentBean.PostListBean();
        noMoreView.setNoMoreView("1");
    }

    @Override
    public void onSuccess(String response) {
        Gson gson;
        Log.e("contentPage", response);
        try {
            // An empty sub_post_list array is rewritten as an object so Gson can read it as an
            // object.
            response = response.replace("\"sub_post_list\":[]", "\"sub_post_list\":{}");
            gson = GsonUtil.getGson();
            ThreadContentBean temp = gson.fromJson(response, ThreadContentBean.class);
            // An error reply carries no page or posts, so it only shows the load failure.
            if (!"0".equals(temp.getError_code())) {
                Toast.makeText(appContext, R.string.load_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (bean == null) {
                bean = temp;
            }else if (bean.getError_code() != null) {
                // A later page starts with the last post already shown, which is dropped; a fresh
                // first page (list emptied by reset or a toggle) keeps it. Posts and users
                // accumulate in the first bean.
                if(!bean.getPost_list().isEmpty() && !"1".equals(temp.getPost_list().get(0).getFloor())){
                    temp.getPost_list().remove(0);
                }
                bean.getPost_list().addAll(temp.getPost_list());
                bean.setPage(temp.getPage());
                bean.setThread(temp.getThread());
                bean.getUser_list().addAll(temp.getUser_list());
            }
            // When has_more is not 1, the no-more marker is appended. The same instance is added
            // again on each such response.
            if(bean.getPage().getHas_more() != 1){
                bean.getPost_list().add(noMoreView);
            }
            onDataLoadCallBack.onLoaded(bean);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears the posts only. Page, thread and user data stay.
     */
    public void reset() {
        this.bean.getPost_list().clear();
    }
}
