package com.galvilio.protocol.auto.network;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Contains individual quality metrics.
 */
public class QualityMetrics extends Serializable {
    /**
     * Denotes Latency<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_LATENCY = 1;

    /**
     * Denotes Jitter<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_JITTER = 2;

    /**
     * Denotes ActivePktLoss<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_ACTIVE_PKT_LOSS = 3;

    /**
     * Denotes WifiRssi<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_WIFI_RSSI = 4;

    /**
     * Denotes MobileSignalStrength<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_MOBILE_SIGNAL_STRENGTH = 5;

    /**
     * Denotes MobileErrorRate<br>
     * Optional Value<br>
     * Variable Length: no
     */
    public static final int FIELD_ID_MOBILE_ERROR_RATE = 6;

    /**
     * Denotes the latency of the data path.
     */
    private Integer _valLatency = null;

    /**
     * Denotes the jitter on the data path.
     */
    private Integer _valJitter = null;

    /**
     * Denotes the packet loss.
     */
    private Byte _valActivePktLoss = null;

    /**
     * Denotes the Wifi signal received.
     */
    private Byte _valWifiRssi = null;

    /**
     * Denotes the mobile signal strength value.
     */
    private Byte _valMobileSignalStrength = null;

    /**
     * Denotes the mobile error rate value.
     */
    private Byte _valMobileErrorRate = null;


    /**
     * Checks if this 'QualityMetrics' object instance has the 'Latency' field set.
     *
     * @return true if the 'Latency' field is set, false otherwise
     */
    public boolean hasLatency() {
        return (_valLatency != null);
    }

    /**
     * Returns the 'Latency' field value.
     *
     * @return Current value of the 'Latency' field.
     */
    public Integer getLatency() {
        return _valLatency;
    }

    /**
     * Sets the 'Latency' field value.
     *
     * @param newValue New value to set.
     */
    public void setLatency(Integer newValue) {
        _valLatency = newValue;
    }

    /**
     * Clears the 'Latency' field value.
     */
    public void unsetLatency() {
        _valLatency = null;
    }

    /**
     * Checks if this 'QualityMetrics' object instance has the 'Jitter' field set.
     *
     * @return true if the 'Jitter' field is set, false otherwise
     */
    public boolean hasJitter() {
        return (_valJitter != null);
    }

    /**
     * Returns the 'Jitter' field value.
     *
     * @return Current value of the 'Jitter' field.
     */
    public Integer getJitter() {
        return _valJitter;
    }

    /**
     * Sets the 'Jitter' field value.
     *
     * @param newValue New value to set.
     */
    public void setJitter(Integer newValue) {
        _valJitter = newValue;
    }

    /**
     * Clears the 'Jitter' field value.
     */
    public void unsetJitter() {
        _valJitter = null;
    }

    /**
     * Checks if this 'QualityMetrics' object instance has the 'ActivePktLoss' field set.
     *
     * @return true if the 'ActivePktLoss' field is set, false otherwise
     */
    public boolean hasActivePktLoss() {
        return (_valActivePktLoss != null);
    }

    /**
     * Returns the 'ActivePktLoss' field value.
     *
     * @return Current value of the 'ActivePktLoss' field.
     */
    public Byte getActivePktLoss() {
        return _valActivePktLoss;
    }

    /**
     * Sets the 'ActivePktLoss' field value.
     *
     * @param newValue New value to set.
     */
    public void setActivePktLoss(Byte newValue) {
        _valActivePktLoss = newValue;
    }

    /**
     * Clears the 'ActivePktLoss' field value.
     */
    public void unsetActivePktLoss() {
        _valActivePktLoss = null;
    }

    /**
     * Checks if this 'QualityMetrics' object instance has the 'WifiRssi' field set.
     *
     * @return true if the 'WifiRssi' field is set, false otherwise
     */
    public boolean hasWifiRssi() {
        return (_valWifiRssi != null);
    }

    /**
     * Returns the 'WifiRssi' field value.
     *
     * @return Current value of the 'WifiRssi' field.
     */
    public Byte getWifiRssi() {
        return _valWifiRssi;
    }

    /**
     * Sets the 'WifiRssi' field value.
     *
     * @param newValue New value to set.
     */
    public void setWifiRssi(Byte newValue) {
        _valWifiRssi = newValue;
    }

    /**
     * Clears the 'WifiRssi' field value.
     */
    public void unsetWifiRssi() {
        _valWifiRssi = null;
    }

    /**
     * Checks if this 'QualityMetrics' object instance has the 'MobileSignalStrength' field set.
     *
     * @return true if the 'MobileSignalStrength' field is set, false otherwise
     */
    public boolean hasMobileSignalStrength() {
        return (_valMobileSignalStrength != null);
    }

    /**
     * Returns the 'MobileSignalStrength' field value.
     *
     * @return Current value of the 'MobileSignalStrength' field.
     */
    public Byte getMobileSignalStrength() {
        return _valMobileSignalStrength;
    }

    /**
     * Sets the 'MobileSignalStrength' field value.
     *
     * @param newValue New value to set.
     */
    public void setMobileSignalStrength(Byte newValue) {
        _valMobileSignalStrength = newValue;
    }

    /**
     * Clears the 'MobileSignalStrength' field value.
     */
    public void unsetMobileSignalStrength() {
        _valMobileSignalStrength = null;
    }

    /**
     * Checks if this 'QualityMetrics' object instance has the 'MobileErrorRate' field set.
     *
     * @return true if the 'MobileErrorRate' field is set, false otherwise
     */
    public boolean hasMobileErrorRate() {
        return (_valMobileErrorRate != null);
    }

    /**
     * Returns the 'MobileErrorRate' field value.
     *
     * @return Current value of the 'MobileErrorRate' field.
     */
    public Byte getMobileErrorRate() {
        return _valMobileErrorRate;
    }

    /**
     * Sets the 'MobileErrorRate' field value.
     *
     * @param newValue New value to set.
     */
    public void setMobileErrorRate(Byte newValue) {
        _valMobileErrorRate = newValue;
    }

    /**
     * Clears the 'MobileErrorRate' field value.
     */
    public void unsetMobileErrorRate() {
        _valMobileErrorRate = null;
    }


    /**
     * Resets every metric to unset; after this every has...() returns false and serialization
     * writes no fields.
     */
    @Override
    public void clear() {

        _valLatency = null;
        _valJitter = null;
        _valActivePktLoss = null;
        _valWifiRssi = null;
        _valMobileSignalStrength = null;
        _valMobileErrorRate = null;
    }

    /**
     * No metric is required or range-checked, so any combination of set fields, including none, is
     * accepted.
     */
    @Override
    public void validate() throws CodecException {
    }

    @Override
    public void setupDefines() {
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert((readBuffer != null) && (readBuffer.getOffset() >= 0));

        // The buffer passed in must end exactly at this field's end. For example, offset 0 with
        // fieldSize 1 needs a buffer size of 1 for a one-byte metric.
        if( readBuffer == null || hdr.fieldSize < 0
                || readBuffer.getOffset() < 0
                || readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize() ) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch( hdr.fieldId ) {
            // Latency and Jitter are read as integers. The other four metrics are single bytes, so
            // their values are limited to the byte range.
            case FIELD_ID_LATENCY: {
                _valLatency = Codec.readInteger(hdr,readBuffer);
                return true;
            }
            case FIELD_ID_JITTER: {
                _valJitter = Codec.readInteger(hdr,readBuffer);
                return true;
            }
            case FIELD_ID_ACTIVE_PKT_LOSS: {
                _valActivePktLoss = Codec.readByte(hdr,readBuffer);
                return true;
            }
            case FIELD_ID_WIFI_RSSI: {
                _valWifiRssi = Codec.readByte(hdr,readBuffer);
                return true;
            }
            case FIELD_ID_MOBILE_SIGNAL_STRENGTH: {
                _valMobileSignalStrength = Codec.readByte(hdr,readBuffer);
                return true;
            }
            case FIELD_ID_MOBILE_ERROR_RATE: {
                _valMobileErrorRate = Codec.readByte(hdr,readBuffer);
                return true;
            }
            // Unknown ids are not consumed here; returning false leaves them to the base class, so
            // newer fields don't make an older reader fail.
            default: {
                return false;
            }
        }
    }

    /**
     * Each metric is written only when set, in field-id order, so an empty object serializes to no
     * bytes.
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        if(hasLatency()) {
            Codec.appendField(writeTo,_valLatency,FIELD_ID_LATENCY);
        }
        if(hasJitter()) {
            Codec.appendField(writeTo,_valJitter,FIELD_ID_JITTER);
        }
        if(hasActivePktLoss()) {
            Codec.appendField(writeTo,_valActivePktLoss,FIELD_ID_ACTIVE_PKT_LOSS);
        }
        if(hasWifiRssi()) {
            Codec.appendField(writeTo,_valWifiRssi,FIELD_ID_WIFI_RSSI);
        }
        if(hasMobileSignalStrength()) {
            Codec.appendField(writeTo,_valMobileSignalStrength,FIELD_ID_MOBILE_SIGNAL_STRENGTH);
        }
        if(hasMobileErrorRate()) {
            Codec.appendField(writeTo,_valMobileErrorRate,FIELD_ID_MOBILE_ERROR_RATE);
        }
    }

}
