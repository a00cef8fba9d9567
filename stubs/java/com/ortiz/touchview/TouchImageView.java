/*
 * Stand-in for com.ortiz.touchview.TouchImageView (the zoomable image view library, not served
 * here). It shows its image like an ImageView, fitted to the view; only the members the app
 * calls (the ImageView ones) are used.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // There is no pinch or double-tap zoom here, unlike the library.
        setScaleType(ScaleType.FIT_CENTER);
    }
}
