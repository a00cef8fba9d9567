/*
 * Identifies the phone from its device id, SIM id and radio type. The constructors read these from
 * the context, or take the SIM id from the caller. The class extends the plain TelveLixRequest, so
 * loadDataFromNetwork sends these values to identify with no auth value. Equality, hashing and
 * toString all use the same three fields.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.PhoneIdentification;
import com.telvelix.acl.model.PhoneRadioType;
import com.telvelix.acl.requests.auth.TelveLixRequest;
import com.telvelix.acl.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class IdentificationRequest extends TelveLixRequest<PhoneIdentification> {

    private final String deviceId;
    private final String deviceSid;
    private final PhoneRadioType phoneRadioType;

    public IdentificationRequest(Context context) {
        super(PhoneIdentification.class);
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = DeviceIdUtil.getDeviceSim(context);
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    /**
     * Takes the SIM id from the caller instead of reading it from the device; the device id and
     * radio type are still read from the context.
     */
    public IdentificationRequest(Context context, String posterDeviceSID) {
        super(PhoneIdentification.class);
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = posterDeviceSID;
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    @Override
    public PhoneIdentification loadDataFromNetwork() {
        return getService().identify(deviceId, deviceSid, phoneRadioType);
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
    public String toString() {
        return MoreObjects.toStringHelper(this).add("deviceId", deviceId)
                .add("deviceSid", deviceSid)
                .add("phoneRadioType", phoneRadioType)
                .toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IdentificationRequest that = (IdentificationRequest) o;
        // Each field is compared null-safely, and all three must match for equality, consistent
        // with the hash below.
        return !(!Objects.equal(deviceId, that.deviceId)
                || !Objects.equal(deviceSid, that.deviceSid)
                || !Objects.equal(phoneRadioType, that.phoneRadioType));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId, deviceSid, phoneRadioType);
    }

}
