package com.telvelix.vvm.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * Turns a model into JSON text for the log lines that show it.
 */
public class Json {
    /**
     * Fields of any visibility are written, so models without getters still show. An empty bean
     * gives {} instead of an exception.
     */
    public static final ObjectMapper ourMapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /**
     * Falls back to toString() when the object cannot be written as JSON.
     */
    public static String string(Object object) {
        try {
            return ourMapper.writeValueAsString(object);
        } catch (Exception e) {
            return String.valueOf(object);
        }
    }
}
