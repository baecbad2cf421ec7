/*
 * Replies inside a thread screen and checks, through newestFloor, the content JSON the server
 * stored. An empty reply is refused. Text, an emoticon and a picture go out with the account's
 * tail as a final text item. A captcha challenge is answered and the reply sent again. A screen
 * rebuilt from parceled saved state still sends. The fields t and list are shared with the
 * thread-screen helpers.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.ThreadContentActivity;
import com.lanrarel.xtieba.ui.dialog.VcodeDialog;
import com.lanrarel.xtieba.ui.fragment.ReplyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class ReplyTest extends ThreadScreen {

    @Test
    public void sendsTextEmoticonAndPictureWithTheTail() throws Exception {
        // The fourth argument gives this account the tail that appears at the end of the reply.
        loginAs(ALICE, "alice", ALICE_BDUSS, "来自小尾巴");
        // commit writes synchronously, so the tbs value is stored before the thread opens.
        context.getSharedPreferences("login_info", Context.MODE_PRIVATE).edit().putString("tbs", "tbs-alice-51d0").commit();
        openThread("4001");
        EditText box = t.findViewById(R.id.reply_box_content);
        t.findViewById(R.id.add_reply).performClick();
        waitForToast(context.getString(R.string.empty_content));

        box.setText("看这张图");
        // The cursor goes to the end so the emoticon follows the text, matching text, then type 2,
        // in the expected JSON.
        box.setSelection(box.length());
        t.findViewById(R.id.add_emoji).performClick();
        waitFor(() -> t.findViewById(R.id.emojis) != null);
        ((ViewGroup) t.findViewById(R.id.emojis)).getChildAt(0).performClick();
        File png = new File(context.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ReplyFragment reply = (ReplyFragment) t.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        reply.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        t.findViewById(R.id.add_reply).performClick();
        // A sent reply clears the box, so an empty box marks the end of the request.
        waitFor(() -> box.length() == 0);
        String floor = newestFloor("4001");
        // Item types seen: 0 is text, 2 the emoticon, 3 the picture, whose bsize "40,30" matches
        // the 40x30 image.
        assertTrue(floor, floor.startsWith("[{\"type\":\"0\",\"text\":\"看这张图\"},{\"type\":\"2\""));
        assertTrue(floor, floor.contains("\"type\":\"3\",\"bsize\":\"40,30\""));
        // The tail comes last as its own text item, led by a newline.
        assertTrue(floor, floor.endsWith("{\"type\":\"0\",\"text\":\"\\n来自小尾巴\"}]"));
    }

    @Test
    public void captchaIsAskedAndTheReplySentAgainWithIt() throws Exception {
        loginAlice();
        // The server asks for a captcha on thread 4501.
        openThread("4501");
        EditText box = t.findViewById(R.id.reply_box_content);
        box.setText("来听听");
        t.findViewById(R.id.add_reply).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VcodeDialog);
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        ((EditText) captcha.findViewById(R.id.vcode)).setText(server.lastVcode());
        captcha.findViewById(R.id.confirm).performClick();
        waitFor(() -> box.length() == 0);
        // The stored floor holds just the one text item, with no tail item.
        assertEquals("[{\"type\":\"0\",\"text\":\"来听听\"}]", newestFloor("4501"));
    }

    @Test
    public void aThreadRestoredAfterItsProcessDiedStillReplies() throws Exception {
        loginAlice();
        Intent intent = new Intent(context, ThreadContentActivity.class).putExtra("tid", "4001");
        // setup takes the activity through create, start and resume.
        ActivityController<ThreadContentActivity> before = Robolectric.buildActivity(ThreadContentActivity.class, intent).setup();
        Bundle state = new Bundle();
        before.saveInstanceState(state).pause().stop().destroy();
        // the system keeps the saved state only as a parcel
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // The parcel must be rewound before it is read back.
        parcel.setDataPosition(0);
        ActivityController<ThreadContentActivity> after = Robolectric.buildActivity(ThreadContentActivity.class, intent)
                .setup(parcel.readBundle(ThreadContentActivity.class.getClassLoader()));
        // The shared fields point at the rebuilt screen so the waits below look at it.
        t = after.get();
        list = t.findViewById(R.id.recyclerView);
        waitFor(() -> count() > 0);
        ((EditText) t.findViewById(R.id.reply_box_content)).setText("回来了");
        t.findViewById(R.id.add_reply).performClick();
        waitFor(() -> newestFloor("4001").contains("回来了"));
        // The controller-built screen is torn down by hand at the end.
        after.pause().stop().destroy();
    }
}
