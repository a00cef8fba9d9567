/*
 * Registers a push token for this device with the service, together with device identifiers read
 * through DeviceIdUtil. Either constructor collects the token, device type and identifiers once,
 * so their values are fixed at construction. loadData then sends them all with the auth token in
 * one Call. All five fields take part in equals, hashCode and toString, so two requests built for
 * the same device and token compare equal.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.telvelix.acl2.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import retrofit2.Call;

public class RegisterPushTokenRequest extends AuthorizedRequest<Void> {

    public final String deviceId;
    public final String deviceSid;
    public final PhoneRadioType phoneRadioType;
    public final String pushToken;
    public final PushDeviceType pushDeviceType;

    /**
     * Reads the SIM identifier from the device via DeviceIdUtil; use the other constructor to
     * supply it instead.
     */
    public RegisterPushTokenRequest(Context context, String pushToken, PushDeviceType pushDeviceType) {
        super(Void.class);
        this.pushToken = pushToken;
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = DeviceIdUtil.getDeviceSim(context);
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
        this.pushDeviceType = pushDeviceType;
    }

    /**
     * Works like the other constructor, except that deviceSid comes from the caller instead of
     * DeviceIdUtil, so it can differ from the device's own value or be null.
     */
    public RegisterPushTokenRequest(Context context, String pushToken, PushDeviceType pushDeviceType, String deviceSid) {
        super(Void.class);
        this.pushToken = pushToken;
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = deviceSid;
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
        this.pushDeviceType = pushDeviceType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || RegisterPushTokenRequest.class != obj.getClass()) {
            return false;
        }

        RegisterPushTokenRequest other = (RegisterPushTokenRequest) obj;
        return Objects.equal(pushToken, other.pushToken)
                && Objects.equal(deviceId, other.deviceId)
                && Objects.equal(deviceSid, other.deviceSid)
                && Objects.equal(pushDeviceType, other.pushDeviceType)
                && Objects.equal(phoneRadioType, other.phoneRadioType);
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

    public PushDeviceType getPushDeviceType() {
        return pushDeviceType;
    }

    public String getPushToken() {
        return pushToken;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(pushToken, deviceId, deviceSid, pushDeviceType, phoneRadioType);
    }

    /**
     * authToken comes first here. The arguments are positional, so their order must match the
     * service method's parameters.
     */
    @Override
    public Call<Void> loadData(String authToken) {
        // The call is returned so that the caller runs it.
        return getService().registerPushToken(authToken,pushToken, deviceId, deviceSid, pushDeviceType, phoneRadioType);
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
