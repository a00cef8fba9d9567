/*
 * Asks the service for a list of phone-number strings through an authorized call, limited by a
 * count and an optional area code. The two final fields are fixed at construction and drive
 * equals, hashCode and toString, so two requests with the same count and area code compare equal.
 * loadData passes both fields plus the session token to getPhoneNumbers.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.util.List;

import retrofit2.Call;

public class GetPhoneNumbersRequest extends AuthorizedRequest<List<String>> {

    public final Integer numToFetch;
    public final String area_code;

    public GetPhoneNumbersRequest(Integer numToFetch, String areaCode) {
        // Raw List.class is cast through Class<?> because Java has no Class literal for
        // List<String>.
        super((Class<List<String>>) (Class<?>) List.class);
        // Only the count is checked; a null area code is accepted and sent as is.
        Preconditions.checkNotNull(numToFetch, "numToFetch can't be null");
        this.numToFetch = numToFetch;
        this.area_code = areaCode;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || GetPhoneNumbersRequest.class != object.getClass()) {
            return false;
        }
        GetPhoneNumbersRequest that = (GetPhoneNumbersRequest) object;
        return Objects.equal(this.numToFetch, that.numToFetch) && Objects.equal(this.area_code, that.area_code);
    }

    public String getArea_code() {
        return area_code;
    }

    public Integer getNumToFetch() {
        return numToFetch;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(numToFetch, area_code);
    }

    @Override
    public Call<List<String>> loadData(String sessionToken) {
        return getService().getPhoneNumbers(numToFetch, area_code, sessionToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("numToFetch", numToFetch)
                .add("area_code", area_code)
                .toString();
    }

}
