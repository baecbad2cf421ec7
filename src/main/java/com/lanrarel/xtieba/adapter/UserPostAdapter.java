/*
 * Shows a user's posts from UserPostBean's post_list, one view_user_post row each, with title, a
 * cleaned-up content preview, forum name followed by 吧, and reply count. handleContent strips
 * image tags and line breaks from the content before it is shown. Tapping a row opens
 * ThreadContentActivity with the post's thread id as "tid".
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
import com.lanrarel.xtieba.bean.UserPostBean;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;

import java.util.List;

public class UserPostAdapter extends RecyclerView.Adapter {
    private UserPostBean userPostBean;
    private List<UserPostBean.PostListBean> postListBeans;
    private Context appContext;

    /**
     * The post list is read once here and shared by getItemCount and onBindViewHolder.
     */
    public UserPostAdapter(Context appContext, UserPostBean userPostBean) {
        this.userPostBean = userPostBean;
        postListBeans = userPostBean.getPost_list();
        this.appContext = appContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserPostHolder(LayoutInflater.from(appContext).inflate(R.layout.view_user_post, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            // Final so the click listener can capture this row's post.
            final UserPostBean.PostListBean postListBean = postListBeans.get(position);
            ((UserPostHolder) holder).UserPostItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(appContext, ThreadContentActivity.class);
                    intent.putExtra("tid", postListBean.getThread_id());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            });
            ((UserPostHolder) holder).title.setText(postListBean.getTitle());
            ((UserPostHolder) holder).content.setText(handleContent(postListBean.getContent()));
            ((UserPostHolder) holder).fromTieba.setText(postListBean.getForum_name() + "吧");
            ((UserPostHolder) holder).commentNum.setText(postListBean.getReply_num());
        }
    }

    @Override
    public int getItemCount() {
        // A null post list gives an empty adapter.
        return postListBeans == null ? 0 : postListBeans.size();
    }

    /**
     * Turns post HTML into preview text: each image tag becomes one space and each <br> is
     * dropped, e.g. "hi<img src=a><br>there" becomes "hi there".
     */
    private String handleContent(String context) {
        // The reluctant .*? stops at the first '>', so two adjacent image tags become two separate
        // spaces; '.' does not match a line break, so a tag split across lines is left as is.
        String res = context.replaceAll("<img.*?>", " ");
        // Plain literal replace; variants such as <br/> are not matched.
        res = res.replace("<br>", "");
        return res;
    }

    private class UserPostHolder extends RecyclerView.ViewHolder {

        public LinearLayout UserPostItem;
        public TextView title;
        public TextView content;
        public TextView fromTieba;
        public TextView commentNum;

        public UserPostHolder(View view) {
            super(view);
            UserPostItem = (LinearLayout) view.findViewById(R.id.user_post_item);
            title = (TextView) view.findViewById(R.id.title);
            content = (TextView) view.findViewById(R.id.content);
            fromTieba = (TextView) view.findViewById(R.id.from_tieba);
            commentNum = (TextView) view.findViewById(R.id.comment_num);
        }

    }
}
