package com.telvelix.phone.utils;

import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.SipConfig;

import java.util.Locale;

/**
 * Call and number helpers.
 */
public class CallsUtils {

    /**
     * The account's country, which numbers are formatted for: from the saved SIP configuration,
     * else the account info, else the device locale; US when none of them names a country.
     */
    public static Country getCountry() {
        // Values are read as Object and type checked, so a missing key, another type or a null
        // country falls through to the next source.
        Object sipConfig = DataStore.get(DataStore.Key.SIP_CONFIG);
        if (sipConfig instanceof SipConfig && ((SipConfig) sipConfig).getCountry() != null) {
            return ((SipConfig) sipConfig).getCountry();
        }
        Object accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        if (accountInfo instanceof AccountInfo && ((AccountInfo) accountInfo).getCountry() != null) {
            return ((AccountInfo) accountInfo).getCountry();
        }
        try {
            // Whatever getCountryFromEnumName rejects gives US.
            return Country.getCountryFromEnumName(Locale.getDefault().getCountry());
        } catch (Country.UnrecognizedCountryNameException e) {
            return Country.US;
        }
    }
}
