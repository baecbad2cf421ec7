package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.MainActivity;
import com.lanrarel.xtieba.ui.activity.WebLoginActivity;

import org.junit.Test;


/**
 * Checks logout from the drawer. The account logged in most recently is removed, and the app
 * either switches to another saved account or falls back to the login page.
 */
public class LogoutTest extends AppTest {

    /** Logs out from the drawer once the profile is shown; returns the activity started next. */
    private String logout() {
        // The profile must be on screen before logout, so the wait below holds until alice's name
        // appears in the drawer header.
        MainActivity main = open(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        TextView name = nav.getHeaderView(0).findViewById(R.id.username);
        waitFor(() -> "alice".equals(name.getText().toString()));
        // Calls the drawer handler directly with the logout menu item instead of clicking through
        // the drawer.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_logout));
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logoutOpensTheNextSavedAccount() {
        // Bob is saved first and alice second, so alice is the active account when logout runs.
        loginAs(BOB, "bob", BOB_BDUSS, null);
        loginAlice();
        // With bob still saved, logout restarts MainActivity instead of opening the login page.
        assertEquals(MainActivity.class.getName(), logout());
        assertEquals(1, accounts().size());
        assertEquals(BOB, accounts().get(0).get("userId"));
        SharedPreferences info = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // Every login_info field, portrait included, now holds bob's values, so the restarted
        // screen loads bob without a sign-in.
        assertEquals(BOB, info.getString("ID", null));
        assertEquals(BOB_BDUSS, info.getString("BDUSS", null));
        assertEquals("bob", info.getString("NAME", null));
        assertEquals("portrait-bob", info.getString("PORTRAIT", null));
        assertTrue(info.getBoolean("autologin", false));
    }

    @Test
    public void logoutOfTheLastAccountOpensLogin() {
        loginAlice();
        // With no other account left, logout ends on the login page and the account table is
        // empty.
        assertEquals(WebLoginActivity.class.getName(), logout());
        assertEquals(0, accounts().size());
    }
}
