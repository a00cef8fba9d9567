/*
 * Builds the authorized call that fetches AccountInfo for the signed-in account, sending the
 * device id, SIM id and radio type along with the token. The constructor used decides where those
 * three values come from, and loadData only forwards them to getPhoneAccountInfo.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.AccountInfo;
import com.telvelix.acl.model.PhoneRadioType;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.telvelix.acl.util.DeviceIdUtil;

/**
 * Request for the current phone account and plan status for the authenticated account.
 */
public class PhoneAccountInfoRequest extends AuthorizedRequest<AccountInfo> {

    private final String deviceId;
    private final String deviceSid;
    private final PhoneRadioType phoneRadioType;

    /**
     * Sends no device details: all three fields stay null.
     */
    public PhoneAccountInfoRequest() {
        super(AccountInfo.class);
        this.deviceId = null;
        this.deviceSid = null;
        this.phoneRadioType = null;
    }

    public PhoneAccountInfoRequest(Context context) {
        super(AccountInfo.class);
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = DeviceIdUtil.getDeviceSim(context);
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    /**
     * Reads the device id and radio type from the device, but takes the SIM id from the caller
     * instead of DeviceIdUtil.getDeviceSim.
     */
    public PhoneAccountInfoRequest(Context context, String sID) {
        super(AccountInfo.class);
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        this.deviceSid = sID;
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    @Override
    public AccountInfo loadData(String token) {
        return getService().getPhoneAccountInfo(token, deviceId, deviceSid, phoneRadioType);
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
}
