/*
 * Shows the user's followed forums as a RecyclerView list, and tapping a row opens that forum's
 * thread list. The constructor reads the "display_mode" preference once. That one value decides
 * which row layout onCreateViewHolder inflates, whether MyViewHolder looks up the avatar view, and
 * whether onBindViewHolder loads an avatar, so all three must agree. Rows are bound straight from
 * the bean's like_forum list, with the forum level and signed state drawn as icons.
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.LikeTiebaListBean;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;

import java.util.List;

public class LikeTiebaListAdapter extends RecyclerView.Adapter{

    private LikeTiebaListBean likeTiebaListBean;
    private List<LikeTiebaListBean.LikeForumBean> likeForumBeans;
    private LayoutInflater inflater;
    private Context mContext;
    private SharedPreferences preferences;
    /**
     * Read once in the constructor. A later change to the preference takes effect only in a new
     * adapter, because holder creation and binding both test this cached value.
     */
    private String displayMode;

    public LikeTiebaListAdapter(Context context, LikeTiebaListBean bean) {
        this.mContext = context;
        this.likeTiebaListBean = bean;
        this.likeForumBeans = bean.getLike_forum();
        // The name packageName + "_preferences" is the file the default shared preferences use, so
        // this reads the app's settings store. A missing key gives "", which selects the normal
        // layout.
        preferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",Context.MODE_PRIVATE);
        displayMode = preferences.getString("display_mode","");
        inflater = LayoutInflater.from(mContext);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        MyViewHolder myViewHolder = null;

        if (preferences != null && "single".equals(displayMode)) {
            view = inflater.inflate(R.layout.tieba_btn_single_mode, parent, false);
            myViewHolder = new MyViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.tieba_btn,parent,false);
            myViewHolder = new MyViewHolder(view);
        }
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // position indexes likeForumBeans directly, so it stays in range only while getItemCount
        // reports the size of this same list.
        LikeTiebaListBean.LikeForumBean likeForumBean = likeForumBeans.get(position);
        final String forum_name = likeForumBean.getForum_name();
        final String forum_id = likeForumBean.getForum_id();
        ((MyViewHolder)holder).tiebaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is added because mContext may not be an Activity, and starting an
                // activity from such a context without it fails.
                Intent intent = new Intent(mContext,ThreadListActivity.class);
                intent.putExtra("forum_name",forum_name);
                intent.putExtra("forum_id",forum_id);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });
        ((MyViewHolder)holder).tiebaName.setText(forum_name);
        ((MyViewHolder)holder).tiebaLevel.setImageResource(mContext.getResources().getIdentifier("icon_grade_lv" + likeForumBean.getLevel_id(), "drawable", mContext.getPackageName()));
        // The level icon above is found by resource name: level_id 7 resolves drawable
        // icon_grade_lv7, and an unknown name gives id 0. Only is_sign "1" shows the blue signed
        // icon. Any other value hides it with INVISIBLE, so the row keeps its width.
        if ("1".equals(likeForumBean.getIs_sign())) {
            ((MyViewHolder)holder).isSigned.setImageResource(R.drawable.icon_sign_blue_d);
            ((MyViewHolder)holder).isSigned.setVisibility(View.VISIBLE);
        } else {
            ((MyViewHolder)holder).isSigned.setVisibility(View.INVISIBLE);
        }
        // tiebaIcon exists only in holders built in single mode, so the avatar load must stay
        // behind this check, on the mode read when the holders were built.
        if ("single".equals(displayMode)) {
            Picasso.with(mContext).load(likeForumBean.getAvatar()).into(((MyViewHolder)holder).tiebaIcon);
        }
    }

    @Override
    public int getItemCount() {
        // A null like_forum list from the bean counts as an empty list.
        return likeForumBeans == null ? 0 : likeForumBeans.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout tiebaBtn;
        public ImageView tiebaIcon;
        public TextView tiebaName;
        public ImageView isSigned;
        public ImageView tiebaLevel;

        MyViewHolder(View itemView) {
            super(itemView);
            // MyViewHolder is an inner class so it can read the adapter's displayMode, and the
            // normal layout is never searched for the icon view.
            if ("single".equals(displayMode)) {
                tiebaIcon = (ImageView) itemView.findViewById(R.id.tieba_icon);
            }
            tiebaBtn = (LinearLayout) itemView.findViewById(R.id.tieba_btn);
            tiebaName = (TextView) itemView.findViewById(R.id.tiebaName);
            isSigned = (ImageView) itemView.findViewById(R.id.isSigned);
            tiebaLevel = (ImageView) itemView.findViewById(R.id.tiebaLevel);
        }
    }

}
