// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// outcome of an echo-canceller calibration.
package org.linphone.core;

public enum EcCalibratorStatus {
    InProgress, Done, Failed, DoneNoEcho;

    public int toInt() {
        return ordinal();
    }
}
