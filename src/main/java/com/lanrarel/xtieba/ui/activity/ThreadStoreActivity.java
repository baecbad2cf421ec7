/*
 * Shows the user's stored threads, from the "uid" extra, in pages of PAGE_SIZE fetched by offset.
 * The first request uses offset 0. After that, each scroll to the bottom sends the next request
 * while hasMore is true and no request is in flight. Every answer passes through
 * threadStoreCallBack to onDataLoaded, which advances the offset, clears loading and decides
 * whether to stop. It also builds the adapter the first time.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.ThreadStoreAdapter;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.ThreadStoreBean;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.callback.OnDataLoadCallBack;
import com.lanrarel.xtieba.callback.ThreadStoreCallBack;
import com.lanrarel.xtieba.utils.RecyclerViewUtil;

public class ThreadStoreActivity extends AppCompatActivity {
    private Context appContext;
    private ThreadStoreBean threadStoreBean;
    /**
     * currentOffset grows by PAGE_SIZE per answer; threadStoreSize holds the largest store_thread
     * size seen so far.
     */
    private int currentOffset,threadStoreSize;
    /**
     * Becomes false for good once an answer's list is no larger than threadStoreSize; nothing sets
     * it back.
     */
    private boolean hasMore;
    /**
     * True while a page request is in flight, so scroll events before its answer send no more.
     */
    private boolean loading;
    private final static int PAGE_SIZE = 20;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private APICallBack threadStoreCallBack;
    private OnDataLoadCallBack onDataLoaded;
    private TiebaAPI tiebaAPI;
    private String userId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_store);
        findViews();
        init();
        // init has already set currentOffset to 0, so this first request is "0" with size "20".
        getThreadStore(String.valueOf(currentOffset),String.valueOf(PAGE_SIZE),userId);
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.thread_store_list);
    }

    private void init() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setTitle(getString(R.string.my_mark));
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        currentOffset = 0;
        threadStoreSize = 0;
        hasMore = true;
        userId = getIntent().getStringExtra("uid");
        appContext = getApplicationContext();
        tiebaAPI = TiebaAPI.getInstance(appContext);
        onDataLoaded = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                threadStoreBean = (ThreadStoreBean)data;
                currentOffset += PAGE_SIZE;
                loading = false;
                // Worked case: a first answer of 20 items beats 0 and is recorded. An answer of 35
                // beats 20. Another answer of 35 does not, so hasMore turns false and scrolling
                // sends nothing more.
                if(threadStoreBean.getStore_thread().size() > threadStoreSize) {
                    threadStoreSize = threadStoreBean.getStore_thread().size();
                }else {
                    hasMore = false;
                }
                // The adapter is made once, from the first bean; later answers only notify it.
                if(recyclerView.getAdapter() == null) {
                    adapter = new ThreadStoreAdapter(appContext,threadStoreBean);
                    recyclerView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        };
        // Built after onDataLoaded is assigned, so the wrapper receives the real listener.
        threadStoreCallBack = new ThreadStoreCallBack(appContext,onDataLoaded);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A scroll event at the bottom issues a request at the current offset while
                // hasMore is true and no other request is in flight.
                if(RecyclerViewUtil.isSlideToBottom(recyclerView) && hasMore && !loading) {
                    loading = true;
                    getThreadStore(String.valueOf(currentOffset),String.valueOf(PAGE_SIZE),userId);
                }
            }
        });
    }


    /**
     * Offset and page size travel as strings, together with the user id, to the store request,
     * whose result goes to threadStoreCallBack.
     */
    private void getThreadStore(String currentOffset, String pageSize, String userId) {
        tiebaAPI.threadStore(threadStoreCallBack,currentOffset,pageSize,userId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
