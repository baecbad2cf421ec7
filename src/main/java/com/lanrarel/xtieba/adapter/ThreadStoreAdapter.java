/*
 * Shows the threads in a ThreadStoreBean's store_thread list, one view_thread_store row each, with
 * title, forum name followed by 吧, and reply count. A tap on a row opens ThreadContentActivity,
 * passing the thread id as "tid" and the stored mark_pid as "pid".
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.ThreadStoreBean;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;

import java.util.List;

public class ThreadStoreAdapter extends RecyclerView.Adapter {

    private Context appContext;
    private ThreadStoreBean threadStoreBean;
    private List<ThreadStoreBean.StoreThreadBean> storeThreadBeans;

    /**
     * The row list is read once here; getItemCount and onBindViewHolder both use this same list.
     */
    public ThreadStoreAdapter(Context appContext, ThreadStoreBean threadStoreBean) {
        this.appContext = appContext;
        this.threadStoreBean = threadStoreBean;
        storeThreadBeans = threadStoreBean.getStore_thread();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A single row layout serves every position, so no view types are needed.
        return new ThreadStoreHolder(LayoutInflater.from(appContext).inflate(R.layout.view_thread_store, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // Declared final so the click listener can capture this row's bean.
            final ThreadStoreBean.StoreThreadBean storeThreadBean = storeThreadBeans.get(position);
            ((ThreadStoreHolder) holder).threadStoreItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(appContext, ThreadContentActivity.class);
                    intent.putExtra("tid", storeThreadBean.getThread_id());
                    intent.putExtra("pid", storeThreadBean.getMark_pid());
                    // FLAG_ACTIVITY_NEW_TASK lets the start work when appContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            });
            ((ThreadStoreHolder) holder).title.setText(storeThreadBean.getTitle());
            ((ThreadStoreHolder) holder).fromTieba.setText(storeThreadBean.getForum_name() + "吧");
            ((ThreadStoreHolder) holder).commentNum.setText(storeThreadBean.getReply_num());

        }
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty adapter rather than zero rows plus errors.
        return storeThreadBeans == null ? 0 : storeThreadBeans.size();
    }

    private class ThreadStoreHolder extends RecyclerView.ViewHolder {

        public LinearLayout threadStoreItem;
        public TextView title;
        public TextView fromTieba;
        public TextView commentNum;

        public ThreadStoreHolder(View view) {
            super(view);
            threadStoreItem = (LinearLayout) view.findViewById(R.id.thread_store_item);
            title = (TextView) view.findViewById(R.id.title);
            fromTieba = (TextView) view.findViewById(R.id.from_tieba);
            commentNum = (TextView) view.findViewById(R.id.comment_num);
        }

    }
}
