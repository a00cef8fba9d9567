// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// why a call failed: SIP status code, phrase and reason.
package org.linphone.core;

public class ErrorInfo {
    private final int protocolCode;
    private final String phrase;
    private final Reason reason;
    private final ErrorInfo subErrorInfo;

    ErrorInfo(int protocolCode, String phrase, Reason reason, ErrorInfo subErrorInfo) {
        this.protocolCode = protocolCode;
        this.phrase = phrase;
        this.reason = reason;
        this.subErrorInfo = subErrorInfo;
    }

    public int getProtocolCode() {
        return protocolCode;
    }

    public String getPhrase() {
        return phrase;
    }

    public Reason getReason() {
        return reason;
    }

    public ErrorInfo getSubErrorInfo() {
        return subErrorInfo;
    }

    /** The phrase, empty when there is none (an empty sub error). */
    @Override
    public String toString() {
        return phrase == null ? "" : phrase;
    }
}
