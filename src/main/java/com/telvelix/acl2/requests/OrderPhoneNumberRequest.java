package com.telvelix.acl2.requests;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.telvelix.acl2.model.Phone;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

/**
 * Orders the chosen phone number for the account.
 */
public class OrderPhoneNumberRequest extends AuthorizedRequest<Phone> {

    public final String phoneNumber;

    public OrderPhoneNumberRequest(String phoneNumber) {
        // The answer is the Phone the account now holds.
        super(Phone.class);
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Override
    public Call<Phone> loadData(String accessToken) {
        // The number is sent as given, with no stripping or formatting here.
        return getService().orderPhoneNumber(phoneNumber, accessToken);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equal(phoneNumber, ((OrderPhoneNumberRequest) o).phoneNumber);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(phoneNumber);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("phoneNumber", phoneNumber).toString();
    }
}
