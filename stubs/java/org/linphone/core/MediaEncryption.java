// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// media encryption of calls.
package org.linphone.core;

public enum MediaEncryption {
    /**
     * Linphone also has DTLS.
     */
    None, SRTP, ZRTP
}
