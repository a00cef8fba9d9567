/*
 * Draws a square ring-shaped progress indicator or, in pie-chart mode, a ring split into colored
 * portions, with centered text and an optional icon on top. The constructor turns style attributes
 * into paints, and onDraw sizes the ring from the view and picks a branch from myPieChartMode. In
 * ring mode, setProgress clamps the target into mEndAngle and a ValueAnimator moves mSweepAngle
 * toward it, invalidating on every frame. Pie mode reads the parallel value and color lists and
 * scales every arc by myAnimPercentage while it animates from 0 to 1.
 */
package com.telvelix.phone.apilib.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.telvelix.phone.R;

import java.util.ArrayList;

public class ProgressCircle extends View {

    // creating the circle Rect around which the progress will be drawn
    public final RectF mOval = new RectF();

    // Angle where the progress will start, 90 will put it on the top. 0 will put it on the right.
    public int startAngle = 90;
    // Target progress, from 0 to 1
    public float mEndAngle = 1;
    /**
     * Fraction of the ring currently drawn, 0 to 1; the animator moves it toward mEndAngle and
     * onDraw multiplies it by 360 to get degrees.
     */
    public float mSweepAngle = 0;

    /**
     * Degrees left blank at each junction of the progress and incomplete arcs while progress is
     * strictly between 0 and 1.
     */
    public int angleGap = 4;
    // intialize a paint object for the progress portion
    public Paint progressPaint;
    public TextPaint textPaint;
    public Paint incompletePaint;
    public Paint percentagePaint;
    public Paint focusPaint = new Paint();
    public String displayText;

    public boolean myPieChartMode;

    /**
     * Pie mode only: true gives positive sweeps, which the canvas draws clockwise, and false
     * negates every arc.
     */
    public boolean clockwise;
    /**
     * Read from attributes, but onDraw resets both stroke widths to 7.5% of the diameter on every
     * frame.
     */
    public float strokeWidth = 30.0f;
    public boolean hasFocus;

    /**
     * Set by the first onDraw; until then setProgress only records the target instead of starting
     * an animation.
     */
    public boolean myStartedDrawAnimation = false;
    /**
     * Pie start in canvas degrees, where 0 is the right side and -90 the top of the circle.
     */
    public float startingAngle = -90.0f;
    /**
     * Parallel to myValues: onDraw walks the colors and reads the value at the same position.
     */
    public ArrayList<Integer> myColors = new ArrayList<Integer>(4);
    public ArrayList<Float> myValues = new ArrayList<Float>(4);
    /**
     * Pie growth factor from 0 to 1; it starts at 0, so pie arcs have no sweep until the animation
     * runs.
     */
    public float myAnimPercentage;
    public boolean useText;
    public Bitmap icon;

    /**
     * Reads the ProgressCircle style attributes, falling back to red text, blue progress, a gray
     * remainder, text size 100 and stroke width 15.
     */
    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ProgressCircle, 0, 0
        );

        int textColor;
        float textSize;

        int progressColor;
        int incompleteProgressColor;
        try {
            // Retrieve the values from the TypedArray.
            textColor = a.getColor(R.styleable.ProgressCircle_android_textColor,
                    getResources().getColor(android.R.color.holo_red_dark));
            textSize = a.getDimension(R.styleable.ProgressCircle_android_textSize, 100f);
            strokeWidth = a.getDimension(R.styleable.ProgressCircle_strokeWidth, 15f);
            progressColor = a.getColor(R.styleable.ProgressCircle_progressColor,
                    getResources().getColor(android.R.color.holo_blue_bright));
            incompleteProgressColor = a.getColor(R.styleable.ProgressCircle_incompleteProgressColor,
                    getResources().getColor(android.R.color.darker_gray));

        } finally {
            // release the TypedArray so that it can be reused.
            a.recycle();
        }

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        Typeface myFont = Typeface.create("Roboto Condensed Light", Typeface.BOLD);
        textPaint.setTypeface(myFont);
        percentagePaint = new Paint();
        percentagePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        percentagePaint.setColor(textColor);
        percentagePaint.setTextSize(textSize / 3);
        incompletePaint = new Paint();
        incompletePaint.setColor(incompleteProgressColor);
        incompletePaint.setStrokeWidth(strokeWidth);
        incompletePaint.setStyle(Paint.Style.STROKE);
        incompletePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Renders the text as a centered, wrapped block across the full circle width. The size is
     * fixed at 14.5% of circleSize, while color and typeface come from paint, e.g. diameter 400
     * gives 58-pixel text.
     */
    private void drawText(Canvas canvas, Paint paint, String text, Paint textPaint, float circleSize) {
        //Needed to center the text
        Rect r = new Rect();
        if (text == null)
            return;
        paint.getTextBounds(text, 0, text.length(), r);
        //Needed to wrap the text in case it doesnt fit in single line
        TextPaint textPaintRotated = new TextPaint(paint);
        textPaintRotated.setTextSize(0.145f * circleSize);
        StaticLayout sl = new StaticLayout(text, textPaintRotated, (int)circleSize, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        int textHeight = sl.getHeight();
        canvas.save();
        // Moves the block so its middle sits on the circle's middle: circleSize 400 and a
        // 116-pixel layout shift it down by 142.
        canvas.translate(0,(circleSize/2f) - (textHeight/2));
        sl.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        hasFocus(gainFocus);
    }

    private void hasFocus(boolean hasFocus) {
    }

    public boolean isPieChartMode() {
        return myPieChartMode;
    }

    public void setPieChartMode(boolean pieChartMode) {
        this.myPieChartMode = pieChartMode;
    }

    /**
     * Appends one value and one color as a pair; it does not invalidate, so the caller triggers
     * the redraw.
     */
    public void addPiePortion(float value, int color) {
        myValues.add(value);
        myColors.add(color);
    }

    public void clearPiePortions() {
        myValues.clear();
        myColors.clear();
    }

    public boolean isClockwise() {
        return clockwise;
    }

    public void setClockwise(boolean clockwise) {
        this.clockwise = clockwise;
    }

    // Uses the width spec for both dimensions to keep the view square
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first draw starts the animation; later portion changes only invalidate and are not
        // animated again, while later progress changes are animated by setProgress.
        if (!myStartedDrawAnimation) {
            startAnimation();
            myStartedDrawAnimation = true;
        }

        // For a 400-pixel view, padding 30 becomes the stroke width and bounding 15 insets the
        // oval to 15..385, so the stroke centered on it reaches the view edges.
        float diameter = Math.min(getWidth(), getHeight());
        float padding = (diameter * 0.075f);
        float bounding = ((padding / 2));
        progressPaint.setStrokeWidth(padding); //set the stroke width
        incompletePaint.setStrokeWidth(padding); //set the stroke width
        mOval.set(bounding, bounding, diameter - bounding, diameter - bounding);
        if (!isPieChartMode()) {
            // Draw the progress
            float mGap;
            // A full or empty ring is drawn without gaps, so no seam appears.
            if ((mSweepAngle == 1) || (mSweepAngle == 0))
                mGap = 0;
            else
                mGap = angleGap;
            // With startAngle 90, progress 0.25 and gap 4, progress runs from -86 sweeping 86 to
            // 0, and the remainder runs from 4 sweeping 266 back to -90, leaving 4 degrees blank
            // at each junction.
            canvas.drawArc(mOval, -startAngle + mGap, (360 * mSweepAngle) - mGap, false, progressPaint);
            // draw incomplete progress
            canvas.drawArc(mOval, -startAngle + (360 * mSweepAngle) + mGap, 360 - (360 * mSweepAngle) - mGap, false, incompletePaint);
            // draw the number inside the circle
            String percentText = useText ? displayText : String.valueOf((int) (mSweepAngle * 100));
            drawText(canvas, textPaint, percentText, percentagePaint, diameter);
        } else {
            float nSumValue = 0;
            for (float nVal : myValues)
                nSumValue += nVal;
            // Draw pie pieces
            float nCurAngle = startingAngle;
            float mDirection = clockwise ? 1.f : -1.f;
            int nIdx = 0;
            for (int nNewColor : myColors) {
                // Each share is its value over the total, e.g. values 30 and 70 give 0.3 and 0.7.
                float nPiePiece = myValues.get(nIdx) / nSumValue;
                if (nPiePiece < 0)
                    continue;
                progressPaint.setColor(nNewColor);
                // Only the drawn sweep is scaled by myAnimPercentage while nCurAngle advances by
                // the full angle, so each piece stays anchored at its final start as it grows.
                float nArcValue = (nPiePiece * mDirection * 360.f);
                nArcValue *= myAnimPercentage;
                // Shifting the start by 1.75 and shortening the sweep by 1.75 leaves a small gap
                // before each piece; once fully animated, a 0.3 share drawn clockwise from -90
                // starts at -88.25 and sweeps 106.25.
                canvas.drawArc(mOval, (nCurAngle + 1.75f), (nArcValue - 1.75f), false, progressPaint);
                nCurAngle += nPiePiece * mDirection * 360.f;
                nIdx++;
            }
            // draw the number inside the circle
            String percentText = useText ? displayText : String.valueOf((int) (nSumValue));
            drawText(canvas, textPaint, percentText, percentagePaint, diameter);
        }
        // Centers the icon horizontally and places its top one fifteenth of the height below the
        // padding.
        if (icon != null)
            canvas.drawBitmap(icon, canvas.getWidth() / 2 - icon.getWidth() / 2, padding + (canvas.getHeight() / 15)  , null);
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setCenterText(String centerText) {
        this.displayText = centerText;
    }

    public String getCenterText() {
        return displayText;
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
    }

    public float getStartingAngle() {
        return startingAngle;
    }

    public void setStartingAngle(float mStartingAngle) {
        this.startingAngle = mStartingAngle;
    }

    public void setProgressColor(int progressColor) {
        progressPaint.setColor(progressColor);
    }

    public void setUseText(boolean bFlag) {
        useText = bFlag;
    }

    public boolean getUseText() {
        return useText;
    }

    public void setIncompleteColor(int theColor) {
        incompletePaint.setColor(theColor);
    }

    /**
     * Clamps to 0..1, so 1.4 becomes 1 and -0.2 becomes 0; in pie mode the target is stored but is
     * neither animated nor drawn.
     */
    public void setProgress(float progress) {
        float mProgress = Math.max(0, progress);
        mProgress = Math.min(mProgress, 1);

        this.mEndAngle = mProgress;
        if (myStartedDrawAnimation && !isPieChartMode())
            startAnimation();
        invalidate();
    }

    /**
     * Ring mode animates mSweepAngle from its current value to mEndAngle over 750 ms. Pie mode
     * animates myAnimPercentage from 0 to 1, so every call regrows the pie from nothing.
     */
    public void startAnimation() {
        if (!isPieChartMode()) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mSweepAngle, mEndAngle);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                    // Each frame stores the new value and invalidates so that onDraw repaints with
                    // it.
                    mSweepAngle = (Float) updatedAnimation.getAnimatedValue();
                    invalidate();
                }
            });

            valueAnimator.setDuration(750);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                    myAnimPercentage = (Float) updatedAnimation.getAnimatedValue();
                    invalidate();
                }
            });

            valueAnimator.setDuration(750);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        }
    }

}
