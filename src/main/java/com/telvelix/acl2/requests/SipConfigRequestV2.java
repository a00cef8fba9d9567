package com.telvelix.acl2.requests;

import android.content.Context;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;

import retrofit2.Call;

/**
 * Authorized request for the SIP configuration of this device, identified by the app's guid
 * (the v2 API, which needs no device or SIM ids).
 */
public class SipConfigRequestV2 extends AuthorizedRequest<SipConfig> {

    public final String guid;

    /**
     * The context is not kept; only the guid is.
     */
    public SipConfigRequestV2(Context context, String guid) {
        super(SipConfig.class);
        this.guid = guid;
    }

    public String getGuid() {
        return guid;
    }

    @Override
    public Call<SipConfig> loadData(final String idToken) {
        // The token goes first, then the guid, matching the service method's order.
        return getService().sipConfigV2(idToken, guid);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Only an object of exactly this class can be equal, even when this one is a subclass.
        if (o == null || SipConfigRequestV2.class != o.getClass()) return false;
        return Objects.equal(guid, ((SipConfigRequestV2) o).guid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(guid);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("guid", guid).toString();
    }
}
