/*
 * Fetches a PhoneSimIdentification from the service for a pair of SIM ICCIDs by calling
 * identifySim, with no auth token involved. Both ICCIDs are fixed at construction and also drive
 * toString, equals and hashCode, so two requests built from the same pair are interchangeable
 * values.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.PhoneSimIdentification;
import com.telvelix.acl.requests.auth.TelveLixRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class IdentificationRequestSim extends TelveLixRequest<PhoneSimIdentification> {

    private final String iccid1;
    private final String iccid2;

    public IdentificationRequestSim(Context context, String iccid1, String iccid2) {
        super(PhoneSimIdentification.class);
        this.iccid1 = iccid1;
        this.iccid2 = iccid2;
    }

    @Override
    public PhoneSimIdentification loadDataFromNetwork() {
        return getService().identifySim(iccid1, iccid2);
    }

    public String getIccid1() {
        return iccid1;
    }

    public String getIccid2() {
        return iccid2;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("iccid1", iccid1)
                .add("iccid2", iccid2)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IdentificationRequestSim that = (IdentificationRequestSim) o;
        // Either ICCID may be null: Guava's Objects.equal and Objects.hashCode are null-safe, so
        // two requests with null in the same slot are equal and hash alike.
        return Objects.equal(this.iccid1, that.iccid1) &&
                Objects.equal(this.iccid2, that.iccid2);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(iccid1, iccid2);
    }
}
