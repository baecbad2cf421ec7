/*
 * Feeds a RecyclerView with one forum's thread list page. getItemViewType sorts each list entry by
 * its top and good flags, by being null, or by its forum-info flag, and onCreateViewHolder
 * inflates the matching layout. onBindViewHolder then fills the row: the forum header reads and
 * writes the shared forumBean, and its follow and sign buttons call TiebaAPI, whose success
 * callbacks update forumBean and call notifyDataSetChanged so the header is rebound with the new
 * state. Thread rows show title, abstract, author portrait, reply count, time and first picture
 * from the entry at the same position, and a tap opens ThreadContentActivity with that thread's
 * tid.
 */
package com.lanrarel.xtieba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.ThreadListPageBean;
import com.lanrarel.xtieba.callback.FocusTiebaCallBack;
import com.lanrarel.xtieba.callback.SignTiebaSingleCallBack;
import com.lanrarel.xtieba.inter.OnFocusSuccessInter;
import com.lanrarel.xtieba.inter.OnSignSuccessInter;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.utils.DateUtil;
import com.lanrarel.xtieba.utils.StringUtil;
import com.lanrarel.xtieba.utils.TailorImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子列表
 * 1.置顶精品：判断那一位是置顶或者精品，仅作标记用
 * 2.判断是何种类型的帖子，构建不同类型的布局
 * 3.帖子标题，类型，回复数，内容
 * 4.帖子作者信息等详细信息
 * 5.控制是否显示图片
 */

public class ThreadListAdapter extends RecyclerView.Adapter {
    /**
     * Used for Picasso loads, resource lookups, ContextCompat colors and starting
     * ThreadContentActivity.
     */
    private Context mContext;
    /**
     * Kept so each header bind can re-read the forum object from the page.
     */
    private ThreadListPageBean threadListPageBean;
    /**
     * One entry per row, indexed by the same position in getItemViewType and onBindViewHolder; a
     * null entry is a loading footer and an entry flagged as forum info is the header, so both
     * take a slot in this list and in getItemCount.
     */
    private List<ThreadListPageBean.ThreadListBean> threadListBeans;
    /**
     * Picasso transformation applied to the picture shown in common thread rows.
     */
    private TailorImageView tailorImageView;
    private LayoutInflater inflater;

    /**
     * Round-cornered transformation (30dp corners) for author portraits, built once in the
     * constructor and shared by every common row.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Transformation transformation;
    /**
     * Rounded transformation for the forum avatar, rebuilt on every header bind with
     * cornerRadius(20) rather than the dp variant.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private Transformation tieba_image;

    /**
     * Shared between header binding and the follow and sign callbacks, which change this object in
     * place before rebinding.
     */
    private ThreadListPageBean.ForumBean forumBean;
    private String fid, tiebaName;
    /**
     * Copies of header values taken afresh on each header bind; they only drive that bind.
     */
    private String isLike, isSignIn, levelName, levelId, countSignNum, tiebaPortrait;
    private int memberNum, postNum;

    /**
     * Replaced on every thread bind; each instance captures the tid of the row it was made for,
     * and the row keeps its own reference.
     */
    private View.OnClickListener threadClickListener;

    private TiebaAPI tiebaAPI;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; top and
     * top-good rows share TopThreadViewHolder, common and good rows share CommonThreadViewHolder.
     */
    private static final int TYPE_TOP_THREAD = 0;
    private static final int TYPE_GOOD_THREAD = 1;
    private static final int TYPE_TOP_GOOD_THREAD = 2;
    private static final int TYPE_COMMON_THREAD = 3;
    private static final int TYPE_TIEBA_HEADER = 4;
    private static final int TYPE_TIEBA_FOOTER = 5;
    private static final int TYPE_TIEBA_NULL = 6;

    /**
     * Forum id and name are read once here and used later by every follow and sign request and by
     * the header title.
     */
    public ThreadListAdapter(Context context, ThreadListPageBean threadListPageBean) {
        mContext = context;
        this.threadListPageBean = threadListPageBean;
        tiebaAPI = TiebaAPI.getInstance(context);
        threadListBeans = threadListPageBean.getThread_list();
        forumBean = threadListPageBean.getForum();
        fid = forumBean.getId();
        tiebaName = threadListPageBean.getForum().getName();
        inflater = LayoutInflater.from(context);
        tailorImageView = new TailorImageView();
        // Portrait transformation: 30dp rounded corners, not an oval.
        transformation = new RoundedTransformationBuilder()
                .borderColor(R.color.white)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_COMMON_THREAD:
            case TYPE_GOOD_THREAD:
                viewHolder = new CommonThreadViewHolder(inflater.inflate(R.layout.view_thread_common, parent, false));
                break;
            case TYPE_TOP_GOOD_THREAD:
            case TYPE_TOP_THREAD:
                viewHolder = new TopThreadViewHolder(inflater.inflate(R.layout.thread_top, null));
                break;
            case TYPE_TIEBA_HEADER:
                viewHolder = new HeadViewHolder(inflater.inflate(R.layout.tieba_info, null));
                break;
            case TYPE_TIEBA_FOOTER:
                viewHolder = new FooterViewHolder(inflater.inflate(R.layout.view_loading, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof HeadViewHolder) {

            // Re-read on each bind so values written by onFocus or onSigned appear after
            // notifyDataSetChanged.
            forumBean = threadListPageBean.getForum();

            isLike = forumBean.getIs_like();
            // Sign status sits two levels down, in sign_in_info then user_info; "1" means signed.
            isSignIn = forumBean.getSign_in_info().getUser_info().getIs_sign_in();
            levelName = forumBean.getLevel_name();
            // levelId also picks the level badge drawable by name, e.g. "5" looks up
            // icon_grade_lv5; getIdentifier returns 0 when no drawable has that name.
            levelId = forumBean.getLevel_id();
            // Shown as 已签N天, e.g. "12" becomes 已签12天.
            countSignNum = forumBean.getSign_in_info().getUser_info().getCont_sign_num();
            // Both counts are formatted for display by StringUtil.
            memberNum = forumBean.getMember_num();
            postNum = forumBean.getPost_num();
            tiebaPortrait = forumBean.getAvatar();

            /*关注贴吧*/
            final OnFocusSuccessInter onFocusSuccessImpl = new OnFocusSuccessInter() {
                @Override
                public void onFocus(String levelId, String levelName) {
                    // Marks the forum as followed and stores the level from the response;
                    // notifyDataSetChanged rebinds every row, and the header then takes the
                    // followed branch with the level badge.
                    forumBean.setIs_like("1");
                    forumBean.setLevel_id(levelId);
                    forumBean.setLevel_name(levelName);
                    notifyDataSetChanged();
                }
            };

            // Made anew on each header bind and handed to likeTieba; a successful response reaches
            // onFocus above.
            final FocusTiebaCallBack likeCallBack = new FocusTiebaCallBack(onFocusSuccessImpl);

            /* 签到贴吧*/
            final OnSignSuccessInter onSignSuccessImpl = new OnSignSuccessInter() {
                @Override
                public void onSigned(String signNum) {
                    // Marks the user as signed and stores the streak count, e.g. signNum "5" shows
                    // 已签5天 after the rebind.
                    forumBean.getSign_in_info().getUser_info().setIs_sign_in("1");
                    forumBean.getSign_in_info().getUser_info().setCont_sign_num(signNum);
                    notifyDataSetChanged();
                }
            };

            // Passed to TiebaAPI.sign; on success it ends in onSigned.
            final SignTiebaSingleCallBack signCallBack = new SignTiebaSingleCallBack(onSignSuccessImpl);

            tieba_image = new RoundedTransformationBuilder()
                    .oval(false)
                    .cornerRadius(20)
                    .build();

            // Forum avatar, loaded asynchronously into the header with the rounded transformation.
            Picasso.with(mContext).load(tiebaPortrait).transform(tieba_image).into(((HeadViewHolder) holder).tieba_pic);
            ((HeadViewHolder) holder).tieba_name.setText(tiebaName);

            /*判断是否关注过贴吧*/
            if ("1".equals(isLike)) {
                ((HeadViewHolder) holder).addFocus.setBackgroundResource(R.color.colorPrimary);
                ((HeadViewHolder) holder).addFocus.setClickable(false);
                ((HeadViewHolder) holder).T_level_name.setText(levelName);
                ((HeadViewHolder) holder).level.setVisibility(View.VISIBLE);
                //动态加载图片，图片命名：icon_grade_lv+等级id
                ((HeadViewHolder) holder).level.setBackgroundResource(mContext.getResources().getIdentifier("icon_grade_lv" + levelId, "drawable", mContext.getPackageName()));
            } else {
                ((HeadViewHolder) holder).addFocus.setClickable(true);
                ((HeadViewHolder) holder).T_level_name.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                ((HeadViewHolder) holder).addFocus.setBackgroundResource(R.color.lightRed);
                ((HeadViewHolder) holder).T_level_name.setText("关注");
                ((HeadViewHolder) holder).level.setVisibility(View.GONE);
                ((HeadViewHolder) holder).addFocus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Follow request for this forum; only wired up while isLike is not "1".
                        tiebaAPI.likeTieba(likeCallBack, fid, tiebaName);
                    }
                });
            }

            /*判断是否签到过贴吧*/
            if ("1".equals(isSignIn)) {
                ((HeadViewHolder) holder).sign.setBackground(ContextCompat.getDrawable(mContext, R.color.colorPrimary));
                ((HeadViewHolder) holder).sign_num.setText("已签" + countSignNum + "天");
                ((HeadViewHolder) holder).isSigned.setImageResource(R.drawable.ic_sign_gray);
                ((HeadViewHolder) holder).isSigned.setClickable(false);
                ((HeadViewHolder) holder).sign.setOnClickListener(null);
            } else {
                ((HeadViewHolder) holder).sign.setBackground(ContextCompat.getDrawable(mContext, R.color.lightRed));
                ((HeadViewHolder) holder).sign_num.setText("签到");
                ((HeadViewHolder) holder).isSigned.setImageResource(R.drawable.ic_sign);
                ((HeadViewHolder) holder).sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sign request by forum name; in the signed branch the listener is cleared
                        // instead.
                        tiebaAPI.sign(signCallBack, tiebaName);
                    }
                });
            }

            ((HeadViewHolder) holder).focus.setText(StringUtil.showTiebaMemberNum(memberNum));
            ((HeadViewHolder) holder).thread_num.setText(StringUtil.showTiebaPostNum(postNum));

        } else if (!(holder instanceof FooterViewHolder)) {
            // 正常帖子加载
            // 帖子的头部：是否置顶、是否精品 无、置顶、精品、置顶精品
            // 帖子标题
            // 帖子的内容简介
            // 帖子的作者头像等
            ThreadListPageBean.ThreadListBean threadBean = threadListBeans.get(position);

            // Per-row values read from the entry at this position.
            ThreadListPageBean.ThreadListBean.AuthorBean authorBean;
            String tid;
            String title;
            String content;
            String good;
            String gravatarurl;
            String comment_num;
            String username;
            long time;

            authorBean = threadBean.getAuthor();

            // A thread without an author is bound with an empty one, so a recycled row keeps
            // nothing of the thread it showed before.
            if (authorBean == null) authorBean = new ThreadListPageBean.ThreadListBean.AuthorBean();

            // Captured by the click listener below and sent to ThreadContentActivity as "tid".
            tid = threadBean.getTid();
            title = threadBean.getTitle();
            // Defaults to "" so a thread whose abstract list is empty hides the abstract view.
            content = "";
            good = threadBean.getIs_good();
            // Portrait URL made by appending the author's portrait id to a fixed base address; an
            // author-less thread uses the empty bean's portrait value.
            gravatarurl = "http://tb.himg.baidu.com/sys/portrait/item/" + authorBean.getPortrait();
            // Only the first abstract entry's text is used.
            if (threadBean.getAbstractX().size() > 0) {
                //获取帖子简介
                content = threadBean.getAbstractX().get(0).getText();

            }
            comment_num = threadBean.getReply_num();
            time = threadBean.getLast_time_int();
            username = authorBean.getName_show();
            // picNumInt counts media of type "3", while picUrls collects src_pic of every media
            // entry whatever its type. So with media [type "5", type "3"], picNumInt is 1 and the
            // picture shown is picUrls.get(0), the type "5" entry's src_pic.
            int picNumInt = 0;
            List<ThreadListPageBean.ThreadListBean.MediaBean> medias = threadBean.getMedia();
            List<String> picUrls = new ArrayList<>();
            String picUrl;
            // A null media list leaves picNumInt at 0, which hides the picture view.
            if (medias != null) {
                for (ThreadListPageBean.ThreadListBean.MediaBean media : medias) {
                    //统计图片数量并收集图片地址
                    if ("3".equals(media.getType())) picNumInt++;
                    picUrl = media.getSrc_pic();
                    picUrls.add(picUrl);

                }
            }

            /*设置点击事件*/
            threadClickListener = new View.OnClickListener() {
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                @Override
                public void onClick(View v) {
                    Intent startContent = new Intent(mContext, ThreadContentActivity.class);
                    startContent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startContent.putExtra("tid", tid);
                    mContext.startActivity(startContent);
                }
            };

            /*对于不同类型的帖子进行布局设置*/
            if (holder instanceof TopThreadViewHolder) {
                // 判断帖子属性
                if ("1".equals(good)) {
                    ((TopThreadViewHolder) holder).good.setVisibility(View.VISIBLE);
                } else {
                    ((TopThreadViewHolder) holder).good.setVisibility(View.GONE);
                }
                ((TopThreadViewHolder) holder).top.setVisibility(View.VISIBLE);
                ((TopThreadViewHolder) holder).top_thread_title.setText(threadBean.getTitle());
                //设置点击事件
                ((TopThreadViewHolder) holder).top_thread.setOnClickListener(threadClickListener);
            } else if (holder instanceof CommonThreadViewHolder) {

                //显示精品标记
                if ("1".equals(good)) {
                    ((CommonThreadViewHolder) holder).good.setVisibility(View.VISIBLE);
                } else {
                    ((CommonThreadViewHolder) holder).good.setVisibility(View.GONE);
                }

                // Author portrait, loaded with the shared 30dp rounded transformation.
                Picasso.with(mContext).load(gravatarurl).transform(transformation).into(((CommonThreadViewHolder) holder).gravatar);

                ((CommonThreadViewHolder) holder).title.setText(title);

                //显示帖子简介
                //部分帖子简介为空("")或" "，屏蔽该类帖子的简介显示
                if (!"".equals(content) && !" ".equals(content)) {
                    ((CommonThreadViewHolder) holder).content.setText(content);
                    ((CommonThreadViewHolder) holder).content.setVisibility(View.VISIBLE);
                } else {
                    ((CommonThreadViewHolder) holder).content.setVisibility(View.GONE);
                }

                ((CommonThreadViewHolder) holder).comment_num.setText(comment_num);
                ((CommonThreadViewHolder) holder).time.setText(DateUtil.getDisplayTime(time));
                ((CommonThreadViewHolder) holder).username.setText(username);
                //显示帖子图片
                if (picNumInt > 0) {
                    // First collected media URL, with pic_loading shown until Picasso finishes.
                    Picasso.with(mContext).load(picUrls.get(0)).transform(tailorImageView).
                            placeholder(R.drawable.pic_loading).
                            into(((CommonThreadViewHolder) holder).thread_image);
                    ((CommonThreadViewHolder) holder).thread_image.setVisibility(View.VISIBLE);
                } else {
                    ((CommonThreadViewHolder) holder).thread_image.setVisibility(View.GONE);

                }

                //设置点击事件
                ((CommonThreadViewHolder) holder).thread_common.setOnClickListener(threadClickListener);

            }
        }

    }

    @Override
    public int getItemCount() {
        // Counts null footer entries too; a null list yields an empty adapter.
        return threadListBeans == null ? 0 : threadListBeans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins: null entry, top only, good only, top and
        // good, neither. For example is_top "1", is_good "1" gives TYPE_TOP_GOOD_THREAD, and
        // is_top null, is_good "1" gives TYPE_GOOD_THREAD.
        int item_type;
        ThreadListPageBean.ThreadListBean threadBean = threadListBeans.get(position);

        // Tested before any getter is called on threadBean, so a null entry becomes a footer.
        if (threadListBeans.get(position) == null) {
            item_type = TYPE_TIEBA_FOOTER;
        } else if ("1".equals(threadBean.getIs_top()) && "0".equals(threadBean.getIs_good())) {
            item_type = TYPE_TOP_THREAD;
        } else if (!"1".equals(threadBean.getIs_top()) && "1".equals(threadBean.getIs_good())) {
            item_type = TYPE_GOOD_THREAD;
        } else if ("1".equals(threadBean.getIs_top()) && "1".equals(threadBean.getIs_good())) {
            item_type = TYPE_TOP_GOOD_THREAD;
        } else if ("0".equals(threadBean.getIs_top()) && "0".equals(threadBean.getIs_good())) {
            item_type = TYPE_COMMON_THREAD;
        } else if ("1".equals(threadBean.getTiebaInfoView())) {
            item_type = TYPE_TIEBA_HEADER;
        } else {
            item_type = TYPE_COMMON_THREAD;
        }
        return item_type;
    }

    /**
     * Views of the forum header: avatar, name, member and post counts, level badge, follow button
     * and sign button.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        public ImageView tieba_pic;
        public TextView tieba_name;
        public TextView focus;
        public TextView thread_num;
        public ImageView level;
        public TextView T_level_name;
        public ImageView isSigned;
        public TextView sign_num;

        public RelativeLayout sign;
        /**
         * The level_info layout doubles as follow button and level display, so its background and
         * click handling change with follow state.
         */
        public RelativeLayout addFocus;
        public RelativeLayout tiebaInfo;

        public HeadViewHolder(View itemView) {
            super(itemView);
            tieba_pic = (ImageView) itemView.findViewById(R.id.tieba_pic);
            tieba_name = (TextView) itemView.findViewById(R.id.tieba_name);
            focus = (TextView) itemView.findViewById(R.id.focus);
            thread_num = (TextView) itemView.findViewById(R.id.thread_num);
            level = (ImageView) itemView.findViewById(R.id.level);
            T_level_name = (TextView) itemView.findViewById(R.id.level_name);
            isSigned = (ImageView) itemView.findViewById(R.id.isSigned);
            sign_num = (TextView) itemView.findViewById(R.id.sign_num);
            sign = (RelativeLayout) itemView.findViewById(R.id.sign);
            addFocus = (RelativeLayout) itemView.findViewById(R.id.level_info);
            tiebaInfo = (RelativeLayout) itemView.findViewById(R.id.R_tieba_info);
        }
    }

    /**
     * Holds a pinned thread row; the top label is always made visible and the good label only when
     * is_good is "1".
     */
    class TopThreadViewHolder extends RecyclerView.ViewHolder {

        private TextView top;
        private TextView good;
        private TextView top_thread_title;
        private RelativeLayout top_thread;

        public TopThreadViewHolder(View view) {
            super(view);
            top = (TextView) view.findViewById(R.id.top);
            good = (TextView) view.findViewById(R.id.good);
            top_thread_title = (TextView) view.findViewById(R.id.top_title);
            top_thread = (RelativeLayout) view.findViewById(R.id.top_thread);
        }
    }

    /**
     * Views of a common or good thread row; the abstract and picture views are shown or hidden per
     * bind.
     */
    class CommonThreadViewHolder extends RecyclerView.ViewHolder {
        private TextView good;
        private TextView title;
        private TextView content;
        private TextView comment_num;
        private ImageView gravatar;
        private TextView username;
        private TextView time;
        private ImageView thread_image;
        private RelativeLayout thread_common;

        public CommonThreadViewHolder(View itemView) {
            super(itemView);
            good = (TextView) itemView.findViewById(R.id.t_good);
            title = (TextView) itemView.findViewById(R.id.title);
            content = (TextView) itemView.findViewById(R.id.content);
            comment_num = (TextView) itemView.findViewById(R.id.comment_num);
            gravatar = (ImageView) itemView.findViewById(R.id.gravator);
            username = (TextView) itemView.findViewById(R.id.username);
            time = (TextView) itemView.findViewById(R.id.time);
            thread_image = (ImageView) itemView.findViewById(R.id.thread_image);
            thread_common = (RelativeLayout) itemView.findViewById(R.id.thread_common);
        }
    }

    /**
     * Loading row with no bound views; onBindViewHolder skips it.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
