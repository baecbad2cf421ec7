/*
 * A clickable text span for a user mention: tapping opens UserProfileActivity with the user's uid
 * in the "friendUid" extra, and drawing shows it in the userLink color without an underline.
 */
package com.lanrarel.xtieba.custom;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.UserProfileActivity;

/**
 * Custom ClickableSpan that can click to jump to the user profile page
 */

public class UserClickableSpan extends ClickableSpan{

    private String friendUid;
    private Context appContext;

    public UserClickableSpan(String friendUid,Context appContext){
        this.friendUid = friendUid;
        this.appContext = appContext;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(appContext, UserProfileActivity.class);
        intent.putExtra("friendUid",friendUid);
        // Needed because the context may be the application context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }


    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent sets the default link color and underline first; both are then overridden
        // below.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(ContextCompat.getColor(appContext,R.color.userLink));
    }
}
