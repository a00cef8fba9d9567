/*
 * Builds the version 2 request that finishes email verification, keyed by a caller-supplied guid
 * instead of a device serial, and returns an OAuth token with a phone number. The constructor
 * parses an optional campaign referrer query into a map. It then computes the custom value through
 * ApiVerifyGen from the same fixed endpoint path as the first version and a sorted map of email,
 * guid and code. loadData sends everything with the inherited auth header value. Equality and
 * hashing cover email, password, guid and campaign map.
 */
package com.telvelix.acl2.requests;

import android.content.Context;

import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.requests.auth.AuthorizingRequest;
import com.telvelix.acl2.util.ApiVerifyGen;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;

public class EmailVerifyFinalizeRequestV2 extends AuthorizingRequest<OAuthTokenWithPhoneNumber> {

  public final String email;
  public final String password;
  public final String guid;
  public final Map<String, String> campaignTracker;
  public final String verificationCode;
  public final Joiner.MapJoiner mapJoiner = Joiner.on('&').withKeyValueSeparator("=");
  public final String custom;

  public EmailVerifyFinalizeRequestV2(Context context, String email, String password, String verificationCode , String guid , String... campaignReferrer) {
    super(OAuthTokenWithPhoneNumber.class);
    this.email = email;
    this.password = password;
    this.guid = guid;
    // Only the first vararg is read. No argument or a null array gives an empty query, and that
    // yields an empty tracker map.
    this.campaignTracker = splitQuery(campaignReferrer != null && campaignReferrer.length > 0 ? campaignReferrer[0] : "");
    this.verificationCode = verificationCode;
    // Runs after email, guid and verificationCode are assigned, because generateParamMap reads all
    // three.
    this.custom = ApiVerifyGen.generateCustomParam(context,"/api/phone/email/verify/finalize",generateParamMap());
  }

  public String getEmail() {
    return email;
  }

  public String getPassword() {
    return password;
  }

  public String getGuid() {
    return guid;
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
    return getService().emailVerifyFinalizeV2(getAuthHeaderValue(), email, password, guid, verificationCode, custom,campaignTracker);
  }


  /**
   * The sorted TreeMap iterates as email, guid, verificationCode; password and campaign pairs are
   * not included.
   */
  private Map<String, String> generateParamMap() {

    TreeMap<String, String> paramMap = new TreeMap();
    paramMap.put("email", email);

    paramMap.put("guid", guid);
    paramMap.put("verificationCode",verificationCode);

    return paramMap;
  }

  /**
   * Splits on '&' and decodes each side of the first '=' as UTF-8; pairs with no '=' or a bad
   * percent escape are skipped. For example, "x=1&bad&y=%zz" yields only x=1.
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
    EmailVerifyFinalizeRequestV2 request = (EmailVerifyFinalizeRequestV2) o;
    // Code and custom value are not compared, so requests that differ only in the code are equal.
    return Objects.equal(email, request.email) &&
        Objects.equal(password, request.password) &&
        Objects.equal(guid, request.guid) &&
        Objects.equal(campaignTracker, request.campaignTracker);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(email, password, guid, campaignTracker);
  }

  @Override
  public String toString() {
    // Password, code and custom value are not printed; campaign pairs follow the HashMap's order.
    return MoreObjects.toStringHelper(this)
        .add("email", email)
        .add("guid", guid)
        .add("campaignReferrer", 	mapJoiner.join(campaignTracker))
        .toString();
  }
}
