/*
 * Turns SIP addresses and raw digits into phone numbers with libphonenumber:
 * convertSipAddressToPhoneNumber strips the SIP wrapping, and formatForSip and formatForUI parse
 * its result and format it as E.164 or as national or international text. getAsYouTypeFormatter
 * returns a formatter for live input, and no state is kept between calls.
 */
package com.telvelix.vvm.utils;

import android.text.TextUtils;

import com.telvelix.acl2.model.Country;
import com.google.common.base.Strings;
import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberFormatter {

    /**
     * If given a SIP, converts to a phone number.
     */
    public static String convertSipAddressToPhoneNumber(String sipPhoneNumber) {

        // Null or empty input yields an empty string rather than null.
        if (Strings.isNullOrEmpty(sipPhoneNumber)) {
            return "";
        }

        String converted = sipPhoneNumber;

        // Cuts happen in order: at the first "_", at the first "@", then everything through
        // "<sip:" is dropped; e.g. "\"Desk\" <sip:+15551234567@host" becomes "\"Desk\"
        // <sip:+15551234567" and then "+15551234567".
        if (converted.contains("_")) {
            converted = converted.split("_")[0];
        }

        if (converted.contains("@")) {
            converted = converted.split("@")[0];
        }

        if (converted.contains("<sip:")) {
            converted = converted.substring(converted.indexOf("<sip:") + 5);
        }

        return converted;
    }

    // Formats the number in E.164 for the given country; returns the input unchanged if it can't be parsed.
    public static String formatForSip(String phoneNumber, Country country) {
        String formattedNumber;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // country.toString() is the default region, used only when the number has no leading
            // plus.
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(convertSipAddressToPhoneNumber(phoneNumber), country.toString());
            formattedNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            Log.i("PhoneNumberFormatter.formatForSip()", String.format("Phone number %s is invalid for country %s. Returning as is.", phoneNumber, country));
            formattedNumber = phoneNumber;
        }
        return formattedNumber;
    }


    // Formats the number in national format when it belongs to the given region, otherwise in
    // international format. If parsing fails, the display name in front of a SIP address is returned.
    public static String formatForUI(String phoneNumber, String countryCode) {
        String formattedNumber;
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String sipPhoneNumber = phoneNumber;
            // Bare numbers are wrapped as "<sip:+" so they parse as international: "15551234567"
            // becomes "+15551234567" after conversion; input already starting with "<sip" is kept.
            if (!phoneNumber.startsWith("<sip")) {
                sipPhoneNumber = "<sip:+" + phoneNumber;
            }
            String convertedPhoneNumber = convertSipAddressToPhoneNumber(sipPhoneNumber);
            Phonenumber.PhoneNumber numberProto = phoneUtil.parse(convertedPhoneNumber, countryCode);
            int countryCodeInt = phoneUtil.getCountryCodeForRegion(countryCode);
            // With region "US" (code 1), a +1 number prints nationally and a +44 number
            // internationally.
            if (numberProto.getCountryCode() != countryCodeInt) {
                Log.i("---------------------------------------  INTERNATIONAL");
                formattedNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            } else {
                Log.i("---------------------------------------  NATIONAL");
                formattedNumber = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
            }
        } catch (Exception e) {
            Log.i("PhoneNumberFormatter.formatForUI()", String.format("Phone number %s is invalid for country %s. Returning as is.", phoneNumber, countryCode));
            // For an unparseable SIP address the quoted display name is returned: "\"Front
            // Desk\"<sip:abc" gives "Front Desk" once both quotes are cut.
            if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.contains("<sip")) {
                formattedNumber = phoneNumber.substring(0, phoneNumber.indexOf("<sip"));
                if (formattedNumber.startsWith("\"")){
                    formattedNumber = formattedNumber.substring(1);
                }
                int last = formattedNumber.indexOf("\"");  // find the closing quote
                if (formattedNumber.contains("\"") && last > 0){   // cut the text off at the closing quote
                    formattedNumber = formattedNumber.substring(0, last);
                }
            }
            else{
                formattedNumber = phoneNumber;
            }
        }
        return formattedNumber;
    }

    public static AsYouTypeFormatter getAsYouTypeFormatter(Country country){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // Uses country.name() as the region, whereas formatForSip uses toString().
        return phoneUtil.getAsYouTypeFormatter(country.name());
    }
}
