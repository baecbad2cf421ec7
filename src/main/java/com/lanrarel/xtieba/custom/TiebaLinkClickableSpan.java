/*
 * A clickable text span that, when tapped, starts ThreadContentActivity with its thread id in the
 * "tid" extra; CustomTagHandler attaches it to turl links.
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

public class TiebaLinkClickableSpan extends ClickableSpan{

    private Context appContext;
    private String tid;

    public TiebaLinkClickableSpan(Context appContext,String tid){
        this.appContext = appContext;
        this.tid = tid;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(appContext, ThreadContentActivity.class);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tid",tid);
        appContext.startActivity(intent);
    }
}
