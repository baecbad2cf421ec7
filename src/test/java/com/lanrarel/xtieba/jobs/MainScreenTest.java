package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.MainActivity;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;
import com.lanrarel.xtieba.ui.activity.UserProfileActivity;

import org.junit.Test;

/**
 * Checks the main screen for a logged-in user. It covers the followed-forum grid, with level icons
 * and sign markers, the drawer header with name and sex icon, and the taps that open the profile
 * and a forum.
 */
public class MainScreenTest extends AppTest {

    @Test
    public void showsFollowedForumsAndTheUserInTheDrawer() throws Exception {
        loginAlice();
        // Signs in to java on the stub first, so its grid cell must show the signed marker and the
        // next cell must not.
        api("sign", "kw", "java");
        MainActivity main = open(MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.tieba_list);
        // Alice follows three forums on the stub, so the grid is ready only at three items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertShows(row(grid, 0), "java");
        assertEquals(R.drawable.icon_grade_lv6, icon(row(grid, 0).findViewById(R.id.tiebaLevel)));
        assertEquals(View.VISIBLE, row(grid, 0).findViewById(R.id.isSigned).getVisibility());
        // An unsigned forum's marker is INVISIBLE rather than GONE, so the cell keeps its layout.
        assertEquals(View.INVISIBLE, row(grid, 1).findViewById(R.id.isSigned).getVisibility());
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView name = nav.getHeaderView(0).findViewById(R.id.username);
        waitFor(() -> "alice".equals(name.getText().toString()));
        // The sex icon in the drawer header reflects alice's profile on the stub.
        assertEquals(R.drawable.icon_pop_girl, icon(nav.getHeaderView(0).findViewById(R.id.sex)));
        // Tapping the avatar opens alice's own profile, passing her uid as friendUid.
        nav.getHeaderView(0).findViewById(R.id.imageView).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ALICE, profile.getStringExtra("friendUid"));
        // The cell's button opens the forum by name; no forum id is checked here.
        row(grid, 0).findViewById(R.id.tieba_btn).performClick();
        Intent forum = shadowOf(main).getNextStartedActivity();
        assertNotNull(forum);
        assertEquals(ThreadListActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("java", forum.getStringExtra("forum_name"));
    }

    /**
     * Reads the resource id of the view's image drawable, unlike ForumPageTest, whose icons are
     * backgrounds.
     */
    private static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }
}
