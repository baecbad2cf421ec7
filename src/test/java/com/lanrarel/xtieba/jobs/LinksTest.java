package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.custom.ThreadLinkSpan;
import com.lanrarel.xtieba.custom.TiebaLinkClickableSpan;
import com.lanrarel.xtieba.custom.UserClickableSpan;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.ui.activity.UserProfileActivity;
import com.lanrarel.xtieba.ui.dialog.CopyTextDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Checks that spans in a thread's posts and sub-replies open the right screens, and that a long
 * press on a reply offers its text for copying. ThreadScreen supplies the thread list and
 * openThread. The stub is seeded through api calls before the thread is opened, and the click
 * helper taps a span by its covered text and returns the intent it started.
 */
public class LinksTest extends ThreadScreen {

    @Test
    public void namesAndThreadLinksOpenTheirScreensAndALongPressCopies() throws Exception {
        // Bob answers floor 100021 in its sub-post list, so the first row gains a reply holding a
        // thread link.
        api("addReply2Someone", "BDUSS", BOB_BDUSS, "tbs", "tbs-bob-9a37", "quote_id", "100021",
                "content", "见 https://tieba.baidu.com/p/3002");
        loginAlice();
        openThread("4001");
        View first = row(list, 0);
        ViewGroup content = first.findViewById(R.id.post_content);
        // Child 0 of the first post's content is expected to hold an @bob span that opens bob's
        // profile.
        Intent profile = click((TextView) content.getChildAt(0), UserClickableSpan.class, "@bob");
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(BOB, profile.getStringExtra("friendUid"));
        // Child 2 holds the thread link, which should open thread 3002 inside the app.
        assertOpensThread3002(click((TextView) content.getChildAt(2), TiebaLinkClickableSpan.class, "https://tieba.baidu.com/p/3002"));
        TextView reply = (TextView) ((ViewGroup) first.findViewById(R.id.sub_post)).getChildAt(0);
        // In a sub-reply the same url is a ThreadLinkSpan, yet it must start the same screen.
        assertOpensThread3002(click(reply, ThreadLinkSpan.class, "https://tieba.baidu.com/p/3002"));

        // While the copy dialog is showing, the reply's movement method is cleared, so link
        // handling stops. Dismissing the dialog restores LinkMovementMethod.
        reply.performLongClick();
        Dialog copy = ShadowDialog.getLatestDialog();
        assertTrue(copy instanceof CopyTextDialog && copy.isShowing());
        // The copied text is the author name, " : ", then the reply text.
        assertEquals("bob : 见 https://tieba.baidu.com/p/3002", ((TextView) copy.findViewById(R.id.text)).getText().toString());
        assertNull(reply.getMovementMethod());
        copy.dismiss();
        assertTrue(reply.getMovementMethod() instanceof LinkMovementMethod);
    }

    @Test
    public void namesAndALinkAfterOtherTextEachOpenTheirOwnScreen() throws Exception {
        // One post mixes two names and a link after other text, so each span must be placed at its
        // own offsets.
        api("addReply", "tid", "4002", "content", "早,好 @alice 和 @bob send https://tieba.baidu.com/p/3002");
        loginAlice();
        openThread("4002");
        TextView post = (TextView) ((ViewGroup) row(list, 2).findViewById(R.id.post_content)).getChildAt(0);
        assertEquals("早,好 @alice 和 @bob send https://tieba.baidu.com/p/3002", post.getText().toString());
        assertEquals(ALICE, click(post, UserClickableSpan.class, "@alice").getStringExtra("friendUid"));
        assertEquals(BOB, click(post, UserClickableSpan.class, "@bob").getStringExtra("friendUid"));
        assertOpensThread3002(click(post, TiebaLinkClickableSpan.class, "https://tieba.baidu.com/p/3002"));
    }

    /** Clicks the span of the given type that covers text, and answers the activity it starts. */
    private Intent click(TextView view, Class<? extends ClickableSpan> type, String text) {
        Spanned shown = (Spanned) view.getText();
        // Every span of the given type whose covered text equals text gets clicked. If none
        // matches, nothing starts and the helper returns null; if several match, only the first
        // started intent is returned.
        for (ClickableSpan span : shown.getSpans(0, shown.length(), type)) {
            if (shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString().equals(text)) span.onClick(view);
        }
        return shadowOf(t).getNextStartedActivity();
    }

    private static void assertOpensThread3002(Intent intent) {
        assertEquals(ThreadContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("3002", intent.getStringExtra("tid"));
    }
}
