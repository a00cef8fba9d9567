// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// the history record of one call.
package org.linphone.core;

public class CallLog {
    private final Call.Dir dir;
    private final Address from;
    private final Address to;
    private final long startDate; // seconds since the epoch
    private Call.Status status;
    private long connectedAt; // milliseconds, 0 until the call connects
    private int duration; // seconds

    CallLog(Call.Dir dir, Address from, Address to) {
        this.dir = dir;
        this.from = from;
        this.to = to;
        this.startDate = System.currentTimeMillis() / 1000;
        this.status = dir == Call.Dir.Incoming ? Call.Status.Missed : Call.Status.Aborted;
    }

    void connected() {
        status = Call.Status.Success;
        connectedAt = System.currentTimeMillis();
    }

    void ended(Call.Status endStatus) {
        if (endStatus != null) status = endStatus;
        if (connectedAt != 0) duration = (int) ((System.currentTimeMillis() - connectedAt) / 1000);
    }

    public Call.Dir getDir() {
        return dir;
    }

    public Call.Status getStatus() {
        return status;
    }

    public Address getFromAddress() {
        return from;
    }

    public Address getToAddress() {
        return to;
    }

    public long getStartDate() {
        return startDate;
    }

    public int getDuration() {
        return duration;
    }
}
