/*
 * Delivery tracking for a push message, made up of an optional retry count, an optional next-retry
 * string, a required delivery type and an optional status. Both enum fields are parsed from
 * strings through a lookup that returns null on an unknown value. As a result, the type key is
 * checked for presence at parse time, but its value is only checked as non-null by toJSON and
 * isValid.
 */
package com.galvilio.ncp.web.client.auto.subscriber.push;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDelivery extends Serializable {
    /**
     * Read with getDouble, so a JSON value of 3 is held as 3.0 and is written back as a double.
     */
    public Double retryCount;
    public java.lang.String nextRetry;
    public Type type;
    public Status status;

    public MessageDelivery() {

    }

    public MessageDelivery(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (src.has("retryCount")) {
            retryCount = src.getDouble("retryCount");
        }

        if (src.has("nextRetry")) {
            nextRetry = src.getString("nextRetry");
        }

        // This is the only required key; retryCount, nextRetry and status may all be absent.
        if (!src.has("type")) {
            throw new SchemaViolationException("JSON is missing required field: 'type'");
        }
        // A present but unknown value, such as "TRACKED", leaves type null without throwing,
        // because the enum lookup is case-sensitive.
        type = Type.fromString(src.getString("type"));

        // An unknown status string also yields null, and this is indistinguishable afterwards from
        // an absent status.
        if (src.has("status")) {
            status = Status.fromString(src.getString("status"));
        }

    }

    public static MessageDelivery fromString(String src) throws SchemaViolationException, JSONException {
      return new MessageDelivery(new JSONObject(src));
    }

    /**
     * Optional fields are written before the required check on type, but the exception discards
     * the partly built object, so the caller never sees it.
     */
    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();

      if (retryCount != null) {
        dst.put("retryCount", retryCount);
      }

      if (nextRetry != null) {
        dst.put("nextRetry", nextRetry);
      }


      if (type == null) {
        throw new SchemaViolationException("Required field not set: 'type'");
      }

      dst.put("type", type.toJSON());

      if (status != null) {
        dst.put("status", status.toJSON());
      }

        return dst;
    }

    /**
     * Only type is checked, and status may be null on a valid delivery.
     */
    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }

        if (type == null) {
          return false;
        }


        return true;
    }
    /**
     * Each JSON spelling is the lowercase form of its constant's name.
     */
    public enum Type {
        Untracked("untracked"),
        Tracked("tracked"),
        Guaranteed("guaranteed");

        private final java.lang.String value;

          /**
           * This is a linear search over the three constants that returns null when nothing
           * matches.
           */
          public static Type fromString(String inVal) {
            for(Type curVal : Type.values()) {
              if(curVal.toString().equals(inVal)) {
                return curVal;
              }
            }

            return null;
          }

        private Type(final java.lang.String newValue) {
            value = newValue;
        }

        public final String toJSON() { return value; }

        @Override public final String toString() { return value; }
    }

    public enum Status {
        Pending("pending"),
        Delivered("delivered"),
        Failed("failed");

        private final java.lang.String value;

          /**
           * This lookup works like Type.fromString, so for example "delivered" maps to Delivered
           * and "Delivered" maps to null.
           */
          public static Status fromString(String inVal) {
            for(Status curVal : Status.values()) {
              if(curVal.toString().equals(inVal)) {
                return curVal;
              }
            }

            return null;
          }

        private Status(final java.lang.String newValue) {
            value = newValue;
        }

        public final String toJSON() { return value; }

        @Override public final String toString() { return value; }
    }
}
