/*
 * Builds an account creation request for the acl2 layer. The constructor stores the name, email,
 * password and country code, and reads the device serial from the context. loadData hands these,
 * with the authorizing header, to createOttAccount. It returns a Retrofit Call rather than a
 * result, so the caller decides when to execute it. Equality and hashing cover all six fields,
 * while toString leaves out the password.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.requests.auth.AuthorizingRequest;
import com.telvelix.acl2.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class CreateOTTAccountRequest extends AuthorizingRequest<OAuthTokenWithPhoneNumber> {

    private final String firstName;
    private final String lastName;
    private final String email;
    private final String password;
    private final String country_code;
    private final String deviceSerial;

    public CreateOTTAccountRequest(Context context, String firstName, String lastName, String email, String password, String country_code) {
        super(OAuthTokenWithPhoneNumber.class);
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.password = password;
        this.country_code = country_code;
        // The serial is read once here, so a request keeps the value read when it was built.
        this.deviceSerial = DeviceIdUtil.getDeviceId(context);
    }

    @Override
    public Call<OAuthTokenWithPhoneNumber> loadData() {
        // The service receives deviceSerial before country_code, the reverse of the constructor's
        // parameter order.
        return getService().createOttAccount(getAuthHeaderValue(), firstName, lastName, email, password, deviceSerial, country_code);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getDeviceSerial() {
        return deviceSerial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CreateOTTAccountRequest that = (CreateOTTAccountRequest) o;
        // All six fields, including the password, must match for two requests to be equal.
        return !(!Objects.equal(firstName, that.firstName)
                || !Objects.equal(lastName, that.lastName)
                || !Objects.equal(email, that.email)
                || !Objects.equal(password, that.password)
                || !Objects.equal(country_code, that.country_code)
                || !Objects.equal(deviceSerial, that.deviceSerial));

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(firstName, lastName, email, password, country_code, deviceSerial);
    }

    @Override
    public String toString() {
        // Five fields appear here; the password is left out even though equals compares it.
        return MoreObjects.toStringHelper(this).add("firstName", firstName)
                .add("lastName", lastName)
                .add("email", email)
                .add("country_code", country_code)
                .add("deviceSerial", deviceSerial)
                .toString();
    }

}
