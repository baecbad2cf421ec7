/*
 * Checks that two paged lists of the logged-in user, their posts and their bookmarked threads,
 * load a second page on scroll and open the right thread. Each test calls scrollToBottom, then
 * waitForPage, then clickRow, in that order. The bookmark test first stores 20 threads through the
 * api helper, some of them made on the spot.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonParser;
import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.ui.activity.ThreadStoreActivity;
import com.lanrarel.xtieba.ui.activity.UserPostActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MyListsTest extends AppTest {

    /** Waits for the first page, then scrolls a screen-high list to its bottom, twice before an answer. */
    private void scrollToBottom(RecyclerView list, int firstPage) {
        // The adapter is null until the first answer, so the check covers both the missing adapter
        // and the exact first-page count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == firstPage);
        // A 400 px height keeps the first page from fitting, so scrolling can hit the bottom.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        // After reaching the end, scrolling up 10 and back down 10 sends a second bottom scroll
        // while the first request is still pending.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
    }

    /** Waits for the next page, lets any later answer land, and checks no row came twice. */
    private void waitForPage(RecyclerView list, int rows) throws InterruptedException {
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        // The real sleep lets a duplicate network answer arrive, and 250 ms of main-looper time
        // runs its posted callback. A list that appended the same page twice would then fail the
        // count check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    private Intent clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
        // The row starts its activity in a way the application shadow records, so that shadow is
        // read rather than the activity's.
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(ThreadContentActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void myPostsPageOnScrollAndOpenTheThread() throws Exception {
        loginAlice();
        UserPostActivity posts = open(UserPostActivity.class, new Intent(context, UserPostActivity.class).putExtra("uid", ALICE));
        RecyclerView list = posts.findViewById(R.id.user_post_list);
        scrollToBottom(list, 10);
        // The second page of posts holds one row, at position 10.
        waitForPage(list, 11);
        assertShows(row(list, 0), "第十二楼，来总结一下");
        assertShows(row(list, 10), "Java 17 新特性整理");
        // That row shows both the thread title and its forum name.
        assertShows(row(list, 10), "java吧");
        assertEquals("3002", clickRow(list, 10).getStringExtra("tid"));
    }

    @Test
    public void bookmarksPageByOffsetAndOpenAtTheMarkedFloor() throws Exception {
        loginAlice();
        List<String> tids = new ArrayList<>();
        // Tids 3001 to 3013 are 13, plus 4002 and 4501, plus 5 new threads below: 20 bookmarks in
        // all.
        for (int i = 3001; i <= 3013; i++) tids.add(String.valueOf(i));
        tids.add("4002");
        tids.add("4501");
        for (int i = 0; i < 5; i++) {
            String made = api("addThread", "kw", "java", "title", "帖" + i, "content", "内容");
            // addThread answers with JSON whose "tid" is the new thread's id.
            tids.add(JsonParser.parseString(made).getAsJsonObject().get("tid").getAsString());
        }
        for (String tid : tids) api("addStore", "tid", tid);
        ThreadStoreActivity store = open(ThreadStoreActivity.class, new Intent(context, ThreadStoreActivity.class).putExtra("uid", ALICE));
        RecyclerView list = store.findViewById(R.id.thread_store_list);
        scrollToBottom(list, 20);
        waitForPage(list, 21);
        assertShows(row(list, 20), "Robolectric 跑界面测试的经验");
        assertShows(row(list, 20), "android吧");
        Intent thread = clickRow(list, 20);
        assertEquals("4001", thread.getStringExtra("tid"));
        // A bookmark opens at its marked floor, so the intent carries a pid as well as the tid.
        assertEquals("100032", thread.getStringExtra("pid"));
    }
}
