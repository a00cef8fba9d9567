/*
 * Parses a network event from a JSON object and writes it back, adding network fields on top of
 * the parent event. The constructor chain passes the event type to the parent first, then reads
 * each key. Optional keys are copied only when present, and a missing "networkType", or a missing
 * "wifiNetworkId" inside "wifiProps", raises SchemaViolationException. toJSON mirrors this: it
 * writes only non-null fields and throws when a required one is null. WifiProps and MobileProps
 * carry the per-technology details, and the enums map Java constants to the strings used in JSON.
 */
package com.galvilio.ncp.web.client.auto.events;

import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.auto.types.network.InterfaceName;
import com.galvilio.ncp.web.client.auto.types.network.MobileNetworkId;
import com.galvilio.ncp.web.client.auto.types.network.MobileTechnology;
import com.galvilio.ncp.web.client.auto.types.network.NetworkType;
import com.galvilio.ncp.web.client.auto.types.network.ProvisioningMethod;
import com.galvilio.ncp.web.client.auto.types.network.WifiFreqInfo;
import com.galvilio.ncp.web.client.auto.types.network.WifiNetworkId;
import com.galvilio.ncp.web.client.auto.types.network.WifiSecurityType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is public and nullable, so callers may set them directly; a null field is the same
 * as an absent key and is left out of the output.
 */
public class NetworkEvent extends Event
{
    /**
     * Leaves every field null, including the required networkType, so isValid returns false and
     * toJSON throws until networkType is assigned.
     */
    protected NetworkEvent(String eventType)
    {
        super(eventType);
    }

    protected NetworkEvent(String eventType, JSONObject obj) throws SchemaViolationException, JSONException
    {
        // The parent runs first with the event type. For keys that are present, getString,
        // getJSONObject and the like throw JSONException when the value has the wrong JSON type.
        super(eventType, obj);
        // Process field 'networkName'
        if (obj.has("networkName")) this.networkName = obj.getString("networkName");
        // Process field 'networkType', which is required
        if (obj.has("networkType")) {
            this.networkType = NetworkType.fromString(obj.getString("networkType"));
        } else {
            // The object under construction is abandoned, so a payload without networkType cannot
            // produce a NetworkEvent at all.
            throw new SchemaViolationException("JSON is missing required field: 'networkType'");
        }
        // Process field 'interfaceName'
        if (obj.has("interfaceName")) this.interfaceName = new InterfaceName(obj.getJSONObject("interfaceName"));
        // Process field 'provisioningMethod'
        if (obj.has("provisioningMethod")) {
            this.provisioningMethod = ProvisioningMethod.fromString(obj.getString("provisioningMethod"));
        }
        // Process field 'ncpManagementType'
        if (obj.has("ncpManagementType")) {
            // NcpManagementType.fromString returns null for an unrecognised string, so such a
            // value leaves this field null and it is then dropped on output instead of raising an
            // error.
            this.ncpManagementType = NcpManagementType.fromString(obj.getString("ncpManagementType"));
        }
        // Process field 'wifiProps'
        if (obj.has("wifiProps")) this.wifiProps = new WifiProps(obj.getJSONObject("wifiProps"));
        // Process field 'mobileProps'
        if (obj.has("mobileProps")) this.mobileProps = new MobileProps(obj.getJSONObject("mobileProps"));
    }

    /**
     * Parses an NetworkEvent from its JSON representation
     * @throws SchemaViolationException When the passed object does not conform to the schema
     */
    public NetworkEvent(JSONObject obj) throws SchemaViolationException, JSONException
    {
        // The event type is read from the same object and passed along; a missing "eventType" key
        // makes getString throw JSONException before any field is checked.
        this(obj.getString("eventType"), obj);
    }

    public static NetworkEvent fromString(String str) throws SchemaViolationException, JSONException
    {
        // Malformed text makes the org.json parser throw JSONException before any schema check
        // runs.
        return new NetworkEvent(new JSONObject(str));
    }

    /**
     * Serializes this NetworkEvent to JSON
     * @throws SchemaViolationException When a required field is not set or a child field violates the schema
     */
    @Override
    public JSONObject toJSON() throws SchemaViolationException, JSONException
    {
        // Fields are added to the object built by the parent, so a key written here replaces any
        // parent key with the same name.
        JSONObject ret = super.toJSON();
        // Process field 'networkName'
        if(this.networkName != null) ret.put("networkName", this.networkName);
        // Process field 'networkType', which is required
        if(this.networkType != null) {
            // Unlike the optional fields, a null networkType raises an error instead of being
            // silently omitted.
            ret.put("networkType", this.networkType.toJSON());
        } else {
            throw new SchemaViolationException("Required field not set: 'networkType'");
        }
        // Process field 'interfaceName'
        if(this.interfaceName != null) ret.put("interfaceName", this.interfaceName.toJSON());
        // Process field 'provisioningMethod'
        if(this.provisioningMethod != null) ret.put("provisioningMethod", this.provisioningMethod.toJSON());
        // Process field 'ncpManagementType'
        if(this.ncpManagementType != null) ret.put("ncpManagementType", this.ncpManagementType.toJSON());
        // Process field 'wifiProps'
        if(this.wifiProps != null) ret.put("wifiProps", this.wifiProps.toJSON());
        // Process field 'mobileProps'
        if(this.mobileProps != null) ret.put("mobileProps", this.mobileProps.toJSON());
        // Nested toJSON calls can also throw; for example, wifiProps set with a null wifiNetworkId
        // makes this whole call fail, even though networkType is set.
        return ret;
    }

    /**
     * Checks only this level. It does not look into wifiProps or mobileProps, so an event whose
     * wifiProps lacks wifiNetworkId still returns true here while toJSON throws.
     */
    @Override
    public boolean isValid()
    {
        // Invoke parent validation, and return false upon failure.
        if(!super.isValid()) return false;
        // Check whether the field 'networkType' has been set
        if(this.networkType == null) return false;
        return true;
    }

    // Class fields
    public String networkName;

    public NetworkType networkType;

    public InterfaceName interfaceName;

    public ProvisioningMethod provisioningMethod;

    /**
     * Specifies the NCP management type of the network, such as UserFavourite, PolicyManaged, etc
     */
    public NcpManagementType ncpManagementType;

    /**
     * wifiProps and mobileProps are handled independently; either, both or neither may be present.
     */
    public WifiProps wifiProps;

    public MobileProps mobileProps;

    /**
     * Wi-Fi details of the network. Only wifiNetworkId is required, both when parsing and when
     * serializing.
     */
    public static class WifiProps extends com.galvilio.ncp.types.Serializable
    {
        /**
         * Leaves wifiNetworkId null; it must be assigned before toJSON or isValid will succeed.
         */
        public WifiProps()
        {

        }

        public WifiProps(JSONObject obj) throws SchemaViolationException, JSONException
        {
            // The parent handles the object before the Wi-Fi keys are read, as in the outer class.
            super(obj);
            // Process field 'linkSpeedKbps'
            if (obj.has("linkSpeedKbps")) this.linkSpeedKbps = obj.getDouble("linkSpeedKbps");
            // Process field 'wifiFreqInfo'
            if (obj.has("wifiFreqInfo")) this.wifiFreqInfo = new WifiFreqInfo(obj.getJSONObject("wifiFreqInfo"));
            // Process field 'wifiNetworkId', which is required
            if (obj.has("wifiNetworkId")) {
                this.wifiNetworkId = new WifiNetworkId(obj.getJSONObject("wifiNetworkId"));
            } else {
                // This exception propagates through the NetworkEvent constructor, so a bad
                // wifiProps rejects the whole event.
                throw new SchemaViolationException("JSON is missing required field: 'wifiNetworkId'");
            }
            // Process field 'securityType'
            if (obj.has("securityType")) {
                this.securityType = WifiSecurityType.fromString(obj.getString("securityType"));
            }
            // Process field 'eapMethod'
            if (obj.has("eapMethod")) {
                // An unknown method string yields null from EapMethod.fromString, so the key is
                // dropped rather than rejected.
                this.eapMethod = EapMethod.fromString(obj.getString("eapMethod"));
            }
            // Process field 'phase2method'
            if (obj.has("phase2method")) {
                this.phase2method = Phase2method.fromString(obj.getString("phase2method"));
            }
        }

        public static WifiProps fromString(String str) throws SchemaViolationException, JSONException
        {
            return new WifiProps(new JSONObject(str));
        }

        @Override
        public JSONObject toJSON() throws SchemaViolationException, JSONException
        {
            JSONObject ret = super.toJSON();
            // Process field 'linkSpeedKbps'
            if(this.linkSpeedKbps != null) ret.put("linkSpeedKbps", this.linkSpeedKbps);
            // Process field 'wifiFreqInfo'
            if(this.wifiFreqInfo != null) ret.put("wifiFreqInfo", this.wifiFreqInfo.toJSON());
            // Process field 'wifiNetworkId', which is required
            if(this.wifiNetworkId != null) {
                // The required check happens in the middle of the field order, so a failure here
                // stops output before securityType, eapMethod and phase2method are written.
                ret.put("wifiNetworkId", this.wifiNetworkId.toJSON());
            } else {
                throw new SchemaViolationException("Required field not set: 'wifiNetworkId'");
            }
            // Process field 'securityType'
            if(this.securityType != null) ret.put("securityType", this.securityType.toJSON());
            // Process field 'eapMethod'
            if(this.eapMethod != null) ret.put("eapMethod", this.eapMethod.toJSON());
            // Process field 'phase2method'
            if(this.phase2method != null) ret.put("phase2method", this.phase2method.toJSON());
            return ret;
        }

        @Override
        public boolean isValid()
        {
            // Invoke parent validation, and return false upon failure.
            if(!super.isValid()) return false;
            // Check whether the field 'wifiNetworkId' has been set
            if(this.wifiNetworkId == null) return false;
            return true;
        }

        // Class fields
        public Double linkSpeedKbps;

        public WifiFreqInfo wifiFreqInfo;

        public WifiNetworkId wifiNetworkId;

        public WifiSecurityType securityType;

        public EapMethod eapMethod;

        public Phase2method phase2method;

        /**
         * Constant names are valid Java identifiers, while value holds the hyphenated JSON form;
         * for example, eap_aka_prime corresponds to "eap-aka-prime".
         */
        public enum EapMethod
        {
            None("none"),
            eap_aka("eap-aka"),
            eap_aka_prime("eap-aka-prime"),
            eap_peap("eap-peap"),
            eap_pwd("eap-pwd"),
            eap_sim("eap-sim"),
            eap_tls("eap-tls"),
            eap_ttls("eap-ttls"),
            eap_unauth_tls("eap-unauth-tls");

            private final String value;

            /**
             * Linear scan comparing the input with each constant's JSON string. The match is exact
             * and case-sensitive, so "eap-tls" gives eap_tls, while "EAP-TLS" or null gives null.
             */
            public static EapMethod fromString(String value)
            {
                for(EapMethod val : EapMethod.values())
                {
                    if(val.toJSON().equals(value)) return val;
                }
                return null;
            }

            private EapMethod(String value)
            {
                this.value = value;
            }

            public final String toJSON()
            {
                return this.value;
            }

            /**
             * Returns the JSON string rather than the constant name, so string concatenation shows
             * "eap-tls", not "eap_tls".
             */
            @Override
            public final String toString()
            {
                return this.toJSON();
            }
        }

        /**
         * Same scheme as EapMethod; for example, aka_prime corresponds to "aka-prime" and
         * mschap_v2 to "mschap-v2".
         */
        public enum Phase2method
        {
            None("none"),
            Aka("aka"),
            aka_prime("aka-prime"),
            Gtc("gtc"),
            Mschap("mschap"),
            mschap_v2("mschap-v2"),
            Pap("pap"),
            Sim("sim");

            private final String value;

            /**
             * Exact, case-sensitive lookup; an unknown string or null returns null instead of
             * throwing.
             */
            public static Phase2method fromString(String value)
            {
                for(Phase2method val : Phase2method.values())
                {
                    if(val.toJSON().equals(value)) return val;
                }
                return null;
            }

            private Phase2method(String value)
            {
                this.value = value;
            }

            public final String toJSON()
            {
                return this.value;
            }

            @Override
            public final String toString()
            {
                return this.toJSON();
            }
        }
    }

    /**
     * Mobile network details. No field is required, so the constructor body adds no
     * SchemaViolationException of its own.
     */
    public static class MobileProps extends com.galvilio.ncp.types.Serializable
    {
        public MobileProps()
        {

        }

        public MobileProps(JSONObject obj) throws SchemaViolationException, JSONException
        {
            // The parent handles the object first; then each present key is copied, and a value of
            // the wrong type throws JSONException.
            super(obj);
            // Process field 'currentProviderFriendlyName'
            if (obj.has("currentProviderFriendlyName")) this.currentProviderFriendlyName = obj.getString("currentProviderFriendlyName");
            // Process field 'simIccId'
            if (obj.has("simIccId")) this.simIccId = obj.getString("simIccId");
            // Process field 'cellId'
            if (obj.has("cellId")) this.cellId = obj.getInt("cellId");
            // Process field 'utranCid'
            if (obj.has("utranCid")) this.utranCid = obj.getInt("utranCid");
            // Process field 'eutraCid'
            if (obj.has("eutraCid")) this.eutraCid = obj.getInt("eutraCid");
            // Process field 'cellRFCN'
            if (obj.has("cellRFCN")) this.cellRFCN = obj.getInt("cellRFCN");
            // Process field 'ASN'
            if (obj.has("ASN")) this.ASN = obj.getInt("ASN");
            // Process field 'lac'
            if (obj.has("lac")) this.lac = obj.getInt("lac");
            // Process field 'tac'
            if (obj.has("tac")) this.tac = obj.getInt("tac");
            // Process field 'homeProviderId'
            if (obj.has("homeProviderId")) this.homeProviderId = new MobileNetworkId(obj.getJSONObject("homeProviderId"));
            // Process field 'currentProviderId'
            if (obj.has("currentProviderId")) this.currentProviderId = new MobileNetworkId(obj.getJSONObject("currentProviderId"));
            // Process field 'mobileType'
            if (obj.has("mobileType")) {
                this.mobileType = MobileTechnology.fromString(obj.getString("mobileType"));
            }
        }

        public static MobileProps fromString(String str) throws SchemaViolationException, JSONException
        {
            // Malformed text throws JSONException from the parser before any field is read.
            return new MobileProps(new JSONObject(str));
        }

        @Override
        public JSONObject toJSON() throws SchemaViolationException, JSONException
        {
            JSONObject ret = super.toJSON();
            // Process field 'currentProviderFriendlyName'
            if(this.currentProviderFriendlyName != null) ret.put("currentProviderFriendlyName", this.currentProviderFriendlyName);
            // Process field 'simIccId'
            if(this.simIccId != null) ret.put("simIccId", this.simIccId);
            // Process field 'cellId'
            if(this.cellId != null) ret.put("cellId", this.cellId);
            // Process field 'utranCid'
            if(this.utranCid != null) ret.put("utranCid", this.utranCid);
            // Process field 'eutraCid'
            if(this.eutraCid != null) ret.put("eutraCid", this.eutraCid);
            // Process field 'cellRFCN'
            if(this.cellRFCN != null) ret.put("cellRFCN", this.cellRFCN);
            // Process field 'ASN'
            if(this.ASN != null) ret.put("ASN", this.ASN);
            // Process field 'lac'
            if(this.lac != null) ret.put("lac", this.lac);
            // Process field 'tac'
            if(this.tac != null) ret.put("tac", this.tac);
            // Process field 'homeProviderId'
            if(this.homeProviderId != null) ret.put("homeProviderId", this.homeProviderId.toJSON());
            // Process field 'currentProviderId'
            if(this.currentProviderId != null) ret.put("currentProviderId", this.currentProviderId.toJSON());
            // Process field 'mobileType'
            if(this.mobileType != null) ret.put("mobileType", this.mobileType.toJSON());
            return ret;
        }

        /**
         * With no required fields, the result is whatever the parent's validation returns.
         */
        @Override
        public boolean isValid()
        {
            // Invoke parent validation, and return false upon failure.
            if(!super.isValid()) return false;
            return true;
        }

        // Class fields
        public String currentProviderFriendlyName;

        public String simIccId;

        public Integer cellId;

        public Integer utranCid;

        public Integer eutraCid;

        public Integer cellRFCN;

        public Integer ASN;

        public Integer lac;

        public Integer tac;

        /**
         * homeProviderId and currentProviderId share one type but are parsed and written
         * independently; either may be set alone.
         */
        public MobileNetworkId homeProviderId;

        public MobileNetworkId currentProviderId;

        public MobileTechnology mobileType;
    }

    /**
     * Management type of the network. Here the JSON strings match the constant names exactly, yet
     * lookup still goes through value.
     */
    public enum NcpManagementType
    {
        UserFavourite("UserFavourite"),
        PolicyManaged("PolicyManaged"),
        NotManaged("NotManaged");

        private final String value;

        /**
         * Case-sensitive scan; for example, "PolicyManaged" gives PolicyManaged, but
         * "policymanaged" or null gives null.
         */
        public static NcpManagementType fromString(String value)
        {
            for(NcpManagementType val : NcpManagementType.values())
            {
                if(val.toJSON().equals(value)) return val;
            }
            return null;
        }

        private NcpManagementType(String value)
        {
            this.value = value;
        }

        public final String toJSON()
        {
            return this.value;
        }

        @Override
        public final String toString()
        {
            // Returns the JSON string, which for this enum coincides with name().
            return this.toJSON();
        }
    }
}
