/*
 * Turns a SubPostBean into rows for a list view. The constructor casts the bean and caches its
 * sub-post list, plus the author and content of the main post. getCount and getItem expose that
 * list, and getView builds each row from it. A row whose origin flag is "1" shows the main post
 * header: an avatar loaded with Picasso, the display name, a level badge and selectable content.
 * Every other row shows one reply as "name:  content" with its display time. Content segments are
 * converted into spans by their type code, and each getView call inflates a fresh view instead of
 * using the one passed in.
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.SubPostBean;
import com.lanrarel.xtieba.custom.ThreadLinkSpan;
import com.lanrarel.xtieba.custom.UserClickableSpan;
import com.lanrarel.xtieba.utils.DateUtil;
import com.lanrarel.xtieba.utils.ResourceMapping;

import java.util.List;

public class SubPostAdapter extends BaseAdapter {
    private SubPostBean subPostBean;
    private List<SubPostBean.SubpostListBean> subpostListBean;
    private SubPostBean.PostBean.AuthorBean authorBean;
    private List<SubPostBean.PostBean.ContentBean> contentBeans;
    private LinearLayout.LayoutParams params;
    private LayoutInflater inflater;
    /**
     * Scratch fields, overwritten by every reply-row getView call with the author and content of
     * the row being built.
     */
    private SubPostBean.SubpostListBean.AuthorBeanXX authorBeanXX;
    private List<SubPostBean.SubpostListBean.ContentBeanX> contentBeanXs;
    /**
     * Used for Picasso, resource lookups and the click spans, so it should be an Activity-level
     * context.
     */
    private Context activityContext;
    private final static int TYPE_ORIGIN_POST = 1;

    public SubPostAdapter(Context context, BaseBean posts){
        // The cast runs before the null check. A null argument casts to null and leaves the lists
        // unset, so getCount reports 0. A bean of any other class throws ClassCastException.
        this.subPostBean = (SubPostBean) posts;
        if(posts!=null){
            this.subpostListBean = subPostBean.getSubpost_list();
            // When posts is non-null, getPost() must also be non-null here.
            this.authorBean = subPostBean.getPost().getAuthor();
            this.contentBeans = subPostBean.getPost().getContent();
        }
        this.activityContext = context;
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0,0,0,16);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An unset list gives an empty adapter instead of an exception.
        return subpostListBean==null?0:subpostListBean.size();
    }

    @Override
    public Object getItem(int i) {
        // i must be below getCount(). The list is not checked here.
        return subpostListBean.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View contentView;
        // Calling equals on the literal keeps a null flag from throwing. A null flag falls through
        // to the reply branch.
        if("1".equals(subpostListBean.get(i).getOriginPostView())){
            contentView = inflater.inflate(R.layout.view_subpost_origin, null);
            MyViewHolder holder = new MyViewHolder(contentView);
            SpannableStringBuilder subPost = new SpannableStringBuilder();
            // The avatar URL is a fixed path with the author's portrait value appended.
            Picasso.with(activityContext)
                    .load("http://tb.himg.baidu.com/sys/portrait/item/" + authorBean.getPortrait())
                    .into(holder.gravatar);
            holder.username.setText(authorBean.getName_show());
            // Builds a drawable name from the level, for example level 7 gives "icon_grade_lv7".
            // getIdentifier returns 0 when no drawable has that name.
            int id = activityContext.getResources().getIdentifier("icon_grade_lv" + authorBean.getLevel_id(), "drawable", activityContext.getPackageName());
            holder.level.setImageResource(id);
            for (SubPostBean.PostBean.ContentBean bean : contentBeans) {
                String type = bean.getType();
                // A String switch throws NullPointerException on a null type, so every segment
                // needs a non-null type.
                switch (type) {
                    case "0":
                        subPost.append(bean.getText());
                        break;
                    case "1":
                        SpannableString linkString = new SpannableString(bean.getText());
                        // The span covers the whole segment text. With INCLUSIVE_EXCLUSIVE, text
                        // inserted at its start joins the span, but text inserted at its end does
                        // not.
                        linkString.setSpan(new URLSpan(bean.getLink()), 0, bean.getText().length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        subPost.append(linkString);
                        break;
                    case "2":
                        // map emoticon codes without a bundled drawable to ones that have one
                        if ("B_0007".equals(bean.getText())) {
                            // setText changes the bean itself, so later renders of the same data
                            // look up the mapped code directly.
                            bean.setText("ali_042");
                        }
                        if ("B_0004".equals(bean.getText())) {
                            bean.setText("ali_014");
                        }

                        SpannableString ss;
                        // -1 means no bundled drawable has that name. The segment then appears as
                        // the getC() value in square brackets.
                        int resId = ResourceMapping.getResId(bean.getText(), R.drawable.class);
                        if (resId != -1) {
                            ss = new SpannableString(bean.getText());
                            Drawable d = ContextCompat.getDrawable(activityContext, resId);
                            // ImageSpan draws with the drawable's bounds, so they are set to its
                            // intrinsic size. Zero bounds would draw nothing.
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            ss.setSpan(new ImageSpan(d), 0, bean.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            ss = new SpannableString("[" + bean.getC() + "]");
                        }
                        subPost.append(ss);
                        break;
                    case "3":

                        break;
                    case "4":
                        SpannableString spannableString = new SpannableString(bean.getText());
                        // Links this segment's text to the uid carried by the segment.
                        UserClickableSpan userClickableSpan = new UserClickableSpan(bean.getUid(), activityContext);
                        spannableString.setSpan(userClickableSpan, 0, bean.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        subPost.append(spannableString);
                        break;
                    case "10":

                        break;
                    default:
                }
            }
            holder.content.setTextIsSelectable(true);
            // The main post text is built as one SpannableStringBuilder and set once, after every
            // segment has been appended.
            holder.content.setText(subPost);
        }else {
            authorBeanXX = subpostListBean.get(i).getAuthor();
            contentBeanXs = subpostListBean.get(i).getContent();
            String username = authorBeanXX.getName_show();
            SpannableStringBuilder subPost = new SpannableStringBuilder();
            // The name is followed by a colon and two spaces, and the reply content is appended
            // after them.
            SpannableString name_show = new SpannableString(authorBeanXX.getName_show() + ":  ");
            UserClickableSpan userClickableSpan = new UserClickableSpan(authorBeanXX.getId(), activityContext);
            // The length + 1 end makes the clickable area cover the name and colon only. For
            // example, "Tom:  " gets a span over positions 0 to 4, which is "Tom:".
            name_show.setSpan(userClickableSpan, 0, authorBeanXX.getName_show().length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            subPost.append(name_show);
            for (SubPostBean.SubpostListBean.ContentBeanX bean : contentBeanXs) {
                String type = bean.getType();
                switch (type) {
                    case "0":
                        subPost.append(bean.getText());
                        break;
                    case "1":
                        String url = bean.getLink();
                        SpannableString linkString = new SpannableString(bean.getText());
                        // Only the http and https thread paths on this host are turned into in-app
                        // links. Every other URL becomes a plain URLSpan.
                        if (url.startsWith("http://tieba.baidu.com/p/") || url.startsWith("https://tieba.baidu.com/p/")) {
                            // links to tieba threads open inside the app
                            String threadId = url.replaceAll(".*/p/([0-9]*).*", "$1");
                            // The thread span gets the application context, unlike the user span,
                            // which gets activityContext.
                            ThreadLinkSpan threadLinkSpan = new ThreadLinkSpan(activityContext.getApplicationContext(), threadId);
                            linkString.setSpan(threadLinkSpan, 0, bean.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            linkString.setSpan(new URLSpan(url), 0, bean.getText().length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        subPost.append(linkString);
                        break;
                    case "2":
                        // map emoticon codes without a bundled drawable to ones that have one
                        if ("B_0007".equals(bean.getText())) {
                            bean.setText("ali_042");
                        }
                        if ("B_0004".equals(bean.getText())) {
                            bean.setText("ali_014");
                        }

                        SpannableString ss;
                        int resId = ResourceMapping.getResId(bean.getText(), R.drawable.class);
                        if (resId != -1) {
                            ss = new SpannableString(bean.getText());
                            Drawable d = ContextCompat.getDrawable(activityContext, resId);
                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                            ss.setSpan(new ImageSpan(d), 0, bean.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        } else {
                            ss = new SpannableString("[" + bean.getC() + "]");
                        }
                        subPost.append(ss);
                        break;
                    case "3":
                        break;
                    case "4":
                        SpannableString spannableString = new SpannableString(bean.getText());
                        // Reuses the local declared for the name span. The name span already holds
                        // its own instance, so reassigning the variable leaves it unchanged.
                        userClickableSpan = new UserClickableSpan(bean.getUid(), activityContext);
                        spannableString.setSpan(userClickableSpan, 0, bean.getText().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        subPost.append(spannableString);
                        break;
                    case "10":

                        break;
                    default:
                        break;
                }
            }
            // Inflated with no parent, so the row's root layout params come from the list view
            // when it attaches the row.
            LinearLayout lSubPost = (LinearLayout) inflater.inflate(R.layout.view_sub_post, null);
            TextView tSubPost = (TextView) lSubPost.findViewById(R.id.text);
            TextView time = (TextView) lSubPost.findViewById(R.id.time);
            tSubPost.setText(subPost);
            time.setText(DateUtil.getDisplayTime(subpostListBean.get(i).getTime()));
            // The tag holds the reply author's display name, so code that gets this row view can
            // read the name through getTag().
            lSubPost.setTag(username);
            contentView = lSubPost;
        }
        return contentView;
    }

    static class MyViewHolder{
        public ImageView gravatar;
        public TextView username;
        public TextView content;
        public ImageView level;
        public TextView time;

        /**
         * Looks up the header views once per inflated origin row, for getView to fill in.
         */
        public MyViewHolder(View v){
            gravatar = (ImageView) v.findViewById(R.id.gravatar);
            username = (TextView) v.findViewById(R.id.username);
            content = (TextView) v.findViewById(R.id.content);
            level = (ImageView) v.findViewById(R.id.level);
        }
    }
}
