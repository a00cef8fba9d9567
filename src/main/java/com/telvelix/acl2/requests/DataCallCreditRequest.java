/*
 * Reports a data call credit for the acl2 layer by passing from, to and time, with the caller's
 * auth value, to dataCallCredit, and returns the Retrofit Call unexecuted. Equality, hashing and
 * toString all use the same three fields.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class DataCallCreditRequest extends AuthorizedRequest<Void> {

    private final String from;
    private final String to;
    /**
     * Boxed Long, so time may be null; Objects.equal treats two null times as equal.
     */
    private final Long time;

    public DataCallCreditRequest(String from, String to, Long time) {
        super(Void.class);
        this.from = from;
        this.to = to;
        this.time = time;
    }

    @Override
    public Call<Void> loadData(String auth) {
        // Void result: the call is made only for its effect.
        return getService().dataCallCredit(auth, from, to, time);
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Long getTime() {
        return time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DataCallCreditRequest that = (DataCallCreditRequest) o;
        // Two requests are equal only when from, to and time all match null-safely, which keeps
        // equality consistent with the hash below.
        return !(!Objects.equal(from, that.from)
                || !Objects.equal(to, that.to)
                || !Objects.equal(time, that.time));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(from, to, time);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("from", from)
                .add("to", to)
                .add("time", time)
                .toString();
    }

}
