/*
 * Builds the request that finishes email verification with a code and returns an OAuth token with
 * a phone number. The constructor reads the device id and parses an optional campaign referrer
 * query into a map. It then computes the custom value through ApiVerifyGen from a fixed endpoint
 * path and a sorted map of email, device serial and code. loadData sends these values with the
 * inherited auth header value. Equality and hashing cover email, password, device serial and
 * campaign map.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.requests.auth.AuthorizingRequest;
import com.telvelix.acl2.util.ApiVerifyGen;
import com.telvelix.acl2.util.DeviceIdUtil;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;

public class EmailVerifyFinalizeRequest extends AuthorizingRequest<OAuthTokenWithPhoneNumber> {

  public final String email;
  public final String password;
  public final String deviceSerial;
  public final Map<String, String> campaignTracker;
  public final String verificationCode;
  /**
   * Joins the tracker map into key=value pairs separated by '&'; toString is its only user here.
   */
  public final Joiner.MapJoiner mapJoiner = Joiner.on('&').withKeyValueSeparator("=");
  public final String custom;

  public EmailVerifyFinalizeRequest(Context context, String email, String password, String verificationCode, String... campaignReferrer) {
    super(OAuthTokenWithPhoneNumber.class);
    this.email = email;
    this.password = password;
    this.deviceSerial = DeviceIdUtil.getDeviceId(context);
    // Only the first vararg is parsed. Passing no argument or a null array gives an empty query,
    // which yields an empty map.
    this.campaignTracker = splitQuery(campaignReferrer != null && campaignReferrer.length > 0 ? campaignReferrer[0] : "");
    this.verificationCode = verificationCode;
    // Must stay after the field assignments, because generateParamMap reads email, deviceSerial
    // and verificationCode; if they were still unset it would put nulls into the map.
    this.custom = ApiVerifyGen.generateCustomParam(context,"/api/phone/email/verify/finalize",generateParamMap());
  }

  public String getEmail() {
    return email;
  }

  public String getPassword() {
    return password;
  }

  public String getDeviceSerial() {
    return deviceSerial;
  }

  public Map<String, String> getCampaignTracker() {
    return campaignTracker;
  }

  public String getVerificationCode() {
    return verificationCode;
  }
  public String getCustom() {
    return custom;
  }
  @Override
  public Call<OAuthTokenWithPhoneNumber> loadData() {
    return getService().emailVerifyFinalize(getAuthHeaderValue(), email, password, deviceSerial, verificationCode, custom,campaignTracker);
  }


  /**
   * The TreeMap keeps keys sorted, so the map iterates in the order deviceSerial, email,
   * verificationCode; password and campaign data are not part of it.
   */
  private Map<String, String> generateParamMap() {

    TreeMap<String, String> paramMap = new TreeMap();
    paramMap.put("email", email);

    paramMap.put("deviceSerial", deviceSerial);
    paramMap.put("verificationCode",verificationCode);

    return paramMap;
  }

  /**
   * Splits on '&' and URL-decodes each key and value as UTF-8; a later duplicate key overwrites an
   * earlier one. For example, "a=1&b=x%20y&a=2" gives a=2 and b="x y". A null query gives an empty
   * map, and the returned HashMap has no fixed order.
   */
  public static Map<String, String> splitQuery(String query) {
    Map<String, String> query_pairs = new HashMap<String, String>();
    if(query == null)
      return query_pairs;
    try {
      String[] pairs = query.split("&");
      for (String pair : pairs) {
        int idx = pair.indexOf("=");
        // skip empty or malformed pairs without a '='
        if (idx < 0)
          continue;
        try {
          query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
        } catch (IllegalArgumentException e) {
          // skip pairs with malformed percent escapes
        }
      }
    }catch(UnsupportedEncodingException e){
      System.out.println("COULD NOT DECODE CAMPAIGN PARAMETERS (UnsupportedEncodingException)!");
    }
    return query_pairs;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EmailVerifyFinalizeRequest request = (EmailVerifyFinalizeRequest) o;
    // verificationCode and custom are not compared, so requests that differ only in the code are
    // equal.
    return Objects.equal(email, request.email) &&
        Objects.equal(password, request.password) &&
        Objects.equal(deviceSerial, request.deviceSerial) &&
        Objects.equal(campaignTracker, request.campaignTracker);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(email, password, deviceSerial, campaignTracker);
  }

  @Override
  public String toString() {
    // Password, code and custom value are left out; campaign pairs print in the HashMap's order.
    return MoreObjects.toStringHelper(this)
        .add("email", email)
        .add("deviceSerial", deviceSerial)
        .add("campaignReferrer", mapJoiner.join(campaignTracker))
        .toString();
  }
}
