/*
 * Shows how many reply and mention notifications are waiting, and opens the matching message list
 * when either row is tapped. onCreate finds the views and the TiebaAPI singleton in init, then msg
 * asks TiebaAPI for the counts and setListener attaches the row clicks. onResume repeats msg, so
 * the counts refresh each time the screen comes back. The callback parses the response with Gson
 * into NotificationBean and shows or hides each NotifyView badge. On malformed JSON it writes the
 * raw response to a log file instead.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.NotificationBean;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.ui.custom.NotifyView;
import com.lanrarel.xtieba.utils.GsonUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class MessageOptionActivity extends AppCompatActivity {

    /**
     * Views
     */
    private NotifyView replyMeCount, atMeCount;
    private LinearLayout replyMe, atMe;

    /**
     * models
     */
    private APICallBack callBack;
    /**
     * Counts from the latest parsed response; both stay 0 until a response parses.
     */
    private int iReplyMe, iAtMe;
    private TiebaAPI tiebaAPI;
    private Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        setTitle(getString(R.string.my_msg));
        // init must run first: msg uses tiebaAPI and the badge views, and setListener needs the
        // row views that init finds.
        init();
        msg();
        setListener();
    }

    /**
     * 控件初始化
     */
    private void init() {
        //Actionbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        appContext = this.getApplicationContext();

        tiebaAPI = TiebaAPI.getInstance(appContext);
        //Views
        replyMe = (LinearLayout) findViewById(R.id.message_reply);
        atMe = (LinearLayout) findViewById(R.id.message_at);
        replyMeCount = (NotifyView) findViewById(R.id.replyme_count);
        atMeCount = (NotifyView) findViewById(R.id.atme_count);
    }

    /**
     * 设置监听器
     */
    private void setListener() {
        // Both rows start the same MessageListActivity and differ only in the type extra, replyme
        // here and atme below.
        replyMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageOptionActivity.this, MessageListActivity.class);
                intent.putExtra("type", "replyme");
                startActivity(intent);
            }
        });
        atMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MessageOptionActivity.this, MessageListActivity.class);
                intent.putExtra("type", "atme");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取消息数量
     */
    private void msg() {
        // A new callback replaces the field on every call, and each one sets the field back to
        // null once its response or failure has been handled.
        callBack = new APICallBack() {

            @Override
            public void onFailure() {
                // On failure the badges keep whatever state the last successful response gave
                // them.
                Toast.makeText(appContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                callBack = null;
            }

            @Override
            public void onSuccess(String result) {
                try {
                    //JSON对象，快速构建实体类
                    NotificationBean notificationBean = GsonUtil
                            .getGson()
                            .fromJson(result, NotificationBean.class);

                    // Example: replyme 3 and atme 0 show a badge reading 3 on the reply row and
                    // hide the mention badge; GONE also removes the badge's space from the layout.
                    iReplyMe = notificationBean.getMessage().getReplyme();
                    iAtMe = notificationBean.getMessage().getAtme();

                    if (iReplyMe > 0) {
                        replyMeCount.setText(String.valueOf(iReplyMe));
                        replyMeCount.setVisibility(View.VISIBLE);
                    } else {
                        replyMeCount.setVisibility(View.GONE);
                    }

                    if (iAtMe > 0) {
                        atMeCount.setText(String.valueOf(iAtMe));
                        atMeCount.setVisibility(View.VISIBLE);
                    } else {
                        atMeCount.setVisibility(View.GONE);
                    }
                } catch (JsonSyntaxException e) {
                    // 打印错误log
                    e.printStackTrace();
                    try {
                        // The raw response and the parse error message go to xtieba.log at the
                        // external storage root; FileWriter with append false replaces the
                        // previous log, so only the latest failure is kept, and an IOException
                        // while writing is dropped without output.
                        File file = new File(Environment
                                .getExternalStorageDirectory().getAbsolutePath()
                                + "/xtieba.log");
                        BufferedWriter bw = new BufferedWriter(
                                new FileWriter(file, false));
                        bw.write(result);
                        bw.write(e.getMessage());
                        bw.close();
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                    }
                } finally {
                    // Runs after both the parse path and the logging path, so the field is cleared
                    // whatever the outcome.
                    callBack = null;
                }
            }

        };
        tiebaAPI.msg(callBack);
    }

    @Override
    protected void onResume() {
        // Android also calls onResume right after onCreate, so on first start the counts are
        // requested twice; afterwards this refreshes them whenever the user returns, for example
        // from a message list.
        msg();
        super.onResume();
    }

    /**
     * 菜单点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // There is no break or return, so after finish the call still reaches the superclass
            // handler.
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
