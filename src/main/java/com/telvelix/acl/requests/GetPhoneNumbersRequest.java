/*
 * Asks the service for a list of phone number strings, passing the caller's auth value, a required
 * count and an optional area code. The cast in loadData reaches getPhoneNumbers on the TelveLix
 * type. Equality and hashing use both inputs, so two requests match only when the count and the
 * area code both agree.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.TelveLix;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.List;

public class GetPhoneNumbersRequest extends AuthorizedRequest<List<String>> {

    private final Integer numToFetch;
    private final String area_code;

    public GetPhoneNumbersRequest(Integer numToFetch, String area_code) {
        //The raw Class cast is our way of getting around Java's type erasure...
        super((Class)List.class);
        // Rejects a null count at construction by throwing a NullPointerException with this
        // message; the area code may still be null.
        Preconditions.checkNotNull(numToFetch, "numToFetch can't be null");
        this.numToFetch = numToFetch;
        this.area_code = area_code;
    }

    @Override
    public List<String> loadData(String auth) {
        // A null area code is passed through unchanged.
        return ((TelveLix)getService()).getPhoneNumbers(auth, numToFetch, area_code);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("numToFetch", numToFetch)
                .add("area_code", area_code)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GetPhoneNumbersRequest that = (GetPhoneNumbersRequest) o;
        return !(!Objects.equal(numToFetch, that.numToFetch)
                || !Objects.equal(area_code, that.area_code));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(numToFetch,
                area_code);
    }

    public Integer getNumToFetch() {
        return numToFetch;
    }

    public String getArea_code() {
        return area_code;
    }
}
