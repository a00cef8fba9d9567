// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// state of an account's registration with its SIP server.
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed;

    public int toInt() {
        return ordinal();
    }
}
