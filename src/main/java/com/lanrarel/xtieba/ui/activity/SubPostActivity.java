/*
 * Shows the replies under one floor of a thread, loading them page by page into a list, and lets
 * the user answer the floor or a single reply. The intent supplies tid, quoteId and spid. The
 * first response sets the floor number, the forum name and id, and a new quoteId taken from the
 * thread's pids, and later pages load as the list nears its end. Replies go through
 * addReply2Someone, which sends the edit box as filtered HTML; when the server asks for a
 * verification code, the code dialog calls the same method again. An emoji fragment, added at
 * creation and given the edit box, decides whether back presses and touches go to it or to
 * swipe-back handling.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.SubPostAdapter;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.SubPostBean;
import com.lanrarel.xtieba.callback.AddReplyCallBack;
import com.lanrarel.xtieba.callback.OnDataLoadCallBack;
import com.lanrarel.xtieba.callback.SubPostCallBack;
import com.lanrarel.xtieba.inter.OnAddFinish;
import com.lanrarel.xtieba.inter.OnCopyTextDialogDismiss;
import com.lanrarel.xtieba.inter.OnSwipeFinish;
import com.lanrarel.xtieba.inter.VcodeInter;
import com.lanrarel.xtieba.listener.OnFragmentInteractionListener;
import com.lanrarel.xtieba.ui.custom.MyEditText;
import com.lanrarel.xtieba.ui.dialog.CopyTextDialog;
import com.lanrarel.xtieba.ui.dialog.LoadingDialog;
import com.lanrarel.xtieba.ui.dialog.VcodeDialog;
import com.lanrarel.xtieba.ui.fragment.ReplyFragment;
import com.lanrarel.xtieba.utils.StringUtil;
import com.lanrarel.xtieba.utils.SwipeBackExtend;

/**
 * 楼中楼Activity
 * 加载楼中楼内容，可回复楼层以及楼中楼内容
 */
public class SubPostActivity extends AppCompatActivity implements OnFragmentInteractionListener {

    /**
     * Comes from the intent and is replaced on the first load; every reply is sent with this value
     * as its quote target.
     */
    private String quoteId;
    private String tid;
    /**
     * Used only for the first page; later page requests pass an empty spid.
     */
    private String spid;
    private String floorNum;
    private String tiebaName;
    private String fid;
    private ListView subFloor;
    private ImageView emojiBtn;
    private MyEditText etReplyContent;
    private Button replyBtn;
    private SubPostCallBack subPostCallBack;
    private AddReplyCallBack addReplyCallBack;
    private TiebaAPI tiebaAPI;
    private VcodeDialog vcodeDialog;
    private LoadingDialog loadingDialog;
    private ReplyFragment fragment;
    private SubPostBean subPostBean;
    private SubPostAdapter subPostAdapter;
    /**
     * Reused for each send and cleared right after the request is issued.
     */
    private StringBuffer realReply;
    private Context appContext;

    private boolean canSwipe;

    /**
     * Current page, total page count, and a flag that is true while a next-page request is in
     * flight so onScroll does not send duplicates.
     */
    private int curSubFloorPage = 1;
    private int totalPage = 1;
    private boolean loadSubFloorStatus;

    private VcodeInter vcodeImpl;
    private OnCopyTextDialogDismiss onDismiss;
    private OnAddFinish onAddFinish;
    private OnDataLoadCallBack onDataLoad;
    private OnSwipeFinish onSwipeFinish;
    private SwipeBackExtend swipeBackExtend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_post);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // initView must run before addEmojiPanel, which hands the fragment the edit box. init must
        // run before setListener, which uses the list view that init finds. The first load comes
        // last because its callback uses the list.
        initView();
        init();
        setListener();
        addEmojiPanel();
        loadSubFloor(tid, quoteId, spid, curSubFloorPage);
    }

    private void init() {
        appContext = getApplicationContext();
        tiebaAPI = TiebaAPI.getInstance(appContext);
        realReply = new StringBuffer("");
        quoteId = getIntent().getStringExtra("quoteId");
        tid = getIntent().getStringExtra("tid");
        spid = getIntent().getStringExtra("spid");

        onSwipeFinish = new OnSwipeFinish() {
            @Override
            public void onSwipeFinish(boolean finish) {
                canSwipe = finish;
            }
        };

        // Receives every touch through dispatchTouchEvent while no fragment panel is open.
        swipeBackExtend = new SwipeBackExtend(getWindow().getDecorView(), this);

        onDataLoad = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                subPostBean = (SubPostBean) data;
                // Both page numbers are parsed from strings in the response, and the server's
                // current page overwrites the locally incremented one.
                curSubFloorPage = Integer.valueOf(subPostBean.getPage().getCurrent_page());
                totalPage = Integer.valueOf(((SubPostBean) data).getPage().getTotal_page());
                // The adapter is null only on the first response, so the floor, forum, adapter,
                // title and quoteId are set once; later responses only call notifyDataSetChanged
                // on the adapter built from the first response.
                if (subFloor.getAdapter() == null) {
                    floorNum = subPostBean.getPost().getFloor();
                    tiebaName = subPostBean.getForum().getName();
                    fid = subPostBean.getForum().getId();
                    subPostAdapter = new SubPostAdapter(SubPostActivity.this, data);
                    subFloor.setAdapter(subPostAdapter);
                    // Keeps all but the last character of pids, so a 6-character string yields its
                    // first 5; an empty pids would make substring throw.
                    quoteId = subPostBean.getThread().getPids().substring(0, subPostBean.getThread().getPids().length() - 1);
                    setTitle(floorNum + "楼的回复");
                }
                subPostAdapter.notifyDataSetChanged();
                // Cleared here, so onScroll may request the next page again.
                loadSubFloorStatus = false;
            }
        };

        onAddFinish = new OnAddFinish() {
            @Override
            public void onSuccess(String pid) {
                loadingDialog.setSuccessed();
                // The edit box is cleared only on success, so a failed or code-gated reply keeps
                // its text for the retry.
                etReplyContent.setText("");
            }

            @Override
            public void onNeedVcode(String target, String value) {
                // Loading is dismissed while the code dialog is open; the retry shows it again in
                // addReply2Someone.
                vcodeDialog.show(target, value);
                loadingDialog.dismiss();
            }

            @Override
            public void onFailed(String msg) {
                loadingDialog.setFailed(msg);
            }
        };

        subPostCallBack = new SubPostCallBack(appContext, onDataLoad);
        addReplyCallBack = new AddReplyCallBack(appContext, onAddFinish);

        vcodeImpl = new VcodeInter() {
            @Override
            public void onhasVcode(String vcode, String vcodeMd5) {
                // Resends with the entered code and its md5, re-reading the edit box, which still
                // holds the reply.
                addReply2Someone(vcodeMd5, vcode, quoteId);
            }
        };
        subFloor = (ListView) findViewById(R.id.sub_post_list);
        // Neither dialog closes on an outside touch, so each stays until its result arrives.
        loadingDialog = new LoadingDialog(this, false, "");
        loadingDialog.setCanceledOnTouchOutside(false);
        vcodeDialog = new VcodeDialog(this, false, vcodeImpl);
        vcodeDialog.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        getSupportActionBar().setElevation(0.0f);
        emojiBtn = (ImageView) findViewById(R.id.add_emoji);
        etReplyContent = (MyEditText) findViewById(R.id.reply_box_content);
        replyBtn = (Button) findViewById(R.id.add_reply);
    }

    private void setListener() {
        replyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Counts every character, so text made only of spaces is still sent.
                if (etReplyContent.length() > 0) {
                    addReply2Someone("","",quoteId);
                } else{
                    Toast.makeText(SubPostActivity.this, R.string.empty_content, Toast.LENGTH_SHORT).show();
                }
            }
        });

        emojiBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fragment.setEmojiHolderVisibility(View.VISIBLE);
                hideSoftInputView();
            }
        });

        etReplyContent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                etReplyContent.requestFocus();
                fragment.setEmojiHolderVisibility(View.GONE);
            }
        });

        etReplyContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                fragment.setEmojiHolderVisibility(View.GONE);
                hideSoftInputView();
            }
        });

        subFloor.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last visible row is within 6 rows of the end. With 20 rows, first
                // visible 10 and 5 visible, 15 >= 14 triggers a load, unless a load is in flight,
                // the list is empty or the last page is reached.
                if (firstVisibleItem + visibleItemCount >= totalItemCount - 6 && !loadSubFloorStatus && totalItemCount > 0 && (curSubFloorPage != totalPage)) {
                    Log.e("total", String.valueOf(totalPage));
                    loadSubFloorStatus = true;
                    // The pre-increment requests the next page number.
                    if (curSubFloorPage < totalPage) loadSubFloor(tid, quoteId, "", ++curSubFloorPage);
                }
            }
        });

        subFloor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textView = (TextView) view.findViewById(R.id.text);
                // The floor itself, above its replies, has no reply text and names no one to answer.
                if (textView == null) return;
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                // The row's tag supplies the name, and the cursor goes to the end so typing
                // continues after the prefix.
                etReplyContent.setText("回复 " + view.getTag() + " : ");
                etReplyContent.setSelection(etReplyContent.length());
                etReplyContent.requestFocus();
            }
        });

        subFloor.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final TextView textView = (TextView) view.findViewById(R.id.text);
                if (textView == null) return false;
                // Link handling is off while the copy dialog is open and is restored when the
                // dialog is dismissed.
                textView.setMovementMethod(null);
                onDismiss = new OnCopyTextDialogDismiss() {
                    @Override
                    public void onDismiss() {
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                };
                new CopyTextDialog(SubPostActivity.this, onDismiss).show(textView.getText());
                // Consumed, so the item click does not follow and prefill the reply box.
                return true;
            }
        });
    }

    void loadSubFloor(String tid, String pid, String spid, int curSubFloorPage) {
        tiebaAPI.subFloor(subPostCallBack, tid, pid, spid, String.valueOf(curSubFloorPage));
    }

    /**
     * Converts the styled edit-box text to HTML and filters it through StringUtil before sending.
     * Note the argument order: the code comes before its md5 in the API call, the reverse of this
     * method's parameters.
     */
    private void addReply2Someone(String vcodeMd5, String vcode, String quote_id) {
        realReply.append(StringUtil.filterHtml(Html.toHtml(etReplyContent.getText())));
        // The check avoids showing loading twice when a retry follows the code dialog.
        if(!loadingDialog.isShowing()) loadingDialog.show();
        tiebaAPI.addReply2Someone(addReplyCallBack, new String(realReply), tiebaName, fid, floorNum, quote_id, tid, vcode, vcodeMd5);
        realReply.setLength(0);
    }

    private void addEmojiPanel() {
        // The fragment receives the reply box and is placed in fragment_container; later handlers
        // call it, so this must run during onCreate.
        fragment = fragment.newInstance(etReplyContent, null);
        FragmentManager frameManager = getSupportFragmentManager();
        FragmentTransaction transition = frameManager.beginTransaction();
        transition.add(R.id.fragment_container, fragment).commit();
    }

    public void hideSoftInputView() {
        InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the window's soft-input mode is not already hidden and a
        // focused view supplies the window token.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMgr.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    //监听Fragment交互
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.subpost_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Opens the whole thread for the same tid, then still passes the item to the
            // superclass.
            case R.id.view_thread:
                Intent intent = new Intent(this, ThreadContentActivity.class);
                intent.putExtra("tid", tid);
                startActivity(intent);
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open emoji panel and only leaves the screen when the panel is
        // hidden.
        if (fragment.getEmojiHolderVisibility() == View.VISIBLE) {
            fragment.setEmojiHolderVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Swipe-back sees touches only when both the emoji panel and the picture panel are hidden;
        // if it reports the touch as handled, the views never get it.
        if (fragment.getEmojiHolderVisibility() != View.VISIBLE && fragment.getPicsPanelVisibility() != View.VISIBLE) {
            if (swipeBackExtend.addSwipeBackSupport(event)) return true;
            else return super.dispatchTouchEvent(event);
        } else return super.dispatchTouchEvent(event);
    }
}
