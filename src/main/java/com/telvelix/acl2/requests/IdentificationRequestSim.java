/*
 * Identifies a device by two SIM card ICCIDs, with no session token, by overriding
 * loadDataFromNetwork to call identifySim. Both ICCIDs are stored as given, with no null check,
 * and together they define equals, hashCode and toString.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.PhoneSimIdentification;
import com.telvelix.acl2.requests.auth.TelveLixRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class IdentificationRequestSim extends TelveLixRequest<PhoneSimIdentification> {

    public final String iccid1;
    public final String iccid2;

    /**
     * Either ICCID may be null; Objects.equal and Objects.hashCode handle nulls.
     */
    public IdentificationRequestSim(Context context, String iccid1, String iccid2) {
        super(PhoneSimIdentification.class);
        this.iccid1 = iccid1;
        this.iccid2 = iccid2;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || IdentificationRequestSim.class != object.getClass()) {
            return false;
        }
        IdentificationRequestSim that = (IdentificationRequestSim) object;
        // Order matters: swapping the two ICCIDs gives a request that is not equal.
        return Objects.equal(this.iccid1, that.iccid1)
                && Objects.equal(this.iccid2, that.iccid2);
    }

    public String getIccid1() {
        return iccid1;
    }

    public String getIccid2() {
        return iccid2;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(iccid1, iccid2);
    }

    @Override
    public Call<PhoneSimIdentification> loadDataFromNetwork() {
        // Passes iccid1 then iccid2, in the order given to the constructor.
        return getService().identifySim(iccid1, iccid2);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("iccid1", iccid1)
                .add("iccid2", iccid2)
                .toString();
    }

}
