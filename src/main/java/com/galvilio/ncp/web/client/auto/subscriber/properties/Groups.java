/*
 * A subscriber group, identified by a single required name, which is enforced at every step:
 * parsing throws if the key is absent, serializing throws if the field is null, and isValid
 * returns false.
 */
package com.galvilio.ncp.web.client.auto.subscriber.properties;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Groups extends Serializable {
    public String name;

    public Groups() {

    }

    /**
     * Throws SchemaViolationException before reading anything when "name" is absent, so a Groups
     * built from JSON always has a name.
     */
    public Groups(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (!src.has("name")) {
            throw new SchemaViolationException("JSON is missing required field: 'name'");
        }
        name = src.getString("name");

    }

    public static Groups fromString(String src) throws SchemaViolationException, JSONException {
      return new Groups(new JSONObject(src));
    }

    /**
     * Unlike the optional fields of sibling classes, a null name is not skipped here; the call
     * fails instead of producing an object without "name".
     */
    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();


      if (name == null) {
        throw new SchemaViolationException("Required field not set: 'name'");
      }

      dst.put("name", name);


        return dst;
    }

    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }

        if (name == null) {
          return false;
        }

        return true;
    }
}
