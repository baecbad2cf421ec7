/*
 * Main screen for a logged-in user: it shows followed forums in a grid, a drawer with the user's
 * avatar, name and sex, and a search box for forums. onCreate checks the saved login flags and
 * either builds the screen or hands off to web login and finishes. Each resume requests the
 * profile and the followed-forum list through the shared API instance and starts message polling;
 * callbacks built in init fill the views when the answers arrive. The profile answer also stores
 * the tbs token and supplies the uid used by drawer items and logout. Logout deletes the account,
 * then switches to another saved one or returns to login.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.adapter.LikeTiebaListAdapter;
import com.lanrarel.xtieba.adapter.SearchTiebaAdapter;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.LikeTiebaListBean;
import com.lanrarel.xtieba.bean.SearchTiebaBean;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.callback.LikeTiebaListCallBack;
import com.lanrarel.xtieba.callback.OnDataLoadCallBack;
import com.lanrarel.xtieba.callback.SearchTiebaCallBack;
import com.lanrarel.xtieba.service.NotifyIntentService;
import com.lanrarel.xtieba.utils.SQLiteUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{

    private NavigationView navigationView;
    private DrawerLayout drawer;
    private RecyclerView recyclerView;
    private Context mContext;
    private TiebaAPI tiebaAPI;
    private Toolbar toolbar;
    private TextView searchText;

    private View headerview;

    //侧滑边栏用户信息相关
    private ImageView avatar_img;
    private ImageView userSex;
    private TextView username;
    /**
     * tbs token taken from the profile answer and also written to login_info.
     */
    private String tbs;
    private String avatar_url;
    private String portraith;
    private String name;
    /**
     * Set only by the profile callback; until that answer arrives, intents that carry it get null.
     */
    private String uid;
    private String sex;

    private LikeTiebaListAdapter adapter;
    private APICallBack CB_profile;
    private OnDataLoadCallBack onDataLoadCallBack;
    private LikeTiebaListCallBack forumRecommendCB;

    private LinearLayout searchContainer;
    private ListView searchTiebaList;
    private SearchTiebaAdapter searchTiebaAdapter;
    private OnDataLoadCallBack onSearchTiebaLoad;
    private SharedPreferences preferences;

    private SharedPreferences loginInfo; //存储登录状态的sharedpreference
    private SharedPreferences.Editor loginEditor;

    private SearchTiebaCallBack searchTiebaCallBack;

    private List<Map<String, String >> accounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isLogin();
    }

    private void isLogin() {
        loginInfo = getApplicationContext().getSharedPreferences("login_info", Context.MODE_PRIVATE);
        loginEditor = loginInfo.edit();
        // All three conditions are needed: a stored BDUSS and ID with autologin false still lead
        // to the login screen.
        if (loginInfo.contains("BDUSS") && loginInfo.contains("ID") && loginInfo.getBoolean("autologin", false)) {//已登录则显示主界面
            setContentView(R.layout.activity_main);
            // initView must run before init and setListener, because both use the views it looks
            // up.
            initView();
            init();
            setListener();
        }
        else{//未登录则显示登录界面
            Intent intent = new Intent();
            intent.setClass(this, WebLoginActivity.class);
            startActivity(intent);
            // Calling finish inside onCreate makes Android skip onStart and onResume, so onResume
            // never runs without the fields init would have set.
            finish();
        }
    }

    private void initView() {
        recyclerView = (RecyclerView) findViewById(R.id.tieba_list);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        //获取头布局控件
        headerview = navigationView.getHeaderView(0);
        username = (TextView) headerview.findViewById(R.id.username);
        userSex = (ImageView)headerview.findViewById(R.id.sex);
        avatar_img = (ImageView)headerview.findViewById(R.id.imageView);
        searchContainer = (LinearLayout)findViewById(R.id.search_container);
        searchText = (TextView)findViewById(R.id.search_text);
        searchTiebaList = (ListView)findViewById(R.id.search_bar_list);
    }

    private void init() {
        mContext = getApplicationContext();

        tiebaAPI = TiebaAPI.getInstance(mContext);

        setSupportActionBar(toolbar);

        //初始化回调函数
        onDataLoadCallBack = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                LikeTiebaListBean likeTiebaListBean = (LikeTiebaListBean)data;
                // adapter stays null until the first answer, so the first load builds it from that
                // bean; later loads keep the same adapter and only refresh it.
                if(recyclerView.getAdapter() == null) {
                    adapter = new LikeTiebaListAdapter(mContext, likeTiebaListBean);
                    recyclerView.setAdapter(adapter);
                }
                // The package name plus "_preferences" is the file Android uses for default shared
                // preferences, so a display_mode written there applies on the next load.
                preferences = mContext.getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
                // "single" gives one column; any other value, including a missing key read as "",
                // gives two.
                if("single".equals(preferences.getString("display_mode", ""))){
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
                }
                else{
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                }
                adapter.notifyDataSetChanged();
            }
        };
        forumRecommendCB = new LikeTiebaListCallBack(this, onDataLoadCallBack);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        // adapter is still null here, which leaves getAdapter() null for the first onLoaded check.
        recyclerView.setAdapter(adapter);

        //设置DrawerToggle
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar icon to the drawer's current open or closed state.
        toggle.syncState();

        //侧滑边栏点击事件
        navigationView.setNavigationItemSelectedListener(this);

        //初始化回调函数
        onSearchTiebaLoad = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                // The first search answer builds the list adapter; later answers only refresh that
                // same adapter.
                if(searchTiebaList.getAdapter() == null) {
                    searchTiebaAdapter = new SearchTiebaAdapter(MainActivity.this.mContext, (SearchTiebaBean) data);
                    searchTiebaList.setAdapter(searchTiebaAdapter);
                }
                searchTiebaAdapter.notifyDataSetChanged();
            }
        };
        searchTiebaCallBack = new SearchTiebaCallBack(mContext, onSearchTiebaLoad);

        CB_profile = new APICallBack() {
            @Override
            public void onSuccess(String response) { //保存tbs并显示用户信息
                Log.e("profile", response);
                try{
                    // Any missing key throws and skips the rest; without "user", the tbs is not
                    // saved either, because both objects are read first.
                    JSONObject analyze = new JSONObject(response);
                    JSONObject anti = analyze.getJSONObject("anti");
                    JSONObject user = analyze.getJSONObject("user");
                    tbs = anti.getString("tbs");
                    loginEditor.putString("tbs", tbs);
                    // commit writes synchronously, so tbs is stored before reset is called.
                    loginEditor.commit();
                    tiebaAPI.reset();//完成tieba对象的初始化
                    portraith = user.getString("portraith");
                    sex = user.getString("sex");
                    name = user.getString("name");
                    uid = user.getString("id");
                    //头像
                    avatar_url = "http://tb.himg.baidu.com/sys/portrait/item/" + portraith;
                    // Rounds the avatar with 30dp corners; oval is off, so it is not clipped to a
                    // circle.
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(ContextCompat.getColor(mContext, R.color.white))
                            .cornerRadiusDp(30)
                            .oval(false)
                            .build();
                    Picasso.with(getApplicationContext())
                            .load(avatar_url)
                            .transform(transformation)
                            .into(avatar_img);
                    // The listener is replaced on each profile answer, so it opens the profile of
                    // the uid just read.
                    avatar_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //跳转到个人信息页
                            Intent intent = new Intent(MainActivity.this, UserProfileActivity.class);
                            intent.putExtra("friendUid", uid);
                            startActivity(intent);
                        }
                    });
                    //用户名
                    username.setText(name);
                    //性别
                    if ("1".equals(sex)) {
                        userSex.setImageResource(R.drawable.icon_pop_boy);
                    } else if ("2".equals(sex)) {
                        userSex.setImageResource(R.drawable.icon_pop_girl);
                    }
                }
                catch (JSONException je){
                    je.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(MainActivity.this, "网络出现问题了，请检查网络连接", Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void setListener(){
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit sends a search, including the empty text set when onBackPressed hides
                // the search bar.
                String searchTbsName = editable.toString();
                tiebaAPI.searchTieba(searchTiebaCallBack, searchTbsName);
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open search bar and clears its text, then closes an open drawer,
        // and only then leaves the activity.
        if(searchContainer.getVisibility() == View.VISIBLE){
            searchContainer.setVisibility(View.GONE);
            searchText.setText("");
        }
        else if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case R.id.ic_menu_notifications:
                startActivity(new Intent().setClass(this, MessageOptionActivity.class));
                break;
            case R.id.menu_sign: //签到
                startActivity(new Intent().setClass(this, TiebaSignActivity.class));
                break;
            case R.id.menu_search:
                // Shows the search bar and focuses its input; searches start from the text
                // watcher, not from here.
                searchContainer.setVisibility(View.VISIBLE);
                searchText.requestFocus();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.my_post) {//跳转到我的帖子页面
            Intent intent = new Intent(this, UserPostActivity.class);
            // uid comes from the profile answer and is null if the drawer is used before it
            // arrives.
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
        else if (id == R.id.my_mark) {//跳转到我的收藏页面
            Intent intent = new Intent(this, ThreadStoreActivity.class);
            intent.putExtra("uid", uid);
            startActivity(intent);
        }
        else if(id == R.id.cloud_sign){
            startActivity(new Intent(this, CloudSignActivity.class));
        }
        else if (id == R.id.nav_setting) {
            startActivity(new Intent(this, SettingsActivity.class));
        }
        else if(id == R.id.nav_logout){
            logout();
        }

        // The drawer closes after every item, including logout, which has already finished the
        // activity.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    private void logout() {//注销处理
        tiebaAPI.logout();
        SQLiteDatabase db = SQLiteUtil.createOrOpenDataBase(getDatabasePath("account.db").getAbsolutePath(), mContext);
        // Removes only the current user's row; the remaining rows are read back to choose what
        // happens next.
        db.execSQL("DELETE FROM account WHERE USERID=?", new Object[]{uid});
        accounts = SQLiteUtil.query(db, "account");
        int size =accounts.size();
        // When accounts remain, the first row returned becomes the auto-login account: its BDUSS,
        // ID, name and portrait overwrite login_info, so the relaunched MainActivity passes
        // isLogin with it.
        if(size > 0) {
            loginEditor.putBoolean("autologin", true);
            loginEditor.putString("BDUSS", accounts.get(0).get("userBDUSS"));
            loginEditor.putString("ID", accounts.get(0).get("userId"));
            loginEditor.putString("NAME", accounts.get(0).get("userName"));
            loginEditor.putString("PORTRAIT", accounts.get(0).get("userPortrait"));
            loginEditor.commit();
            startActivity(new Intent(this, MainActivity.class));
        }
        else {
            // With no saved accounts left, the user goes straight to web login.
            startActivity(new Intent(this, WebLoginActivity.class));
        }
        SQLiteUtil.closeDataBase(db);
        // This runs before the relaunched activity's onResume, which waits for this main-thread
        // call to return; start is cleared, so startReceiveMsg there builds a fresh timer.
        NotifyIntentService.stopReceiveMsg();
        finish();
    }

    @Override
    protected void onResume() {
        tiebaAPI = TiebaAPI.getInstance(mContext);
        // The profile and forum list are requested on every resume, so returning from settings or
        // other screens reloads them and reapplies display_mode.
        tiebaAPI.profile(CB_profile);
        tiebaAPI.forumrecommend(forumRecommendCB);
        // Repeated resumes add no polling chains, because startReceiveMsg returns early while
        // already started.
        NotifyIntentService.startReceiveMsg(mContext);
        super.onResume();
    }

}
