/*
 * Shows a forum thread as a paged list of posts and lets the user reply with text and pictures.
 * onCreate wires views, callbacks and listeners, then requests the first page; each response lands
 * in onDataLoadCallBack, which appends the page's reply ids to pids, picks lastPid as the key for
 * the next request and builds the adapter on the first response only. Scrolling to the bottom adds
 * a null footer entry and schedules loadMore, while pull-to-refresh and the two menu toggles clear
 * pids and lastPid and restart from the first page. A reply with pictures uploads each file first;
 * the upload callback writes picture markers into the input box and calls addReply again, and a
 * verification-code prompt also re-enters addReply with the code.
 */
package com.lanrarel.xtieba.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.ThreadContentAdapter;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.AddOrRmThreadStoreBean;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.ThreadContentBean;
import com.lanrarel.xtieba.bean.UploadPicBean;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.callback.AddReplyCallBack;
import com.lanrarel.xtieba.callback.OnDataLoadCallBack;
import com.lanrarel.xtieba.callback.ThreadContentCallBack;
import com.lanrarel.xtieba.callback.UploadPicCallBack;
import com.lanrarel.xtieba.custom.MyFile;
import com.lanrarel.xtieba.inter.OnAddFinish;
import com.lanrarel.xtieba.inter.OnPicUploadInter;
import com.lanrarel.xtieba.inter.OnSwipeFinish;
import com.lanrarel.xtieba.inter.VcodeInter;
import com.lanrarel.xtieba.listener.OnFragmentInteractionListener;
import com.lanrarel.xtieba.ui.custom.MyEditText;
import com.lanrarel.xtieba.ui.dialog.LoadingDialog;
import com.lanrarel.xtieba.ui.dialog.VcodeDialog;
import com.lanrarel.xtieba.ui.fragment.ReplyFragment;
import com.lanrarel.xtieba.utils.GsonUtil;
import com.lanrarel.xtieba.utils.ScreenUtil;
import com.lanrarel.xtieba.utils.StringUtil;
import com.lanrarel.xtieba.utils.SwipeBackExtend;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The fragment callback below does nothing; the activity drives ReplyFragment directly through its
 * visibility getters and setters.
 */
public class ThreadContentActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    private Context appContext;
    private TiebaAPI tiebaAPI;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton backToTop;
    private LinearLayoutManager linearLayoutManager;
    private Handler handler;
    private LoadingDialog loadingDialog; //回帖的时候的提示框
    private VcodeDialog vcodeDialog; //验证码对话框
    private LinearLayout replyBox;
    private ImageView emojiBtn;
    private ImageView picBtn;
    private Button add;
    private MyEditText etReplyContent;
    private MenuItem threadStore;
    /**
     * Mirrors the bookmark state: set from each page's collect status and from the add/remove
     * responses, and read by threadStore() to choose between removing and adding.
     */
    private boolean isThreadStore;
    private String collectStatus;
    private boolean canSwipe;

    private float replyBoxOriginX;
    private float replyBoxOriginY;
    private float backToTopOriginX;
    private float backToTopOriginY;

    private Runnable loadMore; //加载更多的内容
    /**
     * Copied from each response; the scroll listener only loads another page while this equals 1.
     */
    private int hasMore; //是否有更多，在json中可获取
    private int currentPage;
    private ThreadContentAdapter adapter;
    private ThreadContentCallBack threadContentCallBack;
    private AddReplyCallBack addReplyCallBack;
    private APICallBack addStoreCallBack;
    private APICallBack rmStoreCallBack;
    private UploadPicCallBack uploadPicCallBack;
    private OnDataLoadCallBack onDataLoadCallBack;
    private OnAddFinish onAddFinish;
    private boolean lzOnly; //是否只看楼主
    /**
     * Sent with every content request; lzOnly switches it between "1" and the empty string.
     */
    private String LZ_ONLY = "";
    private boolean rangeLast;//是否逆序加载
    private String RANGE_LAST = "";
    private String fid;
    private String lastPid; //获取更多的时候需要使用的id
    private String currentPid; //当前第一条显示的id
    /**
     * Reply ids of every loaded page in load order; null means paging restarts and the next
     * response replaces rather than extends it.
     */
    private String[] pids; //已加载的回复id
    private String tid; //帖子id
    private String pid; //回复id
    /**
     * True while a footer is shown and a page request is pending, so repeated bottom scroll events
     * do not queue more requests; cleared when a page arrives.
     */
    private boolean hasFooter;
    private List<ThreadContentBean.PostListBean> postListBeans;
    private OnPicUploadInter onPicUploadInter;
    /**
     * Shared with ReplyFragment; addPic2Reply leaves it holding a single null entry, so the checks
     * elsewhere treat a size above one as having pictures to send.
     */
    private List<MyFile> pics;
    private ReplyFragment replyFragment;
    private FragmentManager fragmentManager;
    private String tiebaName;
    private VcodeInter vcodeImpl;
    private final int IMAGE_CODE = 0; // 这里的IMAGE_CODE是自己任意定义的
    Uri bitmapUri = null;
    private final String IMAGE_TYPE = "image/*";
    private OnSwipeFinish onSwipeFinish;
    private SwipeBackExtend swipeBackExtend;
    /**
     * Collects the reply text before it is sent; emptied after each send and before an upload, so
     * each addReply call starts from an empty buffer.
     */
    private StringBuffer realReply = new StringBuffer();

    float distanceX = 0F; // 按下时的X轴的值
    float distanceY = 0F; // 按下时的y轴的值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_content);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // initView must come first because init reads the reply box and button positions and
        // configures the RecyclerView; addEmojiPanel follows init since it hands over the pics
        // list created there, and the first request goes last once the API and callback exist.
        initView();
        init();
        setListener();
        addEmojiPanel();
        getContent(lastPid);

    }

    //初始化数据和回调
    private void init() {
        appContext = getApplicationContext();
        linearLayoutManager = new LinearLayoutManager(this);
        replyBoxOriginX = replyBox.getX();
        replyBoxOriginY = replyBox.getY();
        backToTopOriginX = backToTop.getX();
        backToTopOriginY = backToTop.getY();

        tiebaAPI = TiebaAPI.getInstance(appContext);
        handler = new Handler();
        tid = getIntent().getStringExtra("tid");
        pid = getIntent().getStringExtra("pid");
        // This key drives the first request; with no pid in the intent the empty string is sent,
        // the same value the refresh and toggles use to ask for the first page.
        lastPid = pid == null ? "" : pid;

        onSwipeFinish = new OnSwipeFinish() {
            @Override
            public void onSwipeFinish(boolean canSwipe) {
                ThreadContentActivity.this.canSwipe = canSwipe;
            }
        };
        // Used by dispatchTouchEvent to handle swipe-back gestures on the whole window.
        swipeBackExtend = new SwipeBackExtend(this.getWindow().getDecorView(), this);
        // Runs once per page response, for the first load, for each further page and after every
        // reset.
        onDataLoadCallBack = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                currentPage = ((ThreadContentBean) data).getPage().getCurrent_page();
                hasMore = ((ThreadContentBean) data).getPage().getHas_more();
                postListBeans = ((ThreadContentBean) data).getPost_list();
                String[] tempPids = ((ThreadContentBean) data).getThread().getPids().split(",");//获取帖子内所有回复的id
                if (pids == null) {
                    pids = tempPids;
                } else {
                    // Appends the new page's ids after the old ones: with 30 ids held and 30 new,
                    // result has 60 slots, copyOf fills 0 to 29 and arraycopy writes the new ids
                    // to 30 to 59.
                    String[] result = Arrays.copyOf(pids, tempPids.length + pids.length);
                    System.arraycopy(tempPids, 0, result, pids.length, tempPids.length);
                    pids = result;
                }
                // In reverse order the next request is keyed on the first id of this page, the
                // last floor shown. Otherwise it is keyed on the last id accumulated so far.
                if (rangeLast) { //如果是逆序
                    lastPid = tempPids[0]; //第一个是加载更多时的默认id(逆序第一个)
                } else {
                    lastPid = pids[pids.length - 1];//最后一个是加载更多时的默认id
                }
                // Title, forum id, forum name and the adapter are taken from the first response
                // only; addReply reads fid and tiebaName, so they hold values only after this.
                if (recyclerView.getAdapter() == null) {
                    setTitle(((ThreadContentBean) data).getThread().getTitle());
                    fid = ((ThreadContentBean) data).getForum().getId();
                    tiebaName = ((ThreadContentBean) data).getForum().getName();
                    adapter = new ThreadContentAdapter(ThreadContentActivity.this, ((ThreadContentBean) data));
                    recyclerView.setAdapter(adapter); //内容的加载完全由adapter控制
                }
                collectStatus = ((ThreadContentBean) data).getThread().getCollect_status();
                // A null or "0" collect status counts as not bookmarked. threadStore exists only
                // once the options menu has been created, which then sets the icon itself.
                if ("0".equals(collectStatus) || collectStatus == null) {    //未收藏
                    isThreadStore = false;
                    if (threadStore != null) threadStore.setIcon(R.drawable.ic_thread_store_inactive);
                } else {
                    isThreadStore = true;
                    if (threadStore != null) threadStore.setIcon(R.drawable.ic_thread_store_active);
                }
                // Drops the null footer added by the scroll listener; remove(Object) takes out the
                // first occurrence, and the listener adds at most one.
                postListBeans.remove(null);
                adapter.notifyDataSetChanged();
                // Clearing the flag lets the next bottom scroll schedule another page.
                hasFooter = false;

            }
        };
        // Error code "0" marks the thread as bookmarked; any other code sets the icon back to not
        // bookmarked. threadStore is used without a check because this request is only sent from
        // that menu item.
        addStoreCallBack = new APICallBack() {
            @Override
            public void onSuccess(String response) {
                Log.e(this.getClass().getName(), response);
                AddOrRmThreadStoreBean bean = GsonUtil.getGson().fromJson(response, AddOrRmThreadStoreBean.class);
                String errorCode = bean.getError_code();
                if ("0".equals(errorCode)) {
                    isThreadStore = true;
                    threadStore.setIcon(R.drawable.ic_thread_store_active);
                } else {
                    isThreadStore = false;
                    threadStore.setIcon(R.drawable.ic_thread_store_inactive);
                }
            }

            // A failed request leaves the flag and icon as they were.
            @Override
            public void onFailure() {

            }
        };
        // Mirror of addStoreCallBack: "0" means the bookmark was removed, anything else keeps it
        // marked.
        rmStoreCallBack = new APICallBack() {
            @Override
            public void onSuccess(String response) {
                AddOrRmThreadStoreBean bean = GsonUtil.getGson().fromJson(response, AddOrRmThreadStoreBean.class);
                String errorCode = bean.getError_code();
                if ("0".equals(errorCode)) {
                    isThreadStore = false;
                    threadStore.setIcon(R.drawable.ic_thread_store_inactive);
                } else {
                    isThreadStore = true;
                    threadStore.setIcon(R.drawable.ic_thread_store_active);
                }
            }

            @Override
            public void onFailure() {

            }
        };
        // One callback object serves every content request; the refresh resets it before paging
        // starts over.
        threadContentCallBack = new ThreadContentCallBack(appContext, onDataLoadCallBack);
        pics = new ArrayList<>();
        // When the dialog yields a code, the reply is sent again, reading the input box afresh.
        vcodeImpl = new VcodeInter() {
            @Override
            public void onhasVcode(String vcode, String vcodeMd5) {
                addReply(vcode, vcodeMd5); //验证码获取了，带着验证码重新回复
            }
        };
        // Second step of a picture reply: runs after the uploads finish and hands their results to
        // addPic2Reply.
        onPicUploadInter = new OnPicUploadInter() {
            @Override
            public void onUpload(List<UploadPicBean> uploadPicBeans) { //图片上传完成了，进入第二步
                addPic2Reply(uploadPicBeans);
            }
        };

        // Reads lastPid when it runs, not when posted, so it uses the key set by the most recent
        // response.
        loadMore = new Runnable() {
            @Override
            public void run() {
                getContent(lastPid);
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        // A single loading dialog is shared by picture uploads and reply posting, and the upload
        // callback receives the same pics list.
        loadingDialog = new LoadingDialog(ThreadContentActivity.this, false, "");
        loadingDialog.setCanceledOnTouchOutside(false);
        uploadPicCallBack = new UploadPicCallBack(appContext, loadingDialog, pics, onPicUploadInter);

        vcodeDialog = new VcodeDialog(this, false, vcodeImpl);
        vcodeDialog.setCanceledOnTouchOutside(false);
        // On success the input is cleared; when the server asks for a code the loading dialog
        // makes way for the code dialog, whose result comes back through vcodeImpl.
        onAddFinish = new OnAddFinish() {
            @Override
            public void onSuccess(String pid) {
                loadingDialog.setSuccessed();
                etReplyContent.setText("");
            }

            @Override
            public void onNeedVcode(String url, String vcodeMd5) {
                vcodeDialog.show(url, vcodeMd5);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailed(String msg) {
                loadingDialog.setFailed(msg);
            }
        };
    }

    /**
     * The fragment gets the same input box and pics list, so pictures it adds are seen by the add
     * button check and by addReply.
     */
    private void addEmojiPanel() {
        replyFragment = ReplyFragment.newInstance(etReplyContent, pics);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, replyFragment).commit();
    }

    //初始化控件
    private void initView() {
        replyBox = (LinearLayout) findViewById(R.id.reply_box);
        picBtn = (ImageView) findViewById(R.id.add_pic);
        etReplyContent = (MyEditText) findViewById(R.id.reply_box_content);
        add = (Button) findViewById(R.id.add_reply);
        emojiBtn = (ImageView) findViewById(R.id.add_emoji);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        // The list is looked up inside the refresh layout that wraps it.
        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recyclerView);
        backToTop = (FloatingActionButton) findViewById(R.id.back_to_top);
    }

    //设置监听器
    private void setListener() {
        // Posted through the handler so the footer notification runs after the scroll callback
        // returns instead of inside it.
        final Runnable updateData = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        //add按钮点击
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends when there is any text or at least one picture beyond the placeholder
                // entry.
                if (etReplyContent.length() > 0 || pics.size() > 1) { //如果有图片或者文字
                    // The first attempt carries empty code values; a code is only supplied when
                    // the server asks for one.
                    addReply("", "");
                } else {
                    Toast.makeText(ThreadContentActivity.this, R.string.empty_content, Toast.LENGTH_SHORT).show();
                }
            }
        });

        //输入框点击
        etReplyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input closes both panels so the soft keyboard has the space.
                etReplyContent.requestFocus();
                replyFragment.setEmojiHolderVisibility(View.GONE);
                replyFragment.setPicsPanelVisibility(View.GONE);
            }
        });

        //表情按钮点击
        emojiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etReplyContent.requestFocus();
                replyFragment.setEmojiHolderVisibility(View.VISIBLE);
                replyFragment.setPicsPanelVisibility(View.GONE);
                // The keyboard is hidden so the emoji panel takes its place; the picture button
                // below does the same.
                hideSoftInputView();
            }
        });

        //图片按钮点击
        picBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etReplyContent.requestFocus();
                replyFragment.setEmojiHolderVisibility(View.GONE);
                replyFragment.setPicsPanelVisibility(View.VISIBLE);
                hideSoftInputView();
            }
        });

        //下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a 1 s delay, paging restarts from scratch. The callback is reset (once a
                // first page has arrived), pids is emptied so ids no longer accumulate, and ""
                // requests the first page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) threadContentCallBack.reset();  //重置回调
                        pids = null;
                        lastPid = "";
                        getContent(lastPid);
                        // The spinner stops once the request is sent, not when its response
                        // arrives.
                        swipeRefreshLayout.setRefreshing(false);
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }, 1000);
            }
        });

        //回到顶部
        backToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.scrollToPosition(0);
            }
        });
        //RecyclerView滚动监听
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Starting from the current translation lets a direction change mid-animation
                // continue smoothly instead of jumping.
                float replyBoxY = replyBox.getTranslationY();
                float backToTopY = backToTop.getTranslationY();
                // Scrolling down by more than 5 px slides the reply box 50 dp down and brings the
                // back-to-top button in at 0, and also closes both panels and the keyboard;
                // scrolling up by more than 5 px does the reverse, pushing the button 80 dp down.
                // Moves of 5 px or less change nothing.
                if (dy > 5) {
                    ObjectAnimator replyBoxAnimator = ObjectAnimator.ofFloat(replyBox, "translationY", new float[]{replyBoxY, ScreenUtil.dip2px(appContext, 50)});
                    ObjectAnimator backToTopAnimator = ObjectAnimator.ofFloat(backToTop, "translationY", new float[]{backToTopY, 0});
                    backToTop.setVisibility(View.VISIBLE);
                    replyBoxAnimator.setDuration(300);
                    backToTopAnimator.setDuration(300);
                    replyBoxAnimator.start();
                    backToTopAnimator.start();
                    replyFragment.setEmojiHolderVisibility(View.GONE);
                    replyFragment.setPicsPanelVisibility(View.GONE);
                    hideSoftInputView();
                } else if (dy < -5) {
                    ObjectAnimator replyBoxAnimator = ObjectAnimator.ofFloat(replyBox, "translationY", new float[]{replyBoxY, 0});
                    ObjectAnimator backToTopAnimator = ObjectAnimator.ofFloat(backToTop, "translationY", new float[]{backToTopY, ScreenUtil.dip2px(appContext, 80)});
                    replyBoxAnimator.setDuration(300);
                    backToTopAnimator.setDuration(300);
                    replyBoxAnimator.start();
                    backToTopAnimator.start();
                }

                // Loads more only at the bottom, with no footer pending, a non-empty list and
                // hasMore equal to 1; for example reaching the end of the first page with hasMore
                // 1 adds the footer and requests the next page 500 ms later.
                if (isSlideToBottom(recyclerView) && !hasFooter && adapter.getItemCount() > 0 && hasMore == 1) {
                    if (!postListBeans.contains(null)) {
                        postListBeans.add(null);
                    }
                    handler.post(updateData);
                    // Set before the delayed request so scroll events during the 500 ms wait do
                    // not schedule duplicates.
                    hasFooter = true;
                    handler.postDelayed(loadMore, 500);
                }
            }
        });
    }

    //手指拖动到边界停止
    private void moveViewWithFinger(View view, float rawX, float rawY, float originX, float originY) {
        // Moves the view only while its Y lies in the band from originY to originY plus its
        // height, adding rawY and clamping to the band: with originY 1000, height 150, Y 1100 and
        // rawY 80, the sum 1180 exceeds 1150, so Y becomes 1150.
        if (view.getY() <= view.getHeight() + originY && view.getY() >= originY) { //在范围之间
            if ((view.getY() + rawY) > (view.getHeight() + originY)) { //移动过头
                view.setY(view.getHeight() + originY); //置到边界
            } else if ((view.getY() + rawY) < originY) {//移动过头
                view.setY(originY);
            } else {
                view.setY(view.getY() + rawY);
            }
        }
    }

    //手指抬起时回到边界位置
    private void showAnimate(View view, float originX, float originY) {
        // Sets Y directly without animating: any offset below the full height returns to originY,
        // so with originY 1000 and height 150, Y 1149 goes to 1000 while Y 1150 stays at 1150.
        if (view.getY() - originY < view.getHeight()) {
            view.setY(originY);
        } else {
            view.setY(view.getHeight() + originY);
        }
    }

    //获取帖子内容
    private void getContent(String pid) {
        // Every page load goes through here and carries the current LZ_ONLY and RANGE_LAST values;
        // an empty pid asks for the first page.
        tiebaAPI.contentPage(threadContentCallBack, tid, pid, LZ_ONLY, RANGE_LAST);
    }

    //获取新回复的帖子内容
    private void getNewPost(String pid) {
        tiebaAPI.contentPage(threadContentCallBack, tid, pid, LZ_ONLY, RANGE_LAST);
    }

    //添加回复：有图片时先上传图片，否则直接发送
    private void addReply(String vcode, String vcodeMd5) {
        // The input is converted to HTML, filtered, and its line breaks turned back into newlines
        // before being appended.
        realReply.append(StringUtil.filterHtml(Html.toHtml(etReplyContent.getText())).replace("<br>", "\n"));
        if (pics.size() > 1) {  //如果图片列表已经准备好了，就发送给封装类，执行上传
            // The text just appended is discarded because addPic2Reply calls addReply again after
            // the uploads, reading the box with the picture markers added.
            realReply.setLength(0); //图片上传完成后会重新读取输入框内容
            loadingDialog.show();
            // One upload per real file; the null placeholder is skipped.
            for (File pic : pics) {
                if (pic != null) {
                    tiebaAPI.upload(uploadPicCallBack, pic);
                }
            }
        } else {
            // The dialog may already be showing when this is the second call after uploads, or
            // after a code was entered.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            // A new callback is built for each send.
            addReplyCallBack = new AddReplyCallBack(appContext, onAddFinish);
            tiebaAPI.addReply(addReplyCallBack, realReply.toString(), tiebaName, fid, tid, vcode, vcodeMd5);
            realReply.setLength(0);
        }

    }

    //图片上传完成后，把图片信息添加到输入框并发送回复
    public void addPic2Reply(final List<UploadPicBean> picInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (UploadPicBean custom :
                        picInfo) {
                    // Moving the caret to the end makes each marker append after the text, so two
                    // pictures give two markers in list order, each as pic id, width and height.
                    etReplyContent.setSelection(etReplyContent.getText().length());
                    Editable editable = etReplyContent.getText();
                    editable.insert(etReplyContent.getSelectionStart(), "#(pic," + custom.getInfo().getPic_id() + "," + custom.getInfo().getWidth() + "," + custom.getInfo().getHeight() + ")");
                }
                // Resetting pics to the single placeholder and refreshing the fragment makes the
                // following addReply take the text path instead of uploading again.
                pics.clear();
                if (!pics.contains(null)) {
                    pics.add(null);
                    replyFragment.updatePics();
                }
                addReply("", ""); //验证码置空
            }
        });

    }

    //判断recyclerView滑动到底部
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        // At the bottom when visible extent plus offset reaches the range: extent 1200 and offset
        // 1800 against range 3000 gives true.
        if (recyclerView == null) return false;
        if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange())
            return true;
        return false;
    }

    //强制隐藏软键盘
    public void hideSoftInputView() {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        // Skips hiding when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, and needs a
        // focused view to get the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.thread_content_menu, menu);
        threadStore = menu.findItem(R.id.thread_store);
        // A page can arrive before the menu exists, so the icon is set here from the flag the load
        // callback already stored.
        threadStore.setIcon(isThreadStore ? R.drawable.ic_thread_store_active : R.drawable.ic_thread_store_inactive);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The toggles and the bookmark work on the loaded list, which exists after the first page.
        if (adapter == null && item.getItemId() != android.R.id.home) {
            Toast.makeText(appContext, "别急，等加载完再按", Toast.LENGTH_SHORT).show();
            return result;
        }
        switch (item.getItemId()) {
            case R.id.lz_only:
                lzOnly(item);
                break;
            case R.id.range_last:
                rangeLast(item);
                break;
            case R.id.thread_store:
                threadStore();
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    //切换逆序并重新获取回复
    private void rangeLast(MenuItem item) {
        // Both branches restart paging from the first page with the new order: "1" asks for
        // reverse order and "" for normal. The list and the loaded ids are cleared before the
        // request.
        pids = null;
        if (rangeLast) {
            rangeLast = false;
            RANGE_LAST = "";
            lastPid = "";
            postListBeans.clear();
            adapter.notifyDataSetChanged();
            item.setIcon(R.drawable.ic_order_inactive);
            getContent(lastPid);
        } else {
            rangeLast = true;
            RANGE_LAST = "1";
            lastPid = "";
            postListBeans.clear();
            adapter.notifyDataSetChanged();
            item.setIcon(R.drawable.ic_order_active);
            getContent(lastPid);
        }
    }

    //准备重新获取楼主的回复
    private void lzOnly(MenuItem item) {
        // Mirrors rangeLast: flips lzOnly, sends LZ_ONLY as "1" or the empty string, clears pids,
        // lastPid and the shown list, and requests the first page; RANGE_LAST is left as it is, so
        // both options can combine.
        pids = null;
        if (lzOnly) {
            lzOnly = false;
            LZ_ONLY = "";
            lastPid = "";
            postListBeans.clear();
            adapter.notifyDataSetChanged();
            item.setIcon(R.drawable.ic_lz_only_inactive);
            getContent(lastPid);
        } else {
            lzOnly = true;
            LZ_ONLY = "1";
            lastPid = "";
            postListBeans.clear();
            adapter.notifyDataSetChanged();
            item.setIcon(R.drawable.ic_lz_only_active);
            getContent(lastPid);
        }
    }

    //添加/移除收藏
    private void threadStore() {
        if (isThreadStore) {
            tiebaAPI.rmStore(rmStoreCallBack, tid);
        } else {
            // The first fully visible position indexes pids directly, so the bookmark records the
            // reply id at that load position; with no item fully visible the position is -1 and
            // falls back to 0.
            int position = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (position < 0) {
                position = 0;
            }
            tiebaAPI.addStore(addStoreCallBack, tid, pids[position]);
        }
    }

    //fragment和activity之间的通信
    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji panel first, then the picture panel, and only leaves the activity
        // when both are hidden.
        if (replyFragment.getEmojiHolderVisibility() == View.VISIBLE) {
            replyFragment.setEmojiHolderVisibility(View.GONE);
        } else if (replyFragment.getPicsPanelVisibility() == View.VISIBLE) {
            replyFragment.setPicsPanelVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While either panel is open, swipe-back is bypassed; otherwise a true result from
        // addSwipeBackSupport consumes the event before normal dispatch.
        if (replyFragment.getEmojiHolderVisibility() == View.VISIBLE || replyFragment.getPicsPanelVisibility() == View.VISIBLE) {
            return super.dispatchTouchEvent(ev);
        } else {
            return swipeBackExtend.addSwipeBackSupport(ev) ? true : super.dispatchTouchEvent(ev);
        }
    }
}
