/*
 * Shows one friend's profile. onCreate calls init, which looks up the views, styles a transparent
 * action bar and status bar, reads the friend id from the intent and builds the load callback, and
 * only then calls loadUserProfile, which hands that id and callback to TiebaAPI.friendProfile.
 * When data arrives, onDataLoadCallBack casts it to UserProfileBean and fills the background,
 * avatar, name, sex icon and counters. The up button closes the screen.
 */
package com.lanrarel.xtieba.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.bean.BaseBean;
import com.lanrarel.xtieba.bean.UserProfileBean;
import com.lanrarel.xtieba.callback.OnDataLoadCallBack;
import com.lanrarel.xtieba.callback.UserProfileCallBack;

public class UserProfileActivity extends AppCompatActivity{
    private TiebaAPI tiebaAPI;
    /**
     * Set from the "friendUid" intent extra in init. getStringExtra returns null when the extra is
     * absent, and that value is passed on unchanged.
     */
    private String freindUid;

    //callback
    private OnDataLoadCallBack onDataLoadCallBack;
    /**
     * Built at the end of init around onDataLoadCallBack, so it only exists once that inner
     * callback does.
     */
    private UserProfileCallBack userProfileCallBack;

    private ImageView userBg;
    private ImageView userGravatar;
    private TextView userName;
    private ImageView sex;
    private TextView tiebaAge;
    private TextView likeTieba;
    private TextView userThread;
    private TextView likePeople;
    private TextView peopleLikeUser;

    private ActionBar actionBar;
    private Context activityContext;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        // init must run first because it sets freindUid and userProfileCallBack, which the load
        // call reads.
        init();
        loadUserProfile(freindUid);
    }

    private void init() {
        initView();

        // Kept so the anonymous callback and getSexIcon can reach a Context for Picasso and
        // ContextCompat.
        activityContext = this;
        tiebaAPI = TiebaAPI.getInstance(this);
        freindUid = getIntent().getStringExtra("friendUid");


        // Assumes the delivered BaseBean is a UserProfileBean, because the cast has no type check.
        onDataLoadCallBack = new OnDataLoadCallBack() {
            @Override
            public void onLoaded(BaseBean data) {
                UserProfileBean bean = (UserProfileBean) data;
                UserProfileBean.UserBean userBean = bean.getUser();

                String bgPic = userBean.getBg_pic();
                // skip the placeholder background image
                if (!bgPic.contains("c68b7713632762d07927ba09a8ec08fa503dc6d7")) {
                    Picasso.with(activityContext).load(bgPic).into(userBg);
                }

                // The portrait value from the bean is appended to a fixed image path to form the
                // avatar URL.
                String gravatarPath = "http://tb.himg.baidu.com/sys/portrait/item/" + userBean.getPortraith();
                // Rounds the avatar's corners with a 30dp radius instead of cropping it to a
                // circle.
                Transformation transformation = new RoundedTransformationBuilder()
                        .cornerRadiusDp(30)
                        .oval(false)
                        .build();

                Picasso.with(activityContext)
                        .load(gravatarPath)
                        .transform(transformation)
                        .into(userGravatar);

                userName.setText(userBean.getName_show());

                Drawable sexIcon = UserProfileActivity.this.getSexIcon(userBean.getSex());
                // For any sex value other than "1" or "2", the view keeps its layout image.
                if (sexIcon != null) {
                    UserProfileActivity.this.sex.setImageDrawable(sexIcon);
                }

                // The age is shown followed by the year character 年, so 5 becomes "5年".
                tiebaAge.setText(userBean.getTb_age() + "年");
                likeTieba.setText(userBean.getLike_forum_num());
                userThread.setText(userBean.getPost_num());
                likePeople.setText(userBean.getFriend_num());
                peopleLikeUser.setText(userBean.getFans_num());

            }
        };

        userProfileCallBack = new UserProfileCallBack(this, onDataLoadCallBack);
    }

    private void initView() {
        // The action bar and status bar are styled before the views are looked up.
        configActionBar();
        configStatusBar();

        userBg = (ImageView) findViewById(R.id.user_bg);
        userGravatar = (ImageView) findViewById(R.id.user_gravatar);
        userName = (TextView) findViewById(R.id.username);
        sex = (ImageView) findViewById(R.id.sex);
        tiebaAge = (TextView) findViewById(R.id.tieba_age);
        likeTieba = (TextView) findViewById(R.id.like_tieba);
        userThread = (TextView) findViewById(R.id.user_thread);
        likePeople = (TextView) findViewById(R.id.like_people);
        peopleLikeUser = (TextView) findViewById(R.id.people_like_user);
    }

    private void configActionBar() {
        actionBar = getSupportActionBar();
        actionBar.setElevation(0);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // A transparent action bar lets the background image show through at the top.
        actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent));
        actionBar.setDisplayShowTitleEnabled(false);
    }

    private void configStatusBar() {
        // The test is strictly greater than LOLLIPOP, so API 22 and later get the edge-to-edge
        // bars, while API 21 and earlier keep the defaults.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lets the layout draw behind the status bar and navigation bar, whose colours are
            // then set to transparent below.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Sends the request; the result comes back later through userProfileCallBack and then
     * onDataLoadCallBack.
     */
    private void loadUserProfile(String freindUid) {
        tiebaAPI.friendProfile(userProfileCallBack, freindUid);
    }

    /**
     * Maps "1" to the boy icon and "2" to the girl icon and returns null otherwise; the caller
     * skips null.
     */
    private Drawable getSexIcon(String sex) {
        Drawable drawable;
        if (sex.equals("1")) {
            drawable = ContextCompat.getDrawable(activityContext, R.drawable.icon_pop_boy);
        } else if (sex.equals("2")) {
            drawable = ContextCompat.getDrawable(activityContext, R.drawable.icon_pop_girl);
        } else {
            drawable = null;
        }
        return drawable;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSelect = false;
        switch (item.getItemId()) {
            // The up arrow enabled in configActionBar closes this activity and reports the item as
            // handled.
            case android.R.id.home:
                finish();
                isSelect = true;
                break;
            default:
                // Any other item is left to the superclass, whose result is returned.
                isSelect = super.onOptionsItemSelected(item);
                break;
        }
        return isSelect;
    }
}
