/*
 * Builds an identify call from three device values, an id, a SIM value and a radio type, which are
 * read through DeviceIdUtil at construction. Unlike the AuthorizedRequest classes, it overrides
 * loadDataFromNetwork, which takes no session token. The three final fields are captured once, so
 * later device changes do not affect an existing request. Together these fields define equals,
 * hashCode and toString.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.PhoneIdentification;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.requests.auth.TelveLixRequest;
import com.telvelix.acl2.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class IdentificationRequest extends TelveLixRequest<PhoneIdentification> {

    public final String deviceId;
    public final String deviceSid;
    public final PhoneRadioType phoneRadioType;

    public IdentificationRequest(Context context) {
        super(PhoneIdentification.class);
        deviceId = DeviceIdUtil.getDeviceId(context);
        deviceSid = DeviceIdUtil.getDeviceSim(context);
        phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }


    /**
     * Takes the SIM value from the caller instead of reading it from the device; the id and radio
     * type are still read from the context.
     */
    public IdentificationRequest(Context context, String serial){
        super(PhoneIdentification.class);
        deviceId = DeviceIdUtil.getDeviceId(context);
        deviceSid = serial;
        phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || IdentificationRequest.class != object.getClass()) {
            return false;
        }
        IdentificationRequest that = (IdentificationRequest) object;
        // Compares all three fields null-safely, so requests built from the same device state are
        // equal.
        return Objects.equal(this.deviceId, that.deviceId)
                && Objects.equal(this.deviceSid, that.deviceSid)
                && Objects.equal(this.phoneRadioType, that.phoneRadioType);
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

    @Override
    public Call<PhoneIdentification> loadDataFromNetwork() {
        // Sends the three captured fields as they are.
        return getService().identify(deviceId, deviceSid, phoneRadioType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("deviceId", deviceId)
                .add("deviceSid", deviceSid)
                .add("phoneRadioType", phoneRadioType)
                .toString();
    }

}
