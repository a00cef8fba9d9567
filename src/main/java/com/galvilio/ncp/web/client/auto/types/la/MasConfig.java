/*
 * Gathers connection and service settings into one object in which every field is optional. The
 * JSON constructor copies each key that is present. It turns strings into enum constants through
 * their fromString methods and nested objects into QualityCriteria, SpillOverConfig and
 * AnalyticsConfig instances. It also builds a NetworkConnectionMethod list from the
 * "masConnections" array. toJSON writes back only non-null fields, calling each nested object's
 * toJSON. isValid defers only to the base class, so an empty JSON object parses, provided the base
 * constructor accepts it, and its validity depends only on the base class's isValid.
 */
package com.galvilio.ncp.web.client.auto.types.la;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.types.Serializable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasConfig extends Serializable {
    public String masServerName;

    public Integer masDefaultPortNumber;

    public String certificateUrl;

    public String cipherList;

    public Integer connectTimeout;

    public Integer restartDelay;

    public Integer masServerConnectTimeout;

    public Integer masServerAttemptsBeforeFail;

    public Integer masServerFailDuration;

    public Integer masConnectivityGracePeriod;

    public Integer trafficStatsHistoryMaxDuration;

    public Boolean nativeConnectionFallbackEnabled;

    public Integer processInitFlags;

    public EncryptionMode encryptionMode;

    public SchedulerType defaultScheduler;

    public QualityCriteria thresholdSeamlessQualityThreshold;

    public SpillOverConfig spillOverConfig;

    public SchedulerType dnsSocketType;

    public AnalyticsConfig analyticsConfig;

    public MasMobileBehaviour masMobileBehaviour;

    public MasServiceMode masServiceMode;

    /**
     * Null means the key was absent, while an empty list means an empty array was present; toJSON
     * keeps that difference, writing [] for the latter and nothing for the former.
     */
    public List<NetworkConnectionMethod> masConnections;

    public MasConfig() {
        super();
    }

    /**
     * Keys are read in field order, and any failure in a nested constructor, such as an
     * AnalyticsConfig without "url", propagates and aborts the whole parse.
     */
    public MasConfig(JSONObject json) throws SchemaViolationException, JSONException {
        super(json);
        
        // Each scalar is copied only when its key exists, so absent keys leave the field null and
        // toJSON omits them again.
        if (json.has("masServerName")) {
            masServerName = json.getString("masServerName");
        }

        // getInt and getBoolean throw JSONException when a present value has the wrong type.
        if (json.has("masDefaultPortNumber")) {
            masDefaultPortNumber = json.getInt("masDefaultPortNumber");
        }

        if (json.has("certificateUrl")) {
            certificateUrl = json.getString("certificateUrl");
        }

        if (json.has("cipherList")) {
            cipherList = json.getString("cipherList");
        }

        if (json.has("connectTimeout")) {
            connectTimeout = json.getInt("connectTimeout");
        }

        if (json.has("restartDelay")) {
            restartDelay = json.getInt("restartDelay");
        }

        if (json.has("masServerConnectTimeout")) {
            masServerConnectTimeout = json.getInt("masServerConnectTimeout");
        }

        if (json.has("masServerAttemptsBeforeFail")) {
            masServerAttemptsBeforeFail = json.getInt("masServerAttemptsBeforeFail");
        }

        if (json.has("masServerFailDuration")) {
            masServerFailDuration = json.getInt("masServerFailDuration");
        }

        if (json.has("masConnectivityGracePeriod")) {
            masConnectivityGracePeriod = json.getInt("masConnectivityGracePeriod");
        }

        if (json.has("trafficStatsHistoryMaxDuration")) {
            trafficStatsHistoryMaxDuration = json.getInt("trafficStatsHistoryMaxDuration");
        }

        if (json.has("nativeConnectionFallbackEnabled")) {
            nativeConnectionFallbackEnabled = json.getBoolean("nativeConnectionFallbackEnabled");
        }

        if (json.has("processInitFlags")) {
            processInitFlags = json.getInt("processInitFlags");
        }

        if (json.has("encryptionMode")) {
            // Enum strings that match no constant, such as "encrypted", become null without error,
            // and so disappear on the next toJSON.
            encryptionMode = EncryptionMode.fromString(json.getString("encryptionMode"));
        }
        
        if (json.has("defaultScheduler")) {
            defaultScheduler = SchedulerType.fromString(json.getString("defaultScheduler"));
        }
 
        if (json.has("thresholdSeamlessQualityThreshold")) {
            // Nested values must be JSON objects; otherwise getJSONObject throws JSONException
            // before the nested constructor runs.
            thresholdSeamlessQualityThreshold = new QualityCriteria(json.getJSONObject("thresholdSeamlessQualityThreshold"));
        }
        
        if (json.has("spillOverConfig")) {
            spillOverConfig = new SpillOverConfig(json.getJSONObject("spillOverConfig"));
        }
        
        if (json.has("dnsSocketType")) {
            // The DNS socket type is parsed with the same SchedulerType enum as defaultScheduler.
            dnsSocketType = SchedulerType.fromString(json.getString("dnsSocketType"));
        }
 
        if (json.has("analyticsConfig")) {
            // The nested constructor enforces its own required keys, so a missing "url",
            // "uploadTimeout" or "uploadPeriod" inside analyticsConfig raises
            // SchemaViolationException here.
            analyticsConfig = new AnalyticsConfig(json.getJSONObject("analyticsConfig"));
        }
        
        if (json.has("masMobileBehaviour")) {
            masMobileBehaviour = MasMobileBehaviour.fromString(json.getString("masMobileBehaviour"));
        }
        
        if (json.has("masServiceMode")) {
            masServiceMode = MasServiceMode.fromString(json.getString("masServiceMode"));
        }
 
        if (json.has("masConnections")) {
            // The list is created before the array is read, so an empty array leaves an empty list
            // rather than null.
            masConnections = new ArrayList<>();

            JSONArray jsonArray = json.getJSONArray("masConnections");
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject(i) throws JSONException when an element is not an object; elements
                // are passed to NetworkConnectionMethod's constructor in array order.
                masConnections.add(new NetworkConnectionMethod(jsonArray.getJSONObject(i)));
            }
        }
    }

    public static MasConfig fromString(String jsonString) throws SchemaViolationException, JSONException {
        JSONObject json = new JSONObject(jsonString);
        return new MasConfig(json);
    }

    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException {
        // Fields are written in declaration order, and the nested toJSON calls can still throw: an
        // analyticsConfig whose url is null makes this whole method throw for 'url'.
        JSONObject json = super.toJSON();
        
        if (masServerName != null) {
            json.put("masServerName", masServerName);
        }

        if (masDefaultPortNumber != null) {
            json.put("masDefaultPortNumber", masDefaultPortNumber);
        }

        if (certificateUrl != null) {
            json.put("certificateUrl", certificateUrl);
        }

        if (cipherList != null) {
            json.put("cipherList", cipherList);
        }

        if (connectTimeout != null) {
            json.put("connectTimeout", connectTimeout);
        }

        if (restartDelay != null) {
            json.put("restartDelay", restartDelay);
        }

        if (masServerConnectTimeout != null) {
            json.put("masServerConnectTimeout", masServerConnectTimeout);
        }

        if (masServerAttemptsBeforeFail != null) {
            json.put("masServerAttemptsBeforeFail", masServerAttemptsBeforeFail);
        }

        if (masServerFailDuration != null) {
            json.put("masServerFailDuration", masServerFailDuration);
        }

        if (masConnectivityGracePeriod != null) {
            json.put("masConnectivityGracePeriod", masConnectivityGracePeriod);
        }

        if (trafficStatsHistoryMaxDuration != null) {
            json.put("trafficStatsHistoryMaxDuration", trafficStatsHistoryMaxDuration);
        }

        if (nativeConnectionFallbackEnabled != null) {
            json.put("nativeConnectionFallbackEnabled", nativeConnectionFallbackEnabled);
        }

        if (processInitFlags != null) {
            json.put("processInitFlags", processInitFlags);
        }

        if (encryptionMode != null) {
            // Enum fields are written as their toJSON strings, the same text fromString accepts,
            // so a parsed value round-trips unchanged.
            json.put("encryptionMode", encryptionMode.toJSON());
        }

        if (defaultScheduler != null) {
            json.put("defaultScheduler", defaultScheduler.toJSON());
        }

        if (thresholdSeamlessQualityThreshold != null) {
            json.put("thresholdSeamlessQualityThreshold", thresholdSeamlessQualityThreshold.toJSON());
        }

        if (spillOverConfig != null) {
            json.put("spillOverConfig", spillOverConfig.toJSON());
        }

        if (dnsSocketType != null) {
            json.put("dnsSocketType", dnsSocketType.toJSON());
        }

        if (analyticsConfig != null) {
            json.put("analyticsConfig", analyticsConfig.toJSON());
        }

        if (masMobileBehaviour != null) {
            json.put("masMobileBehaviour", masMobileBehaviour.toJSON());
        }

        if (masServiceMode != null) {
            json.put("masServiceMode", masServiceMode.toJSON());
        }

        if (masConnections != null) {
            // Each element's toJSON output is appended in list order; a null entry in the list
            // throws NullPointerException here.
            JSONArray jsonArray = new JSONArray();
            for (NetworkConnectionMethod value : masConnections) {
                jsonArray.put(value.toJSON());
            }
            json.put("masConnections", jsonArray);
        }

        return json;
    }

    @Override
    public boolean isValid() {
        // Nested objects are not checked here, so isValid can return true while toJSON still
        // throws, for example for an analyticsConfig with no url.
        if (!super.isValid()) {
            return false;
        }

        return true;
    }

    /**
     * Maps two service modes to JSON strings identical to their constant names.
     */
    public static enum MasServiceMode {
        Virtual ("Virtual"),
        
        Vpn ("Vpn");

        private final String value;
        
        /**
         * Matching is exact and case-sensitive: "vpn" or null gives null.
         */
        public static MasServiceMode fromString(String v) {
            for (MasServiceMode mv : MasServiceMode.values()) {
                if (mv.value.equals(v)) {
                    return mv;
                }
            }

            return null;
        }
        
        MasServiceMode(String v) {
            value = v;
        }
        
        public final String toJSON() {
            return value;
        }
            
        @Override
        public final String toString() {
            return value;
        }
    }
    /**
     * Maps four mobile-data behaviours to JSON strings identical to their constant names.
     */
    public static enum MasMobileBehaviour {
        Normal ("Normal"),
        
        WhenWiFiPoor ("WhenWiFiPoor"),
        
        OnAnyOutgoingTraffic ("OnAnyOutgoingTraffic"),
        
        AlwaysOn ("AlwaysOn");

        private final String value;
        
        /**
         * Unknown text or null returns null, which the constructor stores so that
         * masMobileBehaviour looks absent.
         */
        public static MasMobileBehaviour fromString(String v) {
            for (MasMobileBehaviour mv : MasMobileBehaviour.values()) {
                if (mv.value.equals(v)) {
                    return mv;
                }
            }

            return null;
        }
        
        MasMobileBehaviour(String v) {
            value = v;
        }
        
        public final String toJSON() {
            return value;
        }
            
        @Override
        public final String toString() {
            return value;
        }
    }
}
