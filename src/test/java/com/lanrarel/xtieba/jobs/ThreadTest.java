/*
 * Tests the thread screen end to end against the test server. It covers floor rendering
 * (emoticons, pictures, video thumbnails, starter/role/level badges, inline floor replies),
 * opening from a forum row, menu items refused until the first page arrives, and a missing
 * thread's load error and retry. It also covers paging to the footer, back-to-top,
 * pull-to-refresh, the author-only and reverse-order toggles, and bookmarking. Most tests log in
 * and open through the ThreadScreen helpers, which wait until rows exist and layout is done.
 * floorsToTheEnd pages a reversed list down to the footer to prove each floor appears once.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.SubPostActivity;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


public class ThreadTest extends ThreadScreen {

    @Test
    public void showsFloorsWithMarksMediaAndFloorReplies() throws Exception {
        loginAlice();
        openThread("4001");
        // Ten rows is the first page only. The thread has 14 floors, and the footer row appears
        // only once the last page is loaded.
        assertEquals(10, count());
        View first = row(list, 0);
        assertShows(first, "Robolectric 跑界面测试的经验");
        assertShows(first, "@bob 帮忙看看");
        assertShows(first, "上一篇：https://tieba.baidu.com/p/3002 官网 http://robolectric.org");
        ViewGroup content = first.findViewById(R.id.post_content);
        // The first text child holds the emoticon as an ImageSpan whose source names the drawable.
        // The picture after it is a separate ImageView child.
        ImageSpan[] emoticons = ((Spanned) ((TextView) content.getChildAt(0)).getText()).getSpans(0, 99, ImageSpan.class);
        assertEquals("image_emoticon1", emoticons[0].getSource());
        assertTrue(content.getChildAt(1) instanceof ImageView);
        // alice started the thread and manages forum 102 at level 4; bob holds no office there
        assertEquals(View.VISIBLE, first.findViewById(R.id.poster).getVisibility());
        assertEquals(R.drawable.pb_manager, shadowOf(first.findViewById(R.id.role).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_grade_lv4, shadowOf(first.findViewById(R.id.level).getBackground()).getCreatedFromResId());
        View second = row(list, 1);
        // The thread-starter mark is shown only on floors written by the thread's author.
        assertEquals(View.GONE, second.findViewById(R.id.poster).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.role).getVisibility());
        ViewGroup replies = second.findViewById(R.id.sub_post);
        // Four inline replies plus a fifth child that links to all seven replies.
        assertEquals(5, replies.getChildCount());
        assertShows(replies.getChildAt(0), "carol : 同支持");
        assertShows(replies.getChildAt(4), "查看全部7条回复");
        replies.getChildAt(4).performClick();
        Intent sub = shadowOf(t).getNextStartedActivity();
        assertEquals(SubPostActivity.class.getName(), sub.getComponent().getClassName());
        // These are the same extras SubPostTest opens its screen with.
        assertEquals("100022", sub.getStringExtra("quoteId"));
        assertEquals("4001", sub.getStringExtra("tid"));
        ViewGroup third = row(list, 2).findViewById(R.id.post_content);
        assertShows(third, "录了个视频：");
        ImageView icon = null;
        // The loop keeps the last ImageView child of the third floor, which is the video
        // thumbnail. It is copied into video because icon is reassigned and so cannot be used in
        // the lambda.
        for (int i = 0; i < third.getChildCount(); i++) if (third.getChildAt(i) instanceof ImageView) icon = (ImageView) third.getChildAt(i);
        ImageView video = icon;
        waitFor(() -> video.getDrawable() != null);
        // A height above zero shows the view was resized once the thumbnail drawable arrived.
        assertTrue(video.getHeight() > 0);
        video.performClick();
        Intent play = shadowOf(t).getNextStartedActivity();
        // Tapping the thumbnail hands the video URL to any player through ACTION_VIEW instead of
        // playing it in the app.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://example.com/demo.mp4", play.getDataString());
        assertShows(row(list, 4), "@carol 本地起一个小服务就行");
    }

    @Test
    public void opensFromAForumRowAndKeepsTheTextAfterAnAtName() throws Exception {
        loginAlice();
        ThreadListActivity forum = open(ThreadListActivity.class, new Intent(context, ThreadListActivity.class)
                .putExtra("forum_name", "java").putExtra("forum_id", "101"));
        RecyclerView threads = forum.findViewById(R.id.recyclerView);
        waitFor(() -> threads.getAdapter() != null && threads.getAdapter().getItemCount() > 1);
        // Row 3 of the forum list is this thread; the earlier rows belong to other threads.
        View row = row(threads, 3);
        assertShows(row, "Java 17 新特性整理");
        row.performClick();
        // The row starts the activity through the application context, so the intent is taken from
        // the Application's shadow and replayed. The thread then opens with exactly the extras the
        // row sent.
        openThread(shadowOf((Application) context).getNextStartedActivity());
        // Opened this way, the thread is not in the user's bookmarks, so the bookmark icon starts
        // inactive.
        assertEquals(R.drawable.ic_thread_store_inactive, icon(shadowOf(t).getOptionsMenu().findItem(R.id.thread_store)));
        TextView second = (TextView) ((ViewGroup) row(list, 1).findViewById(R.id.post_content)).getChildAt(0);
        // The text after the @name survives and is followed by a space, and then by the emoticon
        // as an ImageSpan.
        assertTrue(second.getText().toString().startsWith("@alice 写得好，加精了 "));
        assertEquals("image_emoticon13", ((Spanned) second.getText()).getSpans(0, 99, ImageSpan.class)[0].getSource());
    }

    @Test
    public void theMenuWaitsForTheFirstPage() {
        loginAlice();
        // Only create() runs here, so no page has arrived yet, and every menu item below must
        // answer with the wait toast instead of acting.
        ActivityController<ThreadContentActivity> screen = Robolectric.buildActivity(ThreadContentActivity.class,
                new Intent(context, ThreadContentActivity.class).putExtra("tid", "4001")).create();
        t = screen.get();
        for (int item : new int[]{R.id.range_last, R.id.lz_only, R.id.thread_store}) {
            shadowOf(t).clickMenuItem(item);
            assertEquals("别急，等加载完再按", ShadowToast.getTextOfLatestToast());
        }
        // The rest of the lifecycle is completed by hand, after which the first page loads
        // normally.
        screen.start().resume().visible();
        list = t.findViewById(R.id.recyclerView);
        waitFor(() -> count() == 10);
        // The refused clicks left the order unchanged: the first rows are floors 1 and 2.
        assertEquals("1楼 2楼 ", column(R.id.floor, 2));
        screen.pause().stop().destroy();
    }

    @Test
    public void aThreadThatIsGoneShowsTheLoadFailureAndPullToRefreshAsksAgain() throws Exception {
        loginAlice();
        // open() is used instead of openThread, because openThread would wait for rows that never
        // come for this missing thread.
        t = open(ThreadContentActivity.class, new Intent(context, ThreadContentActivity.class).putExtra("tid", "9999"));
        waitForToast(context.getString(R.string.load_error));
        pullToRefresh(t.findViewById(R.id.refresh));
        // A second toast shows that the refresh asked the server again and failed again.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
    }

    @Test
    public void loadsMoreRefreshesAndToggles() throws Exception {
        loginAlice();
        openThread("4001");
        LinearLayoutManager lm = (LinearLayoutManager) list.getLayoutManager();
        assertEquals(10, count());
        // Scrolling far past the end loads the next page. Fifteen rows are the 14 floors plus the
        // footer row.
        list.scrollBy(0, 100000);
        waitFor(() -> count() == 15);
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        t.findViewById(R.id.back_to_top).performClick();
        waitFor(() -> lm.findFirstVisibleItemPosition() == 0);
        StringBuilder floors = new StringBuilder();
        // Each floor label is followed by a space, to match the format column() builds.
        for (int i = 1; i <= 14; i++) floors.append(i).append("楼 ");
        assertEquals(floors.toString(), column(R.id.floor, 14));
        assertShows(row(list, 14), "没有更多了");

        pullToRefresh(t.findViewById(R.id.refresh));
        // Refresh goes back to the first page only: ten rows, no footer.
        waitFor(() -> count() == 10);

        Menu menu = shadowOf(t).getOptionsMenu();
        MenuItem lz = menu.findItem(R.id.lz_only), order = menu.findItem(R.id.range_last);
        t.onOptionsItemSelected(lz);
        waitFor(() -> count() == 5);
        // Author-only keeps just the starter's floors, keeping their original floor numbers.
        assertEquals("1楼 5楼 9楼 12楼 ", column(R.id.floor, 4));
        assertEquals(R.drawable.ic_lz_only_active, icon(lz));
        // A second selection switches author-only off and reloads the full first page.
        t.onOptionsItemSelected(lz);
        waitFor(() -> count() == 10);
        assertEquals(R.drawable.ic_lz_only_inactive, icon(lz));
        t.onOptionsItemSelected(order);
        waitFor(() -> count() == 10);
        assertEquals(R.drawable.ic_order_active, icon(order));
        // Reverse order starts from the newest floor.
        assertEquals("14楼 13楼 ", column(R.id.floor, 2));
    }

    @Test
    public void reverseOrderListsEveryFloorOnceAfterTheToggles() throws Exception {
        // Floors 15 to 26 are added with the other account's credentials before logging in, so the
        // reversed thread spans three pages of ten.
        for (int i = 15; i <= 26; i++) api("addReply", "BDUSS", BOB_BDUSS, "tbs", "tbs-bob-9a37", "tid", "4001", "content", i + "楼");
        loginAlice();
        openThread("4001");
        Menu menu = shadowOf(t).getOptionsMenu();
        MenuItem lz = menu.findItem(R.id.lz_only);
        t.onOptionsItemSelected(menu.findItem(R.id.range_last));
        waitFor(() -> count() == 10);
        StringBuilder floors = new StringBuilder();
        for (int i = 26; i >= 1; i--) floors.append(i).append("楼 ");
        // Every floor from 26 down to 1 must appear exactly once across the reversed pages.
        assertEquals(floors.toString(), floorsToTheEnd());
        t.onOptionsItemSelected(lz);
        waitFor(() -> count() == 5);
        t.onOptionsItemSelected(lz);
        waitFor(() -> count() == 10);
        // Switching author-only on and off while reversed must neither repeat nor drop floors.
        assertEquals(floors.toString(), floorsToTheEnd());
    }

    /** Scrolls to the bottom until the last row says there is no more; the floors listed. */
    private String floorsToTheEnd() {
        while (!textOf(row(list, count() - 1)).contains("没有更多了")) {
            // The count is captured before scrolling so the wait can tell when rows were added.
            int before = count();
            list.scrollBy(0, 100000);
            // Besides growth, the last row must not have view type 1 before textOf reads it on the
            // next loop check.
            waitFor(() -> count() > before && list.getAdapter().getItemViewType(count() - 1) != 1);
        }
        // count() - 1 leaves out the footer row.
        return column(R.id.floor, count() - 1);
    }

    @Test
    public void bookmarkIsRemovedAndAddedAgain() throws Exception {
        loginAlice();
        openThread("4001");
        MenuItem store = shadowOf(t).getOptionsMenu().findItem(R.id.thread_store);
        // Thread 4001 starts out bookmarked for this user.
        assertEquals(R.drawable.ic_thread_store_active, icon(store));
        t.onOptionsItemSelected(store);
        waitFor(() -> icon(store) == R.drawable.ic_thread_store_inactive);
        // The bookmark change is checked on the server as well as on the icon: the thread id is
        // gone after removal and is back as thread_id after re-adding.
        assertFalse(api("threadStore").contains("\"4001\""));
        t.onOptionsItemSelected(store);
        waitFor(() -> icon(store) == R.drawable.ic_thread_store_active);
        assertTrue(api("threadStore").contains("\"thread_id\":\"4001\""));
    }
}
