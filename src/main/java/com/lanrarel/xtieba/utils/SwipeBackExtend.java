/*
 * Lets a window be dragged right and closed with a swipe. Each touch event passed to
 * addSwipeBackSupport feeds a shared VelocityTracker, a fast near-horizontal rightward move starts
 * a drag, and later moves shift the decor view by the finger's delta. During the drag the view
 * tree is disabled and its earlier flags are kept in viewStates. A release past the threshold
 * finishes the activity; otherwise the view animates back to x 0 and the flags are restored.
 */
package com.lanrarel.xtieba.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class SwipeBackExtend {

    /**
     * The view that is moved; its x is both the drag offset and the value tested against the
     * finish threshold.
     */
    private View decorView;
    /**
     * Must be an Activity, since endActivity casts it to one to call finish.
     */
    private Context activityContext;
    /**
     * Last touch x; it is reset on each drag move so distanceX is a per-event delta, not the
     * total.
     */
    private float originX;
    private float distanceX;
    private boolean canSwipe;
    private VelocityTracker velocityTracker;
    /** Enabled and clickable states the views had before the swipe disabled them. */
    private Map<View, boolean[]> viewStates = new HashMap<>();

    private double finishFactor;
    private int duration;
    /**
     * Thresholds in pixels per second, matching the 1000 ms unit passed to computeCurrentVelocity.
     */
    private int swipexVelocity;
    private int swipeyVelocity;

    public SwipeBackExtend(View decorView, Context activityContext) {
        this.decorView = decorView;
        this.activityContext = activityContext;
        velocityTracker = VelocityTracker.obtain();

        finishFactor = 3;
        duration = 300;
        swipexVelocity = 1500;
        swipeyVelocity = 200;
    }

    public boolean addSwipeBackSupport(MotionEvent ev) {
        final int action = ev.getAction();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action) {

            case MotionEvent.ACTION_DOWN:
                originX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Velocities come out in pixels per second; under the defaults a rightward 1600
                // with vertical 150 starts a drag, while 1600 with vertical 250 does not.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float velocityY = Math.abs(velocityTracker.getYVelocity());

                // A swipe starts only on a fast rightward, near-horizontal move. Once set, it
                // stays set until a release that does not finish the activity, or a cancel.
                if (velocityX > swipexVelocity && velocityY < swipeyVelocity) {
                    canSwipe = true;
                }

                if (canSwipe) {
                    // Runs on every drag move; disableView saves a view's flags only the first
                    // time, so later calls do not overwrite them with the already-disabled state.
                    disableView(decorView);
                    // With origin 100 and the finger at 130 the view moves by 30, and origin
                    // becomes 130 for the next move.
                    distanceX = ev.getX() - originX;
                    originX = ev.getX();
                    decorView.setX(decorView.getX() + distanceX);
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release finishes once x exceeds the screen width divided by finishFactor. With
                // a factor of 3 on a 1080 px screen, x must pass 360. A cancel never finishes.
                if (action == MotionEvent.ACTION_UP && decorView.getX() * finishFactor > ScreenUtil.getScreenWidth(activityContext)) {
                    endActivity();
                } else {
                    // Without an active drag nothing was moved or disabled, so there is nothing to
                    // undo.
                    if (canSwipe) {
                        backToOrigin();
                        // Clearing the flag makes this event return false, and the next gesture
                        // must pass the velocity test again.
                        canSwipe = false;
                        enableView(decorView);
                    }
                }
                break;
            default:
                break;
        }
        return canSwipe;
    }


    private void disableView(View v) {
        if (!viewStates.containsKey(v)) viewStates.put(v, new boolean[]{v.isEnabled(), v.isClickable()});
        v.setEnabled(false);
        v.setClickable(false);

        // Recurses so every descendant is disabled, not just the root.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i=0;i<vg.getChildCount();i++) {
                View child = vg.getChildAt(i);
                disableView(child);
            }
        }
    }

    private void enableView(View v) {
        // Removing the entry means a view with no saved state, such as one added during the drag,
        // keeps its current flags.
        boolean[] state = viewStates.remove(v);
        if (state != null) {
            v.setEnabled(state[0]);
            v.setClickable(state[1]);
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i=0;i<vg.getChildCount();i++) {
                View child = vg.getChildAt(i);
                enableView(child);
            }
        }
    }

    private void backToOrigin() {
        // Animates the x property to 0, the resting position, over duration milliseconds.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(decorView, "x", 0);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    /**
     * Finishes the activity directly; the view is not animated back first.
     */
    private void endActivity() {
        ((Activity)activityContext).finish();
    }

    public double getFinishFactor() {
        return finishFactor;
    }

    /**
     * 设置Activity结束的比例
     * @param finishFactor 默认值为3，值越小，需要滑动的距离越大
     */
    public void setFinishFactor(double finishFactor) {
        this.finishFactor = finishFactor;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * 设置取消结束Activity时的滑动动画时间
     * @param duration 默认值为300
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSwipexVelocity() {
        return swipexVelocity;
    }

    /**
     * 设置在X轴方向上的最小滑动速度，将会影响右滑返回的灵敏度
     * @param swipexVelocity 水平方向上的最小速度，默认值为1500
     */
    public void setSwipexVelocity(int swipexVelocity) {
        this.swipexVelocity = swipexVelocity;
    }
}
