package com.telvelix.phone.apilib.utilites;

import androidx.annotation.NonNull;

import com.telvelix.phone.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class HumanReadableUtil {

    public String mySymbolRegionCode;

    public static String ourCurrencyCode;

    static {
        // Set once from the device country when the class loads; a country outside US, GB and ES
        // leaves it null.
        ourCurrencyCode = getCurrencyCode(Locale.getDefault().getCountry());
    }

    /**
     * Covers only US, GB and ES; every other country code gives null.
     */
    public static String getCurrencyCode (String code){
        String retval;
        switch (code) {
            case "US":
                retval = "USD";
                break;
            case "GB":
                retval = "GBP";
                break;
            case "ES":
                retval = "EUR";
                break;
            default:
                retval = null;
                break;
        }
        return retval;
    }

    public static HumanReadableUtil of() {
        HumanReadableUtil utils = new HumanReadableUtil();
        utils.setRegionCode(getDefaultCurrencyCode());
        return utils;
    }

    /**
     * Convert a Bandwidth data amount to Human Readable standard
     *
     * @param amount in megabytes
     *
     * @return a formatted text string e.g. "200 MB"
     */
    public String humanReadableData(ResourcesUtils resourcesUtil, double amount) {
        String format;
        // Amounts under 1023.9 MB show as whole MB; larger ones are divided by 1024, e.g. 1536
        // gives "1.50 GB".
        final String MB = "%.0f MB";
        final String GB = "%.2f GB";//this formatter rounds to 2 decimal places
        if (amount < 1023.9) {
            format = MB;
        } else{
            amount = amount / 1024f;
            format = GB;
        }
        // Amounts up to 0.01 use the "none" resource string as the format, so that string must not
        // contain stray % specifiers.
        if (amount <= 0.01) {
            format = resourcesUtil.getString(R.string.Cnone);
        }
        return String.format(format, amount);
    }

    /**
     * Convert some amount into a human readable formatted number
     *
     * @param amount a cost value
     *
     * @return a formatted text string e.g. "$12.44"
     */
    public String humanReadablePrice(ResourcesUtils resourcesUtil, @NonNull String amount) {
        return humanReadablePrice(resourcesUtil, Double.parseDouble(amount));
    }

    /**
     * Convert some amount into a human readable formatted number
     *
     * @param amount a cost value
     *
     * @return a formatted text string e.g. "$12.44"
     */
    public String humanReadablePrice(ResourcesUtils resourcesUtil, double amount) {
        String newPrice = null;
        // -1 or below means "none", anything from there up to 0.01 means free, and only larger
        // amounts are formatted with a symbol.
        if (amount <= -1) {
            return resourcesUtil.getString(R.string.None);
        } else if (amount < 0.01) {
            return resourcesUtil.getString(R.string.freeC);
        } else {
            String theSymbol = getCurrencySymbol();
            newPrice = theSymbol;
            // Symbols that start with a letter go after the number with a space, e.g. "12.44 GBP";
            // others go in front, e.g. "$12.44".
            if (Character.isLetter(theSymbol.charAt(0))) {
                newPrice = new DecimalFormat("0.00 ").format(amount) + "" + theSymbol;
            } else {
                newPrice += new DecimalFormat("0.00").format(amount);
            }
        }
        return newPrice;
    }

    /**
     * Get the symbol of a currency used when formatting as text
     *
     * @return just the currency symbol e.g. "$"
     */
    public String getCurrencySymbol() {
        // Uses this object's region code; when it is null the device locale's symbol is used.
        String code = getRegionCode();
        if (code == null) {
            return DecimalFormatSymbols.getInstance().getCurrencySymbol();
        }
        return Currency.getInstance(code).getSymbol();
    }

    public static String getDefaultCurrencyCode() {
        return ourCurrencyCode;
    }

    public static void setDefaultCurrencyCode(String currencyCode) {
        ourCurrencyCode = currencyCode;
    }

    /**
     * @return the region code set with setRegionCode
     */
    public String getRegionCode() {
        return mySymbolRegionCode;
    }

    public void setRegionCode(String theCode) {
        mySymbolRegionCode = theCode;
    }
}
