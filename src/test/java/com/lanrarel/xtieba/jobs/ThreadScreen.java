package com.lanrarel.xtieba.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;

/** A thread screen opened as a forum row opens it. */
abstract class ThreadScreen extends AppTest {
    ThreadContentActivity t;
    RecyclerView list;

    void openThread(String tid) {
        openThread(new Intent(context, ThreadContentActivity.class).putExtra("tid", tid));
    }

    void openThread(Intent intent) {
        t = open(ThreadContentActivity.class, intent);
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

    /** Content items of the newest floor of a thread, as JSON text. */
    String newestFloor(String tid) throws Exception {
        return JsonParser.parseString(api("contentPage", "kz", tid, "r", "1")).getAsJsonObject().getAsJsonArray("post_list").get(0).getAsJsonObject().get("content").toString();
    }
}
