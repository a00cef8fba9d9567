/*
 * Shows answer controls for a ringing call and turns gestures or hardware keys into numbered
 * actions for an IOnCallActionTrigger. At construction it picks either a SlidingTab or an
 * AlternateUnlocker from the accessibility state and a preference. It also remembers the first
 * call found ringing. setCallState shows the controls only for IncomingReceived, creating the
 * chosen widget on first show, and hides them for any other state. The widget reports choices back
 * through onLeftRightChoice, and key presses and choices both go through dispatchTriggerEvent,
 * which needs a listener from setOnTriggerListener and a live core.
 */
package com.telvelix.phone.ui.incall;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphoneUtils;
import com.telvelix.phone.api.SipConfigManager;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.accessibility.AccessibilityWrapper;
import com.telvelix.phone.widgets.AlternateUnlocker;
import com.telvelix.phone.widgets.IOnLeftRightChoice;
import com.telvelix.phone.widgets.SlidingTab;

import java.util.Iterator;

import org.linphone.core.Call;
import org.linphone.core.Core;

public class InCallAnswerControls extends RelativeLayout implements IOnLeftRightChoice {
    public static final int MODE_LOCKER = 0;
    public static final int MODE_NO_ACTION = 1;
    public static final String THIS_FILE = "InCallAnswerControls";
    public AlternateUnlocker alternateLockerWidget;
    /**
     * MODE_LOCKER only while the controls are shown; onKeyDown acts on keys only in that mode.
     */
    public int controlMode;
    /**
     * First call found in IncomingReceived at construction; dispatch uses it only while it still
     * rings.
     */
    public Call mCall;
    public IOnCallActionTrigger onTriggerListener;
    public SlidingTab slidingTabWidget;
    public boolean useSlider;

    public InCallAnswerControls(Context context) {
        this(context, null, 0);
    }

    public InCallAnswerControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InCallAnswerControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Core core;
        this.useSlider = false;
        setGravity(Gravity.CENTER_VERTICAL);
        if (!isInEditMode()) {
            AccessibilityWrapper acw = AccessibilityWrapper.getInstance();
            acw.init(getContext());
            if (!acw.isEnabled()) {
                // The default passed is false, so with the preference unset useSlider becomes
                // true; in edit mode or with accessibility enabled it stays false and the
                // AlternateUnlocker is used.
                this.useSlider = !SipConfigManager.getPreferenceBooleanValue(context, "use_alternate_unlocker", Boolean.valueOf(this.useSlider));
            }
        }
        core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core != null) {
            // The loop stops at the first ringing call; mCall stays null when there is none or no
            // core.
            Iterator<Call> iterator = LinphoneUtils.getLinphoneCalls(core).iterator();
            while (iterator.hasNext()) {
                Call call = iterator.next();
                if (Call.State.IncomingReceived == call.getState()) {
                    this.mCall = call;
                    return;
                }
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Controls start inert until setCallState receives IncomingReceived.
        this.controlMode = MODE_NO_ACTION;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(THIS_FILE, "Hey you hit the key : " + keyCode);
        // The call key dispatches action 2 and the end-call key action 4; other keys, or any key
        // outside locker mode, fall through to the default handling.
        if (this.controlMode == MODE_LOCKER) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CALL:
                    dispatchTriggerEvent(2);
                    return true;
                case KeyEvent.KEYCODE_ENDCALL:
                    dispatchTriggerEvent(4);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnTriggerListener(IOnCallActionTrigger listener) {
        this.onTriggerListener = listener;
    }

    /**
     * Nothing is sent if no listener is set or the core is gone; the action applies to mCall while
     * it still rings, otherwise to the core's current call.
     */
    private void dispatchTriggerEvent(int whichAction) {
        Log.i("dispatchTriggerEvent()....");
        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (this.onTriggerListener != null && lc != null) {
            Log.i("onTriggerListener is NOT null");
            boolean ringing = this.mCall != null && this.mCall.getState() == Call.State.IncomingReceived;
            this.onTriggerListener.onTrigger(whichAction, ringing ? this.mCall : lc.getCurrentCall());
        }
    }

    @Override
    public void onLeftRightChoice(int choiceResult) {
        Log.i("Call controls receive info from slider " + choiceResult);
        switch (choiceResult) {
            // Choice 0 gives action 2, the same action as the call key, and choice 1 gives action
            // 3; any other value dispatches nothing, but the slider is still reset.
            case 0:
                Log.i("------ We are taking the call");
                dispatchTriggerEvent(2);
                break;
            case 1:
                Log.i("------  We are declining the call");
                dispatchTriggerEvent(3);
                break;
        }
        // Resetting returns the tab to its rest position so it can be used again.
        if (this.slidingTabWidget != null) {
            this.slidingTabWidget.resetView();
        }
    }

    private void setCallLockerVisibility(int newVisibility) {
        // The mode follows the requested visibility, so only VISIBLE enables key actions.
        this.controlMode = newVisibility == View.VISIBLE ? MODE_LOCKER : MODE_NO_ACTION;
        try {
            setVisibility(newVisibility);
        } catch (Exception e) {
        }
        if (newVisibility == View.VISIBLE) {
            if (this.useSlider) {
                // Each widget is created once and kept; later calls only toggle its visibility.
                if (this.slidingTabWidget == null) {
                    this.slidingTabWidget = new SlidingTab(getContext());
                    this.slidingTabWidget.setOnLeftRightListener(this);
                    addView(this.slidingTabWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    final Handler handler = new Handler();
                    // The Handler is bound to the calling thread's looper, so the animation starts
                    // there after the current work finishes, not on the new thread.
                    new Thread(() -> handler.post(() -> slidingTabWidget.startRingingAnimation())).start();
                }
            } else if (this.alternateLockerWidget == null) {
                this.alternateLockerWidget = new AlternateUnlocker(getContext());
                this.alternateLockerWidget.setOnLeftRightListener(this);
                addView(this.alternateLockerWidget, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
        // The slider takes precedence; the alternate unlocker's visibility is set only when no
        // slider exists.
        if (this.slidingTabWidget != null) {
            this.slidingTabWidget.setVisibility(newVisibility);
        } else if (this.alternateLockerWidget != null) {
            this.alternateLockerWidget.setVisibility(newVisibility);
        }
    }

    public void setCallState(Call.State state) {
        // Any state other than IncomingReceived hides the controls and turns key actions off.
        if (state == Call.State.IncomingReceived) {
            setCallLockerVisibility(View.VISIBLE);
        } else {
            setCallLockerVisibility(View.GONE);
        }
    }
}
