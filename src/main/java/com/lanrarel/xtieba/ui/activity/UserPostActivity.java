/*
 * Lists a user's posts, from the "uid" extra, one page number at a time. The first request asks
 * for page 1. Each answer goes through userPostCallBack to onDataLoadCallBack, which advances
 * currentPage, clears loading and decides whether more pages exist. The scroll listener then asks
 * for the next page at the bottom while more remain and nothing is in flight.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.UserPostAdapter;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.UserPostBean;
import com.lanrarel.xtieba.callback.OnDataLoadCallBack;
import com.lanrarel.xtieba.callback.UserPostCallBack;
import com.lanrarel.xtieba.utils.RecyclerViewUtil;

public class UserPostActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private Context appContext;
    private UserPostBean userPostBean;
    private OnDataLoadCallBack onDataLoadCallBack;
    private UserPostCallBack userPostCallBack;
    private String userId;
    /**
     * currentPage is the next page to request; threadSize is the largest post_list size seen.
     */
    private int currentPage,threadSize;
    private boolean hasMore;
    /**
     * True while a page request is in flight, so scroll events before its answer send no more.
     */
    private boolean loading;
    private RecyclerView.Adapter userPostAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_post);
        findViews();
        init();
        // currentPage is 1 here, as set in init.
        loadThread(String.valueOf(currentPage));

    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.user_post_list);
    }

    private void init() {
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appContext = getApplicationContext();
        currentPage = 1;
        threadSize = 0;
        userId = getIntent().getStringExtra("uid");
        hasMore = true;

        onDataLoadCallBack = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                userPostBean = (UserPostBean) data;
                // Worked case: a first page of 10 posts beats 0 and is recorded. A later list of
                // 25 beats 10. A list of 25 again does not, so hasMore turns false for good.
                if(userPostBean.getPost_list().size() > threadSize) {
                    threadSize = userPostBean.getPost_list().size();
                }else {
                    hasMore = false;
                }
                if(recyclerView.getAdapter() == null) {
                    userPostAdapter = new UserPostAdapter(appContext,userPostBean);
                    // The layout manager is attached only here, together with the adapter, when
                    // the first answer arrives.
                    recyclerView.setLayoutManager(new LinearLayoutManager(appContext));
                    recyclerView.setAdapter(userPostAdapter);
                }
                // Advanced after each answer, so after page 1 the next scroll request asks for
                // "2".
                currentPage++;
                loading = false;
                userPostAdapter.notifyDataSetChanged();
            }
        };
        userPostCallBack = new UserPostCallBack(appContext,onDataLoadCallBack);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // A scroll event at the bottom requests currentPage while hasMore is still true
                // and no other request is in flight.
                if(RecyclerViewUtil.isSlideToBottom(recyclerView) && hasMore && !loading) {
                    loading = true;
                    loadThread(String.valueOf(currentPage));
                }
            }
        });
    }

    private void loadThread(String currentPage) {
        // The singleton API instance is fetched on every call rather than kept in a field.
        TiebaAPI tiebaAPI = TiebaAPI.getInstance(appContext);
        tiebaAPI.userPost(userPostCallBack,currentPage,userId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // With no break, home finishes and then falls through to the superclass handler.
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
