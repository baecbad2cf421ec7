/*
 * Posts a new thread from a forum screen's floating button. Title and content are each checked for
 * being empty, and then a body is composed from text, an emoticon and a picked picture. The
 * captcha dialog is answered, and the post is then found in the forum page through the api helper.
 * The second test stops the server before posting. It checks the network-error toast, that the
 * loading dialog has closed, and that the compose screen stays open.
 */
package com.lanrarel.xtieba.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.activity.NewThreadActivity;
import com.lanrarel.xtieba.ui.activity.ThreadListActivity;
import com.lanrarel.xtieba.ui.dialog.VcodeDialog;
import com.lanrarel.xtieba.ui.fragment.ReplyFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class NewThreadTest extends AppTest {

    /**
     * Sets the text directly, with no key events, so the cursor is left wherever setText leaves
     * it.
     */
    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void postsTitleTextEmoticonAndPictureAfterTheCaptcha() throws Exception {
        loginAlice();
        ThreadListActivity forum = open(ThreadListActivity.class, new Intent(context, ThreadListActivity.class)
                .putExtra("forum_name", "music").putExtra("forum_id", "103"));
        RecyclerView list = forum.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        forum.findViewById(R.id.fab).performClick();
        NewThreadActivity post = open(NewThreadActivity.class, shadowOf(forum).getNextStartedActivity());

        shadowOf(post).clickMenuItem(R.id.action_post);
        // The title is checked before the content, so a fully empty form shows only the title
        // toast.
        waitForToast(context.getString(R.string.empty_title));
        type(post, R.id.post_title, "新歌推荐");
        shadowOf(post).clickMenuItem(R.id.action_post);
        waitForToast(context.getString(R.string.empty_content));

        type(post, R.id.reply_box_content, "听这首\n第二行");
        post.findViewById(R.id.add_emoji).performClick();
        // The emoticon panel is built after the button click, so the test waits for its view
        // before picking child 0.
        waitFor(() -> post.findViewById(R.id.emojis) != null);
        ((ViewGroup) post.findViewById(R.id.emojis)).getChildAt(0).performClick();
        // A real 40x30 PNG on disk stands as the picked file.
        File png = File.createTempFile("picked", ".png");
        png.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ReplyFragment tools = (ReplyFragment) post.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The picker's result is delivered by hand, with request code 0 and the file URI as data.
        tools.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals(2, ((RecyclerView) post.findViewById(R.id.pic_list)).getAdapter().getItemCount());

        shadowOf(post).clickMenuItem(R.id.action_post);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof VcodeDialog);
        VcodeDialog captcha = (VcodeDialog) ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.vcode)).setText(server.lastVcode());
        captcha.findViewById(R.id.confirm).performClick();
        // Success ends in the compose screen finishing.
        waitFor(post::isFinishing);
        String page = api("threadPage", "kw", "music");
        // In the page JSON the newline shows as an escaped \n, and the picture shows as a marker
        // after the text.
        assertTrue(page, page.contains("新歌推荐") && page.contains("[呵呵]听这首\\n第二行[图片]"));
    }

    @Test
    public void networkFailureShowsTheToast() {
        loginAlice();
        NewThreadActivity post = open(NewThreadActivity.class, new Intent(context, NewThreadActivity.class)
                .putExtra("tiebaName", "java").putExtra("fid", "101"));
        type(post, R.id.post_title, "标题");
        type(post, R.id.reply_box_content, "内容");
        // The server stops before the click, so the post request fails.
        server.stop();
        shadowOf(post).clickMenuItem(R.id.action_post);
        waitForToast(context.getString(R.string.network_error));
        // the loading dialog goes; the screen stays with the text, to send again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(post.isFinishing());
    }
}
