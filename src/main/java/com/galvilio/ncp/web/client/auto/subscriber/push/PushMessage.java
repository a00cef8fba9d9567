/*
 * A push message, made up of a required command together with an optional id, silent flag,
 * payload, delivery details and priority. Parsing builds nested MessagePayload and MessageDelivery
 * objects from sub-objects and maps command and priority strings to enums. toJSON serializes the
 * nested objects in turn, and requires command to be non-null, as isValid does.
 */
package com.galvilio.ncp.web.client.auto.subscriber.push;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage extends Serializable {
    /**
     * Stored as a Double and read with getDouble, so an id of 42 becomes 42.0 when written back.
     */
    public Double id;
    public Boolean isSilent;
    public MessagePayload message;
    public MessageDelivery messageDelivery;
    public Command command;
    public Priority priority;

    public PushMessage() {

    }

    public PushMessage(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (src.has("id")) {
            id = src.getDouble("id");
        }

        if (src.has("isSilent")) {
            isSilent = src.getBoolean("isSilent");
        }

        // A failure while parsing a nested object, for example a messageDelivery without "type",
        // aborts the whole PushMessage construction.
        if (src.has("message")) {
            message = new MessagePayload(src.getJSONObject("message"));
        }

        if (src.has("messageDelivery")) {
            messageDelivery = new MessageDelivery(src.getJSONObject("messageDelivery"));
        }

        // command is the only required key, and it is checked after all the optional nested
        // objects have been parsed.
        if (!src.has("command")) {
            throw new SchemaViolationException("JSON is missing required field: 'command'");
        }
        // The lookup is case-sensitive, so "wakeup" yields null while "WAKEUP" matches; a null
        // command makes isValid false and toJSON throw.
        command = Command.fromString(src.getString("command"));

        // An unknown priority string silently becomes null rather than failing.
        if (src.has("priority")) {
            priority = Priority.fromString(src.getString("priority"));
        }

    }

    public static PushMessage fromString(String src) throws SchemaViolationException, JSONException {
      return new PushMessage(new JSONObject(src));
    }

    /**
     * Fields are written in declaration order, with command checked only after message and
     * messageDelivery have been serialized, so errors from those nested objects surface first.
     */
    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();

      if (id != null) {
        dst.put("id", id);
      }

      if (isSilent != null) {
        dst.put("isSilent", isSilent);
      }

      if (message != null) {
        dst.put("message", message.toJSON());
      }

      if (messageDelivery != null) {
        dst.put("messageDelivery", messageDelivery.toJSON());
      }


      if (command == null) {
        throw new SchemaViolationException("Required field not set: 'command'");
      }

      dst.put("command", command.toJSON());

      if (priority != null) {
        dst.put("priority", priority.toJSON());
      }

        return dst;
    }

    /**
     * Only command is checked here; this does not call isValid on message or messageDelivery.
     */
    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }

        if (command == null) {
          return false;
        }


        return true;
    }
    /**
     * Two levels are defined, with JSON values "normal" and "high"; an absent priority remains
     * null.
     */
    public enum Priority {
        Normal("normal"),
        High("high");

        private final java.lang.String value;

          public static Priority fromString(String inVal) {
            for(Priority curVal : Priority.values()) {
              if(curVal.toString().equals(inVal)) {
                return curVal;
              }
            }

            return null;
          }

        private Priority(final java.lang.String newValue) {
            value = newValue;
        }

        public final String toJSON() { return value; }

        @Override public final String toString() { return value; }
    }

    public enum Command {
        UpdatePolicy("updatePolicy"),
        SendMessagePayload("sendMessagePayload"),
        UploadAnalyticsEvents("uploadAnalyticsEvents"),
        AndsfPull("andsfPull"),
        /**
         * Unlike the other constants, this JSON value is all uppercase, and it must appear that
         * way in the input to match.
         */
        WAKEUP("WAKEUP");

        private final java.lang.String value;

          /**
           * This is a linear scan over the five constants that returns null when no value matches
           * exactly.
           */
          public static Command fromString(String inVal) {
            for(Command curVal : Command.values()) {
              if(curVal.toString().equals(inVal)) {
                return curVal;
              }
            }

            return null;
          }

        private Command(final java.lang.String newValue) {
            value = newValue;
        }

        public final String toJSON() { return value; }

        @Override public final String toString() { return value; }
    }
}
