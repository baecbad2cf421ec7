package com.lanrarel.xtieba.inter;

/**
 * Swipe Back End Interface
 */

public interface OnSwipeFinish {
    /**
     * Tells whether the swipe-back animation ran to completion before finishing.
     */
    void onSwipeFinish(boolean isAnimationFinish);
}
