package com.telvelix.phone.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telvelix.phone.R;

/**
 * Answer control made of two plain buttons, for when a slide gesture does not suit (accessibility):
 * "Answer" reports choice 0 and "Decline" choice 1.
 */
public class AlternateUnlocker extends LinearLayout {
    private IOnLeftRightChoice onLeftRightListener;

    public AlternateUnlocker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Both buttons get zero width and weight 1, so they split the row equally.
        addView(makeButton(R.string.incall_answer, 0xFF2E7D32, 0), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(makeButton(R.string.incall_decline, 0xFFC62828, 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private Button makeButton(int text, int color, int choice) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(color);
        // Each listener keeps its own choice value. Clicks made before a listener is set are
        // dropped.
        button.setOnClickListener(v -> {
            if (onLeftRightListener != null) onLeftRightListener.onLeftRightChoice(choice);
        });
        return button;
    }

    public void setOnLeftRightListener(IOnLeftRightChoice listener) {
        onLeftRightListener = listener;
    }
}
