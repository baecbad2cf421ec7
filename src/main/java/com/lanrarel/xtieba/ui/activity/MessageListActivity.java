/*
 * Lists reply or mention messages, chosen by the "type" extra, loading page 1 at start and the
 * next page whenever the list is scrolled to the bottom. Each answer sets hasMore and currentPage
 * from the returned page info and clears loading. loadMore uses these to send at most one request
 * at a time, and only while the server reports more. With a type other than "replyme" or "atme",
 * no title is set and no request is sent.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.MessageListAdapter;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.MessageListBean;
import com.lanrarel.xtieba.callback.MessageListCallBack;
import com.lanrarel.xtieba.callback.OnDataLoadCallBack;

public class MessageListActivity extends AppCompatActivity {

    private RecyclerView replyMeList;
    private TiebaAPI tiebaAPI;
    private Context appContext;
    private OnDataLoadCallBack onDataLoadCallBack;
    private MessageListCallBack messageListCallBack;
    private MessageListAdapter adapter;
    /**
     * has_more from the last answer; 1 means another page exists, and any other value stops
     * paging.
     */
    private int hasMore;
    /**
     * Page number reported by the last answer; loadMore increments it to ask for the following
     * page.
     */
    private int currentPage;
    /**
     * True while a page request is in flight, so scroll events before its answer send no more.
     */
    private boolean loading;
    private String messageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_me);
        init();
        getMsgList("1");
    }

    private void init() {

        //返回按钮
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //设置标题
        messageType = getIntent().getStringExtra("type");
        if("replyme".equals(messageType))
            setTitle("回复我的");
        else if("atme".equals(messageType))
            setTitle("@我的");


        appContext = getApplicationContext();
        replyMeList = (RecyclerView)findViewById(R.id.replyme_list);
        replyMeList.setLayoutManager(new LinearLayoutManager(this));
        tiebaAPI = TiebaAPI.getInstance(appContext);
        onDataLoadCallBack = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                hasMore = ((MessageListBean)data).getPage().getHas_more();
                currentPage = ((MessageListBean)data).getPage().getCurrent_page();
                // Cleared only when an answer is delivered here, so paging stays blocked until the
                // pending request answers.
                loading = false;
                // The first answer builds the adapter with its bean; later pages only refresh that
                // adapter.
                if(replyMeList.getAdapter() == null){
                    adapter = new MessageListAdapter(appContext, data, messageType);
                    replyMeList.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();
            }
        };
        messageListCallBack = new MessageListCallBack(appContext, onDataLoadCallBack);
        replyMeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Checked on every scroll event; loadMore's own guards stop duplicate requests.
                if(isSlideToBottom(replyMeList)){
                    loadMore();
                }
            }
        });
    }

    private void getMsgList(String pn) {
        if("replyme".equals(messageType))
            tiebaAPI.replyme(messageListCallBack, pn);
        else if("atme".equals(messageType))
            tiebaAPI.atme(messageListCallBack, pn);
    }

    private void loadMore() {
        // Example: page 1 answers with has_more 1, so the first scroll to the bottom sets loading
        // and requests "2". Further scroll events are ignored until onLoaded resets loading from
        // page 2's answer.
        if(hasMore == 1 && !loading){//仍有更多消息，且没有请求在途
            loading = true;
            getMsgList(String.valueOf(++currentPage));
        }
    }

    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        // True when the visible extent plus the scrolled offset reaches the total range, e.g. 800
        // + 1200 >= 2000; a list shorter than the view also counts as at the bottom.
        return recyclerView != null && (recyclerView.computeVerticalScrollExtent()
                + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(getClass().getName(), "destoryed");
        // adapter is null if no answer arrived before the activity closed.
        if(adapter != null)
            adapter.clearData();
    }
}
