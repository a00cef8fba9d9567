package com.telvelix.vvm.utils;

import java.io.Serializable;

/**
 * A request parameter (name and value) that can travel as an Intent extra to RestWebService.
 */
public class SerializableNameValuePair implements Serializable {
    /**
     * Keep this value while the fields stay the same, so that both ends of an Intent agree.
     */
    private static final long serialVersionUID = 1L;

    public final String name;
    public final String value;

    public SerializableNameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
