/*
 * Builds a forum's thread list page by page in one kept ThreadListPageBean and hands it to an
 * OnDataLoadCallBack. The first successful reply becomes the bean, gets a forum-info marker row at
 * index 0, and seeds a set of thread ids. Later replies append only threads whose ids are new, and
 * they take over the page and forum data. A reply that fails to parse shows a toast and is written
 * to a log file.
 */
package com.lanrarel.xtieba.callback;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.ThreadListPageBean;
import com.lanrarel.xtieba.utils.DateUtil;
import com.lanrarel.xtieba.utils.GsonUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadListCallBack implements APICallBack {
    private Context mContext;
    private ThreadListPageBean bean;
    /**
     * Used as a set: the keys are thread ids already in the list, and every value is an empty
     * string.
     */
    private Map<String, String> threadListIds;
    private OnDataLoadCallBack onDataLoadCallBack;
    /**
     * Marker row with tiebaInfoView "1", which is put back as the first entry after each reset.
     */
    private ThreadListPageBean.ThreadListBean tiebaInfoView;

    public ThreadListCallBack(Context context, OnDataLoadCallBack onDataLoadCallBack) {
        this.mContext = context;
        this.onDataLoadCallBack = onDataLoadCallBack;
        tiebaInfoView = new ThreadListPageBean.ThreadListBean();
        tiebaInfoView.setTiebaInfoView("1");
        threadListIds = new HashMap<>();
    }

    @Override
    public void onSuccess(String response) {
        Gson gson;
        try {
            Log.e("threadPage", response);
            gson = GsonUtil.getGson();
            ThreadListPageBean temp = gson.fromJson(response, ThreadListPageBean.class);
            String errorCode = temp.getError_code();
            if ("0".equals(errorCode)) {
                if(bean == null){
                    bean = temp;
                    bean.getThread_list().add(0, tiebaInfoView);
                    for (ThreadListPageBean.ThreadListBean threadListBean :
                            bean.getThread_list()) {
                        threadListIds.put(threadListBean.getId(), "");
                    }
                }else {
                    // For example, if the set holds ids 1 and 2 and the reply lists 2, 3, 3, only
                    // the first 3 is appended, and 3 joins the set.
                    bean.getThread_list().addAll(handleRepeat(temp.getThread_list(), threadListIds));
                    bean.setPage(temp.getPage());
                    bean.setForum(temp.getForum());
                }
                onDataLoadCallBack.onLoaded(bean);
            } else if ("340001".equals(errorCode)) {
                Toast.makeText(mContext, "本吧不开放,滚", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "未知错误", Toast.LENGTH_SHORT).show();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Toast.makeText(mContext, R.string.something_error,Toast.LENGTH_SHORT).show();
            try {
                // Writes the raw response and the parse error message to a timestamped xtieba log
                // at the external storage root; a write error stops only this logging.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/xtieba-"+DateUtil.getTimestamp()+".log");
                BufferedWriter bw = new BufferedWriter(new FileWriter(file));
                bw.write(response+"\n");
                bw.write(e.getMessage());
                bw.flush();
                bw.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
            }
        }
    }

    /**
     * Needs a prior successful load, since it dereferences the kept bean; the next reply then
     * appends to the marker-only list and refills the id set through handleRepeat.
     */
    public void reset() {
        this.bean.getThread_list().clear();
        this.bean.getThread_list().add(tiebaInfoView);
        this.threadListIds.clear();
    }

    // 只保留尚未加载过的帖子，并记录其id
    private List<ThreadListPageBean.ThreadListBean> handleRepeat(List<ThreadListPageBean.ThreadListBean> threadListBeans, Map<String, String> threadListIds) {
        List<ThreadListPageBean.ThreadListBean> temp = new ArrayList<>();
        for (ThreadListPageBean.ThreadListBean threadListBean : threadListBeans) {
            // Checking and recording happen in one pass, so a duplicate inside the same page is
            // skipped as well.
            if (!threadListIds.containsKey(threadListBean.getId())) {
                temp.add(threadListBean);
                threadListIds.put(threadListBean.getId(), "");
            }
        }
        return temp;
    }

    @Override
    public void onFailure() {
        Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
    }
}
