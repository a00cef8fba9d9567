package com.telvelix.phone.utils.numbers;

import android.text.TextUtils;

import com.telvelix.acl2.model.Country;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.Log;
import com.google.common.base.Strings;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.StringTokenizer;

public class PhoneNumberFormatter {

  public static String convertSipAddressToPhoneNumber(String number) {

    String formattedNumber = number;

    if (Strings.isNullOrEmpty(formattedNumber)) return "";

    if (formattedNumber.contains("_")) {
      String[] numberPart = formattedNumber.split("_");
      formattedNumber = numberPart[0];
    }

    if (formattedNumber.contains("@")) {
      String[] headTail = formattedNumber.split("@");
      formattedNumber = headTail[0];
    }

    if (formattedNumber.contains("<sip:")) {
      int index = formattedNumber.indexOf("<sip:");
      formattedNumber = formattedNumber.substring(index + 5);
    }

    return formattedNumber;
  }

  /**
   * Take a PSTN number or Sip address and format it for the server;
   * <sip:+15550100@voip.example>",
   */
  public static String formatForContactInfo(String number, Country country) {

    String formattedNumber = number;

    try {

      // If there is a comma in the string, then may be a list of numbers
      if (formattedNumber.contains(",")) {
        // Lists skip the SIP wrapping below, so the caller gets formatForSip's summary text, not
        // an address.
        return formatForSip(formattedNumber, country);
      }

      Log.d("--- Number before formatting is: " + formattedNumber);
      // Drops any display name, keeping "<sip:" through the first ">". The result then starts with
      // "<sip", so it skips the parsing step below.
      if (formattedNumber.contains("<sip:")) {
        int index1 = formattedNumber.indexOf("<sip:");
        int index2 = formattedNumber.indexOf(">");
        formattedNumber = formattedNumber.substring(index1, index2 + 1);
      }

      if (!formattedNumber.startsWith("<sip")) {
        // Only digits and a leading plus go to parsing, so "+1 (555) 0100" becomes "+15550100";
        // numbers without a plus are read against the country's region.
        formattedNumber = formattedNumber.trim().replaceAll("(?!^\\+)\\D", "");
        formattedNumber = formatForSip(formattedNumber, country);
        formattedNumber = "<sip:" + formattedNumber + "@voip.example>";
      }

      Log.d("--- Number after formatting is: " + formattedNumber);

    } catch (Exception e) {
      Log.i("PhoneNumberFormatter.formatForSip()", String.format("Phone number %s is invalid for country %s. Returning as is.", number,
          country));
      // Any failure, including a null number or country, returns the input untouched.
      formattedNumber = number;
    }
    return formattedNumber;
  }

  /**
   * Converts a number, or the first of a comma-separated list, to e164 format for the SIP server.
   */
  public static String formatForSip(String number, Country country) {

    String formattedNumber = number;

    try {

      // An empty string, or one made only of commas, has zero tokens and is returned as is.
      StringTokenizer st = new StringTokenizer(number, ",");
      PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
      int numTokens = st.countTokens();

      if (numTokens == 0) {
        return number;

        // Single # to format
      } else if (numTokens == 1) {
        String phoneNumber = convertSipAddressToPhoneNumber(number);
        // Numbers without a leading plus are read as national numbers of this region.
        Phonenumber.PhoneNumber number1 = phoneNumberUtil.parse(phoneNumber, country.toString());
        formattedNumber = phoneNumberUtil.format(number1, PhoneNumberUtil.PhoneNumberFormat.E164);

        // Have a list of numbers to format;
      } else {
        String phoneNumber = st.nextToken();
        phoneNumber = convertSipAddressToPhoneNumber(phoneNumber);
        Phonenumber.PhoneNumber number1 = phoneNumberUtil.parse(phoneNumber, country.toString());
        formattedNumber = phoneNumberUtil.format(number1, PhoneNumberUtil.PhoneNumberFormat.E164);
        // The plural quantity is 1 when exactly one other number follows, and 2 otherwise; the
        // count of the rest is the format argument. So "a,b,c" gives the first number in E.164,
        // then the plural text with 2.
        formattedNumber += " " + FpopApp.getAppContext().getResources()
            .getQuantityString(R.plurals.and_n_other, numTokens == 2 ? 1 : 2, numTokens - 1);
      }

    } catch (Exception e) {
      Log.w("PhoneNumberFormatter.formatForSip()", String.format("Phone number %s is invalid for country %s. Returning as is.", number,
          country));
      formattedNumber = number;
    }

    return formattedNumber;
  }

  public static String formatForUI(String number, Country country) {

    String formattedNumber = number;

    try {

      PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

      String phoneNumber = convertSipAddressToPhoneNumber(number);
      Phonenumber.PhoneNumber number1 = phoneNumberUtil.parse(phoneNumber, country.toString());

      // Numbers from another country keep their international prefix
      if (number1.getCountryCode() != phoneNumberUtil.getCountryCodeForRegion(country.name())) {
        formattedNumber = phoneNumberUtil.format(number1, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
      } else {
        formattedNumber = phoneNumberUtil.format(number1, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
      }

    } catch (Exception e) {
      Log.w("PhoneNumberFormatter.formatForUI()",
          String.format("Phone number %s is invalid for country %s. Returning as is.", number, country));
      formattedNumber = number;

      // On failure, a display name is shown instead. "\"Bob\" <sip:x@host>" is cut to "\"Bob\" ",
      // loses its leading quote, then is cut at the next quote to "Bob".
      if (!TextUtils.isEmpty(formattedNumber) && formattedNumber.contains("<sip")) {
        int index1 = formattedNumber.indexOf("<sip");
        formattedNumber = formattedNumber.substring(0, index1);

        if (formattedNumber.startsWith("\"")) {
          formattedNumber = formattedNumber.substring(1);
        }

        index1 = formattedNumber.indexOf("\"");
        if (formattedNumber.contains("\"") && index1 > 0) {
          formattedNumber = formattedNumber.substring(0, index1);
        }
      }
    }

    return formattedNumber;
  }

  public static boolean isInternationalNumber(String number) {

    try {
      Enum<?> country = CallsUtils.getCountry();
      PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
      int codeNumber1 = phoneNumberUtil.parse(number, country.toString()).getCountryCode();
      int codeNumber2 = phoneNumberUtil.getCountryCodeForRegion(country.name());

      // Any parse failure falls through to false, so an unreadable number counts as not
      // international.
      return codeNumber1 != codeNumber2;

    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  // Remove all matched sequences, where the matched sequence is
  // 1 or more non-digit characters
  public static String removeAllFormatting(String number) {
    // The plus sign is stripped too, so "+1 (555) 0100" becomes "15550100"; a null number throws.
    return number.replaceAll("[\\D]", "");
  }
}
