/*
 * Models one scan entry: three optional strings, a required WifiNetworkId, and optional
 * WifiFreqInfo and SignalStrength objects, each nested type parsed and written through its own
 * JSON constructor and toJSON. Parsing reads the fields in declaration order and stops at the
 * first failure, so errors inside a nested object propagate unchanged out of this constructor.
 * toJSON follows the same order and omits null optionals, and isValid checks only that
 * wifiNetworkId is set.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResult extends Serializable {

  public String capabilities;
  public String operatorFriendlyName;
  public String venueName;
  public WifiNetworkId wifiNetworkId;
  public WifiFreqInfo wifiFreqInfo;
  public SignalStrength signalStrength;

  public ScanResult() {
  }

  public ScanResult(JSONObject json) throws SchemaViolationException, JSONException {
    super(json);

    // Process capabilities field (optional)
    if(json.has("capabilities")) {
      // getString throws JSONException when the value is not a string, for example a number.
      this.capabilities = json.getString("capabilities");
    }

    // Process operatorFriendlyName field (optional)
    if(json.has("operatorFriendlyName")) {
      this.operatorFriendlyName = json.getString("operatorFriendlyName");
    }

    // Process venueName field (optional)
    if(json.has("venueName")) {
      this.venueName = json.getString("venueName");
    }

    // Process wifiNetworkId field (required)
    if(!json.has("wifiNetworkId")) {
      // For example, {"venueName":"x"} fails here after venueName is read, while
      // {"wifiNetworkId":{}} instead fails inside WifiNetworkId because ssidHex is missing.
      throw new SchemaViolationException("JSON is missing required field: 'wifiNetworkId'");
    } else {
      this.wifiNetworkId = new WifiNetworkId(json.getJSONObject("wifiNetworkId"));
    }

    // Process wifiFreqInfo field (optional)
    if(json.has("wifiFreqInfo")) {
      this.wifiFreqInfo = new WifiFreqInfo(json.getJSONObject("wifiFreqInfo"));
    }

    // Process signalStrength field (optional)
    if(json.has("signalStrength")) {
      this.signalStrength = new SignalStrength(json.getJSONObject("signalStrength"));
    }
  }

  public static ScanResult fromString(String str) throws SchemaViolationException, JSONException {
    return new ScanResult(new JSONObject(str));
  }

  @Override
  public JSONObject toJSON() throws SchemaViolationException, JSONException {
    JSONObject json = super.toJSON();

    // Process capabilities field (optional)
    if(this.capabilities != null) {
      json.put("capabilities", this.capabilities);
    }

    // Process operatorFriendlyName field (optional)
    if(this.operatorFriendlyName != null) {
      json.put("operatorFriendlyName", this.operatorFriendlyName);
    }

    // Process venueName field (optional)
    if(this.venueName != null) {
      json.put("venueName", this.venueName);
    }

    // Process wifiNetworkId field (required)
    if(this.wifiNetworkId == null) {
      throw new SchemaViolationException("Required field not set: 'wifiNetworkId'");
    } else {
      // The nested toJSON can itself throw SchemaViolationException, so a wifiNetworkId that is
      // set but incomplete still aborts serialization.
      json.put("wifiNetworkId", this.wifiNetworkId.toJSON());
    }

    // Process wifiFreqInfo field (optional)
    if(this.wifiFreqInfo != null) {
      json.put("wifiFreqInfo", this.wifiFreqInfo.toJSON());
    }

    // Process signalStrength field (optional)
    if(this.signalStrength != null) {
      json.put("signalStrength", this.signalStrength.toJSON());
    }

    return json;
  }

  @Override
  public boolean isValid() {
    if(!super.isValid()) {
      return false;
    }



    // Checks only that wifiNetworkId is set, leaving the nested object's own fields to its isValid
    // and toJSON.
    if(this.wifiNetworkId == null) {
      return false;
    }

    return true;
  }

}
