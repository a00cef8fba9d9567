/*
 * Single-SIM variant of the ICCID identification request. It asks identifySimSingle for a
 * PhoneSimIdentification using one ICCID and no auth token, and equality, hashing and toString all
 * rest on that one ICCID.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.PhoneSimIdentification;
import com.telvelix.acl.requests.auth.TelveLixRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class IdentificationRequestSimSingle extends TelveLixRequest<PhoneSimIdentification> {

    private final String iccid1;

    public IdentificationRequestSimSingle(Context context, String iccid1) {
        super(PhoneSimIdentification.class);
        this.iccid1 = iccid1;
    }

    @Override
    public PhoneSimIdentification loadDataFromNetwork() {
        return getService().identifySimSingle(iccid1);
    }

    public String getIccid1() {
        return iccid1;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("iccid1", iccid1)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IdentificationRequestSimSingle that = (IdentificationRequestSimSingle) o;
        // A null ICCID is equal only to another null ICCID, since Guava's Objects.equal is
        // null-safe; hashCode likewise accepts null.
        return Objects.equal(this.iccid1, that.iccid1);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(iccid1);
    }
}
