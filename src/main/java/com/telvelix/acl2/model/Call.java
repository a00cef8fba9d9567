package com.telvelix.acl2.model;

/**
 * A call record of /phone/calls: parties, start time (epoch ms), length in seconds and flags.
 */
public class Call {

    public String id;
    public String from;
    public String to;
    /**
     * date is in epoch ms but duration is in seconds. A 90 s call ends at date + 90000.
     */
    public long date;
    public long duration;
    public boolean outgoing;
    public boolean read;
    public boolean deleted;

    public String getId() {
        return id;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getDate() {
        return date;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isOutgoing() {
        return outgoing;
    }

    public boolean isRead() {
        return read;
    }
}
