// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// one call. Its state moves in memory, driven by the Core (see Core for how), and every change is told
// to the Core's listeners.
package org.linphone.core;

public class Call {
    public enum State {
        IncomingReceived, OutgoingInit, OutgoingProgress, OutgoingRinging, OutgoingEarlyMedia, Connected,
        StreamsRunning, Paused, PausedByRemote, UpdatedByRemote, Error, End, Released;

        public int toInt() {
            // This returns the ordinal, so the numbers differ from the engine's, whose enum also
            // holds states such as Idle that are absent here.
            return ordinal();
        }
    }

    public enum Dir {
        Outgoing, Incoming
    }

    public enum Status {
        Success, Aborted, Missed, Declined
    }

    private final Core core;
    private final Dir dir;
    private final Address remoteAddress;
    private final CallLog callLog;
    private final CallParams remoteParams = new CallParams();
    private CallParams currentParams;
    private volatile State state;
    private ErrorInfo errorInfo = new ErrorInfo(0, null, Reason.None, null);
    private final StringBuilder sentDtmfs = new StringBuilder();

    Call(Core core, Dir dir, Address from, Address to, CallParams params) {
        this.core = core;
        this.dir = dir;
        this.remoteAddress = dir == Dir.Outgoing ? to : from;
        this.callLog = new CallLog(dir, from, to);
        this.currentParams = params;
    }

    void setState(State state) {
        this.state = state;
    }

    void setCurrentParams(CallParams params) {
        currentParams = params;
    }

    void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }

    boolean isRunning() {
        return state == State.Connected || state == State.StreamsRunning;
    }

    public State getState() {
        return state;
    }

    public Dir getDir() {
        return dir;
    }

    public CallLog getCallLog() {
        return callLog;
    }

    public CallParams getCurrentParams() {
        return currentParams;
    }

    public CallParams getRemoteParams() {
        return remoteParams;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public Address getRemoteAddress() {
        return remoteAddress;
    }

    public String getRemoteContact() {
        return remoteAddress.asStringUriOnly();
    }

    /** Sends a DTMF digit to the remote party; only a call with media running can send one. */
    public int sendDtmf(char dtmf) {
        if (!isRunning()) return -1;
        synchronized (sentDtmfs) {
            sentDtmfs.append(dtmf);
        }
        return 0;
    }

    /** Stand-in only: the DTMF digits this call has sent so far, in order (the engine's RTP/SIP trace). */
    public String getSentDtmfs() {
        synchronized (sentDtmfs) {
            return sentDtmfs.toString();
        }
    }

    public int acceptWithParams(CallParams params) {
        return core.accept(this, params);
    }

    public int terminate() {
        return core.terminate(this);
    }
}
