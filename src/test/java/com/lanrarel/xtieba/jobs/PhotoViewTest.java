/*
 * Opens the first floor's picture from thread 4001 in PhotoViewActivity and checks what single
 * taps and a long press do there. The intent must carry the picture's origin URL. Single taps
 * toggle the action bar, and a long press saves the picture under Pictures/XTieba. touch and idle
 * drive the gestures on Robolectric's paused main looper, so time moves only when idle is called.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.PhotoViewActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class PhotoViewTest extends ThreadScreen {

    @Test
    public void showsThePictureTogglesTheBarAndSavesOnLongPress() throws Exception {
        loginAlice();
        openThread("4001");
        ((ViewGroup) row(list, 0).findViewById(R.id.post_content)).getChildAt(1).performClick();
        Intent intent = shadowOf(t).getNextStartedActivity();
        // The origin URL is the server's base URL plus the picture path.
        assertEquals(server.baseUrl() + "/img/p/seed1", intent.getStringExtra("originUrl"));
        PhotoViewActivity photo = open(PhotoViewActivity.class, intent);
        ImageView view = photo.findViewById(R.id.photo_view);
        waitFor(() -> view.getDrawable() != null);

        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        // Idling 400 ms of looper time lets any delayed tap handling run before the bar is read.
        idle(400);
        assertFalse(photo.getSupportActionBar().isShowing());
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        idle(400);
        assertTrue(photo.getSupportActionBar().isShowing());

        touch(view, MotionEvent.ACTION_DOWN);
        // The finger stays down for 1000 ms of looper time before release, which makes a long
        // press.
        idle(1000);
        touch(view, MotionEvent.ACTION_UP);
        // The saved file is named after the last segment of the origin URL, seed1.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "XTieba/seed1");
        waitForToast("图片成功存至" + saved.getPath());
        byte[] png = Files.readAllBytes(saved.toPath());
        // Only the first four bytes, the PNG signature, are compared.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Each event uses the current uptime as both down and event time, at the same point,
        // 100,100. So the gap between down and up is only what idle advanced.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, 100, 0));
    }

    private static void idle(long ms) {
        // This advances fake looper time only; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
