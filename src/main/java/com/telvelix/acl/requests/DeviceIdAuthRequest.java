/*
 * Builds a device-based OAuth token request. The constructor reads the device id, SIM id and radio
 * type, and also derives an MD5 hex form of each id salted with a string resource. loadData sends
 * all five values to authWithDeviceId, together with the header from the authorizing base and the
 * device_meid_only grant. Equality, hashing and toString use only the raw ids and the radio type.
 */
package com.telvelix.acl.requests;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.telvelix.acl.R;
import com.telvelix.acl.model.GrantType;
import com.telvelix.acl.model.OAuthToken;
import com.telvelix.acl.model.PhoneRadioType;
import com.telvelix.acl.requests.auth.AuthorizingRequest;
import com.telvelix.acl.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceIdAuthRequest extends AuthorizingRequest<OAuthToken> {

    private final String deviceId;
    private final String deviceId2;
    private final String deviceSid;
    private final String deviceSid2;
    private final PhoneRadioType phoneRadioType;

    public DeviceIdAuthRequest(Context context) {
        super(OAuthToken.class);
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        // A null or empty device id gives null here. Any other id has the resource string appended
        // before it is hashed.
        deviceId2 = TextUtils.isEmpty(DeviceIdUtil.getDeviceId(context)) ? null : md5(DeviceIdUtil.getDeviceId(context) + context.getString(R.string.telvelix_free));
        // Appending "" makes a null hash log as the text null.
        Log.d("Hashed DeviceID2 = ", deviceId2 + "");
        this.deviceSid = DeviceIdUtil.getDeviceSim(context);
        deviceSid2 = TextUtils.isEmpty(DeviceIdUtil.getDeviceSim(context)) ? null : md5(DeviceIdUtil.getDeviceSim(context) + context.getString(R.string.telvelix_free));
        Log.d("Hashed DeviceSid2 = ", deviceSid2 + "");
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }
    /**
     * Works like the first constructor, except that the SIM id comes from the caller instead of
     * the device, and its hash is built from that given value.
     */
    public DeviceIdAuthRequest(Context context, String deviceSID) {
        super(OAuthToken.class);
        this.deviceId = DeviceIdUtil.getDeviceId(context);
        deviceId2 = TextUtils.isEmpty(DeviceIdUtil.getDeviceId(context)) ? null : md5(DeviceIdUtil.getDeviceId(context) + context.getString(R.string.telvelix_free));
        Log.d("Hashed DeviceID2 = ", deviceId2 + "");
        this.deviceSid = deviceSID;
        deviceSid2 = TextUtils.isEmpty(deviceSID) ? null : md5(deviceSID + context.getString(R.string.telvelix_free));
        Log.d("Hashed DeviceSid2 = ", deviceSid2 + "");
        this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
    }

    @Override
    public OAuthToken loadData() {
        // Either hashed value may be null when its source id was empty.
        return getService().authWithDeviceId(getAuthHeaderValue(), deviceId, deviceId2, deviceSid, deviceSid2, phoneRadioType, GrantType.device_meid_only);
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

        DeviceIdAuthRequest that = (DeviceIdAuthRequest) o;
        return !(!Objects.equal(deviceId, that.deviceId)
                || !Objects.equal(deviceSid, that.deviceSid)
                || !Objects.equal(phoneRadioType, that.phoneRadioType));

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(deviceId, deviceSid, phoneRadioType);
    }

    /**
     * Returns the lowercase hex MD5 digest of the string's bytes, which is 32 characters for the
     * 16-byte digest. Returns an empty string if the MD5 algorithm is unavailable.
     */
    public String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String (two zero-padded digits per byte)
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps two digits
                // with any leading zero. For example, byte 0x0a gives 10a and then 0a, and byte -1
                // masks to 255, which gives 1ff and then ff.
                hexString.append(Integer.toHexString(messageDigest[i] & 0xff | 0x100).substring(1, 3));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
