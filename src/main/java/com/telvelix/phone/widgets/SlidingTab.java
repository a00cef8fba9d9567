package com.telvelix.phone.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Slide-to-answer control: a green handle on the left and a red one on the right. Dragging the left
 * handle across to the right reports choice 0 (answer); dragging the right one across to the left
 * reports choice 1 (decline). While the call rings, the left handle pulses.
 */
public class SlidingTab extends View {
    /**
     * The share of the free track (the width minus one handle diameter) a handle must travel. For
     * example, 300 px wide and 72 px tall needs (300 - 72) * 0.66 ≈ 150 px.
     */
    private static final float TRIGGER_FRACTION = 0.66f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint leftPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IOnLeftRightChoice onLeftRightListener;
    /**
     * -1 means no handle is held, and then move and up events are refused.
     */
    private int grabbed = -1; // 0 left handle, 1 right handle
    private float dragOffset;
    private float downX;
    private ValueAnimator ringingAnimator;

    public SlidingTab(Context context) {
        super(context);
        trackPaint.setColor(0x33FFFFFF);
        leftPaint.setColor(0xFF2E7D32);
        rightPaint.setColor(0xFFC62828);
        setMinimumHeight((int) (72 * getResources().getDisplayMetrics().density));
    }

    public void setOnLeftRightListener(IOnLeftRightChoice listener) {
        onLeftRightListener = listener;
    }

    private float radius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, trackPaint);
        // Only the held handle is shifted by dragOffset; the other stays at its end.
        float leftX = r + (grabbed == 0 ? dragOffset : 0);
        float rightX = getWidth() - r + (grabbed == 1 ? dragOffset : 0);
        canvas.drawCircle(leftX, r, r * 0.9f, leftPaint);
        canvas.drawCircle(rightX, r, r * 0.9f, rightPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts only within one handle diameter of either end. Returning false
                // from the middle declines the gesture, so no move or up events follow.
                if (x < 2 * radius()) {
                    grabbed = 0;
                } else if (x > getWidth() - 2 * radius()) {
                    grabbed = 1;
                } else {
                    return false;
                }
                downX = x;
                dragOffset = 0;
                // Touching a handle stops the pulse and restores full opacity.
                stopRingingAnimation();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (grabbed < 0) return false;
                // Clamped so the left handle moves only rightwards and the right handle only
                // leftwards.
                dragOffset = grabbed == 0 ? Math.max(0, x - downX) : Math.min(0, x - downX);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                if (grabbed < 0) return false;
                float travel = Math.abs(x - downX);
                int choice = grabbed;
                boolean rightDirection = grabbed == 0 ? x > downX : x < downX;
                // Both the direction and the distance must hold, or the handles snap back. grabbed
                // is cleared before the callback, but dragOffset is kept.
                if (rightDirection && travel >= (getWidth() - 2 * radius()) * TRIGGER_FRACTION) {
                    grabbed = -1;
                    if (onLeftRightListener != null) onLeftRightListener.onLeftRightChoice(choice);
                } else {
                    resetView();
                }
                return true;
            // Resets even when no handle was held.
            case MotionEvent.ACTION_CANCEL:
                resetView();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Puts both handles back at their ends. */
    public void resetView() {
        grabbed = -1;
        dragOffset = 0;
        invalidate();
    }

    public void startRingingAnimation() {
        // Cancels any running pulse first, so repeated calls never stack animators.
        stopRingingAnimation();
        // Alpha runs from 255 down to 96 and back, 600 ms each way, until stopped.
        ringingAnimator = ValueAnimator.ofInt(255, 96);
        ringingAnimator.setDuration(600);
        ringingAnimator.setRepeatMode(ValueAnimator.REVERSE);
        ringingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        ringingAnimator.addUpdateListener(a -> {
            leftPaint.setAlpha((Integer) a.getAnimatedValue());
            invalidate();
        });
        ringingAnimator.start();
    }

    private void stopRingingAnimation() {
        if (ringingAnimator != null) {
            ringingAnimator.cancel();
            ringingAnimator = null;
        }
        leftPaint.setAlpha(255);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator repeats forever, so it must be stopped or it keeps invalidating a detached
        // view.
        stopRingingAnimation();
        super.onDetachedFromWindow();
    }
}
