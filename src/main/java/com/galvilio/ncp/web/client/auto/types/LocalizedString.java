/*
 * Wraps one required text value, read from and written to the JSON key "default" and held in the
 * field _default. Parsing rejects an object without that key. toJSON refuses to write while the
 * field is null, and isValid reports the same condition without throwing.
 */
package com.galvilio.ncp.web.client.auto.types;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedString extends Serializable {
    public String _default;

    public LocalizedString() {
        super();
    }

    public LocalizedString(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        
        if ((!json.has("default"))) {
            throw new SchemaViolationException("JSON is missing required field: 'default'");
        }

        _default = json.getString("default");
    }

    public static LocalizedString fromString(String jsonString) throws SchemaViolationException, JSONException {
        JSONObject json = new JSONObject(jsonString);
        return new LocalizedString(json);
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        JSONObject json = super.toJSON();
        
        // The message names the Java field '_default', while the constructor's message names the
        // JSON key 'default'.
        if (_default == null) {
            throw new SchemaViolationException("Required field not set: '_default'");
        }
        json.put("default", _default);

        return json;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        }
        
        if (_default == null) {
            return false;
        }

        return true;
    }

}
