package com.telvelix.phone.ui.dialpad;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvelix.phone.R;
import com.telvelix.phone.widgets.Dialpad;

/**
 * A keypad with only a line of text above it: every key pressed is appended to the text. Subclasses
 * act on the keys too (the in-call keypad sends them as DTMF).
 */
public class DialerTextOnlyFragment extends Fragment implements Dialpad.OnDialKeyListener {
    protected TextView digits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialpad_text_only, container, false);
        digits = v.findViewById(R.id.digitsText);
        Dialpad dialpad = v.findViewById(R.id.dialPad);
        dialpad.setOnDialKeyListener(this);
        return v;
    }

    @Override
    public void onTrigger(int keyCode, int dialTone) {
        if (digits == null) return;
        char c = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode).getDisplayLabel();
        digits.append(String.valueOf(c));
    }
}
