/*
 * Loads the user's followed forums into a list, then sends one sign request for each forum not yet
 * signed. Each successful answer updates that forum's map in place and refreshes its row. A
 * pending-request counter, lowered by every answer whether it succeeds or fails, decides when to
 * show the finished status and a toast with the number signed.
 */
package com.lanrarel.xtieba.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.SignTiebaListAdapter;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.SignBean;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 云签到：逐个签到所有关注的贴吧，每个吧的结果回来就刷新它那一行
 */
public class CloudSignActivity extends AppCompatActivity {

    /**
     * Shared with the adapter: the rows it shows are these maps, so changing a map and notifying
     * its position redraws that row.
     */
    private List<Map<String, String>> forums = new ArrayList<>();
    private SignTiebaListAdapter adapter;
    private TiebaAPI tiebaAPI;
    private TextView signStatus;
    private int waiting; //还没有回应的签到请求
    private int signed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tieba_sign);
        setTitle("云签到");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Signing starts by itself once the list loads, so the manual button stays off.
        findViewById(R.id.signInBtn).setEnabled(false);
        signStatus = (TextView) findViewById(R.id.signStatus);
        signStatus.setText("云签到中");
        adapter = new SignTiebaListAdapter(forums, this);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.sign_tieba_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        tiebaAPI = TiebaAPI.getInstance(getApplicationContext());
        tiebaAPI.likeForumList(new APICallBack() {
            @Override
            public void onSuccess(String response) {
                try {
                    // A missing forum_info key gives a NullPointerException and a body that is not
                    // a JSON object an IllegalStateException; both land in the catch below, and no
                    // signing starts.
                    List<Map<String, String>> list = GsonUtil.getGson().fromJson(
                            new JsonParser().parse(response).getAsJsonObject().get("forum_info"),
                            new TypeToken<List<Map<String, String>>>() {}.getType());
                    forums.addAll(list);
                    adapter.notifyDataSetChanged();
                    signAll();
                } catch (JsonSyntaxException | IllegalStateException | NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(CloudSignActivity.this, R.string.something_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(CloudSignActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //每个未签到的吧发一次签到请求
    private void signAll() {
        for (final Map<String, String> forum : forums) {
            // Only an explicit "0" is signed; a forum already at "1" or with no is_sign_in value
            // is skipped and never counted.
            if (!"0".equals(forum.get("is_sign_in"))) {
                continue;
            }
            // One count per request sent; every callback path below ends in answered(), so the
            // count returns to zero once each request has answered.
            waiting++;
            tiebaAPI.sign(new APICallBack() {
                @Override
                public void onSuccess(String response) {
                    try {
                        SignBean bean = GsonUtil.getGson().fromJson(response, SignBean.class);
                        if ("0".equals(bean.getError_code())) {
                            forum.put("is_sign_in", "1");
                            forum.put("cont_sign_num", bean.getUser_info().getCont_sign_num());
                            signed++;
                            adapter.notifyItemChanged(forums.indexOf(forum));
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    answered();
                }

                @Override
                public void onFailure() {
                    answered();
                }
            }, forum.get("forum_name"));
        }
        // With nothing to sign, no callback will come, so answered() runs once here to show
        // completion with a count of 0.
        if (waiting == 0) {
            answered();
        }
    }

    private void answered() {
        // The guard keeps waiting from going below zero in the empty case. Example: three unsigned
        // forums set waiting to 3; the third answer brings it to 0 and shows the toast.
        if (waiting > 0) {
            waiting--;
        }
        if (waiting == 0) {
            signStatus.setText("签到完成");
            Toast.makeText(this, "签到了" + signed + "个吧", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
