/*
 * Finalizes an email verification. The constructor captures the email, password, device serial and
 * verification code, and parses an optional campaign referrer query into a map. It also computes a
 * custom parameter through ApiVerifyGen from the endpoint path and a sorted map of the email,
 * serial and code. loadData then sends all of these, with the authorizing header, to the service's
 * emailVerifyFinalize. The password goes into the call but is kept out of the custom map and out
 * of toString.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.TelveLix;
import com.telvelix.acl.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl.requests.auth.AuthorizingRequest;
import com.telvelix.acl.util.ApiVerifyGen;
import com.telvelix.acl.util.DeviceIdUtil;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class EmailVerifyFinalizeRequest extends AuthorizingRequest<OAuthTokenWithPhoneNumber> {

    /**
     * Joins the tracker map for toString as key=value pairs separated by &. For example, {a=1,
     * b=2} becomes a=1&b=2, in the map's iteration order.
     */
    final Joiner.MapJoiner mapJoiner = Joiner.on('&').withKeyValueSeparator("=");
    private final String email;
    private final String password;
    private final String deviceSerial;
    private final Map<String, String> campaignTracker;
    private final String verificationCode;
    private final String custom;

    public EmailVerifyFinalizeRequest(Context context, String email, String password, String verificationCode, String... campaignReferrer) {
        super(OAuthTokenWithPhoneNumber.class);
        this.email = email;
        this.password = password;
        this.deviceSerial = DeviceIdUtil.getDeviceId(context);
        // Only the first referrer argument is read; a null or empty varargs array yields an empty
        // map.
        campaignTracker = splitQuery((campaignReferrer != null && campaignReferrer.length > 0) ? campaignReferrer[0] : "");
        this.verificationCode = verificationCode;
        // This must follow the field assignments above, because generateParamMap reads email,
        // deviceSerial and verificationCode, which would still be null if this line ran earlier.
        custom = ApiVerifyGen.generateCustomParam(context, "/api/phone/email/verify/finalize", generateParamMap());
    }

    @Override
    public OAuthTokenWithPhoneNumber loadData() {
        return ((TelveLix) getService()).emailVerifyFinalize(getAuthHeaderValue(), email, password, deviceSerial, verificationCode, custom, campaignTracker);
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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailVerifyFinalizeRequest that = (EmailVerifyFinalizeRequest) o;

        // verificationCode and custom take no part in equality or in the hash below.
        return !(!Objects.equal(email, that.email)
                || !Objects.equal(password, that.password)
                || !Objects.equal(deviceSerial, that.deviceSerial)
                || !Objects.equal(campaignTracker, that.campaignTracker));

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(email, password, deviceSerial, campaignTracker);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("email", email)
                .add("deviceSerial", deviceSerial)
                .add("campaignReferrer", mapJoiner.join(campaignTracker)) //Don't add password!
                .toString();
    }

    /**
     * Splits the query on &, drops any piece with no =, and URL-decodes each key and value; a
     * later duplicate key overwrites an earlier one. For example, "src=ad%20x&bad&id=7" gives
     * {src=ad x, id=7}. Null or empty input returns an empty map.
     */
    public static Map<String, String> splitQuery(String query) {
        Map<String, String> p = new HashMap<String, String>();
        try {
            if (query != null) {
                for (String param : query.split("&")) {
                    // Only the first = divides the pair, so "a=b=c" maps a to b=c.
                    int idx = param.indexOf("=");
                    if (idx < 0) {
                        continue;
                    }
                    try {
                        p.put(
                                URLDecoder.decode(param.substring(0, idx), "UTF-8"),
                                URLDecoder.decode(param.substring(idx + 1), "UTF-8"));
                    } catch (IllegalArgumentException e) {
                        // skip pairs with malformed percent escapes
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            System.out.println("COULD NOT DECODE CAMPAIGN PARAMETERS (UnsupportedEncodingException)!");
        }
        return p;
    }

    private Map<String, String> generateParamMap() {
        // The TreeMap keeps keys sorted, so the generator sees deviceSerial, email and
        // verificationCode in that order.
        Map<String, String> paramterMap = new TreeMap<String, String>();
        paramterMap.put("email", email);
        paramterMap.put("deviceSerial", deviceSerial);
        paramterMap.put("verificationCode", verificationCode);
        return paramterMap;
    }

}
