// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// an audio codec the core can offer, which can be switched on and off.
package org.linphone.core;

public class PayloadType {
    private final String mimeType;
    private final int clockRate;
    private boolean enabled;

    PayloadType(String mimeType, int clockRate, boolean enabled) {
        this.mimeType = mimeType;
        this.clockRate = clockRate;
        this.enabled = enabled;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getClockRate() {
        return clockRate;
    }

    public boolean enabled() {
        return enabled;
    }

    public int enable(boolean enable) {
        enabled = enable;
        return 0;
    }
}
