/*
 * Drives the floor-reply screen for one floor of thread 4001 and checks what it shows and does. It
 * waits for the floor plus its replies across both pages, then checks the title and the first and
 * last rows. A long press on a reply opens the copy dialog, and the reply's link handling is
 * switched off until the dialog closes. A tap on a reply puts a reply prefix in the box, and
 * sending the reply is checked against the server's listing. The menu then opens the whole thread.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.SubPostActivity;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.ui.dialog.CopyTextDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SubPostTest extends ThreadScreen {

    @Test
    public void listsPagesRepliesCopiesAndOpensTheThread() throws Exception {
        loginAlice();
        // quoteId selects floor 100022 and tid names its thread. The same tid is expected back in
        // the view-thread intent at the end.
        SubPostActivity sub = open(SubPostActivity.class, new Intent(context, SubPostActivity.class)
                .putExtra("quoteId", "100022").putExtra("tid", "4001"));
        ListView list = sub.findViewById(R.id.sub_post_list);
        // the floor itself, then its 7 replies over 2 pages
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        assertEquals("2楼的回复", sub.getTitle().toString());
        assertShows(list.getAdapter().getView(0, null, list), "支持一下");
        // Row 7 is the seventh reply, which is on the second page, so this check proves the second
        // page was fetched and appended.
        assertShows(list.getAdapter().getView(7, null, list), "alice:  我再补充一下");

        View row = list.getAdapter().getView(3, null, list);
        TextView text = row.findViewById(R.id.text);
        // consumed, so no item click follows to prefill the box
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 3, 3));
        Dialog copy = ShadowDialog.getLatestDialog();
        assertTrue(copy instanceof CopyTextDialog && copy.isShowing());
        assertEquals("bob:  @alice 第三点没看懂", ((TextView) copy.findViewById(R.id.text)).getText().toString());
        // While the copy dialog is showing, the row's text has no movement method. Dismissing the
        // dialog puts LinkMovementMethod back, so links in the row work again.
        assertNull(text.getMovementMethod());
        copy.dismiss();
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        // a tap or long press on the floor itself names no one
        EditText box = sub.findViewById(R.id.reply_box_content);
        View floor = list.getAdapter().getView(0, null, list);
        list.performItemClick(floor, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, floor, 0, 0);
        assertEquals("", box.getText().toString());
        list.performItemClick(row, 3, 3);
        // The tapped row's text starts with its replier's name, so the prefix names that replier
        // and the cursor is left after the colon.
        assertEquals("回复 bob : ", box.getText().toString());
        box.append("懂了");
        sub.findViewById(R.id.add_reply).performClick();
        // The box is cleared only after the send completes, so an empty box means the reply went
        // out.
        waitFor(() -> box.length() == 0);
        // The new reply joins the seven already there, so it is looked up on page 2 of the floor's
        // replies, straight from the server API and not from the screen.
        assertTrue(api("subFloor", "pid", "100022", "pn", "2").contains("回复 bob : 懂了"));

        // The view-thread menu item starts the thread screen with the tid this screen was opened
        // with.
        shadowOf(sub).clickMenuItem(R.id.view_thread);
        Intent thread = shadowOf(sub).getNextStartedActivity();
        assertEquals(ThreadContentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("4001", thread.getStringExtra("tid"));
    }
}
