/*
 * Lists the user's reply notifications or @-mentions in a RecyclerView, chosen by the messageType
 * string passed to the constructor. "replyme" binds entries from the bean's reply_list, "atme"
 * binds entries from its at_list, and any other value shows no rows. Both kinds share one row
 * layout. onBindViewHolder fills the quote, content, replyer name, display time and a rounded
 * avatar, links the avatar to the replyer's profile, and links the row to the thread or the floor
 * the message came from. getItemCount and onBindViewHolder test messageType the same way, which
 * keeps each position in range of the list being read.
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.MessageListBean;
import com.lanrarel.xtieba.ui.activity.SubPostActivity;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.ui.activity.UserProfileActivity;
import com.lanrarel.xtieba.utils.DateUtil;

import java.util.List;

public class MessageListAdapter extends RecyclerView.Adapter{

    private MessageListBean bean;
    private List<MessageListBean.ReplyListBean> replyListBeans;
    private List<MessageListBean.AtListBean> atListBeans;
    private String messageType;
    private Context appContext;
    private LayoutInflater inflater;
    /**
     * Built once in the constructor and reused for every avatar load: 30 dp rounded corners with a
     * blue border, not a full oval.
     */
    private Transformation roundimage;


    public MessageListAdapter(Context mContext, BaseBean baseBean, String messageType) {
        // The cast requires a MessageListBean; any other BaseBean subtype throws
        // ClassCastException here. Both lists are taken from the bean now, and later reads go to
        // these fields.
        this.bean = (MessageListBean) baseBean;
        this.replyListBeans = ((MessageListBean) baseBean).getReply_list();
        this.atListBeans = ((MessageListBean) baseBean).getAt_list();
        this.messageType = messageType;
        this.appContext = mContext;
        inflater = LayoutInflater.from(mContext);
        roundimage = new RoundedTransformationBuilder()
                .borderColor(Color.BLUE)
                .cornerRadiusDp(30)
                .oval(false)
                .build();
    }

    @Override
    public int getItemCount() {
        // For example, "atme" with 5 mentions gives 5 rows. An unknown type gives 0, so
        // onBindViewHolder is never reached with it.
        if ("replyme".equals(messageType)) {
            return replyListBeans.size();
        } else if ("atme".equals(messageType)) {
            return atListBeans.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(inflater.inflate(R.layout.view_message_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if ("replyme".equals(messageType)) {
            final MessageListBean.ReplyListBean replyListBean = replyListBeans.get(position);
            MessageListBean.ReplyListBean.ReplyerBean replyerBean = replyListBean.getReplyer();
            // is_floor "1" marks a reply inside a floor. It decides both the quote text and which
            // screen a tap opens, and it is kept final so the click listener can capture it.
            final String isFloor = replyListBean.getIs_floor();
            if ("1".equals(isFloor)) {
                ((MyViewHolder)holder).quoteContent.setText(replyListBean.getQuote_content());
            } else {
                ((MyViewHolder)holder).quoteContent.setText("回复我的主题： " + replyListBean.getTitle());
            }
            ((MyViewHolder)holder).time.setText(DateUtil.getDisplayTime(replyListBean.getTime()));
            ((MyViewHolder)holder).replyContent.setText(replyListBean.getContent());
            // Without a replyer, the avatar is hidden and the name left empty.
            if (replyerBean != null) {
                final String uid = replyerBean.getId();
                ((MyViewHolder)holder).replyerName.setText(replyerBean.getName());
                // The avatar URL is the portrait endpoint followed by the replyer's portrait key,
                // cropped by roundimage. Visibility is set back to VISIBLE because a recycled
                // holder may have hidden the avatar for a row without a replyer.
                Picasso.with(appContext)
                        .load("http://tb.himg.baidu.com/sys/portrait/item/" +
                                replyerBean.getPortrait())
                        .transform(roundimage).into(((MyViewHolder)holder).gravatar);
                ((MyViewHolder)holder).gravatar.setVisibility(View.VISIBLE);
                ((MyViewHolder)holder).gravatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // uid is captured per bind, so each row opens the profile of the replyer
                        // bound to it, passed as "friendUid". NEW_TASK is added because appContext
                        // may not be an Activity.
                        Intent intent = new Intent(appContext, UserProfileActivity.class);
                        intent.putExtra("friendUid",uid);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }


                });
            } else {
                ((MyViewHolder)holder).replyerName.setText("");
                ((MyViewHolder)holder).gravatar.setVisibility(View.INVISIBLE);
            }
            ((MyViewHolder)holder).msgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(isFloor)) {
                        // A floor reply opens the sub-post screen with the thread id and the
                        // quoted post id under "quoteId". Any other reply opens the thread screen
                        // at the reply's own post under "pid".
                        Intent intent = new Intent(appContext, SubPostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tid",replyListBean.getThread_id());
                        intent.putExtra("quoteId",replyListBean.getQuote_pid());
                        appContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(appContext, ThreadContentActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tid",replyListBean.getThread_id());
                        intent.putExtra("pid",replyListBean.getPost_id());
                        appContext.startActivity(intent);
                    }
                }
            });


        } else if ("atme".equals(messageType)) {

            final MessageListBean.AtListBean atListBean = atListBeans.get(position);
            MessageListBean.AtListBean.ReplyerBean replyerBean = atListBean.getReplyer();
            final String uid = replyerBean.getId();
            final String isFloor = atListBean.getIs_floor();
            //设置头像
            Picasso.with(appContext).load("http://tb.himg.baidu.com/sys/portrait/item/" + replyerBean.getPortrait()).transform(roundimage).into(((MyViewHolder)holder).gravatar);
            //设置内容
            ((MyViewHolder)holder).replyContent.setText(atListBean.getContent());
            String quoteContent = atListBean.getQuote_content();
            // The quote text is shown only for a floor mention with a non-empty quote. For
            // example, is_floor "1" with quote_content "" falls back to the thread title, and so
            // does every non-floor mention.
            if (isFloor.equals("1") && quoteContent != null && !quoteContent.equals("")) {
                //回复来自楼中楼，设置quoteContent
                ((MyViewHolder)holder).quoteContent.setText(atListBean.getQuote_content());
            } else {
                //回复来自楼层回复，设置标题回复
                ((MyViewHolder)holder).quoteContent.setText(atListBean.getTitle());
            }
            ((MyViewHolder)holder).replyerName.setText(replyerBean.getName());
            ((MyViewHolder)holder).time.setText(DateUtil.getDisplayTime(atListBean.getTime()));
            //设置头像点击事件
            ((MyViewHolder)holder).gravatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(appContext, UserProfileActivity.class);
                    intent.putExtra("friendUid",uid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            });
            //设置点击事件
            ((MyViewHolder)holder).msgContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(isFloor)) {
                        // A floor mention sends its own post id to the sub-post screen under
                        // "spid", a different key from the "quoteId" the reply branch sends. A
                        // non-floor mention opens the thread by "tid" alone.
                        Intent intent = new Intent(appContext, SubPostActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tid",atListBean.getThread_id());
                        intent.putExtra("spid",atListBean.getPost_id());
                        appContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(appContext, ThreadContentActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("tid",atListBean.getThread_id());
                        appContext.startActivity(intent);
                    }
                }
            });


        }
    }


    /**
     * A static nested holder, so it keeps only the view lookups from view_message_list and no
     * adapter state.
     */
    private static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView gravatar;
        public TextView quoteContent;
        public TextView replyContent;
        public TextView replyerName;
        public TextView time;
        private LinearLayout msgContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            gravatar = (ImageView) itemView.findViewById(R.id.gravatar);
            quoteContent = (TextView) itemView.findViewById(R.id.quote_content);
            replyContent = (TextView) itemView.findViewById(R.id.reply_content);
            replyerName = (TextView) itemView.findViewById(R.id.replyer_name);
            time = (TextView) itemView.findViewById(R.id.time);
            msgContainer = (LinearLayout) itemView.findViewById(R.id.msg_container);

        }
    }

    /**
     * Drops only the reference to the whole bean. replyListBeans and atListBeans, taken in the
     * constructor, stay set, and getItemCount and binding keep reading them.
     */
    public void clearData() {
        if (bean == null) return;
        bean = null;
    }
}
