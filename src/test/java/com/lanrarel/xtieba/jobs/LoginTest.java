package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.ui.activity.MainActivity;
import com.lanrarel.xtieba.ui.activity.WebLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.Map;

/**
 * Checks the first sign-in. With no saved account, MainActivity hands over to WebLoginActivity,
 * whose WebView loads the stub's login page. Only the page that follows a real sign-in saves the
 * account into the login_info preferences and the account table and then opens the main screen.
 */
public class LoginTest extends AppTest {

    @Test
    public void webLoginSavesTheAccountAndOpensTheMainScreen() throws Exception {
        // With nothing saved, MainActivity finishes inside onCreate and starts the login screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(WebLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        WebLoginActivity login = open(WebLoginActivity.class);
        // The WebView is the only child of the content root, so it is found by position rather
        // than by id.
        WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
        String loginUrl = server.baseUrl() + "/login";
        assertEquals(loginUrl, shadowOf(web).getLastLoadedUrl());
        SharedPreferences info = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // the form page itself sets no cookie: nothing happens
        shadowOf(web).getWebViewClient().onPageFinished(web, loginUrl);
        assertFalse(login.isFinishing());
        assertNull(info.getString("BDUSS", null));

        // Submits the form the way a browser would; the stub answers by setting the session
        // cookie.
        signIn(web, "bob", "bob123");

        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The id, name and BDUSS saved for bob, plus autologin, are what a later launch reads to
        // skip the login page.
        assertEquals(BOB, info.getString("ID", null));
        assertEquals("bob", info.getString("NAME", null));
        assertEquals(BOB_BDUSS, info.getString("BDUSS", null));
        assertTrue(info.getBoolean("autologin", false));
        // A single sign-in leaves exactly one stored account, and its fields match the
        // preferences.
        List<Map<String, String>> rows = accounts();
        assertEquals(1, rows.size());
        assertEquals(BOB, rows.get(0).get("userId"));
        assertEquals("bob", rows.get(0).get("userName"));
        assertEquals(BOB_BDUSS, rows.get(0).get("userBDUSS"));
    }
}
