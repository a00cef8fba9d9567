package com.telvelix.phone.utils;

import java.util.Collection;

/**
 * this class is used to combine strings with a delimiter
 */

public class StringBuilderUtil {

    /**
     * begin to use this object
     * @param string unused object
     * @return a new util object
     */
    public static StringBuilderUtil from(Object string) {
        return new StringBuilderUtil();
    }

    /**
     * combines the given stings using the delimiter
     *
     * @param delimiter    the delimiter to insert between the strings
     * @param empty_val    if the length of the strings is zero then returns this
     * @param combine_strings the strings that the delimiter will be added to
     * @return the combined string
     */
    public String combineWithDelimiter(String delimiter, String empty_val, String... combine_strings) {
        // No strings returns empty_val. One string is returned as is, even if null.
        if (combine_strings.length == 0) {
            return empty_val;
        }
        if (combine_strings.length == 1) {
            return combine_strings[0];
        }
        StringBuilder final_string = new StringBuilder();
        final_string.append(combine_strings[0]);
        for (int i = 1; i < combine_strings.length; i++) {
            // The delimiter goes only between items, so "a","b","c" with "," gives "a,b,c".
            final_string.append(delimiter);
            final_string.append(combine_strings[i]);
        }
        return final_string.toString();
    }

    /**
     * combines the given stings using the delimiter
     *
     * @param delimiter    the delimiter to insert between the strings
     * @param empty_val    if the length of the strings is zero then returns this
     * @param combine_strings the strings that the delimiter will be added to
     * @return the combined string
     */
    public String combineWithDelimiter(String delimiter, String empty_val, Collection<String> combine_strings) {
        // A null collection throws here.
        return combineWithDelimiter(delimiter, empty_val, combine_strings.toArray(new String[]{}));
    }
}
