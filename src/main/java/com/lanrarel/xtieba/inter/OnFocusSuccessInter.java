package com.lanrarel.xtieba.inter;

/**
 * Interface when successful focus on/cancel
 */

public interface OnFocusSuccessInter {
    /**
     * Reports the level id and level name the forum shows once followed.
     */
    void onFocus(String levelId,String levelName);
}
