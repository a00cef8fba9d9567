// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// reason of a call failure.
package org.linphone.core;

public enum Reason {
    /**
     * Linphone has many more reasons.
     */
    None, IOError
}
