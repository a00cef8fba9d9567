package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for com.dinuscxj:circleprogressbar (not served): a ring that fills with the progress
 * (0..100) and shows a text in its middle (lines split at '\n').
 */
public class CircleProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int max = 100;
    private int progressTextColor = Color.DKGRAY;
    private String progressTextFormatPattern = "%d%%";

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        // Only the platform View attributes are applied here; the library reads its own XML
        // attributes as well.
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressTextFormatPattern(String pattern) {
        progressTextFormatPattern = pattern;
        invalidate();
    }

    public void setProgressTextColor(int color) {
        progressTextColor = color;
        invalidate();
    }

    public int getProgressTextColor() {
        return progressTextColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        ringPaint.setColor(Color.LTGRAY);
        canvas.drawArc(bounds, 0, 360, false, ringPaint);
        ringPaint.setColor(progressTextColor);
        canvas.drawArc(bounds, -90, 360f * progress / max, false, ringPaint);
        textPaint.setColor(progressTextColor);
        String text = progressTextFormatPattern.contains("%d")
                ? String.format(progressTextFormatPattern, progress) : progressTextFormatPattern;
        String[] lines = text.split("\n");
        float lineHeight = textPaint.getFontSpacing();
        float y = getHeight() / 2f - lineHeight * (lines.length - 1) / 2f;
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, textPaint);
            y += lineHeight;
        }
    }
}
