/*
 * Lists the forums the user follows and signs in to all of them with one button.
 * SignTiebaListCallBack serves two roles here. It supplies the list's adapter, and once the forum
 * list has loaded it holds the forum ids that the sign request needs. A successful sign-in reloads
 * the list and switches the button to its done state. setSignInBtnStatus sets that same state when
 * called from outside.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.callback.SignTiebaListCallBack;
import com.lanrarel.xtieba.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiebaSignActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private TiebaAPI tiebaAPI;
    private Context mContext;
    private SignTiebaListCallBack signTiebaListCallBack;
    private RelativeLayout signInBtn;
    private ImageView signInIcon;
    private TextView signStatus;
    private String forum_ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tieba_sign);
        getSupportActionBar().setElevation(0);
        init();
        // init must run first, because the list request needs signTiebaListCallBack and the list
        // needs its adapter.
        getForumList();
        setListener();
    }

    private void init() {
        setTitle("贴吧签到");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mContext = getApplicationContext();
        tiebaAPI = TiebaAPI.getInstance(mContext);
        // The callback receives this activity twice and owns the adapter shown below, so this
        // activity holds no list data of its own.
        signTiebaListCallBack = new SignTiebaListCallBack(this,this);
        adapter = signTiebaListCallBack.getAdapter();
        recyclerView = (RecyclerView) findViewById(R.id.sign_tieba_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        signInBtn = (RelativeLayout) findViewById(R.id.signInBtn);
        signInIcon = (ImageView) findViewById(R.id.signInIcon);
        signStatus = (TextView) findViewById(R.id.signStatus);
    }

    private void setListener() {
        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ids are null until the forum list has loaded, which is why a quick press
                // only gets a toast.
                forum_ids = signTiebaListCallBack.getForum_ids();
                if(forum_ids == null) {
                    Toast.makeText(TiebaSignActivity.this,"你点的太快了",Toast.LENGTH_SHORT).show();
                }else {
                    tiebaAPI.msign(new APICallBack() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject resp = new JSONObject(response);
                                JSONObject error = resp.getJSONObject("error");
                                // Android's getString turns a numeric errno into text, so both 0
                                // and "0" count as success.
                                if(error.getString("errno").equals("0")) {
                                    Log.e("TiebaSignActivity-msign",response);
                                    JSONArray info = resp.getJSONArray("info");
                                    // The forum list is requested again so it reflects the new
                                    // sign state.
                                    getForumList();
                                    signInBtn.setEnabled(false);
                                    signInIcon.setBackgroundResource(R.drawable.icon_all_sign_ok);
                                    signStatus.setText("签到完成");
                                    // The count shown is the number of entries in the response's
                                    // info array.
                                    Toast.makeText(TiebaSignActivity.this,"签到了"+info.length()+"个吧",Toast.LENGTH_SHORT).show();
                                }else {
                                    // On failure, the server's usermsg text is passed through
                                    // StringUtil.decodeUnicode before it is shown.
                                    Toast.makeText(TiebaSignActivity.this, StringUtil.decodeUnicode(error.getString("usermsg")),Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mContext,R.string.load_error,Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure() {
                            Toast.makeText(mContext,R.string.load_error,Toast.LENGTH_SHORT).show();
                        }
                    },forum_ids);
                }
            }
        });
    }

    /**
     * Only true changes anything; false leaves the button in its current state.
     */
    public void setSignInBtnStatus(boolean status) {
        if(status) {
            signInBtn.setEnabled(false);
            signInIcon.setBackgroundResource(R.drawable.icon_all_sign_ok);
            signStatus.setText("签到完成");
        }
    }

    private void getForumList() {
        /* 获取贴吧列表 */
        tiebaAPI.likeForumList(signTiebaListCallBack);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
}
