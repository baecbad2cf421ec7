package com.lanrarel.xtieba.inter;

/**
 * The interface to the reply see the auth code the callback events
 */

public interface VcodeInter {
    /**
     * Supplies the verification code image URL and md5 needed to reply.
     */
    void onhasVcode(String vcodeUrl,String vcodeMd5);
}
