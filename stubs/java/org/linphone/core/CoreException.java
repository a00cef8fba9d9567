// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// checked error raised by engine calls that cannot be carried out.
package org.linphone.core;

public class CoreException extends Exception {
    public CoreException(String message) {
        super(message);
    }
}
