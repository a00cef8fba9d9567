/*
 * Formats sizes and prices for display using a currency code. A static default code is derived
 * once from the device country when the class loads, and of() copies it into each new instance.
 * humanReadablePrice looks up the currency symbol and puts it before the amount, or after the
 * amount when the symbol starts with a letter.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.support.annotation.NonNull;

import com.telvelix.phone.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

/**
 * Provides methods to format data for human consumption
 * such as currency.
 */
public class HumanReadableUtil {

  /**
   * Changing the default affects only instances created afterwards by of(), since each instance
   * keeps its own copy.
   */
  static String ourCurrencyCode;

  private String mySymbolRegionCode;

  private HumanReadableUtil() {

  }

  /**
   * Only US, GB and ES are mapped; any other country yields null, and the symbol then comes from
   * the device locale.
   */
  public static String getCurrencyCode(String country) {
    switch (country) {
      case "US":
        return "USD";
      case "GB":
        return "GBP";
      case "ES":
        return "EUR";
    }
    return null;
  }

  public static String getDefaultCurrencyCode() {
    return ourCurrencyCode;
  }

  public static HumanReadableUtil of() {
    HumanReadableUtil hru = new HumanReadableUtil();
    // defaults
    hru.setRegionCode(getDefaultCurrencyCode());
    return hru;
  }

  public static void setDefaultCurrencyCode(String aCurrencyCode) {
    ourCurrencyCode = aCurrencyCode;
  }

  static {
    setDefaultCurrencyCode(getCurrencyCode(Locale.getDefault().getCountry()));
  }

  public String getCurrencySymbol() {
    // Uses this object's region code; when it is null the device locale's symbol is used.
    String code = getRegionCode();
    if (code == null) {
      return DecimalFormatSymbols.getInstance().getCurrencySymbol();
    }
    // Currency.getInstance throws IllegalArgumentException for a code it does not know.
    return Currency.getInstance(code).getSymbol();
  }

  public String getRegionCode() {
    return mySymbolRegionCode;
  }

  public String humanReadableData(ResourcesUtils whichRes, double aData) {
    String label = "%.0f MB";
    // Input is in MB. For example, 2048 becomes "2.00 GB" and 500 becomes "500 MB". At 0.01 or
    // below, including negatives, the "none" resource is used and the number is ignored.
    if (aData >= 1023.9) {
      aData = aData / 1024;
      label = "%.2f GB";
    }
    if (aData <= 0.01) {
      label = whichRes.getString(R.string.Cnone);
    }

    return String.format(label, aData);
  }

  public String humanReadablePrice(ResourcesUtils whichRes, double aPaidAmount) {
    String ret_val = "";
    // A value of -1 or below means not set, and anything from just above -1 up to but not
    // including 0.01 counts as free. For example, 12.5 with "$" gives "$12.50", and with a symbol
    // starting with a letter it gives "12.50 " followed by the symbol.
    if (aPaidAmount <= -1.0) { // Not set
      ret_val = whichRes.getString(R.string.None);
    } else if (aPaidAmount < 0.01) { // not < 0, not < 1 cent, is free
      ret_val = whichRes.getString(R.string.freeC);
    } else {
      // First, maybe a symbol?
      String aCurrencySign = getCurrencySymbol();

      if (!Character.isLetter(aCurrencySign.charAt(0))) {
        ret_val = aCurrencySign + new DecimalFormat("0.00").format(aPaidAmount);
      } else {
        ret_val = new DecimalFormat("0.00 ").format(aPaidAmount) + aCurrencySign;
      }
    }
    return ret_val;
  }

  public String humanReadablePrice(ResourcesUtils whichRes, @NonNull String aString) {
    // Double.parseDouble throws NumberFormatException for non-numeric text.
    return humanReadablePrice(whichRes, Double.parseDouble(aString));
  }

  public void setRegionCode(String aRegionCode) {
    mySymbolRegionCode = aRegionCode;
  }

}
