/*
 * Drives the message screens against the test server and checks the seeded counts of 12 replies
 * and 3 mentions. The first test goes from the option screen's badges to the reply list. It pages
 * that list and checks where a row's message and avatar lead. It then reopens the options to see
 * the reply badge gone, and follows an @ row to its floor. The second test opens the main screen
 * and runs the service start it queued by hand. It reads the notification and its content intent,
 * then checks that a start delivered after polling stops only stops itself.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.service.NotifyIntentService;
import com.lanrarel.xtieba.ui.activity.MainActivity;
import com.lanrarel.xtieba.ui.activity.MessageListActivity;
import com.lanrarel.xtieba.ui.activity.MessageOptionActivity;
import com.lanrarel.xtieba.ui.activity.SubPostActivity;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.ui.activity.UserProfileActivity;
import com.lanrarel.xtieba.ui.custom.NotifyView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MessagesTest extends AppTest {

    /**
     * Each call consumes one recorded start, so the calls must come in the same order as the
     * clicks that caused them.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * A list with no adapter yet counts as empty, so waitFor can poll it before the first load
     * sets one.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays the list out 800 px high, so the first page does not fit. */
    private static void screen(RecyclerView list) {
        // Without an explicit measure and layout the list has no bound rows, so
        // findViewHolderForAdapterPosition would give null and scrollBy could not reach the end.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
    }

    @Test
    public void countsListsPagingAndRowLinks() {
        loginAlice();
        MessageOptionActivity options = open(MessageOptionActivity.class);
        NotifyView replies = options.findViewById(R.id.replyme_count), ats = options.findViewById(R.id.atme_count);
        // The badges fill in from an asynchronous load, so the test waits until both are shown
        // before reading their text.
        waitFor(() -> replies.getVisibility() == View.VISIBLE && ats.getVisibility() == View.VISIBLE);
        assertEquals("12", replies.getText());
        assertEquals("3", ats.getText());

        options.findViewById(R.id.message_reply).performClick();
        // The reply button's start is read from the options activity, and the same intent then
        // builds the list screen, so its "type" extra is what picks the reply list.
        Intent intent = shadowOf(options).getNextStartedActivity();
        assertEquals("replyme", intent.getStringExtra("type"));
        RecyclerView list = open(MessageListActivity.class, intent).findViewById(R.id.replyme_list);
        // The first page holds 10 of the 12 replies.
        waitFor(() -> count(list) == 10);
        screen(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertShows(row, "bob");
        // The message area opens the thread at the replied floor, with both tid and pid.
        row.findViewById(R.id.msg_container).performClick();
        Intent thread = next();
        assertEquals(ThreadContentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("4001", thread.getStringExtra("tid"));
        assertEquals("100041", thread.getStringExtra("pid"));
        // The avatar in the same row opens the sender's profile instead, keyed by friendUid.
        row.findViewById(R.id.gravatar).performClick();
        Intent friend = next();
        assertEquals(UserProfileActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals(BOB, friend.getStringExtra("friendUid"));
        list.scrollBy(0, 100000);
        // Scrolling far past the end loads the rest: 10 + 2 = 12 rows.
        waitFor(() -> count(list) == 12);

        // the reply list is read: only the @ count is left
        MessageOptionActivity again = open(MessageOptionActivity.class);
        NotifyView ats2 = again.findViewById(R.id.atme_count);
        waitFor(() -> ats2.getVisibility() == View.VISIBLE);
        // The reply badge is GONE, not just INVISIBLE; it is checked only after the @ badge shows,
        // so the counts have loaded by then.
        assertEquals(View.GONE, again.findViewById(R.id.replyme_count).getVisibility());

        again.findViewById(R.id.message_at).performClick();
        // The @ list reuses the R.id.replyme_list view id, and its intent comes straight from the
        // second options screen.
        RecyclerView atList = open(MessageListActivity.class, shadowOf(again).getNextStartedActivity()).findViewById(R.id.replyme_list);
        waitFor(() -> count(atList) == 3);
        screen(atList);
        // Here the whole row is clicked, and an @ row opens SubPostActivity with spid rather than
        // a thread with pid.
        atList.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent floor = next();
        assertEquals(SubPostActivity.class.getName(), floor.getComponent().getClassName());
        assertEquals("4002", floor.getStringExtra("tid"));
        assertEquals("100044", floor.getStringExtra("spid"));
    }

    @Test
    public void mainScreenPollsAndPostsOneNotification() {
        loginAlice();
        open(MainActivity.class);
        // Opening the main screen only queues the poll; getNextStartedService reads that start
        // without running it.
        Intent poll = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotifyIntentService.ACTION_NOTIFY, poll.getAction());
        // Robolectric does not run started services on its own, so the test builds the service
        // from that intent and delivers start id 1.
        Robolectric.buildService(NotifyIntentService.class, poll).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification n = shadowOf(manager).getAllNotifications().get(0);
        // One notification carries both counts on two lines, replies first, then mentions.
        assertEquals("有12条新回复\n有3个@你", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MessageOptionActivity.class.getName(), open.getComponent().getClassName());
        // The counts also travel as int extras, so the option screen can show them on open.
        assertEquals(12, open.getIntExtra("replyme", 0));
        assertEquals(3, open.getIntExtra("atme", 0));
        // polling stops (log out) while the next poll start is queued: that start does nothing
        NotifyIntentService.stopReceiveMsg();
        NotifyIntentService queued = Robolectric.buildService(NotifyIntentService.class, poll).create().startCommand(0, 2).get();
        // getStopSelfId reports the id passed to stopSelf, so seeing 2 proves this late start
        // ended itself.
        waitFor(() -> shadowOf(queued).getStopSelfId() == 2);
    }
}
