package com.telvelix.phone.utils;

import java.text.DecimalFormat;

/**
 * Formatting of data amounts and of URLs for the log.
 */
public class DataUtils {

    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A byte count as people read it, e.g. 1536 gives "1.5 KB" and 0 gives "0 B".
     */
    public static String getFormattedFileSize(long size) {
        if (size <= 0) {
            return "0 B";
        }
        // group = floor(log base 1024 of size), capped at TB. For example, 1536 gives
        // log10(1536)/log10(1024) ≈ 1.06, so group 1 and "1.5 KB"; sizes of 1024 TB and up stay in
        // TB.
        int group = Math.min((int) (Math.log10(size) / Math.log10(1024)), UNITS.length - 1);
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, group)) + " " + UNITS[group];
    }

    /**
     * The URL with the value of its accessToken parameter masked, for logging.
     */
    public static String escapeTokenInUrl(String url) {
        if (url == null) {
            return null;
        }
        // The match ignores case and masks everything up to the next & or #.
        return url.replaceAll("(?i)(accessToken=)[^&#]*", "$1***");
    }
}
