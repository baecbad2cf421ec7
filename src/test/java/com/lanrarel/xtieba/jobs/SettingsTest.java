/*
 * Tests the settings screen by calling each preference's click or change listener directly. The
 * tests cover switching accounts and copying the BDUSS, the license, feedback and add-account
 * entries, and a tail kept per account and added to replies. They also cover the display mode
 * setting the main grid's columns, the saved client type, and the tap timing behind the version
 * easter egg. Each test must set settings before pref, click or change can look anything up.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.callback.APICallBack;
import com.lanrarel.xtieba.ui.activity.MainActivity;
import com.lanrarel.xtieba.ui.activity.SettingsActivity;
import com.lanrarel.xtieba.ui.activity.WebLoginActivity;
import com.lanrarel.xtieba.ui.dialog.EasterEggsDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class SettingsTest extends AppTest {

    /**
     * The screen whose preferences the helpers look up.
     */
    private SettingsActivity settings;

    private Preference pref(String key) {
        return settings.findPreference(key);
    }

    private void click(String key) {
        // Calls the listener directly, so a preference must have a click listener set.
        pref(key).getOnPreferenceClickListener().onPreferenceClick(pref(key));
    }

    private void change(String key, Object value) {
        // This skips the preference's own persisting step, so any saved value checked later was
        // written by the listener.
        pref(key).getOnPreferenceChangeListener().onPreferenceChange(pref(key), value);
    }

    @Test
    public void switchesAccountAndCopiesBduss() {
        // Bob logs in first and Alice second, giving two accounts with Alice current.
        loginAs(BOB, "bob", BOB_BDUSS, null);
        loginAlice();
        MainActivity main = open(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_setting));
        settings = open(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        ListPreference switcher = (ListPreference) pref("switch_account");
        assertEquals("bob", switcher.getEntries()[0]);
        // Entries list the account names and the value is the current uid.
        assertEquals(ALICE, switcher.getValue());

        click("copy_bduss");
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ALICE_BDUSS, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("BDUSS已复制至剪贴板", ShadowToast.getTextOfLatestToast());

        change("switch_account", BOB);
        // Switching finishes settings and writes Bob's ID, BDUSS and NAME into login_info.
        assertTrue(settings.isFinishing());
        SharedPreferences info = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        assertEquals(BOB, info.getString("ID", null));
        assertEquals(BOB_BDUSS, info.getString("BDUSS", null));
        assertEquals("bob", info.getString("NAME", null));
    }

    @Test
    public void addAccountOpensLoginAndLinksWork() {
        // no account logged in yet: the screen opens all the same, with no tail
        settings = open(SettingsActivity.class);
        // With no account the tail preference has no text.
        assertNull(((EditTextPreference) pref("little_tail")).getText());
        loginAlice();
        settings = open(SettingsActivity.class);
        click("os_license");
        // The license entry only shows a toast.
        assertEquals("编辑中...", ShadowToast.getTextOfLatestToast());
        click("feedback");
        Intent view = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://feedback.example/bug-report"), view.getData());
        click("add_account");
        // Add account starts the web login and closes settings.
        assertEquals(WebLoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void littleTailIsKeptPerAccountAndEndsReplies() throws Exception {
        loginAs(BOB, "bob", BOB_BDUSS, null);
        loginAlice();
        // Built with a controller so it can be fully destroyed before the accounts are read.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        settings = screen.get();
        change("little_tail", "——来自测试机");
        assertEquals("——来自测试机", pref("little_tail").getSummary());
        screen.pause().stop().destroy();
        List<Map<String, String>> rows = accounts();
        // Only the current account, Alice's second row, gets the tail.
        assertNull(rows.get(0).get("tail"));
        assertEquals("——来自测试机", rows.get(1).get("tail"));

        final String[] answer = new String[1];
        // The reply goes through the API object with no reply screen involved, yet the page shows
        // the text, a newline, then the tail.
        TiebaAPI.getInstance(context).addReply(new APICallBack() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onFailure() {
            }
        }, "顶", "android", "102", "4001", "", "");
        // onFailure leaves the answer null, so a failed reply ends in a timed-out wait.
        waitFor(() -> answer[0] != null);
        String page = api("contentPage", "kz", "4001", "r", "1");
        assertTrue(page, page.contains("顶\\n——来自测试机"));
    }

    @Test
    public void displayModeSetsColumnsAndClientTypeIsSaved() {
        loginAlice();
        settings = open(SettingsActivity.class);
        ListPreference mode = (ListPreference) pref("display_mode");
        // The mode starts as multi-column and switches to single.
        assertEquals("多列", mode.getSummary());
        change("display_mode", "single");
        assertEquals("单列", mode.getSummary());
        change("useragent", "3");
        // Client type 3 shows as Windows Phone and is stored as a string in the default
        // preferences.
        assertEquals("Windows Phone", pref("useragent").getSummary());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        assertEquals("3", prefs.getString("useragent", null));

        RecyclerView grid = open(MainActivity.class).findViewById(R.id.tieba_list);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        // In single mode the grid of 3 forums has one span.
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        change("display_mode", "double");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid2 = main.get().findViewById(R.id.tieba_list);
        waitFor(() -> grid2.getAdapter() != null && grid2.getAdapter().getItemCount() == 3);
        // A main screen created after switching to double has two spans.
        assertEquals(2, ((GridLayoutManager) grid2.getLayoutManager()).getSpanCount());
        // back from settings to a grid built in the other mode: one column, its cells still bind
        layout(grid2);
        change("display_mode", "single");
        // Pausing and resuming lets the screen pick up the new mode without being rebuilt.
        main.pause().resume();
        waitFor(() -> ((GridLayoutManager) grid2.getLayoutManager()).getSpanCount() == 1);
        assertShows(row(grid2, 0), "java");
        // Torn down by hand, as it was built with a controller.
        main.pause().stop().destroy();
    }

    @Test
    public void fiveQuickTapsOnVersionOpenTheEasterEggButASlowTapStartsOver() throws Exception {
        loginAlice();
        settings = open(SettingsActivity.class);
        // Four quick taps do not open the dialog. The 450 ms gap makes the next tap reset the
        // count without counting, so four more leave it at four and the following tap is the
        // fifth.
        for (int i = 0; i < 4; i++) click("version");
        Thread.sleep(450);
        click("version");
        for (int i = 0; i < 4; i++) click("version");
        assertNull(ShadowDialog.getLatestDialog());
        click("version");
        assertTrue(ShadowDialog.getLatestDialog() instanceof EasterEggsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
