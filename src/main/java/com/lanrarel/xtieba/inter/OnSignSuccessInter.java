package com.lanrarel.xtieba.inter;

public interface OnSignSuccessInter {
    /**
     * Called after a successful sign-in, with the number of days signed in a row.
     */
    void onSigned(String signNum);
}
