/*
 * Describes the frequency a Wi-Fi network uses: an optional integer channel and an optional band
 * and channel width, the last two stored as nested enums that map their JSON strings both ways.
 * Parsing fills only the keys present and converts the enum strings through fromString. toJSON
 * writes each non-null field and turns enums back into strings through their toJSON. isValid adds
 * no rules.
 */
package com.galvilio.ncp.web.client.auto.types.network;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiFreqInfo extends Serializable {

  public Integer channel;
  public Band band;
  public ChannelWidth channelWidth;

  public WifiFreqInfo() {
  }

  public WifiFreqInfo(JSONObject json) throws SchemaViolationException, JSONException {
    super(json);

    // Process channel field (optional)
    if(json.has("channel")) {
      this.channel = json.getInt("channel");
    }

    // Process band field (optional)
    if(json.has("band")) {
      // An unrecognised band string such as "6ghz" leaves band null without an error, and toJSON
      // then omits it.
      this.band = Band.fromString(json.getString("band"));
    }

    // Process channelWidth field (optional)
    if(json.has("channelWidth")) {
      // Uses the same lookup as band: "80+80MHz" maps to _80_80MHz, while "80MHz " with a trailing
      // space gives null.
      this.channelWidth = ChannelWidth.fromString(json.getString("channelWidth"));
    }
  }

  public static WifiFreqInfo fromString(String str) throws SchemaViolationException, JSONException {
    return new WifiFreqInfo(new JSONObject(str));
  }

  @Override
  public JSONObject toJSON() throws SchemaViolationException, JSONException {
    JSONObject json = super.toJSON();

    // Process channel field (optional)
    if(this.channel != null) {
      json.put("channel", this.channel);
    }

    // Process band field (optional)
    if(this.band != null) {
      json.put("band", this.band.toJSON());
    }

    // Process channelWidth field (optional)
    if(this.channelWidth != null) {
      json.put("channelWidth", this.channelWidth.toJSON());
    }

    return json;
  }

  @Override
  public boolean isValid() {
    if(!super.isValid()) {
      return false;
    }



    return true;
  }

  public enum Band {
    /**
     * Constant names start with an underscore because a Java identifier cannot begin with a digit,
     * and the string carries the dotted JSON form.
     */
    _2_4ghz("2.4ghz"),
    _5ghz("5ghz");

    private final String value;

    public static Band fromString(String text) {
      for (Band val : Band.values()) {
        if (val.value.equals(text)) {
          return val;
        }
      }
      return null;
    }

    private Band(String value) {
      this.value = value;
    }

    public final String toJSON() {
      return this.value;
    }

    public final String toString() {
      return this.value;
    }
  }

  public enum ChannelWidth {
    _20MHz("20MHz"),
    _40MHz("40MHz"),
    _80MHz("80MHz"),
    _160MHz("160MHz"),
    _80_80MHz("80+80MHz");

    private final String value;

    /**
     * Returns null, not an exception, for an unmatched or null string.
     */
    public static ChannelWidth fromString(String text) {
      for (ChannelWidth val : ChannelWidth.values()) {
        if (val.value.equals(text)) {
          return val;
        }
      }
      return null;
    }

    private ChannelWidth(String value) {
      this.value = value;
    }

    public final String toJSON() {
      return this.value;
    }

    public final String toString() {
      return this.value;
    }
  }
}
