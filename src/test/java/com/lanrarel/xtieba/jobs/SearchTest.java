/*
 * Searches for forums from the main screen's search panel, which opens from the menu. Each new
 * text replaces the matches: "a" lists three forums and "java" lists two. Clicking a listed name
 * opens that forum.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.MainActivity;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;

import org.junit.Test;

public class SearchTest extends AppTest {

    @Test
    public void typingListsMatchingForumsAndANameOpensTheForum() {
        loginAlice();
        MainActivity main = open(MainActivity.class);
        View panel = main.findViewById(R.id.search_container);
        // The panel starts hidden, and only the menu item shows it.
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(main).clickMenuItem(R.id.menu_search);
        assertEquals(View.VISIBLE, panel.getVisibility());

        EditText box = main.findViewById(R.id.search_text);
        ListView list = main.findViewById(R.id.search_bar_list);
        box.setText("a");
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        box.setText("java");
        // The adapter already exists from the first search, so only its count is awaited.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Without a layout the ListView has no child rows, so textOf and getChildAt would find
        // nothing.
        layout(list);
        assertEquals("java\njavascript\n", textOf(list));
        assertFalse(textOf(list).contains("android"));

        list.getChildAt(0).performClick();
        Intent forum = shadowOf(main).getNextStartedActivity();
        assertEquals(ThreadListActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals("java", forum.getStringExtra("forum_name"));
    }
}
