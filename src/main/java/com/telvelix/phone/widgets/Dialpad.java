package com.telvelix.phone.widgets;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Twelve-key telephone keypad. A press reports the key's KeyEvent code (KEYCODE_0..9, STAR, POUND) and
 * the matching DTMF tone (ToneGenerator.TONE_DTMF_*).
 */
public class Dialpad extends LinearLayout {

    public interface OnDialKeyListener {
        void onTrigger(int keyCode, int dialTone);
    }

    /**
     * These three arrays are parallel and run row by row, as on a phone keypad: index 9 is "*", 10
     * is "0" and 11 is "#". Reordering one means reordering all three.
     */
    private static final String[] LABELS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#"};
    private static final int[] KEY_CODES = {
            KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9,
            KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_POUND};
    private static final int[] TONES = {
            ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3,
            ToneGenerator.TONE_DTMF_4, ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6,
            ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8, ToneGenerator.TONE_DTMF_9,
            ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_P};

    private OnDialKeyListener onDialKeyListener;

    public Dialpad(Context context) {
        this(context, null);
    }

    public Dialpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                // The final copy lets each click lambda keep its own slot. For example, row 3,
                // column 1 gives 3 * 3 + 1 = 10, the "0" key.
                final int i = row * 3 + col;
                Button key = new Button(context);
                key.setText(LABELS[i]);
                key.setTextSize(24);
                key.setGravity(Gravity.CENTER);
                // Screen readers announce the key by its label.
                key.setContentDescription(LABELS[i]);
                key.setOnClickListener(v -> {
                    if (onDialKeyListener != null) onDialKeyListener.onTrigger(KEY_CODES[i], TONES[i]);
                });
                // Zero width with weight 1 makes the three keys share the row equally.
                line.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setOnDialKeyListener(OnDialKeyListener listener) {
        onDialKeyListener = listener;
    }
}
