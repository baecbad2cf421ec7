/*
 * Signs into forums three ways and checks the streaks shown. The first way is the sign button in a
 * forum list's header row. The second is one-key sign on the sign screen, after its level,
 * experience and badge are checked. The third is cloud sign, which starts on open.
 * assertSignedRows holds the shared check for the last two: streaks of 6, 1 and 1 days, and a
 * finished status.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.CloudSignActivity;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;
import com.lanrarel.xtieba.ui.activity.TiebaSignActivity;

import org.junit.Test;

public class SignTest extends AppTest {

    @Test
    public void headerSignButtonShowsTheStreak() {
        loginAlice();
        ThreadListActivity forum = open(ThreadListActivity.class, new Intent(context, ThreadListActivity.class)
                .putExtra("forum_name", "java").putExtra("forum_id", "101"));
        RecyclerView list = forum.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // Before signing, the header row offers the sign button.
        assertShows(row(list, 0), "签到");
        row(list, 0).findViewById(R.id.sign).performClick();
        waitFor(() -> textOf(row(list, 0)).contains("已签6天"));
        ImageView icon = row(list, 0).findViewById(R.id.isSigned);
        // After signing, the header shows the streak and the signed icon turns gray.
        assertEquals(R.drawable.ic_sign_gray, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private void assertSignedRows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.sign_tieba_list);
        // Only row 0 is awaited, so rows 1 and 2 must be updated no later than it.
        waitFor(() -> textOf(row(list, 0)).contains("已签6天"));
        assertShows(row(list, 1), "已签1天");
        assertShows(row(list, 2), "已签1天");
        assertShows(screen.findViewById(R.id.signStatus), "签到完成");
    }

    @Test
    public void oneKeySignSignsEveryListedForum() {
        loginAlice();
        TiebaSignActivity sign = open(TiebaSignActivity.class);
        RecyclerView list = sign.findViewById(R.id.sign_tieba_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        View java = row(list, 0);
        assertShows(java, "java");
        // Before signing the row shows experience 120 of 200 and the level-6 icon, and hides the
        // streak badge.
        assertShows(java, "120/200");
        assertEquals(R.drawable.icon_grade_lv6, shadowOf(java.findViewById(R.id.level).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, java.findViewById(R.id.sign_days_bg).getVisibility());
        sign.findViewById(R.id.signInBtn).performClick();
        // The toast counts the forums signed, 3 here.
        waitForToast("签到了3个吧");
        assertSignedRows(sign);
        // Signing raises row 0's experience from 120 to 126.
        assertShows(row(list, 0), "126/200");
        // The button stays disabled once all forums are signed.
        assertFalse(sign.findViewById(R.id.signInBtn).isEnabled());
    }

    @Test
    public void cloudSignSignsAllFollowedForums() {
        loginAlice();
        CloudSignActivity cloud = open(CloudSignActivity.class);
        // No click is needed: opening the screen starts the sign.
        waitForToast("签到了3个吧");
        assertSignedRows(cloud);
    }
}
