package com.telvelix.phone.ui.incall;

import org.linphone.core.Call;

/**
 * Receives the in-call actions the screen's controls trigger (answer, hang up, mute, speaker, hold...),
 * each with the call it applies to.
 */
public interface IOnCallActionTrigger {
    void onTrigger(int action, Call call);
}
