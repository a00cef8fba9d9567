/*
 * Defines a JSON type with no fields of its own: the constructor, toJSON and isValid defer
 * entirely to the Serializable base, and fromString only parses text and passes the result to the
 * constructor.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "type": "object",
    "title": "Bssid",
    "required": [],
    "properties": {}
}*/
public class Bssid extends Serializable {

    public Bssid() {}

    public Bssid(JSONObject jsonObject) throws SchemaViolationException, JSONException {
        super(jsonObject);
    }

    public static Bssid fromString(String input) throws SchemaViolationException, JSONException {
        return new Bssid(new JSONObject(input));
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // Returned as the base built it, with nothing added.
        JSONObject jsonObject = super.toJSON();
        return jsonObject;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) return false;
        return true;
    }
}
