/*
 * Lists SMS messages in a date range for one phone number through an authorized call, with flags
 * for outgoing, deleted and read messages. Unlike the calls request, it has only an
 * includeOutgoing flag and no direction enum. The date getters return epoch milliseconds from
 * time() rather than a Date, which matches what loadData sends to listSms along with the session
 * token.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.ListSmsResponse;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.util.Date;

import retrofit2.Call;

public class ListSmsRequest extends AuthorizedRequest<ListSmsResponse> {

    public final Date startDate;
    public final Date endDate;
    public final boolean includeOutgoing;
    public final boolean includeDeleted;
    public final boolean includeRead;
    /**
     * Stored as given with no check, so null is allowed and is sent as is.
     */
    public final String phoneNumber;

    public ListSmsRequest(Date startDate,
                          Date endDate,
                          boolean includeOutgoing,
                          boolean includeDeleted,
                          boolean includeRead,
                          String phoneNumber) {
        super(ListSmsResponse.class);
        this.startDate = startDate;
        this.endDate = endDate;
        this.includeOutgoing = includeOutgoing;
        this.includeDeleted = includeDeleted;
        this.includeRead = includeRead;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Null-safe conversion to epoch milliseconds: for example, a Date one second after the epoch
     * gives 1000L, and null gives null.
     */
    private Long time(Date date) {
        return date == null ? null : date.getTime();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || ListSmsRequest.class != object.getClass()) {
            return false;
        }
        ListSmsRequest that = (ListSmsRequest) object;
        return Objects.equal(this.includeOutgoing, that.includeOutgoing)
                && Objects.equal(this.includeDeleted, that.includeDeleted)
                && Objects.equal(this.includeRead, that.includeRead)
                && Objects.equal(this.startDate, that.startDate)
                && Objects.equal(this.endDate, that.endDate)
                && Objects.equal(this.phoneNumber, that.phoneNumber);
    }

    /**
     * Returns a Long, not the stored Date; it is null when no end bound was given.
     */
    public Long getEndDate() {
        return time(endDate);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Long getStartDate() {
        return time(startDate);
    }

    @Override
    public int hashCode() {
        // Built from the same six fields as equals, which keeps the equals and hashCode contract.
        return Objects.hashCode(startDate, endDate, includeOutgoing, includeDeleted, includeRead, phoneNumber);
    }

    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    public boolean isIncludeOutgoing() {
        return includeOutgoing;
    }

    public boolean isIncludeRead() {
        return includeRead;
    }

    @Override
    public Call<ListSmsResponse> loadData(String sessionToken) {
        // Argument order matters for the service method: token, start, end, the three flags, then
        // the phone number.
        return getService().listSms(sessionToken, time(startDate), time(endDate),
                includeOutgoing, includeDeleted, includeRead, phoneNumber);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("startDate", startDate)
                .add("endDate", endDate)
                .add("includeOutgoing", includeOutgoing)
                .add("includeDeleted", includeDeleted)
                .add("includeRead", includeRead)
                .add("phoneNumber", phoneNumber)
                .toString();
    }

}
