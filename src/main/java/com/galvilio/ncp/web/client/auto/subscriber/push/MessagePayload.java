/*
 * The content of a push message, made up of an optional collapse key and four optional localized
 * texts. Each text is a nested JSON object that is handed to LocalizedString for parsing and
 * serializing. No field is required, so any subset of them, including none, parses and passes
 * isValid as long as the parent's check passes.
 */
package com.galvilio.ncp.web.client.auto.subscriber.push;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;
import com.galvilio.ncp.web.client.auto.types.LocalizedString;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagePayload extends Serializable {
    public java.lang.String collapseKey;
    public LocalizedString title;
    public LocalizedString toast;
    public LocalizedString notification;
    public LocalizedString persistentMessage;

    public MessagePayload() {

    }

    /**
     * Each text key, when present, must hold a JSON object, and getJSONObject throws JSONException
     * for any other kind of value, such as a plain string.
     */
    public MessagePayload(JSONObject src) throws SchemaViolationException, JSONException {
        super(src);

        if (src.has("collapseKey")) {
            collapseKey = src.getString("collapseKey");
        }

        if (src.has("title")) {
            title = new LocalizedString(src.getJSONObject("title"));
        }

        if (src.has("toast")) {
            toast = new LocalizedString(src.getJSONObject("toast"));
        }

        if (src.has("notification")) {
            notification = new LocalizedString(src.getJSONObject("notification"));
        }

        if (src.has("persistentMessage")) {
            persistentMessage = new LocalizedString(src.getJSONObject("persistentMessage"));
        }

    }

    public static MessagePayload fromString(String src) throws SchemaViolationException, JSONException {
      return new MessagePayload(new JSONObject(src));
    }

    /**
     * The localized fields are written through their own toJSON, so any SchemaViolationException
     * they raise propagates from here.
     */
    @Override public JSONObject toJSON() throws SchemaViolationException, JSONException {
      JSONObject dst = super.toJSON();

      if (collapseKey != null) {
        dst.put("collapseKey", collapseKey);
      }

      if (title != null) {
        dst.put("title", title.toJSON());
      }

      if (toast != null) {
        dst.put("toast", toast.toJSON());
      }

      if (notification != null) {
        dst.put("notification", notification.toJSON());
      }

      if (persistentMessage != null) {
        dst.put("persistentMessage", persistentMessage.toJSON());
      }

        return dst;
    }

    /**
     * This does not call isValid on the four nested LocalizedString values.
     */
    @Override public boolean isValid() {
        if (!super.isValid()) {
          return false;
        }


        return true;
    }
}
