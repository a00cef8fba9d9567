package com.telvelix.acl.requests;

import com.telvelix.acl.model.ListCallsResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Date;

/**
 * Request to list all the calls the user has made and received.
 */
public class ListCallsRequest extends AuthorizedRequest<ListCallsResponse> {

    private final Date startDate;
    private final Date endDate;
    private final boolean includeOutgoing;
    private final boolean includeIncoming;
    private final boolean includeDeleted;
    private final boolean includeRead;

    /**
     * callDirection must not be null, or reading its flags throws NullPointerException. A null
     * start or end date leaves that bound open.
     */
    public ListCallsRequest(Date startDate, Date endDate, CallDirection callDirection, boolean includeDeleted, boolean includeRead) {
        super(ListCallsResponse.class);
        this.startDate = startDate;
        this.endDate = endDate;
        // The enum's flags are copied into two plain booleans. Equality and the service call
        // therefore see only the flag values, not which constant was used.
        this.includeOutgoing = callDirection.outgoing;
        this.includeIncoming = callDirection.incoming;
        this.includeDeleted = includeDeleted;
        this.includeRead = includeRead;
    }

    @Override
    public ListCallsResponse loadData(String token) {
        // Dates go out as epoch milliseconds, for example 1970-01-01T00:00:01Z becomes 1000L. A
        // null date goes out as null.
        return getService().listCalls(token, time(startDate), time(endDate), includeOutgoing, includeIncoming, includeDeleted, includeRead);
    }

    /**
     * Returns a boxed Long so that a missing date can stay null instead of becoming 0.
     */
    private Long time(Date date) {
        return date != null ? date.getTime() : null;
    }

    /**
     * @return start date to include in the call listing; if null start date should not be considered in the server-side query
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return end date to include in the call listing; if null end date should not be considered in the server-side query
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return whether or not the listing should contain calls sent
     */
    public boolean isIncludeOutgoing() {
        return includeOutgoing;
    }

    /**
     * @return whether or not the listing should contain calls received
     */
    public boolean isIncludeIncoming() {
        return includeIncoming;
    }

    /**
     * @return whether or not the listing should contain deleted calls
     */
    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    /**
     * @return whether or not the listing should contain already read calls
     */
    public boolean isIncludeRead() {
        return includeRead;
    }

    /**
     * The cheap boolean flags are compared first. The Date fields are compared only when all flags
     * already match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ListCallsRequest that = (ListCallsRequest) o;
        return
                Objects.equal(this.includeOutgoing, that.includeOutgoing) &&
                Objects.equal(this.includeIncoming, that.includeIncoming) &&
                Objects.equal(this.includeDeleted, that.includeDeleted) &&
                Objects.equal(this.includeRead, that.includeRead) &&
                Objects.equal(this.startDate, that.startDate) &&
                Objects.equal(this.endDate, that.endDate);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(startDate, endDate, includeOutgoing, includeIncoming, includeDeleted, includeRead);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("startDate", startDate)
                .add("endDate", endDate)
                .add("includeOutgoing", includeOutgoing)
                .add("includeIncoming", includeIncoming)
                .add("includeDeleted", includeDeleted)
                .add("includeRead", includeRead)
                .toString();
    }

    /**
     * Enumeration representing the most common combinations of the call direction.
     */
    public enum CallDirection {
        /**
         * The constructor takes incoming first and outgoing second. ONLY_INCOMING is therefore
         * (true, false), and no constant turns both directions off.
         */
        ANY(true, true),
        ONLY_INCOMING(true, false),
        ONLY_OUTGOING(false, true);

        private final boolean incoming;
        private final boolean outgoing;

        private CallDirection(boolean incoming, boolean outgoing) {
            this.incoming = incoming;
            this.outgoing = outgoing;
        }
    }
}
