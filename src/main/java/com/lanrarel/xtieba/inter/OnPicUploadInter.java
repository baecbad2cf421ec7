package com.lanrarel.xtieba.inter;

import com.lanrarel.xtieba.bean.UploadPicBean;

import java.util.List;

/**
 * Interface of the image upload callback
 */

public interface OnPicUploadInter{
    /**
     * Receives every parsed upload result, kept in arrival order.
     */
    void onUpload(List<UploadPicBean> uploadPicBeans);
}
