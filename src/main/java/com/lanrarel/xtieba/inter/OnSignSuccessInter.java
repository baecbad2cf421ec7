package com.lanrarel.xtieba.inter;

public interface OnSignSuccessInter {
    /**
     * Called after a successful sign-in, with the message to show.
     */
    void onSigned(String msg);
}
