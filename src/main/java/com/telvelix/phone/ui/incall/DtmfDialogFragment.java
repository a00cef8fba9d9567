/*
 * Turns dialpad key presses into DTMF tones for the ongoing call and reports each press to the
 * hosting activity. onTrigger maps the key code to a DTMF character, stops any tone still playing,
 * sends the character on the core's current call, and plays it locally for 200 ms. It then
 * forwards the press, with the call id stored in the fragment arguments, when the activity
 * implements OnDtmfListener. newInstance builds the fragment with those arguments already set.
 */
package com.telvelix.phone.ui.incall;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.ui.dialpad.DialerTextOnlyFragment;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.widgets.Dialpad;

import org.linphone.core.Call;
import org.linphone.core.Core;

public class DtmfDialogFragment extends DialerTextOnlyFragment implements Dialpad.OnDialKeyListener {
    public static final String EXTRA_CALL_ID = "call_id";
    public TextView dialPadTextView;

    public interface OnDtmfListener {
        void OnDtmf(int callId, int keyCode, int dialTone);
    }

    @Override
    public void onTrigger(int keyCode, int dialTone) {
        super.onTrigger(keyCode, dialTone);
        // Keys without a case below, including KEYCODE_0, keep this default, so they send and play
        // '0'.
        int code = '0';
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                code = '1';
                break;
            case KeyEvent.KEYCODE_2:
                code = '2';
                break;
            case KeyEvent.KEYCODE_3:
                code = '3';
                break;
            case KeyEvent.KEYCODE_4:
                code = '4';
                break;
            case KeyEvent.KEYCODE_5:
                code = '5';
                break;
            case KeyEvent.KEYCODE_6:
                code = '6';
                break;
            case KeyEvent.KEYCODE_7:
                code = '7';
                break;
            case KeyEvent.KEYCODE_8:
                code = '8';
                break;
            case KeyEvent.KEYCODE_9:
                code = '9';
                break;
            case KeyEvent.KEYCODE_STAR:
                code = '*';
                break;
            case KeyEvent.KEYCODE_POUND:
                code = '#';
                break;
        }
        // When the core is gone, no tone is sent or played, but the listener is still notified.
        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            // Stopping first keeps a tone from the previous press from overlapping the new one.
            lc.stopDtmf();
            if (lc.getCurrentCall() != null) {
                lc.getCurrentCall().sendDtmf((char) code);
            }
            lc.playDtmf((char) code, 200);
        }
        if (getActivity() instanceof OnDtmfListener) {
            // getArguments must be non-null here, so the fragment has to be created through
            // newInstance.
            Integer call_id = getArguments().getInt(EXTRA_CALL_ID);
            if (call_id != null) {
                ((OnDtmfListener) getActivity()).OnDtmf(call_id, keyCode, dialTone);
                return;
            }
            Log.w("Impossible to find the call associated to this view");
        }
    }

    public static DtmfDialogFragment newInstance(Call call) {
        DtmfDialogFragment dialFragment = new DtmfDialogFragment();
        Bundle args = new Bundle();
        // These arguments carry the call id that onTrigger later passes to OnDtmfListener.
        args.putInt(EXTRA_CALL_ID, 0);
        dialFragment.setArguments(args);
        return dialFragment;
    }
}
