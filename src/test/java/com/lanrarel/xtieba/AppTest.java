/*
 * Base for Robolectric tests that drive the app against a local stub forum server. Before each
 * test it starts a new server, writes its URLs into the default preferences, clears the TiebaAPI
 * and Picasso singletons and installs a Picasso that fetches only from loopback. After each test
 * it tears down every opened activity, stops the notify service if it is running, and stops the
 * server. Helpers seed logged-in accounts, call the stub's API directly, play the browser's part
 * of the web login, pump the main looper until a condition holds, and read the text that views
 * show.
 */
package com.lanrarel.xtieba;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrarel.xtieba.api.TiebaAPI;
import com.lanrarel.xtieba.service.NotifyIntentService;
import com.lanrarel.xtieba.utils.SQLiteUtil;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.UrlConnectionDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stub.ForumServer;

/**
 * Starts the stub forum server on loopback for each test, points the app's settings at it and
 * gives helpers to wait for answers, log in and read what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    // seed users of stubs/seed.json
    protected static final String ALICE = "1001", ALICE_BDUSS = "BDUSS-alice-7c1e9a";
    protected static final String BOB = "1002", BOB_BDUSS = "BDUSS-bob-4e82f0";

    protected ForumServer server;
    protected Context context;
    /**
     * Every activity opened through open(), in order, so stopServer can tear each one down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = new ForumServer(0);
        server.start();
        context = RuntimeEnvironment.getApplication();
        // server_url and login_url make the app and the web login talk to this server; commit
        // stores them before any activity reads them.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("server_url", server.baseUrl())
                .putString("login_url", server.baseUrl() + "/login").commit();
        // process-wide singletons outlive a test in Robolectric's class loader
        setStatic(TiebaAPI.class, "instance", null);
        // Picasso.setSingletonInstance throws if a singleton is already set, so the field is
        // cleared first.
        setStatic(Picasso.class, "singleton", null);
        // pictures come only from the stub; other hosts are never asked
        final UrlConnectionDownloader http = new UrlConnectionDownloader(context);
        Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new Downloader() {
            @Override
            public Response load(Uri uri, int networkPolicy) throws IOException {
                if (!"127.0.0.1".equals(uri.getHost())) throw new IOException("not on this machine");
                return http.load(uri, networkPolicy);
            }

            @Override
            public void shutdown() {
            }
        }).build());
    }

    @After
    public void stopServer() throws Exception {
        for (ActivityController<?> controller : controllers) {
            try {
                // The rest of the list still gets torn down when one controller throws.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the test
            }
        }
        // The service's private static start flag is read by reflection, and stopReceiveMsg runs
        // only when the flag is set.
        Field start = NotifyIntentService.class.getDeclaredField("start");
        start.setAccessible(true);
        if (start.getBoolean(null)) NotifyIntentService.stopReceiveMsg();
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Saves the account row and login_info as a finished web login leaves them. */
    protected void loginAs(String uid, String name, String bduss, String tail) {
        // Uses the same database path and table setup as the app, so the app finds this row.
        SQLiteDatabase db = SQLiteUtil.createOrOpenDataBase(context.getDatabasePath("account.db").getAbsolutePath(), context);
        ContentValues cv = new ContentValues();
        cv.put("userId", uid);
        cv.put("userName", name);
        cv.put("userBDUSS", bduss);
        cv.put("userPortrait", "portrait-" + name);
        cv.put("tail", tail);
        // A plain insert, so calling loginAs twice for one uid leaves two rows.
        db.insert("account", null, cv);
        db.close();
        // Writes the same keys a finished web login writes, except PORTRAIT, which stays unset.
        context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit()
                .putString("BDUSS", bduss).putString("ID", uid).putString("NAME", name)
                .putBoolean("autologin", true).commit();
    }

    /** The rows of the app's account table. */
    protected List<Map<String, String>> accounts() {
        SQLiteDatabase db = SQLiteUtil.createOrOpenDataBase(context.getDatabasePath("account.db").getAbsolutePath(), context);
        List<Map<String, String>> rows = SQLiteUtil.query(db, "account");
        db.close();
        return rows;
    }

    /** Logs alice in, with the tbs that profile hands out. */
    protected void loginAlice() {
        loginAs(ALICE, "alice", ALICE_BDUSS, null);
        // Adds the tbs that the profile call would otherwise supply, the same value api() sends by
        // default.
        context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putString("tbs", "tbs-alice-51d0").commit();
    }

    /** Asks the stub directly, as alice unless BDUSS and tbs are given: what it holds, or to hold more. */
    protected String api(String call, String... kv) throws IOException {
        StringBuilder form = new StringBuilder("BDUSS=" + ALICE_BDUSS + "&tbs=tbs-alice-51d0");
        // Extra arguments are name and value pairs appended after the credentials, with values
        // URL-encoded, so api("x", "kw", "a b") adds "&kw=a+b"; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + call).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // The \A delimiter makes the whole body one token; an empty body makes next() throw.
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return in.next();
        }
    }

    /** The browser's part of the web login: posts the stub's form, keeps its cookie, finishes the page. */
    protected void signIn(WebView page, String un, String pw) throws IOException {
        String loginUrl = server.baseUrl() + "/login";
        HttpURLConnection http = (HttpURLConnection) new URL(loginUrl).openConnection();
        http.setDoOutput(true);
        // Redirects are not followed, so the Set-Cookie header of the login answer itself is read.
        http.setInstanceFollowRedirects(false);
        http.getOutputStream().write(("un=" + un + "&pw=" + pw).getBytes("UTF-8"));
        String cookie = http.getHeaderField("Set-Cookie");
        // Keeps only the name=value part before the first ";", dropping attributes such as path; a
        // missing header, or one without ";", throws.
        CookieManager.getInstance().setCookie(loginUrl, cookie.substring(0, cookie.indexOf(';')));
        // Calls the activity's WebViewClient directly, as a finished page load would, so its
        // cookie check runs on this cookie.
        shadowOf(page).getWebViewClient().onPageFinished(page, loginUrl);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // setup() runs create, start, post-create and resume, and makes the activity visible.
        controller.setup();
        return controller.get();
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(context, type));
    }

    /** Runs the main looper, letting the HTTP threads answer, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                // Advances the main looper's clock by 250 ms and runs the callbacks posted to it,
                // such as HTTP answers handed back to the main thread.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > deadline) fail("timed out waiting");
                // A short real sleep lets the HTTP threads make progress between looper passes.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Wraps checked exceptions from the condition. The AssertionError from fail() is an
            // Error, not an Exception, so it passes through unwrapped.
            throw new AssertionError(e);
        }
    }

    protected void waitForToast(String text) {
        // Compares with the latest toast only, so an earlier toast with this text does not count
        // once another toast follows it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lays the list out so its rows are bound. */
    protected static void layout(View view) {
        // Exactly 1080 px wide and up to 20000 px tall, so a long list binds far more rows than
        // one screen would.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /** All text shown in a view tree, one piece per line. */
    protected static String textOf(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so nothing under it is read.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    protected static void assertShows(View view, String text) {
        String shown = textOf(view);
        // On failure the message lists all the shown text, one piece per line.
        assertTrue("expected \"" + text + "\" in:\n" + shown, shown.contains(text));
    }

    /** Pulls a SwipeRefreshLayout down, as a finger does: its refresh listener runs. */
    protected static void pullToRefresh(View swipe) throws Exception {
        // mListener is SwipeRefreshLayout's private listener field; calling it runs the refresh
        // without a gesture, and this stops working if the field is renamed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    protected static View row(RecyclerView list, int position) {
        layout(list);
        // findViewHolderForAdapterPosition returns null when the position is not bound after
        // layout, for example when it lies beyond the laid-out height, and the itemView access
        // then throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
