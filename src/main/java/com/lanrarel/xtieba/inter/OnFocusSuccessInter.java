package com.lanrarel.xtieba.inter;

/**
 * Interface when successful focus on/cancel
 */

public interface OnFocusSuccessInter {
    /**
     * Reports the follow state, as a string, and the server message.
     */
    void onFocus(String isFocus,String msg);
}
