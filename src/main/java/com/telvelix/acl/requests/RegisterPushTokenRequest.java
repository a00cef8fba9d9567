/*
 * Registers a push token for this device with the service under the signed-in account. The
 * constructor gathers the device id, SIM id and phone radio type, taking each from DeviceIdUtil
 * except when the caller supplies the SIM id. loadData forwards these values, with the push token
 * and PushDeviceType, to registerPushToken. No body comes back, so the result type is Void. All
 * five values feed equals, hashCode and toString.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.PhoneRadioType;
import com.telvelix.acl.model.PushDeviceType;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.telvelix.acl.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class RegisterPushTokenRequest extends AuthorizedRequest<Void> {

    private final String pushToken;
    private final String deviceId;
    private final String deviceSid;
    private final PushDeviceType pushDeviceType;
    private final PhoneRadioType phoneRadioType;


    public RegisterPushTokenRequest(Context context, String pushToken, PushDeviceType pushDeviceType) {
        super(Void.class);
        this.pushToken = pushToken;
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = DeviceIdUtil.getDeviceSim(context);
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
        this.pushDeviceType = pushDeviceType;
    }

    /**
     * Works like the other constructor, except that the SIM id is the caller's sID rather than the
     * one DeviceIdUtil reads from the device.
     */
    public RegisterPushTokenRequest(Context context, String pushToken, PushDeviceType pushDeviceType,  String sID) {
        super(Void.class);
        this.pushToken = pushToken;
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = sID;
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
        this.pushDeviceType = pushDeviceType;
    }

    @Override
    public Void loadData(String token) {
        getService().registerPushToken(token, pushToken, deviceId, deviceSid, pushDeviceType, phoneRadioType);
        // Void has no instances, so null is the only value this method can return once
        // registration completes.
        return null;
    }

    public String getPushToken() {
        return pushToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceSid() {
        return deviceSid;
    }

    public PushDeviceType getPushDeviceType() {
        return pushDeviceType;
    }

    public PhoneRadioType getPhoneRadioType() {
        return phoneRadioType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RegisterPushTokenRequest that = (RegisterPushTokenRequest) o;
        // Two requests are equal only when all five fields match; each pair is compared by its own
        // equals, and a null field matches only null.
        return
                Objects.equal(this.pushToken, that.pushToken) &&
                Objects.equal(this.deviceId, that.deviceId) &&
                Objects.equal(this.deviceSid, that.deviceSid) &&
                Objects.equal(this.pushDeviceType, that.pushDeviceType) &&
                Objects.equal(this.phoneRadioType, that.phoneRadioType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pushToken, deviceId, deviceSid, pushDeviceType, phoneRadioType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pushToken", pushToken)
                .add("deviceId", deviceId)
                .add("deviceSid", deviceSid)
                .add("pushDeviceType", pushDeviceType)
                .add("phoneRadioType", phoneRadioType)
                .toString();
    }
}
