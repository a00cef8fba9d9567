/*
 * Client-side subscriber properties, held as four optional string fields that are each read from
 * and written back to a JSON object only when present. The Serializable parent handles its own
 * part of the object first in both directions, and this class then adds its four keys on top.
 * Because absent keys stay null and null fields are left out of the output, a parse followed by
 * toJSON keeps missing keys missing.
 */
package com.galvilio.ncp.web.client.auto.subscriber.properties;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Client extends Serializable {
    public String deviceLocale;
    public String simPlmn;
    public String entryCode;
    public String identity;

    public Client() {

    }

    /**
     * Each key is optional, and any key not in src leaves its field null and raises no error.
     */
    public Client(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (src.has("deviceLocale")) {
            deviceLocale = src.getString("deviceLocale");
        }

        if (src.has("simPlmn")) {
            simPlmn = src.getString("simPlmn");
        }

        if (src.has("entryCode")) {
            entryCode = src.getString("entryCode");
        }

        if (src.has("identity")) {
            identity = src.getString("identity");
        }

    }

    public static Client fromString(String src) throws SchemaViolationException, JSONException {
      return new Client(new JSONObject(src));
    }

    /**
     * Starts from the parent's object and adds only the non-null fields, so a Client with nothing
     * set serializes to just what the parent writes.
     */
    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();

      if (deviceLocale != null) {
        dst.put("deviceLocale", deviceLocale);
      }

      if (simPlmn != null) {
        dst.put("simPlmn", simPlmn);
      }

      if (entryCode != null) {
        dst.put("entryCode", entryCode);
      }

      if (identity != null) {
        dst.put("identity", identity);
      }

        return dst;
    }

    /**
     * No field here is required, so validity depends entirely on the parent's check.
     */
    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }


        return true;
    }
}
