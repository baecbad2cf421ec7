package com.lanrarel.xtieba.inter;

/**
 * Interface to select the image callback
 */

public interface SelectImageInter {
    /**
     * Asks the implementer to open image selection; no result is returned here.
     */
    void selectImage();
}
