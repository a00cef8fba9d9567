package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Counted QualityMetrics structure to track counts of each direct set member.
 */
public class CountedQualityMetrics extends QualityMetrics {
    /**
     * Number of times latencyMS set.
     */
    public static final int FIELD_ID_LATENCY_COUNT = 21;
    /**
     * Number of times jitter set.
     */
    public static final int FIELD_ID_JITTER_COUNT = 22;
    /**
     * Number of times activePacketLossRate set.
     */
    public static final int FIELD_ID_ACTIVE_PKT_LOSS_COUNT = 23;
    /**
     * Number of times wifiRssi set.
     */
    public static final int FIELD_ID_WIFI_RSSI_COUNT = 24;
    /**
     * Number of times mobileSignalStrength set.
     */
    public static final int FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT = 25;
    /**
     * Number of times mobilePacketErrorRate set.
     */
    public static final int FIELD_ID_MOBILE_ERROR_RATE_COUNT = 26;

    /**
     * The "Number of times latencyMS set" field
     * This field is optional.
     */
    private Integer _valLatencyCount = null;
    /**
     * Checks if the "Number of times latencyMS set" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasLatencyCount() {
        // Each counter is separate from the metric it counts; setting a metric in the parent does
        // not change its counter here.
        return (null != _valLatencyCount);
    }

    /**
     * Retrieves the value of the "Number of times latencyMS set" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public Integer getLatencyCount() {
        // Unset counters read as null, not 0, so callers that unbox the result must check
        // hasLatencyCount() first or risk a NullPointerException.
        return _valLatencyCount;
    }

    /**
     * Sets the value of the "Number of times latencyMS set" field.
     * @param newValue The new value to set
     */
    public void setLatencyCount(Integer newValue) {
        _valLatencyCount = newValue;
    }

    /**
     * Unsets the "Number of times latencyMS set" field.
     */
    public void unsetLatencyCount() {
        _valLatencyCount = null;
    }

    /**
     * The "Number of times jitter set" field
     * This field is optional.
     */
    private Integer _valJitterCount = null;
    /**
     * Checks if the "Number of times jitter set" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasJitterCount() {
        return (null != _valJitterCount);
    }

    /**
     * Retrieves the value of the "Number of times jitter set" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public Integer getJitterCount() {
        return _valJitterCount;
    }

    /**
     * Sets the value of the "Number of times jitter set" field.
     * @param newValue The new value to set
     */
    public void setJitterCount(Integer newValue) {
        _valJitterCount = newValue;
    }

    /**
     * Unsets the "Number of times jitter set" field.
     */
    public void unsetJitterCount() {
        _valJitterCount = null;
    }

    /**
     * The "Number of times activePacketLossRate set" field
     * This field is optional.
     */
    private Integer _valActivePktLossCount = null;
    /**
     * Checks if the "Number of times activePacketLossRate set" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasActivePktLossCount() {
        return (null != _valActivePktLossCount);
    }

    /**
     * Retrieves the value of the "Number of times activePacketLossRate set" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public Integer getActivePktLossCount() {
        return _valActivePktLossCount;
    }

    /**
     * Sets the value of the "Number of times activePacketLossRate set" field.
     * @param newValue The new value to set
     */
    public void setActivePktLossCount(Integer newValue) {
        _valActivePktLossCount = newValue;
    }

    /**
     * Unsets the "Number of times activePacketLossRate set" field.
     */
    public void unsetActivePktLossCount() {
        _valActivePktLossCount = null;
    }

    /**
     * The "Number of times wifiRssi set" field
     * This field is optional.
     */
    private Integer _valWifiRssiCount = null;
    /**
     * Checks if the "Number of times wifiRssi set" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasWifiRssiCount() {
        return (null != _valWifiRssiCount);
    }

    /**
     * Retrieves the value of the "Number of times wifiRssi set" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public Integer getWifiRssiCount() {
        return _valWifiRssiCount;
    }

    /**
     * Sets the value of the "Number of times wifiRssi set" field.
     * @param newValue The new value to set
     */
    public void setWifiRssiCount(Integer newValue) {
        _valWifiRssiCount = newValue;
    }

    /**
     * Unsets the "Number of times wifiRssi set" field.
     */
    public void unsetWifiRssiCount() {
        _valWifiRssiCount = null;
    }

    /**
     * The "Number of times mobileSignalStrength set" field
     * This field is optional.
     */
    private Integer _valMobileSignalStrengthCount = null;
    /**
     * Checks if the "Number of times mobileSignalStrength set" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasMobileSignalStrengthCount() {
        return (null != _valMobileSignalStrengthCount);
    }

    /**
     * Retrieves the value of the "Number of times mobileSignalStrength set" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public Integer getMobileSignalStrengthCount() {
        return _valMobileSignalStrengthCount;
    }

    /**
     * Sets the value of the "Number of times mobileSignalStrength set" field.
     * @param newValue The new value to set
     */
    public void setMobileSignalStrengthCount(Integer newValue) {
        _valMobileSignalStrengthCount = newValue;
    }

    /**
     * Unsets the "Number of times mobileSignalStrength set" field.
     */
    public void unsetMobileSignalStrengthCount() {
        _valMobileSignalStrengthCount = null;
    }

    /**
     * The "Number of times mobilePacketErrorRate set" field
     * This field is optional.
     */
    private Integer _valMobileErrorRateCount = null;
    /**
     * Checks if the "Number of times mobilePacketErrorRate set" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasMobileErrorRateCount() {
        return (null != _valMobileErrorRateCount);
    }

    /**
     * Retrieves the value of the "Number of times mobilePacketErrorRate set" field.
     * @return The value of the field.  If the field is not set, a default value (null) will be returned.
     */
    public Integer getMobileErrorRateCount() {
        return _valMobileErrorRateCount;
    }

    /**
     * Sets the value of the "Number of times mobilePacketErrorRate set" field.
     * @param newValue The new value to set
     */
    public void setMobileErrorRateCount(Integer newValue) {
        _valMobileErrorRateCount = newValue;
    }

    /**
     * Unsets the "Number of times mobilePacketErrorRate set" field.
     */
    public void unsetMobileErrorRateCount() {
        _valMobileErrorRateCount = null;
    }

    @Override
    public void clear() {
        // Parent metrics are reset first so that clear() empties the whole object, not just the
        // counters.
        super.clear();
        _valLatencyCount = null;
        _valJitterCount = null;
        _valActivePktLossCount = null;
        _valWifiRssiCount = null;
        _valMobileSignalStrengthCount = null;
        _valMobileErrorRateCount = null;
    }

    @Override
    public void validate() throws CodecException {
        // None of the counters is required, so only the parent's rules apply.
        super.validate();


    }

    @Override
    public void setupDefines() {
        super.setupDefines();

    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (null != readBuffer);
        assert (readBuffer.getOffset() >= 0);

        if ((null == readBuffer) || (hdr.fieldSize < 0)
                || (readBuffer.getOffset() < 0)
                || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // IDs 21 to 26 are the counters; any other ID goes to the parent for the underlying metric
        // values.
        switch (hdr.fieldId) {
            case FIELD_ID_LATENCY_COUNT:
                _valLatencyCount = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_JITTER_COUNT:
                _valJitterCount = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_ACTIVE_PKT_LOSS_COUNT:
                _valActivePktLossCount = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_WIFI_RSSI_COUNT:
                _valWifiRssiCount = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT:
                _valMobileSignalStrengthCount = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_MOBILE_ERROR_RATE_COUNT:
                _valMobileErrorRateCount = Codec.readInteger(hdr, readBuffer);
                return true;

            default:
                return super.deserializeField(hdr, readBuffer);
        }
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // Metric values from the parent are written ahead of their counters.
        super.serializeAllFields(writeTo);

        // Each counter is written only when set, so a reader sees an absent counter as unset
        // rather than 0.
        if (hasLatencyCount()) {
            Codec.appendField(writeTo, _valLatencyCount, FIELD_ID_LATENCY_COUNT);
        }

        if (hasJitterCount()) {
            Codec.appendField(writeTo, _valJitterCount, FIELD_ID_JITTER_COUNT);
        }

        if (hasActivePktLossCount()) {
            Codec.appendField(writeTo, _valActivePktLossCount, FIELD_ID_ACTIVE_PKT_LOSS_COUNT);
        }

        if (hasWifiRssiCount()) {
            Codec.appendField(writeTo, _valWifiRssiCount, FIELD_ID_WIFI_RSSI_COUNT);
        }

        if (hasMobileSignalStrengthCount()) {
            Codec.appendField(writeTo, _valMobileSignalStrengthCount, FIELD_ID_MOBILE_SIGNAL_STRENGTH_COUNT);
        }

        if (hasMobileErrorRateCount()) {
            Codec.appendField(writeTo, _valMobileErrorRateCount, FIELD_ID_MOBILE_ERROR_RATE_COUNT);
        }
    }
}
