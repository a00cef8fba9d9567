/*
 * A queue entry pairing a Push object with the PushMessage it carries, both of which are required.
 * Parsing reads push first, then message, and each is handed to its own class's constructor, so
 * any schema error inside either one propagates out. toJSON serializes them in the same order, and
 * isValid checks that both are non-null.
 */
package com.galvilio.ncp.web.client.auto.subscriber.push;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;
import com.galvilio.ncp.web.client.auto.subscriber.Push;

import org.json.JSONException;
import org.json.JSONObject;

public class QueuePayload extends Serializable {
    public Push push;
    public PushMessage message;

    public QueuePayload() {

    }

    public QueuePayload(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (!src.has("push")) {
            throw new SchemaViolationException("JSON is missing required field: 'push'");
        }
        // Because push is parsed first, a missing "push" key is reported even if "message" is also
        // missing or malformed.
        push = new Push(src.getJSONObject("push"));

        if (!src.has("message")) {
            throw new SchemaViolationException("JSON is missing required field: 'message'");
        }
        message = new PushMessage(src.getJSONObject("message"));

    }

    public static QueuePayload fromString(String src) throws SchemaViolationException, JSONException {
      return new QueuePayload(new JSONObject(src));
    }

    /**
     * Throws on the first null field, checking push before message, so a partly filled entry never
     * serializes.
     */
    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();


      if (push == null) {
        throw new SchemaViolationException("Required field not set: 'push'");
      }

      dst.put("push", push.toJSON());


      if (message == null) {
        throw new SchemaViolationException("Required field not set: 'message'");
      }

      dst.put("message", message.toJSON());


        return dst;
    }

    /**
     * Checks only that both references are set, not that the nested objects are themselves valid.
     */
    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }

        if (push == null) {
          return false;
        }

        if (message == null) {
          return false;
        }

        return true;
    }
}
