/*
 * Draws a small badge: a filled circle, or a filled rectangle when the shape is "rectangle", with
 * short bold text centred on it. Colors, shape, text and text size come from XML attributes read
 * once in the constructor, or from the setters. onDraw reads those fields on every pass and sizes
 * the shape to the view's current bounds. The setters only store a value, so it appears on the
 * next draw.
 */
package com.lanrarel.xtieba.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.lanrarel.xtieba.R;

/**
 * 圆点消息提示
 */
public class NotifyView extends View {
    private Paint shapePaint;
    private Paint textPaint;
    // 背景颜色
    private int backgroud;
    // 背景形状
    private String shape;
    // 内容
    private String text = "";
    // 字体大小
    private float textSize;
    //文字颜色
    private int textColor;
    // 高
    private int height;
    //宽
    private int width;

    public NotifyView(Context context) {
        this(context, null);
    }

    public NotifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleAttr goes to obtainStyledAttributes, so a theme style can supply the attributes, but
     * the View superclass is built from context and attrs alone.
     */
    public NotifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        TypedArray ta = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.NotifyView, defStyleAttr, 0
        );

        // Only attributes set in XML or a style are returned, so unset fields keep their defaults:
        // 0 colors, 0 text size, null shape and empty text.
        int n = ta.getIndexCount();
        for(int i = 0; i < n; i++) {
            int attr = ta.getIndex(i);
            switch (attr) {
                case R.styleable.NotifyView_backgroud:
                    backgroud = ta.getInt(attr, R.color.red);
                    break;
                case R.styleable.NotifyView_shape:
                    shape = ta.getString(attr);
                    break;
                case R.styleable.NotifyView_text:
                    text = ta.getString(attr);
                    // Text longer than two characters becomes "99+": for example "123" shows as
                    // "99+", while "12" is kept as it is.
                    if (text.length() > 2) text = "99+";
                    break;
                case R.styleable.NotifyView_textColor:
                    textColor = ta.getInt(attr, R.color.white);
                    break;
                case R.styleable.NotifyView_textSize:
                    textSize = ta.getDimension(attr, 12);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray must not be used after recycle; every value needed has already been
        // stored in a field.
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        height = getHeight();
        width = getWidth();

        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        // Places the baseline so the font's top-to-bottom box is centred vertically: with height
        // 40, top -30 and bottom 8 it is 20 + 15 - 4 = 31.
        int baseLineY=(int) (height/2-top/2-bottom/2);

        shapePaint.setColor(backgroud);
        // Only the exact string "rectangle" picks the rectangle; null or any other value draws the
        // circle.
        if("rectangle".equals(shape)){
            shapePaint.setStyle(Paint.Style.FILL);
            Rect rect = new Rect(0, 0, width, height);
            canvas.drawRect(rect,shapePaint);
            canvas.drawText(text, width/2,baseLineY, textPaint);

        }else{
            // The circle is centred, and its radius is half the shorter side using integer
            // division: a 30 by 40 view gives centre (15, 20) and radius 15.
            canvas.drawCircle(width/2, height/2, Math.min(width,height)/2, shapePaint);
            canvas.drawText(text, width/2,baseLineY, textPaint);
        }
    }
    public int getBackgroud() {
        return backgroud;
    }

    public void setBackgroud(int backgroud) {
        this.backgroud = backgroud;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        // Unlike the XML attribute, longer text is not turned into "99+": it is ignored, and the
        // current text stays.
        if (text.length() > 2) return;
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }
}
