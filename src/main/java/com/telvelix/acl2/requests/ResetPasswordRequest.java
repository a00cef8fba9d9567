package com.telvelix.acl2.requests;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.telvelix.acl2.requests.auth.TelveLixRequest;

import retrofit2.Call;

/**
 * Asks the server to send a password reset e-mail. Needs no token.
 */
public class ResetPasswordRequest extends TelveLixRequest<Void> {

    public final String email;

    public ResetPasswordRequest(String email) {
        // Void: the answer has no body to read.
        super(Void.class);
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public Call<Void> loadDataFromNetwork() {
        return getService().resetPassword(email);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equal(email, ((ResetPasswordRequest) o).email);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(email);
    }

    @Override
    public String toString() {
        // The e-mail address shows in the text.
        return MoreObjects.toStringHelper(this).add("email", email).toString();
    }
}
