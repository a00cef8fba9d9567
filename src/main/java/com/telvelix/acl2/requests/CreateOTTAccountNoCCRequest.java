/*
 * Builds the request that creates an account without a card and returns an OAuth token with a user
 * id. The constructor reads the device id through DeviceIdUtil and derives a second serial from
 * it, so every value sent is fixed once the object exists. loadData passes the inherited auth
 * header value with email, password, both serials and the country code. Equality and hashing use
 * email, password, country code and the first serial; the second serial follows from the first
 * serial and a fixed string resource.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.R;
import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.requests.auth.AuthorizingRequest;
import com.telvelix.acl2.util.DeviceIdUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;

public class CreateOTTAccountNoCCRequest extends AuthorizingRequest<OAuthTokenUserIdDto> {

  public final String email;
  public final String password;
  public final String country_code;
  public final String deviceSerial;
  public final String device_serial2;

  public CreateOTTAccountNoCCRequest(Context context,String email, String password, String country_code ) {
    super(OAuthTokenUserIdDto.class);
    this.email = email;
    this.password = password;
    this.country_code = country_code;
    this.deviceSerial = DeviceIdUtil.getDeviceId(context);
    // Second serial is the MD5 hex of the device id followed by the string resource
    // telvelix_free; it is computed once here, not at send time.
    this.device_serial2 = md5(DeviceIdUtil.getDeviceId(context)+ context.getString(R.string.telvelix_free));
  }

  public String getEmail() {
    return email;
  }

  public String getPassword() {
    return password;
  }

  public String getCountry_code() {
    return country_code;
  }

  public String getDeviceSerial() {
    return deviceSerial;
  }

  public String getDevice_serial2() {
    return device_serial2;
  }


  @Override
  public Call<OAuthTokenUserIdDto> loadData() {
    // Arguments are positional, and deviceSerial goes before country_code here, which is the
    // reverse of the constructor's order.
    return getService().createOttAccountNoCC(getAuthHeaderValue(), email, password, deviceSerial, country_code, device_serial2 );
  }

  /**
   * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex digits,
   * two per digest byte. It returns the empty string if the runtime has no MD5 provider.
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
      // Each byte is masked to 0..255 and OR'd with 0x100 so that it always prints as three hex
      // digits, and then the leading 1 is cut off. For example, byte 0x0A gives 0x10A, then "10a",
      // then "0a", and byte -1 gives 0x1FF, then "ff".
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
    CreateOTTAccountNoCCRequest request = (CreateOTTAccountNoCCRequest) o;
    // The second serial is not compared; it is fully determined by deviceSerial and the same
    // resource string.
    return Objects.equal(email, request.email) &&
            Objects.equal(password, request.password) &&
            Objects.equal(country_code, request.country_code) &&
            Objects.equal(deviceSerial, request.deviceSerial);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(email, password, country_code, deviceSerial);
  }

  @Override
  public String toString() {
    // Password and the second serial are left out of the text.
    return MoreObjects.toStringHelper(this)
            .add("email", email)
            .add("country_code", country_code)
            .add("deviceSerial", deviceSerial)
            .toString();
  }
}
