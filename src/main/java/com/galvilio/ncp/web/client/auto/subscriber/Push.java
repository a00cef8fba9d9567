/*
 * Holds a single push target string and converts it between JSON and the object, on top of the
 * Serializable base. target is required in both directions: parsing throws
 * SchemaViolationException without the key, and toJSON throws while the field is null. isValid
 * reports the same rule without throwing.
 */
package com.galvilio.ncp.web.client.auto.subscriber;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Push extends Serializable {

    public Push() {
    }

    /**
     * Subscriber uses this constructor for its nested push object, so a push object without target
     * makes the whole subscriber parse fail.
     */
    @SuppressWarnings("unused")
    public Push(final JSONObject obj) throws SchemaViolationException, JSONException {
        super(obj);

        /*
            "target": String
        */

        if (!obj.has("target"))
            throw new SchemaViolationException("JSON is missing required field: 'target'");

        this.target = obj.getString("target");
    }

    public static Push fromString(final String str) throws SchemaViolationException, JSONException {
        return new Push(new JSONObject(str));
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        final JSONObject obj = super.toJSON();

        if (this.target == null)
            throw new SchemaViolationException("Required field not set: 'target'");

        obj.put("target", this.target);

        return obj;
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean isValid() {
        if (!super.isValid())
            return false;

        if (this.target == null)
            return false;

        return true;
    }

    /**
     * Null means unset; toJSON and isValid test only for null.
     */
    public String target;
}
