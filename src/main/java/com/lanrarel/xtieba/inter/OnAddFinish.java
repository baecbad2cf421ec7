package com.lanrarel.xtieba.inter;

/**
 * Interface when successful /failure to reply
 */

public interface OnAddFinish {

    void onSuccess(String pid);
    void onFailed(String msg);
    /**
     * Called when the reply needs a verification code image and its md5.
     */
    void onNeedVcode(String vcodeUrl,String vcodeMd5);
}
