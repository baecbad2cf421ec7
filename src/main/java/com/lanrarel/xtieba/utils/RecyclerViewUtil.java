/*
 * Tells whether a RecyclerView is scrolled to its end, meaning the visible extent plus the offset
 * reaches the full range; this is also true when the content is shorter than the view, and false
 * for null.
 */
package com.lanrarel.xtieba.utils;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtil {

    //判断recyclerView是否滑动到底部
    public static boolean isSlideToBottom(RecyclerView recyclerView) {
        if (recyclerView == null) return false;
        return recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset()
                >= recyclerView.computeVerticalScrollRange();
    }
}
