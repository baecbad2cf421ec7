/*
 * Checks how ThreadContentCallBack merges successive pages of posts into one ThreadContentBean
 * that it hands to its listener. A repeated post on a later page is dropped. A last page (has_more
 * 0) gains a trailing marker post, and reset makes the next page count as a first page again.
 */
package com.lanrarel.xtieba.callback;

import static org.junit.Assert.assertEquals;

import com.lanrarel.xtieba.bean.ThreadContentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThreadContentCallBackTest {
    private ThreadContentBean shown;

    /**
     * Builds a minimal successful body: the has_more flag plus one post per floor, each post
     * carrying only its floor number.
     */
    private static String page(int hasMore, int... floors) {
        StringBuilder posts = new StringBuilder();
        for (int floor : floors) posts.append(posts.length() == 0 ? "" : ",").append("{\"floor\":\"").append(floor).append("\"}");
        return "{\"error_code\":\"0\",\"page\":{\"has_more\":" + hasMore + "},\"post_list\":[" + posts + "],\"user_list\":[]}";
    }

    /**
     * Renders the posts last delivered as floor numbers separated by spaces, writing "end" for a
     * post whose no-more-view flag is "1".
     */
    private String floors() {
        StringBuilder out = new StringBuilder();
        for (ThreadContentBean.PostListBean post : shown.getPost_list())
            out.append("1".equals(post.getNoMoreView()) ? "end" : post.getFloor()).append(' ');
        return out.toString();
    }

    @Test
    public void laterPagesDropTheRepeatedPostAndTheLastOneEndsWithTheMarker() {
        ThreadContentCallBack callBack = new ThreadContentCallBack(RuntimeEnvironment.getApplication(),
                data -> shown = (ThreadContentBean) data);
        callBack.onSuccess(page(1, 1, 2, 3));
        assertEquals("1 2 3 ", floors());
        // Floor 3 already came on the first page, so only 4 is added; has_more 0 then appends the
        // end marker.
        callBack.onSuccess(page(0, 3, 4));
        assertEquals("1 2 3 4 end ", floors());
        // after a refresh or a toggle the first page is new: reverse order starts at the last floor
        callBack.reset();
        callBack.onSuccess(page(1, 9, 8));
        assertEquals("9 8 ", floors());
    }
}
