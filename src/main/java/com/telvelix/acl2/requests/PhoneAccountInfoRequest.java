/*
 * Fetches AccountInfo through an authorized call that also sends device details: an id, a SIM
 * value and a radio type. The three constructors fill these differently: one leaves all of them
 * unset, one reads all three from the device through DeviceIdUtil, and one takes the SIM value
 * from the caller. loadData sends fixed false and 0 ahead of the session token and the three
 * fields.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.telvelix.acl2.util.DeviceIdUtil;

import retrofit2.Call;

public class PhoneAccountInfoRequest extends AuthorizedRequest<AccountInfo> {

    public final String deviceId;
    public final String deviceSid;
    public final PhoneRadioType phoneRadioType;

    public PhoneAccountInfoRequest() {
        super(AccountInfo.class);
        // All three device fields stay null and are sent to the service as null.
        deviceId = null;
        deviceSid = null;
        phoneRadioType = null;
    }

    public PhoneAccountInfoRequest(Context context) {
        super(AccountInfo.class);
        deviceId = DeviceIdUtil.getDeviceId(context);
        deviceSid = DeviceIdUtil.getDeviceSim(context);
        phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    public PhoneAccountInfoRequest(Context context, String serial) {
        super(AccountInfo.class);
        deviceId = DeviceIdUtil.getDeviceId(context);
        deviceSid = serial;
        phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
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
    public Call<AccountInfo> loadData(String sessionToken) {
        return getService().getPhoneAccountInfo(false, 0, sessionToken, deviceId, deviceSid, phoneRadioType);
    }

}
