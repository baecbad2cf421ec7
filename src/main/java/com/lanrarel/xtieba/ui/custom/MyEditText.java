/*
 * An EditText subclass for the reply box with the three standard view constructors, so it can be
 * built from code or inflated from XML layouts, and it is declared Serializable.
 */
package com.lanrarel.xtieba.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.io.Serializable;

/**
 * The reply box.
 */
public class MyEditText extends EditText implements Serializable {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
