package com.galvilio.utilities;

/**
 * Null-safe helpers for plain objects.
 */
public class ObjectUtils {
    /**
     * @return true when both are null, or both are the same or equal objects
     */
    public static boolean equals(final Object first, final Object second) {
        // Identity covers two nulls. A null first returns false without calling equals.
        return first == second || (first != null && first.equals(second));
    }
}
