package com.telvelix.phone.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its picture (a contact photo) cropped to a circle.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context) {
        super(context);
        // CENTER_CROP makes the picture fill the view so the circle has no empty edge. It is set
        // after super, so it overrides any scaleType given in XML; the same holds in every
        // constructor.
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // Before layout the size is 0, and a zero-radius clip would hide everything, so the view
        // draws unclipped.
        if (w > 0 && h > 0) {
            clipPath.reset();
            // The radius is half the shorter side; a 100x60 view gets a circle of radius 30
            // centred at (50, 30).
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
            // save/restore keeps the clip from affecting what is drawn on this canvas after the
            // view.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
