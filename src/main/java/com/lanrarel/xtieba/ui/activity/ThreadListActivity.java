/*
 * Shows one forum's threads, named by the "forum_name" extra, in a pull-to-refresh list that loads
 * further pages as the user scrolls to the bottom. onCreate must call viewInit, then init, then
 * setListener, and then request page 1, because each step uses what the one before it built. Every
 * page request goes through threadListCallBack, which hands the parsed page to onDataLoadCallBack.
 * That callback copies the paging state, the forum info and its id into fields that the scroll
 * listener, the menu and the floating button read. It also creates the adapter on the first page.
 */
package com.lanrarel.xtieba.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.ThreadListAdapter;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.ThreadListPageBean;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.callback.OnDataLoadCallBack;
import com.lanrarel.xtieba.callback.ThreadListCallBack;
import com.lanrarel.xtieba.utils.RecyclerViewUtil;
import com.lanrarel.xtieba.utils.ScreenUtil;
import com.lanrarel.xtieba.utils.SwipeBackExtend;

import java.util.List;

/**
 * TiebaName List 贴吧
 */
public class ThreadListActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private Context mContext;
    private FloatingActionButton fab;
    /**
     * Looks up the views that init and setListener use, so it has to run before both of them.
     */
    private void viewInit() {
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("forum_name") + "吧");
        contentView = (ViewGroup) findViewById(android.R.id.content);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        recyclerView = (RecyclerView) swipeRefreshLayout.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }


    private List<ThreadListPageBean.ThreadListBean> threadListBeans;
    private RecyclerView recyclerView;
    private ThreadListAdapter adapter;
    /**
     * hasFooter is set when the loading placeholder is appended at the bottom and cleared when the
     * next page arrives; until then, further scroll events queue no second load.
     */
    private boolean hasFooter, canSwipe;
    private Handler handler;
    private Runnable loadMore;
    private float startX,endX,endY,startY;
    /**
     * Both values are overwritten from the server's page info after each load; hasMore must equal
     * 1 before another page is fetched.
     */
    private int currentPage,hasMore;
    private SwipeBackExtend swipeBackExtend;
    private ThreadListCallBack threadListCallBack;
    private TiebaAPI tiebaAPI;
    private AlertDialog.Builder cancelFocusDialog;
    private APICallBack cancelFocusTiebaCallBack;
    private ThreadListPageBean.ForumBean forumBean;
    /**
     * Follow state of the forum as text; "0" makes the unfollow menu item show a toast instead of
     * the dialog.
     */
    private String isLike;
    /**
     * fid stays null until the first page arrives, then takes the forum id from each page; the
     * new-thread intent and the unlike request both use it.
     */
    private String forumName,fid;

    private ViewGroup contentView;

    private void init() {
        mContext = getApplicationContext();
        tiebaAPI = TiebaAPI.getInstance(mContext);
        forumName = getIntent().getStringExtra("forum_name");
        isLike = "0";
        currentPage = 1;
        hasMore = 1;
        handler = new Handler();
        // Pre-increments currentPage and requests that page, so after page 1 it asks for 2.
        // onLoaded later replaces currentPage with the page number the server reports.
        loadMore = new Runnable() {
            @Override
            public void run() {
                getpage(++currentPage);
            }
        };
        swipeBackExtend = new SwipeBackExtend(getWindow().getDecorView(),this);
        onDataLoadCallBack = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                // Every page received replaces the paging state, the thread list reference, the
                // forum info and fid.
                currentPage = ((ThreadListPageBean)data).getPage().getCurrent_page();
                hasMore = ((ThreadListPageBean)data).getPage().getHas_more();
                threadListBeans = (((ThreadListPageBean)data).getThread_list());
                forumBean = ((ThreadListPageBean)data).getForum();
                fid = ((ThreadListPageBean)data).getForum().getId();
                // onLoaded runs for every page, so this check attaches the button's listener only
                // once; the listener reads fid when clicked, so it always sends the latest id.
                if(!fab.hasOnClickListeners()) {
                    fab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ThreadListActivity.this, NewThreadActivity.class);
                            intent.putExtra("tiebaName",forumName);
                            intent.putExtra("fid",fid);
                            startActivity(intent);
                        }
                    });
                }
                // The adapter is built from the first page's bean only; later pages just trigger a
                // notify.
                if(recyclerView.getAdapter() == null) {
                    adapter = new ThreadListAdapter(mContext,(ThreadListPageBean)data);
                    recyclerView.setAdapter(adapter);
                }
                // Drops the null placeholder added by the scroll listener, if it is in the list
                // now held; remove(null) deletes at most one occurrence.
                threadListBeans.remove(null);
                adapter.notifyDataSetChanged();
                // Clearing the flag lets the next arrival at the bottom start another load.
                hasFooter = false;
            }
        };

        cancelFocusDialog = new AlertDialog.Builder(this);
        cancelFocusDialog.setTitle("确定取消关注该贴吧?");
        // Confirming sends the unlike request for the current fid and forum name; its result goes
        // to cancelFocusTiebaCallBack.
        cancelFocusDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tiebaAPI.unlikeTieba(cancelFocusTiebaCallBack,fid,forumName);
            }
        });
        cancelFocusDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // onDataLoadCallBack is assigned above this line; building the wrapper earlier would pass
        // it a null field.
        threadListCallBack = new ThreadListCallBack(mContext,onDataLoadCallBack);
        cancelFocusTiebaCallBack = new APICallBack() {
            @Override
            public void onSuccess(String response) {
                // Marks the forum as not followed, so the next unfollow press shows the toast
                // instead of the dialog again.
                forumBean.setIs_like("0");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {

            }
        };
    }

    private void setListener() {
        // Posted to the handler rather than run inline, because RecyclerView rejects adapter
        // changes made inside a scroll callback.
        final Runnable updateData = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshContent();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                float curTranslationY = fab.getTranslationY();

                // Moves of 5 px or less leave the button alone. A larger downward scroll slides it
                // 90 dp down, and an upward one brings it back to 0. Each animation starts from
                // the current translation, so reversing partway through does not jump.
                if(dy > 5) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(fab, "translationY", curTranslationY,ScreenUtil.dip2px(mContext,90));
                    animator.setDuration(300);
                    animator.start();
                }else if(dy < -5) {
                    ObjectAnimator animator = ObjectAnimator.ofFloat(fab, "translationY", curTranslationY,0);
                    animator.setDuration(300);
                    animator.start();
                }

                // Loads more only at the bottom, with no footer pending, a non-empty adapter and
                // the server reporting more pages.
                if(RecyclerViewUtil.isSlideToBottom(recyclerView) && !hasFooter && adapter.getItemCount() > 0 &&hasMore == 1) {
                    // A null entry serves as the loading placeholder that onLoaded removes; the
                    // contains check keeps it to a single entry.
                    if(!threadListBeans.contains(null)) {
                        threadListBeans.add(null);
                    }
                    handler.post(updateData);
                    hasFooter = true;
                    // The next page is requested 500 ms after the placeholder is shown.
                    handler.postDelayed(loadMore,500);
                }
            }
        });
    }


    /**
     * After a 1 s delay this resets the callback's state and reloads page 1. The spinner stops as
     * soon as the request is sent, not when data arrives. Before a first page has arrived there is
     * no state to reset and no adapter, and page 1 is simply asked for again.
     */
    private void refreshContent() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) threadListCallBack.reset();
                currentPage = 1;
                getpage(currentPage);
                swipeRefreshLayout.setRefreshing(false);
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        },1000);

    }
    private OnDataLoadCallBack onDataLoadCallBack;

    /**
     * Every page load goes through threadListCallBack, so each result reaches onDataLoadCallBack.
     */
    private void getpage(int pagenum) {
        tiebaAPI.threadPage(threadListCallBack,forumName,pagenum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_list);
        viewInit();
        init();
        setListener();
        // currentPage is 1 here, as set in init.
        getpage(currentPage);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.thread_list_menu,menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // forum info is only available once the first page has loaded
        isLike = forumBean != null ? forumBean.getIs_like() : null;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.cancel_focus:
                // Before the first page arrives, forumBean is null, so isLike is null. That is not
                // "0", so the press falls to the fid check, where a null fid gives the "wait until
                // loaded" toast.
                if("0".equals(isLike)) {
                    Toast.makeText(mContext,"你还没关注这个贴吧",Toast.LENGTH_SHORT).show();
                }else {
                    if(fid != null && !"".equals(fid)) {
                        cancelFocusDialog.show();
                    }else {
                        Toast.makeText(mContext,"别急，等加载完再按",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch taken by the swipe-back helper is reported as handled and goes no further; any
        // other touch is dispatched as usual.
        return swipeBackExtend.addSwipeBackSupport(ev) ? true:super.dispatchTouchEvent(ev);
    }
}
