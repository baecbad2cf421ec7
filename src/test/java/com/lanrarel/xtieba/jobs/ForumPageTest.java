package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/**
 * Exercises the forum screen end to end against the stub server, through the list adapter and real
 * layout passes. It covers the header and thread rows, opening a thread, loading more on scroll,
 * pull to refresh, the swipe-back gesture, and follow and unfollow. Helpers open the forum and
 * wait for data, then measure the RecyclerView at a fixed size so rows exist to inspect. The
 * login, api and waitFor helpers come from AppTest, and the test reads stub state through api
 * calls to confirm what the screen sent.
 */
public class ForumPageTest extends AppTest {

    /**
     * The extras name the forum and its id. The wait needs more than one item because position 0
     * is the forum header, which appears before any thread arrives.
     */
    private ThreadListActivity openForum(String name, String fid) {
        ThreadListActivity forum = open(ThreadListActivity.class, new Intent(context, ThreadListActivity.class)
                .putExtra("forum_name", name).putExtra("forum_id", fid));
        RecyclerView list = forum.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        return forum;
    }

    /** Lays the list out 1200 px high: the first rows show, the bottom does not. */
    private static View shown(RecyclerView list, int position) {
        // A fixed 1080×1200 exact layout makes the RecyclerView bind only rows that fit. Asking
        // for a position off screen gets no view holder, so callers only ask for top rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Robolectric's drawable shadow reports the resource id the view's background was built from,
     * which is how level icons are compared.
     */
    private static int icon(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsForumAndThreadsLoadsMoreRefreshesAndOpensAThread() throws Exception {
        loginAlice();
        ThreadListActivity forum = openForum("java", "101");
        RecyclerView list = forum.findViewById(R.id.recyclerView);
        // The header row plus the threads of the first page.
        assertEquals(11, list.getAdapter().getItemCount());
        View header = shown(list, 0);
        // The header is expected to show the forum name, its two counts, the member title and the
        // sign-in button text.
        for (String s : new String[]{"java", "1.3万", "5.6万", "铁杆会员", "签到"}) assertShows(header, s);
        assertEquals(R.drawable.icon_grade_lv6, icon(header.findViewById(R.id.level)));
        // The forum picture loads asynchronously, so the row is laid out afresh on each poll until
        // its drawable is set.
        waitFor(() -> ((ImageView) shown(list, 0).findViewById(R.id.tieba_pic)).getDrawable() != null);
        View top = shown(list, 1);
        assertShows(top, "【公告】本吧吧规");
        assertEquals(View.VISIBLE, top.findViewById(R.id.top).getVisibility());
        // Row 2 is a thread without pictures, so its image view is hidden rather than left empty.
        assertEquals(View.GONE, shown(list, 2).findViewById(R.id.thread_image).getVisibility());
        View good = shown(list, 3);
        for (String s : new String[]{"Java 17 新特性整理", "整理了一下 record", "alice", "2023-11-0"}) assertShows(good, s);
        assertEquals("2", ((TextView) good.findViewById(R.id.comment_num)).getText().toString());
        assertEquals(View.VISIBLE, good.findViewById(R.id.t_good).getVisibility());
        assertEquals(View.VISIBLE, good.findViewById(R.id.thread_image).getVisibility());
        good.performClick();
        // The row starts ThreadContentActivity through the application, so its shadow, not the
        // activity's, holds the intent.
        Intent thread = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(ThreadContentActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("3002", thread.getStringExtra("tid"));

        // A scroll far past the end reaches the bottom, which should fetch the next page; 14 items
        // means three new thread rows were added.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 14);
        Set<String> titles = new HashSet<>();
        // Thirteen distinct titles across rows 1 to 13 show that no thread from page one came back
        // on page two.
        for (int i = 1; i < 14; i++) titles.add(textOf(row(list, i)));
        assertEquals(13, titles.size());

        // Adds a thread on the stub before refreshing, so the refreshed first page must differ
        // from the one already shown.
        api("addThread", "kw", "java", "fid", "101", "title", "刷新出来的新帖", "content", "新内容");
        SwipeRefreshLayout swipe = forum.findViewById(R.id.activity_main_swipe_refresh_layout);
        pullToRefresh(swipe);
        // Refresh goes back to a single page: the count drops from 14 to 11, and the new thread
        // sits just below the pinned row at position 1.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertShows(shown(list, 2), "刷新出来的新帖");
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void pullToRefreshBeforeAFirstPageAsksAgain() throws Exception {
        loginAlice();
        ThreadListActivity forum = open(ThreadListActivity.class, new Intent(context, ThreadListActivity.class)
                .putExtra("forum_name", "nosuch"));
        waitForToast("本吧不开放,滚");
        pullToRefresh(forum.findViewById(R.id.activity_main_swipe_refresh_layout));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void aSwipeBackReleasedShortOrCancelledLeavesTheScreenAsItWas() {
        loginAlice();
        ThreadListActivity forum = openForum("java", "101");
        View screen = forum.getWindow().getDecorView();
        // Both ways of ending the gesture, lifting the finger and a cancel, must put the screen
        // back.
        for (int end : new int[]{MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL}) {
            long t = SystemClock.uptimeMillis();
            forum.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
            // A 50 px drag to the right moves the whole decor view by the same 50 px while the
            // finger is down.
            forum.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 500, 0));
            assertEquals(50, screen.getX(), 0);
            // Ending at only 50 px is too short to close the screen, so it slides back to x = 0
            // and stays enabled and not clickable.
            forum.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, end, 150, 500, 0));
            waitFor(() -> screen.getX() == 0);
            assertTrue(screen.isEnabled());
            assertFalse(screen.isClickable());
        }
    }

    @Test
    public void followShowsLevelAndCancelFocusUnfollowsAfterAsking() throws Exception {
        loginAlice();
        ThreadListActivity forum = openForum("music", "103");
        RecyclerView list = forum.findViewById(R.id.recyclerView);
        assertShows(shown(list, 0), "关注");
        // Tapping the level area follows the forum; the header then shows the lowest level title
        // and the lv1 icon.
        shown(list, 0).findViewById(R.id.level_info).performClick();
        waitFor(() -> textOf(shown(list, 0)).contains("初级粉丝"));
        assertEquals(R.drawable.icon_grade_lv1, icon(shown(list, 0).findViewById(R.id.level)));
        assertTrue(api("forumrecommend").contains("music"));

        // Unfollowing goes through a confirming AlertDialog, and only its positive button sends
        // the request.
        shadowOf(forum).clickMenuItem(R.id.cancel_focus);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> textOf(shown(list, 0)).contains("关注"));
        assertFalse(api("forumrecommend").contains("music"));
    }
}
