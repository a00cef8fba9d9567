/*
 * Maps each portal state to a lowercase wire string and back: toJSON and toString return that
 * string, while fromString looks for an exact, case-sensitive match among all constants.
 */
package com.galvilio.ncp.web.client.auto.types.portal;

@SuppressWarnings("unused")
public enum States {
    Blocked("blocked"),
    Failed("failed"),
    Checking("checking"),
    Unchecked("unchecked"),
    Cleared("cleared"),
    None("none");

    private final String value;

    public static States fromString(final String text) {
        for (final States state : States.values()) {
            if (state.value.equals(text)) {
                return state;
            }
        }
        // Unknown text, text in a different case and null all end here, because equals never
        // matches null.
        return null;
    }

    States(final String value) {
        this.value = value;
    }

    public final String toJSON() {
        return value;
    }

    @Override
    public final String toString() {
        return value;
    }
}
