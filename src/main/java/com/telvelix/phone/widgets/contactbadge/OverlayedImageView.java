package com.telvelix.phone.widgets.contactbadge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The photo view of a QuickContactBadge: it draws a translucent overlay while pressed and hands
 * taps on to its badge.
 */
public class OverlayedImageView extends ImageView {

    private static final int PRESSED_OVERLAY = Color.argb(0x66, 0x33, 0xb5, 0xe5);
    private final QuickContactBadge badge;

    public OverlayedImageView(Context context, AttributeSet attrs, int defStyle, QuickContactBadge badge) {
        super(context, attrs, defStyle);
        this.badge = badge;
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // An up on an enabled badge becomes the badge's click and is consumed. A disabled badge,
        // which has no contact URI, leaves the default result.
        if (event.getAction() == MotionEvent.ACTION_UP && badge != null && badge.isEnabled()) {
            badge.performClick();
            return true;
        }
        return handled;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Redraws on pressed-state changes, so the overlay appears and disappears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image, so it tints the photo.
        if (isPressed()) {
            canvas.drawColor(PRESSED_OVERLAY);
        }
    }
}
