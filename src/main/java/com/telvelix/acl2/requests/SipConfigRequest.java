/*
 * Builds an authorized request that fetches a SipConfig for this device, sending its device ID, a
 * SID value and its phone radio type. Both constructors read the ID and the radio type from
 * DeviceIdUtil; only the SID can come from the caller. The three final fields drive equals,
 * hashCode, toString and the service call alike, so two requests holding the same values compare
 * equal and send the same arguments.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.telvelix.acl2.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class SipConfigRequest extends AuthorizedRequest<SipConfig> {

    public final String deviceId;
    public final String deviceSid;
    public final PhoneRadioType phoneRadioType;

    public SipConfigRequest(Context context) {
        super(SipConfig.class);
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = DeviceIdUtil.getDeviceSim(context);
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    /**
     * Takes the SID from the caller instead of DeviceIdUtil.getDeviceSim; whatever is passed, null
     * included, is stored as given.
     */
    public SipConfigRequest(Context context, String deviceSid) {
        super(SipConfig.class);
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = deviceSid;
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    /**
     * The exact-class check means a subclass instance never equals this type; each field is
     * compared null-safely through Guava's Objects.equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || SipConfigRequest.class != o.getClass()) return false;
        final SipConfigRequest that = (SipConfigRequest) o;
        return Objects.equal(this.deviceId, that.deviceId) &&
                Objects.equal(this.deviceSid, that.deviceSid) &&
                Objects.equal(this.phoneRadioType, that.phoneRadioType);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSid() {
        return deviceSid;
    }

    public PhoneRadioType getPhoneRadioType() {
        return phoneRadioType;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId, deviceSid, phoneRadioType);
    }

    /**
     * Passes the token and the three stored fields to the service's sipConfig method and returns
     * the resulting Call without executing it.
     */
    @Override
    public Call<SipConfig> loadData(final String idToken) {
        return getService().sipConfig(idToken, deviceId, deviceSid, phoneRadioType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("deviceId", deviceId)
                .add("deviceSid", deviceSid).add("phoneRadioType", phoneRadioType).toString();
    }
}
