package com.telvelix.phone;

import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.Core;

/**
 * Call-level actions that are not tied to a screen.
 */
public class CallManager {
    private static final CallManager instance = new CallManager();

    private CallManager() {
    }

    public static CallManager getInstance() {
        return instance;
    }

    /**
     * Re-invites the current call after a network change, so its media moves to the new network; on a
     * slow network the call switches to low bandwidth.
     */
    public void reinvite() {
        // Null before the manager is made or once it is destroyed; there is then nothing to
        // re-invite.
        Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (core == null) return;
        Call call = core.getCurrentCall();
        if (call == null) return;
        // Params start from the call's own; only the bandwidth flag changes.
        CallParams params = core.createCallParams(call);
        // A slow connection turns low bandwidth on, a fast one turns it off again.
        params.enableLowBandwidth(!LinphoneUtils.isHighBandwidthConnection(FpopApp.getAppContext()));
        core.updateCall(call, params);
    }
}
