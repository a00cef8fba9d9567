/*
 * A View that draws the integers in dataList as evenly spaced vertical bars. The owner sets the
 * public mode fields, pencils and data, then calls refresh. onDraw reads every field again on each
 * pass, so changes take effect on the next draw. Each draw first lets an optional listener paint
 * the background, then fixes the zero line, finds the largest magnitude for scaling, and draws a
 * line and optional end points per value.
 */
package com.telvelix.vvm.fpvoicemailsystem.effects;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * Draws a list of amplitudes as vertical bars, one every barGap pixels. The first firstPartNum
 * bars (the part already played) use the "First" pencils, the rest the "Second" ones.
 * <ul>
 * <li>modeDirection: 1 draws from the left edge, 2 from the right edge.</li>
 * <li>modeAmp: 1 bars rise from the zero line, 2 bars spread both ways, 3 bars hang below it.</li>
 * <li>modeHeight: 1 a value is a height in pixels, 2 the largest value fills the room there is.</li>
 * <li>modeZero: 1 zero line at the top, 2 at the bottom, 3 in the middle.</li>
 * <li>modePeak: 1 one peak mark at the bar's far end, 2 a mark at both ends.</li>
 * </ul>
 */
public class SimpleWaveform extends View {
    public static final int MODE_DIRECTION_LEFT_RIGHT = 1;
    public static final int MODE_DIRECTION_RIGHT_LEFT = 2;
    public static final int MODE_AMP_UP = 1;
    public static final int MODE_AMP_BOTH = 2;
    public static final int MODE_AMP_DOWN = 3;
    public static final int MODE_HEIGHT_PX = 1;
    public static final int MODE_HEIGHT_FIT = 2;
    public static final int MODE_ZERO_TOP = 1;
    public static final int MODE_ZERO_BOTTOM = 2;
    public static final int MODE_ZERO_CENTER = 3;
    public static final int MODE_PEAK_FAR_END = 1;
    public static final int MODE_PEAK_BOTH_ENDS = 2;

    /**
     * Lets the owner paint the background before the bars; without one the canvas is left as is.
     */
    public interface ClearScreenListener {
        void clearScreen(Canvas canvas);
    }

    /**
     * Only magnitudes are used: onDraw takes Math.abs of each value, so the sign never changes a
     * bar's direction.
     */
    public LinkedList<Integer> dataList = new LinkedList<>();
    public int barGap = 10;
    public int modeDirection = MODE_DIRECTION_LEFT_RIGHT;
    public int modeAmp = MODE_AMP_BOTH;
    public int modeHeight = MODE_HEIGHT_FIT;
    public int modeZero = MODE_ZERO_CENTER;
    public int modePeak = MODE_PEAK_BOTH_ENDS;
    public boolean showBar = true;
    public boolean showPeak = false;
    public boolean showXAxis = true;
    /**
     * Bars with index below this count use the First pencils. At 0, every bar uses the Second
     * pencils.
     */
    public int firstPartNum = 0;
    public Paint xAxisPencil;
    public Paint barPencilFirst;
    public Paint barPencilSecond;
    public Paint peakPencilFirst;
    public Paint peakPencilSecond;
    public ClearScreenListener clearScreenListener;

    public SimpleWaveform(Context context) {
        super(context);
        init();
    }

    public SimpleWaveform(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Default pencils; the owner replaces them as it likes.
     */
    public void init() {
        xAxisPencil = pencil(Color.GRAY, 1);
        barPencilFirst = pencil(Color.WHITE, 4);
        barPencilSecond = pencil(Color.LTGRAY, 4);
        peakPencilFirst = pencil(Color.WHITE, 3);
        peakPencilSecond = pencil(Color.LTGRAY, 3);
    }

    public void setDataList(LinkedList<Integer> list) {
        // A null list is replaced with an empty one, so onDraw always has something to iterate.
        dataList = list != null ? list : new LinkedList<Integer>();
    }

    /**
     * Drops the cached picture and redraws with the current data and settings.
     */
    public void refresh() {
        // invalidate schedules onDraw. Dropping the cache first makes sure the bars are really
        // redrawn.
        destroyDrawingCache();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (clearScreenListener != null) {
            clearScreenListener.clearScreen(canvas);
        }
        int width = getWidth();
        int height = getHeight();
        // For example, a height of 200 gives a zero line at 0, 200 or 100 for top, bottom or
        // center.
        float zeroY = modeZero == MODE_ZERO_TOP ? 0 : modeZero == MODE_ZERO_BOTTOM ? height : height / 2f;
        if (showXAxis) {
            canvas.drawLine(0, zeroY, width, zeroY, xAxisPencil);
        }

        // room a bar has on its side(s) of the zero line
        float room = modeZero == MODE_ZERO_CENTER ? height / 2f : height;
        // Starting at 1 keeps the FIT division from dividing by zero. All-zero data then gives
        // zero-length bars.
        int max = 1;
        for (Integer value : dataList) {
            max = Math.max(max, Math.abs(value));
        }

        int index = 0;
        for (Integer value : dataList) {
            // With a width of 300 and a gap of 10, right-to-left puts bar 0 at x=300 and bar 5 at
            // 250. Bars past the far edge land outside the canvas.
            float x = modeDirection == MODE_DIRECTION_RIGHT_LEFT ? width - index * barGap : index * barGap;
            // FIT scales by room/max: with center zero, height 200 and values 50 and 100, room is
            // 100 and the lengths are 50 and 100. PX just caps each value at room.
            float length = modeHeight == MODE_HEIGHT_FIT ? Math.abs(value) * room / max : Math.min(Math.abs(value), room);
            float top;
            float bottom;
            if (modeAmp == MODE_AMP_BOTH) {
                // With a center zero line, the full length goes each way. With an edge zero line,
                // half goes each way, and the clamp below then cuts off the side past the edge.
                top = zeroY - length / (modeZero == MODE_ZERO_CENTER ? 1 : 2);
                bottom = zeroY + length / (modeZero == MODE_ZERO_CENTER ? 1 : 2);
            } else if (((modeAmp == MODE_AMP_UP) && (modeZero != MODE_ZERO_TOP)) || (modeZero == MODE_ZERO_BOTTOM)) {
                top = zeroY - length;
                bottom = zeroY;
            } else {
                top = zeroY;
                bottom = zeroY + length;
            }
            // Clamping keeps both ends inside the view's height.
            top = Math.max(0, top);
            bottom = Math.min(height, bottom);

            boolean first = index < firstPartNum;
            if (showBar) {
                canvas.drawLine(x, top, x, bottom, first ? barPencilFirst : barPencilSecond);
            }
            if (showPeak) {
                Paint peak = first ? peakPencilFirst : peakPencilSecond;
                // The far end is the end away from the zero line: the top if it lies above the
                // line, otherwise the bottom.
                float farEnd = top < zeroY ? top : bottom;
                canvas.drawPoint(x, farEnd, peak);
                if (modePeak == MODE_PEAK_BOTH_ENDS) {
                    canvas.drawPoint(x, farEnd == top ? bottom : top, peak);
                }
            }
            index++;
        }
    }

    private static Paint pencil(int color, float width) {
        // Bars and peaks are drawn as lines and points, so the stroke width sets bar thickness and
        // peak mark size.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        return paint;
    }
}
