/*
 * A clickable text span that opens ThreadContentActivity for the thread id it was built with,
 * passed as the "tid" extra.
 */
package com.lanrarel.xtieba.custom;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;

/**
 * Custom ClickableSpan that can click to jump to the ThreadContent Page
 */

public class ThreadLinkSpan extends ClickableSpan{

    private Context appContext;
    private String tid;

    public ThreadLinkSpan(Context appContext,String tid){
        this.appContext = appContext;
        this.tid = tid;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(appContext, ThreadContentActivity.class);
        // NEW_TASK lets the start work from a context that is not an activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tid",tid);
        appContext.startActivity(intent);
    }
}
