/*
 * Resolves an HTML image source name to the drawable resource of the same name through
 * ResourceMapping and sizes it to its intrinsic dimensions so Html can lay it out inline, or
 * returns null when no such resource exists.
 */
package com.lanrarel.xtieba.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;

import com.lanrarel.xtieba.R;

public class EmojiImageGetter implements Html.ImageGetter{
    int resId;

    @SuppressWarnings("ResourceType")
    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null ;

        try {
            // An unknown name gives -1, which getDrawable rejects with
            // Resources.NotFoundException, so the catch below returns null.
            resId = ResourceMapping.getResId(source, R.drawable.class);
            drawable = ContextCompat.getDrawable(mContext,resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight()); }
        catch (Resources.NotFoundException e) {
            drawable = null; }
            return drawable;
    }

    private Context mContext;
    public EmojiImageGetter(Context context){
        mContext = context;
    }
}
