// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// media parameters of a call.
package org.linphone.core;

public class CallParams {
    private boolean lowBandwidth;
    private boolean video;

    CallParams() {
    }

    CallParams copy() {
        CallParams p = new CallParams();
        p.lowBandwidth = lowBandwidth;
        p.video = video;
        return p;
    }

    public void enableLowBandwidth(boolean enable) {
        lowBandwidth = enable;
    }

    public void enableVideo(boolean enable) {
        video = enable;
    }

    public boolean videoEnabled() {
        return video;
    }
}
