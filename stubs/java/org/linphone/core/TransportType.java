// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// SIP transport of an account.
package org.linphone.core;

public enum TransportType {
    /**
     * Linphone also has Tcp and Dtls.
     */
    Udp, Tls
}
