/*
 * Identifies a Wi-Fi network through three strings, of which only ssidHex is required. Parsing
 * throws when ssidHex is absent, toJSON throws when it is null, and isValid returns false in that
 * case, so all three agree on the one rule.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiNetworkId extends Serializable {

  public String ssid;
  public String ssidHex;
  public String bssid;

  public WifiNetworkId() {
  }

  public WifiNetworkId(JSONObject json) throws SchemaViolationException, JSONException {
    super(json);

    // Process ssid field (optional)
    if(json.has("ssid")) {
      // ssid is read before the required check, but if ssidHex is missing the constructor throws
      // and the object is never returned.
      this.ssid = json.getString("ssid");
    }

    // Process ssidHex field (required)
    if(!json.has("ssidHex")) {
      throw new SchemaViolationException("JSON is missing required field: 'ssidHex'");
    } else {
      // Only presence and string type are checked, and the content is stored as given, including
      // an empty string.
      this.ssidHex = json.getString("ssidHex");
    }

    // Process bssid field (optional)
    if(json.has("bssid")) {
      this.bssid = json.getString("bssid");
    }
  }

  public static WifiNetworkId fromString(String str) throws SchemaViolationException, JSONException {
    return new WifiNetworkId(new JSONObject(str));
  }

  @Override
  public JSONObject toJSON() throws SchemaViolationException, JSONException {
    JSONObject json = super.toJSON();

    // Process ssid field (optional)
    if(this.ssid != null) {
      json.put("ssid", this.ssid);
    }

    // Process ssidHex field (required)
    if(this.ssidHex == null) {
      throw new SchemaViolationException("Required field not set: 'ssidHex'");
    } else {
      json.put("ssidHex", this.ssidHex);
    }

    // Process bssid field (optional)
    if(this.bssid != null) {
      json.put("bssid", this.bssid);
    }

    return json;
  }

  @Override
  public boolean isValid() {
    if(!super.isValid()) {
      return false;
    }



    if(this.ssidHex == null) {
      return false;
    }

    return true;
  }

}
