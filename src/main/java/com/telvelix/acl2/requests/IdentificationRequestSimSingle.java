/*
 * Performs the one-ICCID form of SIM identification: it calls identifySimSingle through
 * loadDataFromNetwork, with no session token. Its result type is the same PhoneSimIdentification
 * that the two-ICCID request returns. The single stored ICCID is the whole identity of the
 * request, used by equals, hashCode and toString.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.PhoneSimIdentification;
import com.telvelix.acl2.requests.auth.TelveLixRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class IdentificationRequestSimSingle extends TelveLixRequest<PhoneSimIdentification> {

    public final String iccid1;

    public IdentificationRequestSimSingle(Context context, String iccid1) {
        super(PhoneSimIdentification.class);
        // Stored as given; a null ICCID is not rejected.
        this.iccid1 = iccid1;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || IdentificationRequestSimSingle.class != object.getClass()) {
            return false;
        }
        IdentificationRequestSimSingle that = (IdentificationRequestSimSingle) object;
        // Null-safe: two requests with null ICCIDs compare equal.
        return Objects.equal(this.iccid1, that.iccid1);
    }

    public String getIccid1() {
        return iccid1;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(iccid1);
    }

    @Override
    public Call<PhoneSimIdentification> loadDataFromNetwork() {
        return getService().identifySimSingle(iccid1);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("iccid1", iccid1)
                .toString();
    }

}
