/*
 * Drives NewThreadCallback with canned response bodies and reads back what it leaves on screen.
 * That is either the hint text of a LoadingDialog that was showing, or a VcodeDialog shown in its
 * place. For captcha codes the test also types an answer and confirms it, checking that the md5
 * from the response reaches the captcha listener.
 */
package com.lanrarel.xtieba.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.ui.dialog.LoadingDialog;
import com.lanrarel.xtieba.ui.dialog.VcodeDialog;

import org.junit.Test;

public class NewThreadCallbackTest extends AppTest {
    /**
     * Replaced on every answer call, so each case starts from a freshly shown dialog.
     */
    private LoadingDialog loading;
    private VcodeDialog captcha;
    /**
     * Set by the VcodeDialog listener when the captcha is confirmed.
     */
    private String md5;

    /**
     * Builds new dialogs, shows the loading one, runs the callback on the body, and returns
     * whatever hint_msg text the loading dialog holds afterwards.
     */
    private String answer(String json) {
        loading = new LoadingDialog(context, false, "");
        captcha = new VcodeDialog(context, false, (code, vcodeMd5) -> md5 = vcodeMd5);
        loading.show();
        new NewThreadCallback(context, loading, captcha).onSuccess(json);
        return ((TextView) loading.findViewById(R.id.hint_msg)).getText().toString();
    }

    @Test
    public void errorCodesShowTheirMessageOrTheCaptcha() {
        assertEquals(context.getString(R.string.add_success), answer("{\"error_code\":\"0\"}"));
        for (String code : new String[]{"2", "110001"})
            assertEquals("慢点", answer("{\"error_code\":\"" + code + "\",\"msg\":\"慢点\",\"error_msg\":\"x\"}"));
        // Code 4 is the opposite case: error_msg is shown and msg is ignored.
        assertEquals("内容不能为空", answer("{\"error_code\":\"4\",\"msg\":\"x\",\"error_msg\":\"内容不能为空\"}"));
        for (String code : new String[]{"5", "6"}) {
            // The captcha picture url points at the stub server so the dialog can load a real
            // image.
            answer("{\"error_code\":\"" + code + "\",\"info\":{\"vcode_md5\":\"md5-" + code + "\",\"vcode_pic_url\":\"" + server.baseUrl() + "/img/v\"}}");
            assertTrue(captcha.isShowing());
            // The captcha replaces the loading dialog instead of stacking over it.
            assertFalse(loading.isShowing());
            ((EditText) captcha.findViewById(R.id.vcode)).setText("AB12");
            captcha.findViewById(R.id.confirm).performClick();
            assertEquals("md5-" + code, md5);
        }
    }
}
