package com.galvilio.ncp.types;

import org.json.JSONException;
import org.json.JSONObject;

/** Class which allows objects to be serialized to JSON. */
public class Serializable {
    /**
     * Stays null for objects built without JSON.
     */
    private JSONObject originalJson = null;

    protected Serializable() {}

    protected Serializable(JSONObject json) {
        originalJson = json;
    }

    /**
     * Gets the original JSONObject that created this Serializable.
     *
     * @return The original JSONObject
     */
    public JSONObject getOriginalJSON() {
        // Returns the same instance passed in, so changes made through it are visible to every
        // holder.
        return originalJson;
    }

    /**
     * Generate JSON representation for this object.
     *
     * Implementations should call super-class's method and include their result into returned JSONObject
     *
     * @throws SchemaViolationException indicates that the object does not conform to the required schema
     * @throws JSONException to indicate JSON-type errors
     * @return JSONObject representing corresponding object
     */
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // Base case: subclasses add their own keys onto this empty object.
        return new JSONObject();
    }

    /**
     * Validator used by classes derived from Serializable
     *
     * @return boolean, true if the object is valid, false otherwise
     */
    public boolean isValid() { return true; }
}
