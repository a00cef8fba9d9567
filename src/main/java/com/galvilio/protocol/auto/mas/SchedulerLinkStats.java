package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This is a message that is reported by the scheduler about a single link.
 */
public class SchedulerLinkStats extends CoreLinkStats {
    /**
     * ID of the seamless/speculative "Good packet counts"
     */
    public static final int FIELD_ID_SEAMLESS_GOOD_PACKETS = 20;

    /**
     * ID of the seamless/speculative "Dropped good packet counts"
     */
    public static final int FIELD_ID_SEAMLESS_DUPL_PACKETS = 21;

    /**
     * ID of the speculative "VBR Hash Adjustment Weight"
     */
    public static final int FIELD_ID_HASH_ADJ_WEIGHT = 40;

    /**
     * The "Seamless good packets" field
     * This field is optional.
     */
    private Integer _valSeamlessGoodPackets = null;
    /**
     * Checks if the "Seamless good packets" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasSeamlessGoodPackets() {
        return (null != _valSeamlessGoodPackets);
    }

    /**
     * Retrieves the value of the "Seamless good packets" field.
     * @return The value of the field.  If the field is not set, a default value (0) will be returned.
     */
    public Integer getSeamlessGoodPackets() {
        // Unlike the base-class style of returning null, an unset count reads as 0 here, so
        // callers cannot tell "never reported" from "reported as zero" without
        // hasSeamlessGoodPackets().
        if (hasSeamlessGoodPackets()) {
            return _valSeamlessGoodPackets;
        } else {
            return 0;
        }
    }

    /**
     * Sets the value of the "Seamless good packets" field.
     * @param newValue The new value to set
     */
    public void setSeamlessGoodPackets(Integer newValue) {
        _valSeamlessGoodPackets = newValue;
    }

    /**
     * Unsets the "Seamless good packets" field.
     */
    public void unsetSeamlessGoodPackets() {
        _valSeamlessGoodPackets = null;
    }

    /**
     * The "Seamless dropped good packets" field
     * This field is optional.
     */
    private Integer _valSeamlessDuplPackets = null;
    /**
     * Checks if the "Seamless dropped good packets" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasSeamlessDuplPackets() {
        return (null != _valSeamlessDuplPackets);
    }

    /**
     * Retrieves the value of the "Seamless dropped good packets" field.
     * @return The value of the field.  If the field is not set, a default value (0) will be returned.
     */
    public Integer getSeamlessDuplPackets() {
        if (hasSeamlessDuplPackets()) {
            return _valSeamlessDuplPackets;
        } else {
            return 0;
        }
    }

    /**
     * Sets the value of the "Seamless dropped good packets" field.
     * @param newValue The new value to set
     */
    public void setSeamlessDuplPackets(Integer newValue) {
        _valSeamlessDuplPackets = newValue;
    }

    /**
     * Unsets the "Seamless dropped good packets" field.
     */
    public void unsetSeamlessDuplPackets() {
        _valSeamlessDuplPackets = null;
    }

    /**
     * The "Hash Adjustment Weight" field
     * This field is optional.
     */
    private Short _valHashAdjWeight = null;
    /**
     * Checks if the "Hash Adjustment Weight" field is set
     * @return true if the field is set, false otherwise
     */
    public boolean hasHashAdjWeight() {
        return (null != _valHashAdjWeight);
    }

    /**
     * Retrieves the value of the "Hash Adjustment Weight" field.
     * @return The value of the field.  If the field is not set, a default value (0) will be returned.
     */
    public Short getHashAdjWeight() {
        // An unset weight reads as 0, so a weight of 0 and an absent weight look the same unless
        // hasHashAdjWeight() is checked first.
        if (hasHashAdjWeight()) {
            return _valHashAdjWeight;
        } else {
            return (short) 0;
        }
    }

    /**
     * Sets the value of the "Hash Adjustment Weight" field.
     * @param newValue The new value to set
     */
    public void setHashAdjWeight(Short newValue) {
        _valHashAdjWeight = newValue;
    }

    /**
     * Unsets the "Hash Adjustment Weight" field.
     */
    public void unsetHashAdjWeight() {
        _valHashAdjWeight = null;
    }

    @Override
    public void clear() {
        // The parent's fields are reset first; dropping this call would leave inherited values set
        // after clear().
        super.clear();
        _valSeamlessGoodPackets = null;
        _valSeamlessDuplPackets = null;
        _valHashAdjWeight = null;
    }

    @Override
    public void validate() throws CodecException {
        // This message adds no required fields of its own, so validation is just the parent's
        // check.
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

        // The field's bytes must run exactly to the end of the buffer, so each field is decoded
        // from a buffer sized to it; any other size is rejected before the ID is looked at.
        if ((null == readBuffer) || (hdr.fieldSize < 0)
                || (readBuffer.getOffset() < 0)
                || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // IDs 20, 21 and 40 belong to this class; every other ID falls through to the parent,
        // which decides whether it is known.
        switch (hdr.fieldId) {
            case FIELD_ID_SEAMLESS_GOOD_PACKETS:
                _valSeamlessGoodPackets = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_SEAMLESS_DUPL_PACKETS:
                _valSeamlessDuplPackets = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_HASH_ADJ_WEIGHT:
                _valHashAdjWeight = Codec.readShort(hdr, readBuffer);
                return true;

            default:
                return super.deserializeField(hdr, readBuffer);
        }
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // Parent fields are written before the ones added here, so the output holds the inherited
        // fields first.
        super.serializeAllFields(writeTo);

        // Unset optional fields are left out of the output entirely, which reads back as unset
        // rather than as 0.
        if (hasSeamlessGoodPackets()) {
            Codec.appendField(writeTo, _valSeamlessGoodPackets, FIELD_ID_SEAMLESS_GOOD_PACKETS);
        }
        if (hasSeamlessDuplPackets()) {
            Codec.appendField(writeTo, _valSeamlessDuplPackets, FIELD_ID_SEAMLESS_DUPL_PACKETS);
        }

        if (hasHashAdjWeight()) {
            Codec.appendField(writeTo, _valHashAdjWeight, FIELD_ID_HASH_ADJ_WEIGHT);
        }
    }
}
