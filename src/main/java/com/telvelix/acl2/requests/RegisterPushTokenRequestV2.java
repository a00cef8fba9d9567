/*
 * Second form of push-token registration: it sends the token, the device type and a
 * caller-supplied GUID instead of identifiers read from the device. The constructor stores these
 * three values, and equals, hashCode and toString all use exactly those three. loadData passes
 * them after the auth token to the service's V2 registration call.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class RegisterPushTokenRequestV2 extends AuthorizedRequest<Void> {

    public final String pushToken;
    public final PushDeviceType pushDeviceType;
    /**
     * Holds the guid argument as given; toString labels it "guid" in lower case, while the field
     * and the getter use GUID.
     */
    public final String GUID;

    public RegisterPushTokenRequestV2(Context context, String pushToken, PushDeviceType pushDeviceType, String guid) {
        super(Void.class);
        this.pushToken = pushToken;
        this.GUID = guid;
        this.pushDeviceType = pushDeviceType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || RegisterPushTokenRequestV2.class != obj.getClass()) {
            return false;
        }

        RegisterPushTokenRequestV2 other = (RegisterPushTokenRequestV2) obj;
        return Objects.equal(pushToken, other.pushToken)
                && Objects.equal(pushDeviceType, other.pushDeviceType)
                && Objects.equal(GUID, other.GUID);
    }

    public String getGUID() {
        return GUID;
    }

    public PushDeviceType getPushDeviceType() {
        return pushDeviceType;
    }

    public String getPushToken() {
        return pushToken;
    }

    @Override
    public int hashCode() {
        // The field order here differs from equals, which does not matter because consistency with
        // equals depends only on the set of fields used.
        return Objects.hashCode(pushToken, GUID, pushDeviceType);
    }

    @Override
    public Call<Void> loadData(String authToken) {
        // The call from the service is returned so that it is executed.
        return getService().registerPushTokenV2(authToken,pushToken, GUID, pushDeviceType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pushToken", pushToken)
                .add("pushDeviceType", pushDeviceType)
                .add("guid", GUID)
                .toString();
    }
}
