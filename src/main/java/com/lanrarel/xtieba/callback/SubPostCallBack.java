/*
 * Loads a post's sub-post comments page by page into one kept SubPostBean and forwards it through
 * onLoaded to an OnDataLoadCallBack. The first successful reply becomes the bean, with a marker
 * entry inserted at index 0 so the first row shows the original post. Later replies append their
 * entries and update the page. A nonzero code shows the server's error_msg in a toast instead of
 * notifying the listener.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.SubPostBean;
import com.lanrarel.xtieba.utils.GsonUtil;

public class SubPostCallBack implements APICallBack {

    private Context appContext;
    private int totalPage;
    private SubPostBean subPostBean;
    private SubPostBean.SubpostListBean originPost;
    private OnDataLoadCallBack onDataLoadCallBack;

    public SubPostCallBack(Context appContext, OnDataLoadCallBack onDataLoadCallBack) {
        this.appContext = appContext;
        this.onDataLoadCallBack = onDataLoadCallBack;
        totalPage=0;
    }

    @Override
    public void onSuccess(String response) {
        Gson gson = null;
        Log.e("response",response);
        response.replace("\"spring_virtual_user\":[]","\"spring_virtual_user\":{}");
        gson=GsonUtil.getGson();
        try {
            SubPostBean temp = gson.fromJson(response, SubPostBean.class);
            String errorCode=temp.getError_code();
            if("0".equals(errorCode)){
                if (subPostBean == null) {
                    subPostBean = temp;
                    //原楼在评论列表顶部有一个view显示
                    SubPostBean.SubpostListBean origin = new SubPostBean.SubpostListBean();
                    origin.setOriginPostView("1");
                    // Only the first page gets the marker, so index 0 stays the original-post row
                    // across all later appends.
                    subPostBean.getSubpost_list().add(0, origin);
                } else {
                    subPostBean.getSubpost_list().addAll(temp.getSubpost_list());
                    subPostBean.setPage(temp.getPage());
                }
                onLoaded(subPostBean);
            }else{
                Toast.makeText(appContext, temp.getError_msg(), Toast.LENGTH_SHORT).show();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure() {
        Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the bean unchanged to the listener; onSuccess sends every successful load through
     * here.
     */
    public void onLoaded(BaseBean data) {
        onDataLoadCallBack.onLoaded(data);
    }
}
