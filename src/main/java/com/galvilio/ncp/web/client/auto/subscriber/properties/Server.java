/*
 * Operator-side subscriber properties, with four optional fields that are parsed and serialized by
 * presence only. It follows the same pattern as the client-side properties, in which the parent's
 * JSON is extended, a missing key becomes null, and a null field is omitted. Only operatorPlmn is
 * numeric; the other three fields are strings.
 */
package com.galvilio.ncp.web.client.auto.subscriber.properties;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Server extends Serializable {
    public String operatorName;
    /**
     * Boxed Integer so that an absent key can be told apart from 0; the value is read with getInt.
     */
    public Integer operatorPlmn;
    public String subscriberTier;
    public String policyMode;

    public Server() {

    }

    public Server(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (src.has("operatorName")) {
            operatorName = src.getString("operatorName");
        }

        if (src.has("operatorPlmn")) {
            operatorPlmn = src.getInt("operatorPlmn");
        }

        if (src.has("subscriberTier")) {
            subscriberTier = src.getString("subscriberTier");
        }

        if (src.has("policyMode")) {
            policyMode = src.getString("policyMode");
        }

    }

    public static Server fromString(String src) throws SchemaViolationException, JSONException {
      return new Server(new JSONObject(src));
    }

    /**
     * Null fields are skipped, so an operatorPlmn of 0 is still written while an unset one is not.
     */
    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();

      if (operatorName != null) {
        dst.put("operatorName", operatorName);
      }

      if (operatorPlmn != null) {
        dst.put("operatorPlmn", operatorPlmn);
      }

      if (subscriberTier != null) {
        dst.put("subscriberTier", subscriberTier);
      }

      if (policyMode != null) {
        dst.put("policyMode", policyMode);
      }

        return dst;
    }

    /**
     * Nothing here is required; validity comes from the parent's check alone.
     */
    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }


        return true;
    }
}
