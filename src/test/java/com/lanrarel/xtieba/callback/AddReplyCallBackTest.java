/*
 * Feeds AddReplyCallBack a series of raw response bodies and records the OnAddFinish callback each
 * one reaches as a line of text in one list. One assertion then checks how each error code maps to
 * an outcome, in call order. The callback runs against the Robolectric application context, so
 * expected failure texts come from the app's own string resources.
 */
package com.lanrarel.xtieba.callback;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanrarel.xtieba.R;
import com.lanrarel.xtieba.inter.OnAddFinish;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddReplyCallBackTest {

    @Test
    public void theErrorCodePicksTheOutcome() {
        final List<String> outcomes = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();
        // Each listener method writes a prefix plus its arguments, so the order and content of
        // calls can be compared as plain strings.
        AddReplyCallBack callBack = new AddReplyCallBack(context, new OnAddFinish() {
            public void onSuccess(String pid) {
                outcomes.add("sent " + pid);
            }

            public void onFailed(String msg) {
                outcomes.add("failed " + msg);
            }

            public void onNeedVcode(String url, String md5) {
                outcomes.add("vcode " + url + " " + md5);
            }
        });
        callBack.onSuccess("{\"error_code\":\"0\",\"pid\":\"100099\"}");
        // Codes 5 and 6 both ask for a captcha; the listener gets the picture url first and the
        // md5 second, both read from the nested info object.
        callBack.onSuccess("{\"error_code\":\"5\",\"info\":{\"vcode_md5\":\"m5\",\"vcode_pic_url\":\"u5\"}}");
        callBack.onSuccess("{\"error_code\":\"6\",\"info\":{\"vcode_md5\":\"m6\",\"vcode_pic_url\":\"u6\"}}");
        // Code 220034 is expected to fail with the too_frequent string even though the body
        // carries an error_msg, here empty.
        callBack.onSuccess("{\"error_code\":\"220034\",\"error_msg\":\"\"}");
        // Code 4 is expected to pass the server's own error_msg through unchanged.
        callBack.onSuccess("{\"error_code\":\"4\",\"error_msg\":\"内容不能为空\"}");
        // A body that is not JSON is expected to end in onFailed with the may_be_banned string
        // rather than throwing.
        callBack.onSuccess("<html>");
        assertEquals(Arrays.asList("sent 100099", "vcode u5 m5", "vcode u6 m6",
                "failed " + context.getString(R.string.too_frequent), "failed 内容不能为空",
                "failed " + context.getString(R.string.may_be_banned)), outcomes);
    }
}
