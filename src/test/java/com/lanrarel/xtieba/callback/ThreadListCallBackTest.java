/*
 * Checks that ThreadListCallBack joins successive thread-list pages without repeats, and that a
 * failing error code shows a toast instead of calling the listener.
 */
package com.lanrarel.xtieba.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanrarel.xtieba.AppTest;
import com.lanrarel.xtieba.bean.ThreadListPageBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ThreadListCallBackTest extends AppTest {

    /**
     * Builds a successful page with one forum, id 101, and one thread row per id, with has_more
     * fixed at 1.
     */
    private static String page(String... ids) {
        StringBuilder rows = new StringBuilder();
        for (String id : ids) rows.append(rows.length() == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\"}");
        return "{\"error_code\":\"0\",\"page\":{\"current_page\":1,\"has_more\":1},\"forum\":{\"id\":\"101\"},\"thread_list\":[" + rows + "]}";
    }

    @Test
    public void laterPagesDropThreadsAlreadyListed() {
        List<ThreadListPageBean> loaded = new ArrayList<>();
        ThreadListCallBack callBack = new ThreadListCallBack(context, data -> loaded.add((ThreadListPageBean) data));
        callBack.onSuccess(page("1", "2", "3"));
        // "3" repeats a thread from the first page, and "4" appears twice within this page; both
        // repeats are expected to be dropped.
        callBack.onSuccess(page("3", "4", "4"));
        List<String> ids = new ArrayList<>();
        // The second delivery carries the whole merged list, not just the new page.
        for (ThreadListPageBean.ThreadListBean row : loaded.get(1).getThread_list()) ids.add(row.getId());
        // the forum header entry (no id) stays first
        assertEquals(Arrays.asList(null, "1", "2", "3", "4"), ids);
    }

    @Test
    public void errorCodesToast() {
        // The listener fails the test if it is ever reached, so both bodies must end in a toast
        // only.
        ThreadListCallBack callBack = new ThreadListCallBack(context, data -> fail());
        callBack.onSuccess("{\"error_code\":\"340001\"}");
        assertEquals("本吧不开放,滚", ShadowToast.getTextOfLatestToast());
        // Code 4 has no text of its own and gets the general unknown-error toast.
        callBack.onSuccess("{\"error_code\":\"4\"}");
        assertEquals("未知错误", ShadowToast.getTextOfLatestToast());
    }
}
