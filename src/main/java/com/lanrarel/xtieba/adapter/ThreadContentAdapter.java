/*
 * Renders a thread's post list as RecyclerView rows. A null entry becomes a loading row, an entry
 * whose noMoreView is "1" becomes an end row, and every other entry becomes a post row. A post row
 * takes its author header from the thread's user list. Its body pieces are gathered as escaped
 * HTML in one shared buffer and turned into styled TextViews by getValue, with image and video
 * views added between those text blocks. Up to four replies follow as span-built TextViews, plus a
 * row that opens the full reply list. The buffer and several scratch fields are shared by all
 * binds, so binds must run one at a time on one thread.
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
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
import com.lanrarel.xtieba.bean.ThreadContentBean;
import com.lanrarel.xtieba.custom.CustomTagHandler;
import com.lanrarel.xtieba.custom.ThreadLinkSpan;
import com.lanrarel.xtieba.custom.UserClickableSpan;
import com.lanrarel.xtieba.inter.OnCopyTextDialogDismiss;
import com.lanrarel.xtieba.ui.activity.PhotoViewActivity;
import com.lanrarel.xtieba.ui.activity.SubPostActivity;
import com.lanrarel.xtieba.ui.activity.UserProfileActivity;
import com.lanrarel.xtieba.ui.dialog.CopyTextDialog;
import com.lanrarel.xtieba.utils.DateUtil;
import com.lanrarel.xtieba.utils.EmojiImageGetter;
import com.lanrarel.xtieba.utils.ResourceMapping;
import com.lanrarel.xtieba.utils.ScreenUtil;

import java.util.List;

public class ThreadContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Passed to Html.fromHtml in getValue to resolve the src of each <img> tag emitted for an
     * emoji piece.
     */
    private EmojiImageGetter imageGetter;
    private ThreadContentBean threadContentBean;
    private Context appContext;
    /**
     * Html.fromHtml hands tags it does not know to this handler, which covers the <turl> and <at>
     * markup built in onBindViewHolder.
     */
    private CustomTagHandler customTagHandler;
    private List<ThreadContentBean.PostListBean> postListBeans;
    /**
     * Id of the thread's author, compared with each post and reply author to show the host badge.
     */
    private String posterId;
    private LayoutInflater inflater;
    /**
     * Markup for the text block being built. It is reset at the start of each bind and after each
     * flush into a TextView.
     */
    private StringBuffer html;
    /**
     * This field and the fields up to bawu_type are scratch values that are rewritten each time
     * they are used within one bind.
     */
    private String type;
    private float pic_width;
    private float pic_height;
    private LinearLayout.LayoutParams layoutParams;
    private Transformation roundimage;
    /**
     * Widest an image may be, in pixels. Wider images are scaled down to this width and keep their
     * aspect ratio.
     */
    private final float MAX_WIDTH = 840;
    private LinearLayout.LayoutParams params;
    private SpannableStringBuilder subPost;
    private String friendId;
    private String posterName;
    private String bawu_type;
    private View parent;
    /**
     * Most replies shown under a post before a "view all" row is added.
     */
    private static final int SUB_FLOOR_NUM = 4;
    /**
     * Rebuilt on every bind. Each instance captures that post's id and the thread id in final
     * locals, so listeners already attached to earlier rows keep their own targets.
     */
    private View.OnClickListener viewSubPost;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_CONTENT = 0;
    private final int TYPE_LOADING = 1;
    private final int TYPE_NOMORE = 2;

    /**
     * Reads the post list and the thread author's id once. The thread and its author must be
     * non-null, since getId is chained on them. Avatars are drawn with a blue-bordered,
     * 30dp-corner, non-oval rounded transformation.
     */
    public ThreadContentAdapter(Context appContext, ThreadContentBean threadContentBean) {
        imageGetter = new EmojiImageGetter(appContext);
        this.threadContentBean = threadContentBean;
        this.appContext = appContext;
        customTagHandler = new CustomTagHandler(appContext);
        postListBeans = threadContentBean.getPost_list();
        posterId = threadContentBean.getThread().getAuthor().getId();
        inflater = LayoutInflater.from(appContext);
        html = new StringBuffer();
        roundimage = new RoundedTransformationBuilder().borderColor(Color.BLUE)
                .cornerRadiusDp(30).oval(false).build();
    }

    /**
     * Caches a post row's views. replyBtn and addReply both look up R.id.btn_reply, so they refer
     * to the same view.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView gravatar;
        public ImageView role;
        public ImageView level;
        public ImageView poster;
        public TextView username;
        public TextView time;
        public TextView floor;
        public LinearLayout linearLayout;
        public LinearLayout subPost;
        public ImageView replyBtn;
        public TextView title;
        public ImageView addReply;

        public MyViewHolder(View itemView) {
            super(itemView);
            gravatar = (ImageView) itemView.findViewById(R.id.gravatar);
            role = (ImageView) itemView.findViewById(R.id.role);
            level = (ImageView) itemView.findViewById(R.id.level);
            poster = (ImageView) itemView.findViewById(R.id.poster);
            username = (TextView) itemView.findViewById(R.id.username);
            time = (TextView) itemView.findViewById(R.id.time);
            floor = (TextView) itemView.findViewById(R.id.floor);
            replyBtn = (ImageView) itemView.findViewById(R.id.btn_reply);
            title = (TextView) itemView.findViewById(R.id.title);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.post_content);
            subPost = (LinearLayout) itemView.findViewById(R.id.sub_post);
            addReply = (ImageView) itemView.findViewById(R.id.btn_reply);
        }
    }
    /**
     * Holds a static layout, and onBindViewHolder binds nothing to it.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
   /**
    * Holds the static end-of-thread layout, and nothing is bound to it.
    */
   static class NoMoreViewHolder extends RecyclerView.ViewHolder {
        public NoMoreViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type not listed falls back to the post layout.
        switch (viewType) {
            case TYPE_CONTENT:
                holder = new MyViewHolder(inflater.inflate(R.layout.view_thread_content, parent, false));
                break;
            case TYPE_LOADING:
                holder = new LoadingViewHolder(inflater.inflate(R.layout.view_loading, parent, false));
                break;
            case TYPE_NOMORE:
                holder = new NoMoreViewHolder(inflater.inflate(R.layout.thread_no_more, parent, false));
                break;
            default:
                holder = new MyViewHolder(inflater.inflate(R.layout.view_thread_content, parent, false));
        }
        return holder;
    }

   @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof MyViewHolder) {
            ThreadContentBean.PostListBean postListBean = postListBeans.get(position);
            // The author can be missing from the user list. In that case the avatar, name, badges
            // and profile link of a recycled holder are cleared.
            final ThreadContentBean.UserListBean userListBean = getUser(threadContentBean.getUser_list(), postListBean.getAuthor_id());
            List<ThreadContentBean.PostListBean.ContentBeanX> postListContents = postListBean.getContent();
            ThreadContentBean.PostListBean.SubPostListBeanX subPostListBeanX = postListBean.getSub_post_list();
            List<ThreadContentBean.PostListBean.SubPostListBeanX.SubPostListBean> subPostListBeans =
                    subPostListBeanX.getSub_post_list();

            // Keeps only the first SUB_FLOOR_NUM replies. For example, 7 replies become entries 0
            // to 3. subList returns a view over the bean's list, not a copy.
            if (subPostListBeans != null) {
                //子回复列表
                subPostListBeans = subPostListBeans.subList(0,
                        subPostListBeans.size() > SUB_FLOOR_NUM ? SUB_FLOOR_NUM : subPostListBeans.size());
            }
            // Final locals, so the click listeners created below can capture them.
            final String quoteId = postListBean.getId();
            final String floorNum = postListBean.getFloor();
            final String tid = threadContentBean.getThread().getId();
            viewSubPost = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(appContext, SubPostActivity.class);
                    intent.putExtra("quoteId", quoteId);
                    intent.putExtra("tid", tid);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                }
            };

            // 清空缓存
            html.setLength(0);
            html.append("");

            ((MyViewHolder) viewHolder).linearLayout.removeAllViews();
            if (userListBean != null) {
                final String uid = userListBean.getId();
                // The portrait key from the user list is appended to the avatar URL, and Picasso
                // loads it into the recycled ImageView with the rounded transformation.
                Picasso.with(appContext)
                    .load("http://tb.himg.baidu.com/sys/portrait/item/"+userListBean.getPortrait())
                    .transform(roundimage)
                    .into(((MyViewHolder) viewHolder).gravatar);
                ((MyViewHolder) viewHolder).gravatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(appContext, UserProfileActivity.class);
                        intent.putExtra("friendUid", uid);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        appContext.startActivity(intent);
                    }
                });
                ((MyViewHolder) viewHolder).username.setText(userListBean.getName_show());
                ((MyViewHolder) viewHolder).level.setBackgroundResource(appContext.getResources()
                        .getIdentifier("icon_grade_lv" + userListBean.getLevel_id(), "drawable", appContext.getPackageName()));
                // 标记楼主
                if (posterId.equals(userListBean.getId())) {
                    ((MyViewHolder) viewHolder).poster.setBackgroundResource(R.drawable.icon_floor_host_blue_n);
                    ((MyViewHolder) viewHolder).poster.setVisibility(View.VISIBLE);
                } else {
                    ((MyViewHolder) viewHolder).poster.setVisibility(View.GONE);
                }

                // A role badge is shown only when is_bawu is "1" and bawu_type is "manager" or
                // "assist". Any other combination hides it.
                bawu_type = userListBean.getBawu_type();
                String isBawu = userListBean.getIs_bawu();
                if ("1".equals(isBawu)) {
                    if (bawu_type.isEmpty()) {
                        ((MyViewHolder) viewHolder).role.setVisibility(View.GONE);
                    } else if (bawu_type.equals("manager")) {
                        ((MyViewHolder) viewHolder).role.setBackgroundResource(R.drawable.pb_manager);
                        ((MyViewHolder) viewHolder).role.setVisibility(View.VISIBLE);
                    } else if (bawu_type.equals("assist")) {
                        ((MyViewHolder) viewHolder).role.setBackgroundResource(R.drawable.pb_assist);
                        ((MyViewHolder) viewHolder).role.setVisibility(View.VISIBLE);
                    } else {
                        ((MyViewHolder) viewHolder).role.setVisibility(View.GONE);
                    }
                } else {
                    ((MyViewHolder) viewHolder).role.setVisibility(View.GONE);
                }
            } else {
                // Cancels any avatar load still pending for this holder, so an image requested for
                // an earlier post cannot land after the fields are cleared.
                Picasso.with(appContext).cancelRequest(((MyViewHolder) viewHolder).gravatar);
                ((MyViewHolder) viewHolder).gravatar.setImageDrawable(null);
                ((MyViewHolder) viewHolder).gravatar.setOnClickListener(null);
                ((MyViewHolder) viewHolder).username.setText("");
                ((MyViewHolder) viewHolder).level.setBackgroundResource(0);
                ((MyViewHolder) viewHolder).poster.setVisibility(View.GONE);
                ((MyViewHolder) viewHolder).role.setVisibility(View.GONE);
            }
            ((MyViewHolder) viewHolder).time.setText(DateUtil.getDisplayTime(postListBean.getTime()));
            ((MyViewHolder) viewHolder).floor.setText(floorNum + "楼");
            // Floor "1" shows the thread title and has no reply button. Every other floor shows
            // the button, which opens SubPostActivity for this post.
            if ("1".equals(floorNum)) {
                ((MyViewHolder) viewHolder).addReply.setVisibility(View.GONE);
                ((MyViewHolder) viewHolder).title.setText(postListBean.getTitle());
                ((MyViewHolder) viewHolder).title.setVisibility(View.VISIBLE);
            } else {
                ((MyViewHolder) viewHolder).title.setVisibility(View.GONE);
                ((MyViewHolder) viewHolder).addReply.setVisibility(View.VISIBLE);
                ((MyViewHolder) viewHolder).addReply.setOnClickListener(viewSubPost);

            }


            // Walks the post's pieces in order by their string type code. Text, links, emoji and
            // mentions are appended to html as markup. Image ("3") and video ("5") pieces become
            // separate views. A code not listed is skipped.
            for (int i = 0; i < postListContents.size(); i++) {
                final ThreadContentBean.PostListBean.ContentBeanX contentBeanX = postListContents.get(i);
                type = contentBeanX.getType();
                switch (type) {

                    case "0":
                        // Escaped, so characters like < in user text stay literal when getValue
                        // parses the buffer as HTML.
                        html.append(encode(contentBeanX.getText()));
                        break;
                    case "1":
                        String tiebaurl = contentBeanX.getLink();
                        // A link to a tieba /p/ page is wrapped in <turl> for the tag handler: the
                        // escaped URL followed by the literal "end", with the link text dropped.
                        // Any other link becomes a plain anchor that shows its text.
                        if (tiebaurl.startsWith("http://tieba.baidu.com/p/") ||
                                tiebaurl.startsWith("https://tieba.baidu.com/p/")) {
                            html.append("<turl>" + encode(tiebaurl) + "end</turl>");
                        } else {
                            html.append("<a href=\"" + encode(tiebaurl) + "\">" + encode(contentBeanX.getText()) + "</a>");
                        }

                        break;
                    case "2":
                        // Two emoji codes are rewritten to other names in place on the bean, so a
                        // later rebind of this post finds the rewritten value.
                        if ("B_0007".equals(contentBeanX.getText())) {
                            contentBeanX.setText("ali_042");
                        }

                        if ("B_0004".equals(contentBeanX.getText())) {
                            contentBeanX.setText("ali_014");
                        }

                        html.append("<img src=\"" + encode(contentBeanX.getText()) + "\"/>");
                        break;
                    case "3":
                        // Flushes the pending text into its own TextView before adding the image,
                        // so the on-screen order follows the pieces. For example, text, image,
                        // text gives TextView, ImageView, TextView. The check skips the flush when
                        // two images are adjacent.
                        if (html.length() != 0) {
                            TextView textView = new TextView(appContext);
                            textView.setText(getValue(html));
                            textView.setTextSize(17);
                            textView.setTextColor(ContextCompat.getColor(appContext, R.color.black));
                            textView.setMovementMethod(LinkMovementMethod.getInstance());
                            textView.setTextIsSelectable(true);
                            ((MyViewHolder) viewHolder).linearLayout.addView(textView);
                            html.setLength(0);
                            html.append("");
                        }
                        // bsize holds "width,height". Both parts are parsed as ints and passed
                        // through dip2px.
                        String[] size = contentBeanX.getBsize().split(",");
                        // 直接在api返回的图片大小的基础上进行缩放，可能会导致图片模糊
                        pic_width = ScreenUtil.dip2px(appContext, Integer.parseInt(size[0]));
                        pic_height = ScreenUtil.dip2px(appContext, Integer.parseInt(size[1]));
                        // Scales wide images down and keeps the ratio. For example, if dip2px
                        // gives 1680 by 945, the factor is 1680 / 840 = 2, so the size becomes 840
                        // by 472.5, which the int casts below turn into 840 by 472.
                        if (pic_width > MAX_WIDTH) {
                            pic_height /= (pic_width / MAX_WIDTH);
                            pic_width = MAX_WIDTH;
                        }
                        ImageView image = new ImageView(appContext);
                        layoutParams = new LinearLayout.LayoutParams((int) pic_width,
                                (int) pic_height);
                        layoutParams.setMargins(0, 0, 0, 6);
                        image.setLayoutParams(layoutParams);
                        ((MyViewHolder) viewHolder).linearLayout.addView(image);
                        // The view already has a fixed size, so fit() with centerInside scales the
                        // big CDN image into it. A placeholder shows while it loads.
                        Picasso.with(appContext)
                            .load(contentBeanX.getBig_cdn_src())
                            .placeholder(R.drawable.pic_loading)
                            .centerInside()
                            .fit()
                            .into(image);
                        // Opens the full-size origin image. FLAG_ACTIVITY_NEW_TASK is needed
                        // because appContext may not be an Activity.
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(appContext, PhotoViewActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("originUrl", contentBeanX.getOrigin_src());
                                appContext.startActivity(intent);
                            }
                        });
                        break;
                    case "4":
                        final String uid = contentBeanX.getUid();
                        // The escaped display text and the uid are joined by a comma inside an
                        // <at> tag, which the tag handler receives.
                        html.append("<at>" + encode(contentBeanX.getText()) + "," + encode(uid) + "</at>");
                        break;
                    case "5":
                        // The piece's text field is used as the video URL, which the click handler
                        // opens.
                        final String url = contentBeanX.getText();
                        ImageView video = new ImageView(appContext);
                        // fit() waits for a measured size, which an empty wrap_content view never gets.
                        video.setLayoutParams(new LinearLayout.LayoutParams(ScreenUtil.dip2px(appContext, 100), ScreenUtil.dip2px(appContext, 100)));
                        ((MyViewHolder) viewHolder).linearLayout.addView(video);
                        Picasso.with(appContext)
                            .load(R.drawable.video)
                            .fit()
                            .centerInside()
                            .into(video);

                        // Hands the URL to whatever app handles ACTION_VIEW, and keeps that
                        // activity out of the recents list.
                        video.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Uri uri = Uri.parse(url);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NEW_TASK);
                                appContext.startActivity(intent);
                            }
                        });
                        break;
                }
            }
            // Flushes any text left after the last piece. Unlike the flush inside the loop, this
            // block also sets a web-URL auto-link mask.
            if (html.length() != 0) {
                TextView textView = new TextView(appContext);
                textView.setText(getValue(html));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setAutoLinkMask(Linkify.WEB_URLS);
                textView.setTextSize(17);
                textView.setTextIsSelectable(true);
                textView.setTextColor(ContextCompat.getColor(appContext, R.color.black));
                ((MyViewHolder) viewHolder).linearLayout.addView(textView);
                html.setLength(0);
                html.append("");
            }
            // One params object shared by all reply TextViews of this bind, giving each a 16px
            // bottom margin.
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 16);
            ((MyViewHolder) viewHolder).subPost.removeAllViews();
            // The container is hidden only when the post has no reply list at all. A non-null but
            // empty list leaves it visible and empty.
            if (subPostListBeans != null) {
                ((MyViewHolder) viewHolder).subPost.setVisibility(View.VISIBLE);
                for (ThreadContentBean.PostListBean.SubPostListBeanX.SubPostListBean subPostListBean : subPostListBeans) {
                    // A fresh builder per reply. Its text is assembled as author, optional host
                    // icon, " : ", then the content pieces.
                    subPost = new SpannableStringBuilder();
                    friendId = subPostListBean.getAuthor_id();
                    ThreadContentBean.UserListBean subUser = getUser(threadContentBean.getUser_list(), friendId);
                    // When the author is absent from the user list, the reply shows its content
                    // with no name prefix.
                    if (subUser != null) {
                        posterName = subUser.getName_show();
                        SpannableString posterSpan = new SpannableString(posterName);
                        UserClickableSpan user = new UserClickableSpan(friendId, appContext);
                        posterSpan.setSpan(user, 0, posterName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        subPost.append(posterSpan);
                        if (friendId.equals(posterId)) {
                            // The word "poster" is only a placeholder that the ImageSpan replaces
                            // with a 17dp square host icon.
                            SpannableString posterIcon = new SpannableString("poster");
                            Drawable posterDrawable = ContextCompat.getDrawable(appContext, R.drawable.icon_floor_host_blue_n);
                            posterDrawable.setBounds(0, 0, ScreenUtil.dip2px(appContext, 17), ScreenUtil.dip2px(appContext, 17));
                            posterIcon.setSpan(new ImageSpan(posterDrawable), 0, posterIcon.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            subPost.append(posterIcon);
                        }
                        subPost.append(" : ");
                    }
                    // Reply pieces become spans directly instead of HTML, so type "0" text is
                    // appended as is with no escaping. Image and video pieces have no case and are
                    // dropped here.
                    for (ThreadContentBean.PostListBean.SubPostListBeanX.SubPostListBean.ContentBean contentBean : subPostListBean.getContent()) {
                        String type = contentBean.getType();
                        switch (type) {
                            case "0":
                                subPost.append(contentBean.getText());
                                break;
                            case "2":
                                if ("B_0007".equals(contentBean.getText())) {
                                    contentBean.setText("ali_042");
                                }

                                if ("B_0004".equals(contentBean.getText())) {
                                    contentBean.setText("ali_014");
                                }
                                SpannableString emoji;
                                // Looks up a drawable named after the emoji code. A result of -1
                                // means none was found, and the fallback shows the piece's c field
                                // in brackets instead.
                                int rid = ResourceMapping.getResId(contentBean.getText(), R.drawable.class);

                                if (rid != -1) {
                                    emoji = new SpannableString(contentBean.getText());
                                    Drawable emojiDrawable = ContextCompat.getDrawable(appContext, rid);
                                    emojiDrawable.setBounds(0, 0, emojiDrawable.getIntrinsicWidth(), emojiDrawable.getIntrinsicHeight());
                                    emoji.setSpan(new ImageSpan(emojiDrawable), 0, contentBean.getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                } else {
                                    emoji = new SpannableString("[" + contentBean.getC() + "]");
                                }
                                subPost.append(emoji);
                                break;

                            case "1":
                                String url = contentBean.getLink();
                                SpannableString link = new SpannableString(contentBean.getText());
                                if (url.startsWith("http://tieba.baidu.com/p/") || url.startsWith("https://tieba.baidu.com/p/")) {
                                    String threadid = url.replaceAll(".*/p/([0-9]*).*", "$1");
                                    link.setSpan(new ThreadLinkSpan(appContext, threadid), 0, contentBean.getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                } else {
                                    link.setSpan(new URLSpan(contentBean.getLink()), 0, contentBean.getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                }
                                subPost.append(link);
                                break;
                            case "4":
                                SpannableString at = new SpannableString(contentBean.getText());
                                UserClickableSpan userClickableSpan = new UserClickableSpan(contentBean.getUid(), appContext);
                                at.setSpan(userClickableSpan, 0, contentBean.getText().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                subPost.append(at);
                                break;
                        }
                    }

                    // Each reply gets its own TextView and dismiss callback, so the callback
                    // restores the movement method on the right view.
                    final TextView tSubPost = new TextView(appContext);
                    final OnCopyTextDialogDismiss onDismiss = new OnCopyTextDialogDismiss() {
                        @Override
                        public void onDismiss() {
                            tSubPost.setMovementMethod(LinkMovementMethod.getInstance());
                        }
                    };
                    tSubPost.setMovementMethod(LinkMovementMethod.getInstance());
                    tSubPost.setTextColor(ContextCompat.getColor(appContext, R.color.black));
                    tSubPost.setLayoutParams(params);
                    tSubPost.setTextColor(ContextCompat.getColor(appContext, R.color.subPostColor));
                    tSubPost.setText(subPost);
                    tSubPost.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // LinkMovementMethod would fire a link span on the touch that ends the
                            // long press. The method is therefore removed while the copy dialog is
                            // open, and onDismiss puts it back.
                            tSubPost.setMovementMethod(null);
                            new CopyTextDialog(appContext, onDismiss).show(tSubPost.getText());
                            return true;
                        }
                    });
                    ((MyViewHolder) viewHolder).subPost.addView(tSubPost);
                }
                // sub_post_number is the post's full reply count. For example, 9 gives four
                // replies shown plus a row reading 查看全部9条回复, which opens SubPostActivity through
                // the same listener as the reply button. A non-numeric value makes parseInt throw.
                if (Integer.parseInt(postListBean.getSub_post_number()) > SUB_FLOOR_NUM) {
                    TextView moreSubPost = (TextView) LayoutInflater.from(appContext).inflate(R.layout.view_more_sub_post, null, false);

                    moreSubPost.setText("查看全部" + Integer.parseInt(postListBean.getSub_post_number()) + "条回复");
                    moreSubPost.setOnClickListener(viewSubPost);
                    ((MyViewHolder) viewHolder).subPost.addView(moreSubPost);
                }
            }else {
                ((MyViewHolder) viewHolder).subPost.setVisibility(View.GONE);
            }
            } else if(viewHolder instanceof LoadingViewHolder) {

        }
        }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a loading row, and an entry with noMoreView "1" is an end row. Both rows
        // are appended to the list, which appears to be the same one the caller holds.
        return postListBeans.get(position) == null ? TYPE_LOADING
                : "1".equals(postListBeans.get(position).getNoMoreView()) ? TYPE_NOMORE : TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return postListBeans == null ? 0 : postListBeans.size();
    }

    /**
     * Parses the markup into styled text. It only reads the buffer, so callers must clear html
     * themselves after each flush.
     */
    private SpannableStringBuilder getValue(StringBuffer html) {
        Spanned spanned = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Html.fromHtml treats a newline as plain whitespace, so newlines become br tags to
            // keep line breaks. Both branches pass the same image getter and tag handler; only the
            // API 24+ call takes the legacy mode flag. The markup goes inside <body>, since TagSoup
            // would end a custom tag that opens the markup (an <at> first) only at its very end.
            spanned = Html.fromHtml("<body>" + html.toString().replace("\n", "<br>") + "</body>", Html.FROM_HTML_MODE_LEGACY,
                    imageGetter, customTagHandler);
        } else {
            spanned = Html.fromHtml("<body>" + html.toString().replace("\n", "<br>") + "</body>", imageGetter, customTagHandler);
        }
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);

        return strBuilder;
    }

    /**
     * Null becomes an empty string, and the characters <, >, &, ' and " become entities. For
     * example, a<b becomes a&lt;b, which fromHtml turns back into the literal text.
     */
    private String encode(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    @Nullable
    private ThreadContentBean.UserListBean getUser(List<ThreadContentBean.UserListBean> userListBeans, String uid) {
        for (ThreadContentBean.UserListBean userListBean : userListBeans) {
            if (uid.equals(userListBean.getId())) {
                return userListBean;
            }
        }
        return null;
    }
}
