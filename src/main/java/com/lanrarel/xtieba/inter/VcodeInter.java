package com.lanrarel.xtieba.inter;

/**
 * The interface to the reply see the auth code the callback events
 */

public interface VcodeInter {
    /**
     * Supplies the verification code the user typed and its md5, needed to reply.
     */
    void onhasVcode(String vcode,String vcodeMd5);
}
