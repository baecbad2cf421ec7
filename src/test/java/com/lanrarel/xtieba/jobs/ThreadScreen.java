package com.lanrarel.xtieba.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Scanner;

import stub.ForumServer;

/** A thread screen opened as a forum row opens it, and direct questions to the server. */
abstract class ThreadScreen extends AppTest {
    ThreadContentActivity t;
    RecyclerView list;

    void openThread(String tid) throws Exception {
        // onLoaded sets the icon of the options menu, which only comes with the first frame; a loopback
        // answer would beat it (reported), so the stub holds its answers until then
        Field forum = ForumServer.class.getDeclaredField("forum");
        forum.setAccessible(true);
        synchronized (forum.get(server)) {
            t = open(ThreadContentActivity.class, new Intent(context, ThreadContentActivity.class).putExtra("tid", tid));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        list = t.findViewById(R.id.recyclerView);
        waitFor(() -> count() > 0 && !list.isLayoutRequested());
    }

    int count() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The text of view id in the first n rows, space separated. */
    String column(int id, int n) {
        layout(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < n; i++)
            out.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText()).append(' ');
        return out.toString();
    }

    static int icon(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** Asks the server as another client would: alice unless BDUSS and tbs are given. */
    JsonObject api(String call, String... kv) throws Exception {
        StringBuilder form = new StringBuilder("BDUSS=" + ALICE_BDUSS + "&tbs=tbs-alice-51d0");
        for (int i = 0; i < kv.length; i += 2) form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + call).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.next()).getAsJsonObject();
        }
    }

    /** Content items of the newest floor of a thread, as JSON text. */
    String newestFloor(String tid) throws Exception {
        return api("contentPage", "kz", tid, "r", "1").getAsJsonArray("post_list").get(0).getAsJsonObject().get("content").toString();
    }
}
