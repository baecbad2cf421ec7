/*
 * Lists the forums on the sign-in screen. Each row is built from a map of strings, not a bean, and
 * shows the avatar, name, experience progress, level icon and consecutive sign-in days. The map
 * keys read in onBindViewHolder are the contract with whatever fills mDatas. Tapping a row opens
 * that forum's thread list with its name and id.
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;

import java.util.List;
import java.util.Map;

public class SignTiebaListAdapter extends RecyclerView.Adapter{

    /**
     * Each map is read for the keys is_sign_in, forum_name, forum_id, avatar, user_exp, need_exp,
     * user_level and cont_sign_num. A missing key yields null from the map.
     */
    private List<Map<String, String>> mDatas;
    private Context activityContext;
    private LayoutInflater inflater;

    public SignTiebaListAdapter(List<Map<String, String>> datas, Context context) {
        this.mDatas = datas;
        this.activityContext =context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sign_tieba_info, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map<String, String> map = mDatas.get(position);
        final String is_sign_in = map.get("is_sign_in");
        final String forum_name = map.get("forum_name");
        final String forum_id = map.get("forum_id");

        // Experience is shown as current over needed: user_exp "120" and need_exp "200" give
        // "120/200", and a missing key prints "null". The sign-day text wraps cont_sign_num
        // between 已签 and 天 in the same way.
        Picasso.with(activityContext).load(map.get("avatar")).into(((MyViewHolder) holder).tiebaAvatar);
        ((MyViewHolder) holder).tiebaName.setText(map.get("forum_name"));
        ((MyViewHolder) holder).expPer.setText(map.get("user_exp") + "/" + map.get("need_exp"));
        ((MyViewHolder) holder).level.setBackgroundResource(activityContext.getResources()
                .getIdentifier("icon_grade_lv" + map.get("user_level"),
                        "drawable", activityContext.getPackageName()));
        ((MyViewHolder) holder).signDays.setText("已签" + map.get("cont_sign_num") + "天");
        // The level drawable above is resolved by name and set as the background: user_level "5"
        // gives icon_grade_lv5. The sign-days badge is shown only for is_sign_in "1". Otherwise it
        // is set GONE, so its space collapses.
        if (is_sign_in.equals("1")) {
            ((MyViewHolder) holder).signDaysBg.setVisibility(View.VISIBLE);
        } else {
            ((MyViewHolder) holder).signDaysBg.setVisibility(View.GONE);
        }
        //设置item点击事件
        ((MyViewHolder) holder).tiebaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No NEW_TASK flag is added here, so this start needs activityContext to be an
                // Activity context.
                Intent intent = new Intent(activityContext, ThreadListActivity.class);
                intent.putExtra("forum_name",forum_name);
                intent.putExtra("forum_id",forum_id);
                activityContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    private class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView tiebaAvatar;
        TextView tiebaName;
        TextView expPer;
        ImageView level;
        TextView signDays;
        LinearLayout signDaysBg;
        RelativeLayout tiebaItem;


        MyViewHolder(View itemView) {
            super(itemView);
            tiebaAvatar = (ImageView) itemView.findViewById(R.id.tieba_avatar);
            tiebaName = (TextView) itemView.findViewById(R.id.tieba_name);
            expPer = (TextView) itemView.findViewById(R.id.exp_per);
            level = (ImageView) itemView.findViewById(R.id.level);
            signDays = (TextView) itemView.findViewById(R.id.sign_days);
            signDaysBg = (LinearLayout) itemView.findViewById(R.id.sign_days_bg);
            tiebaItem = (RelativeLayout) itemView.findViewById(R.id.sign_tieba_item);
        }
    }
}
