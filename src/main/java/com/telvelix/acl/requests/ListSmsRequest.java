package com.telvelix.acl.requests;

import com.telvelix.acl.model.ListSmsResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Date;

/**
 * Request to list all sms the user has sent and received.
 */
public class ListSmsRequest extends AuthorizedRequest<ListSmsResponse> {

    private final Date startDate;
    private final Date endDate;
    private final boolean includeOutgoing;
    private final boolean includeDeleted;
    private final boolean includeRead;

    /**
     * Null dates leave the range open on that side. This request has no incoming flag, only
     * includeOutgoing.
     */
    public ListSmsRequest(Date startDate, Date endDate, boolean includeOutgoing, boolean includeDeleted, boolean includeRead) {
        super(ListSmsResponse.class);
        this.startDate = startDate;
        this.endDate = endDate;
        this.includeOutgoing = includeOutgoing;
        this.includeDeleted = includeDeleted;
        this.includeRead = includeRead;
    }

    @Override
    public ListSmsResponse loadData(String token) {
        // Dates are converted to epoch milliseconds, or kept as null, before the call. The
        // argument order must match listSms.
        return getService().listSms(token, time(startDate), time(endDate), includeOutgoing, includeDeleted, includeRead);
    }

    /**
     * Returns a boxed Long so that a null date is passed on as null and not as 0.
     */
    private Long time(Date date) {
        return date != null ? date.getTime() : null;
    }

    /**
     * @return start date to include in the sms listing; if null start date should not be considered in the server-side query
     */
    public Date getStartDate() {
        return startDate;
    }

    /**
     * @return end date to include in the sms listing; if null end date should not be considered in the server-side query
     */
    public Date getEndDate() {
        return endDate;
    }

    /**
     * @return whether or not the listing should contain smss sent
     */
    public boolean isIncludeOutgoing() {
        return includeOutgoing;
    }

    /**
     * @return whether or not the listing should contain deleted smss
     */
    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    /**
     * @return whether or not the listing should contain already read smss
     */
    public boolean isIncludeRead() {
        return includeRead;
    }

    /**
     * Equality covers every field, so requests with the same filters compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ListSmsRequest that = (ListSmsRequest) o;
        return
            Objects.equal(this.includeOutgoing, that.includeOutgoing) &&
            Objects.equal(this.includeDeleted, that.includeDeleted) &&
            Objects.equal(this.includeRead, that.includeRead) &&
            Objects.equal(this.startDate, that.startDate) &&
            Objects.equal(this.endDate, that.endDate);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(startDate, endDate, includeOutgoing, includeDeleted, includeRead);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("startDate", startDate)
            .add("endDate", endDate)
            .add("includeOutgoing", includeOutgoing)
            .add("includeDeleted", includeDeleted)
            .add("includeRead", includeRead)
            .toString();
    }
}
