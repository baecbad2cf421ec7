package com.lanrarel.xtieba.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation for the thread picture in the forum list: crops the centre of the
 * picture to a 4:3 (width:height) box, so long or wide pictures keep one row height.
 */
public class TailorImageView implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int w = Math.min(width, height * 4 / 3);
        int h = Math.min(height, width * 3 / 4);
        if (w <= 0 || h <= 0 || (w == width && h == height)) return source;
        Bitmap result = Bitmap.createBitmap(source, (width - w) / 2, (height - h) / 2, w, h);
        if (result != source) source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "tailor4x3";
    }
}
