/*
 * Builds the version 2 request that creates an account without a card, keyed by a caller-supplied
 * guid instead of a device id read here. The constructor stores the fields and derives guid2 as an
 * MD5 hex of the guid joined to a fixed string resource. loadData sends these values with the
 * inherited auth header value. Equality and hashing cover email, password, country code and guid.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.R;
import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.requests.auth.AuthorizingRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;

public class CreateOTTAccountNoCCRequestV2 extends AuthorizingRequest<OAuthTokenUserIdDto> {
  public final String email;
  public final String password;
  public final String country_code;
  public final String guid;
  public final String guid2;

  public CreateOTTAccountNoCCRequestV2(Context context,String email, String password, String country_code , String guid) {
    super(OAuthTokenUserIdDto.class);
    this.email = email;
    this.password = password;
    this.country_code = country_code;
    this.guid = guid;
    // guid2 is the MD5 hex of guid followed by the telvelix_free resource; a null guid becomes
    // the text "null" before hashing.
    this.guid2 = md5(guid + context.getString(R.string.telvelix_free));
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

  public String getGuid() {
    return guid;
  }

  public String getGuid2() {
    return guid2;
  }

  @Override
  public Call<OAuthTokenUserIdDto> loadData() {
    // Arguments are positional, and guid is sent before country_code, with guid2 last.
    return getService().createOttAccountNoCCV2(getAuthHeaderValue(), email, password, guid, country_code , guid2  );
  }
  /**
   * Hashes the string's bytes in the platform default charset into 32 lowercase hex digits, or
   * returns the empty string when MD5 is unavailable.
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
      // The OR with 0x100 pads every byte to three hex digits before the first one is dropped:
      // 0x05 becomes 0x105, then "105", then "05".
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
    CreateOTTAccountNoCCRequestV2 request = (CreateOTTAccountNoCCRequestV2) o;
    return Objects.equal(email, request.email) &&
            Objects.equal(password, request.password) &&
            Objects.equal(country_code, request.country_code) &&
            Objects.equal(guid, request.guid);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(email, password, country_code, guid);
  }

  @Override
  public String toString() {
    // Password and guid2 are not included in the text.
    return MoreObjects.toStringHelper(this)
            .add("email", email)
            .add("country_code", country_code)
            .add("guid", guid)
            .toString();
  }
}
