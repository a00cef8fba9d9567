/*
 * Lists calls within a date range through an authorized call, filtered by direction and by deleted
 * and read state. The constructor flattens a CallDirection into two booleans, so equals, hashCode
 * and toString see only those flags and never the enum. loadData converts the Date bounds to epoch
 * milliseconds with time(), leaving null bounds null, then passes them to listCalls with the four
 * flags and the session token.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.ListCallsResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Date;

import retrofit2.Call;

public class ListCallsRequest extends AuthorizedRequest<ListCallsResponse> {

    /**
     * Each constant maps to the pair of incoming and outgoing flags sent to the service; ANY
     * enables both.
     */
    public enum CallDirection {
        ANY(true, true),
        ONLY_INCOMING(true, false),
        ONLY_OUTGOING(false, true);

        public final boolean incoming;
        public final boolean outgoing;

        CallDirection(boolean incoming, boolean outgoing) {
            this.incoming = incoming;
            this.outgoing = outgoing;
        }
    }

    /**
     * Either bound may be null; each field holds the caller's Date object itself.
     */
    public final Date startDate;
    public final Date endDate;
    /**
     * Derived from the CallDirection given to the constructor: for example, ONLY_INCOMING gives
     * includeIncoming true and includeOutgoing false.
     */
    public final boolean includeOutgoing;
    public final boolean includeIncoming;
    public final boolean includeDeleted;
    public final boolean includeRead;

    /**
     * direction must not be null, since its fields are read right away.
     */
    public ListCallsRequest(Date startDate,
                            Date endDate,
                            CallDirection direction,
                            boolean includeDeleted,
                            boolean includeRead) {
        super(ListCallsResponse.class);
        this.startDate = startDate;
        this.endDate = endDate;
        this.includeOutgoing = direction.outgoing;
        this.includeIncoming = direction.incoming;
        this.includeDeleted = includeDeleted;
        this.includeRead = includeRead;
    }

    /**
     * Converts a Date to epoch milliseconds and returns null for a null date, so an open bound
     * goes to the service as null.
     */
    private Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || ListCallsRequest.class != object.getClass()) {
            return false;
        }
        ListCallsRequest that = (ListCallsRequest) object;
        // Dates are compared with Date.equals, which compares their millisecond values.
        return Objects.equal(this.includeOutgoing, that.includeOutgoing)
                && Objects.equal(this.includeIncoming, that.includeIncoming)
                && Objects.equal(this.includeDeleted, that.includeDeleted)
                && Objects.equal(this.includeRead, that.includeRead)
                && Objects.equal(this.startDate, that.startDate)
                && Objects.equal(this.endDate, that.endDate);
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(startDate, endDate, includeOutgoing, includeIncoming, includeDeleted, includeRead);
    }

    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    public boolean isIncludeIncoming() {
        return includeIncoming;
    }

    public boolean isIncludeOutgoing() {
        return includeOutgoing;
    }

    public boolean isIncludeRead() {
        return includeRead;
    }

    @Override
    public Call<ListCallsResponse> loadData(String sessionToken) {
        return getService().listCalls(sessionToken, time(startDate), time(endDate),
                includeOutgoing, includeIncoming, includeDeleted, includeRead);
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

}
