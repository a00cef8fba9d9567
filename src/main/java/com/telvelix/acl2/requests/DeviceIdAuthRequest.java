/*
 * Builds the device-based sign-in request that yields an OAuth token with the fixed grant type
 * device_meid_only. The constructor gathers the device id, a sim id and the phone radio type. The
 * sim id comes from DeviceIdUtil or from the caller. For each id it adds an MD5 hex of that id
 * joined to a fixed string resource. loadData sends all five values with the inherited auth header
 * value. Equality and hashing cover the two raw ids and the radio type; the hashed forms follow
 * from them.
 */
package com.telvelix.acl2.requests;

import android.content.Context;
import android.text.TextUtils;

import com.telvelix.acl2.R;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.requests.auth.AuthorizingRequest;
import com.telvelix.acl2.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;

public class DeviceIdAuthRequest extends AuthorizingRequest<OAuthToken> {

  public final String deviceId;
  public final String deviceId2;
  public final String deviceSid;
  public final String deviceSid2;
  public final PhoneRadioType phoneRadioType;

  public DeviceIdAuthRequest(Context context) {
    super(OAuthToken.class);
    this.deviceId = DeviceIdUtil.getDeviceId(context);
    // TextUtils.isEmpty is true for a null or empty id, and then the hashed value is null rather
    // than a hash of the resource alone. DeviceIdUtil.getDeviceId is called again for each use.
    this.deviceId2 = TextUtils.isEmpty(DeviceIdUtil.getDeviceId(context)) ? null :md5(DeviceIdUtil.getDeviceId(context)+context.getString(R.string.telvelix_free));
    this.deviceSid = DeviceIdUtil.getDeviceSim(context);
    this.deviceSid2 = TextUtils.isEmpty(DeviceIdUtil.getDeviceSim(context)) ? null :md5(DeviceIdUtil.getDeviceSim(context)+context.getString(R.string.telvelix_free));
    this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
  }

  /**
   * Works like the other constructor, except that the sim id comes from the caller. A null or
   * empty argument is stored as given and leaves deviceSid2 null.
   */
  public DeviceIdAuthRequest(Context context, String deviceSid) {
    super(OAuthToken.class);
    this.deviceId = DeviceIdUtil.getDeviceId(context);
    this.deviceId2 = TextUtils.isEmpty(DeviceIdUtil.getDeviceId(context)) ? null :md5(DeviceIdUtil.getDeviceId(context)+context.getString(R.string.telvelix_free));
    this.deviceSid = deviceSid;
    this.deviceSid2 = TextUtils.isEmpty(deviceSid) ? null :md5(deviceSid+context.getString(R.string.telvelix_free));
    this.phoneRadioType = DeviceIdUtil.getDevicePhoneType(context);
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getDeviceId2() {
    return deviceId2;
  }

  public String getDeviceSid() {
    return deviceSid;
  }

  public String getDeviceSid2() {
    return deviceSid2;
  }

  public PhoneRadioType getPhoneRadioType() {
    return phoneRadioType;
  }

  @Override
  public Call<OAuthToken> loadData() {

    return getService().authWithDeviceId(getAuthHeaderValue(), deviceId, deviceId2, deviceSid, deviceSid2, phoneRadioType, GrantType.device_meid_only);
  }

  /**
   * Returns the MD5 of the string's default-charset bytes as 32 lowercase hex digits, or the empty
   * string if MD5 cannot be obtained.
   */
  public String md5(String s) {
    String MD5 = "MD5";
    try {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest
              .getInstance(MD5);
      digest.update(s.getBytes());
      byte messageDigest[] = digest.digest();

      // Create Hex String
      StringBuffer hexString = new StringBuffer();
      // Masking with 0xFF and OR-ing in 0x100 gives three hex digits for every byte, and
      // substring(1,3) keeps the last two: 0x0F becomes "10f", then "0f".
      for (int i = 0; i < messageDigest.length; i++)
        hexString.append(Integer.toHexString(0xFF & messageDigest[i]|0x100).substring(1,3));
      return hexString.toString();

    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return "";
  }
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DeviceIdAuthRequest request = (DeviceIdAuthRequest) o;
    return Objects.equal(deviceId, request.deviceId) &&
            Objects.equal(deviceSid, request.deviceSid) &&
            Objects.equal(phoneRadioType, request.phoneRadioType);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(deviceId, deviceSid, phoneRadioType);
  }

  @Override
  public String toString() {
    // The hashed ids are left out of the text.
    return MoreObjects.toStringHelper(this)
            .add("deviceId", deviceId)
            .add("deviceSid", deviceSid)
            .add("phoneRadioType", phoneRadioType)
            .toString();
  }
}
