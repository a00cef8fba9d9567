/*
 * Asks the service for a SipConfig for this device. The request sends a device id, the value
 * DeviceIdUtil.getDeviceSim returns, and the phone radio type, all read once from the Android
 * Context when the request is built. The second constructor takes deviceSid from the caller
 * instead of the device. Equality, hash code and string form cover all three captured values, so
 * two requests built on the same device with the same deviceSid compare equal.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.PhoneRadioType;
import com.telvelix.acl.model.SipConfig;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.telvelix.acl.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class SipConfigRequest extends AuthorizedRequest<SipConfig> {
	
	private final String deviceId;
	private final String deviceSid;
	private final PhoneRadioType phoneRadioType;
	
	public SipConfigRequest(Context context) {
		super(SipConfig.class);
		this.deviceId = DeviceIdUtil.getDeviceId(context);
		this.deviceSid = DeviceIdUtil.getDeviceSim(context);
		this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
	}
	
	/**
	 * Uses the given sID in place of the value read from the device; the device id and radio type
	 * still come from the context.
	 */
	public SipConfigRequest(Context context, String sID) {
		super(SipConfig.class);
		this.deviceId = DeviceIdUtil.getDeviceId(context);
		this.deviceSid = sID;
		this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
	}
	
	@Override
	public SipConfig loadData(String accessToken) {
		return getService().sipConfig(accessToken, deviceId, deviceSid, phoneRadioType);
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
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SipConfigRequest that = (SipConfigRequest) o;

		return Objects.equal(this.deviceId, that.deviceId) &&
				Objects.equal(this.deviceSid, that.deviceSid) &&
				Objects.equal(this.phoneRadioType, that.phoneRadioType);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(deviceId, deviceSid, phoneRadioType);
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
