package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Reports VoIP statistics for a host.
 */
public class VoipStatsUpdate extends Update {

    public static final int FIELD_ID_HOST_ID = 10;

    public static final int FIELD_ID_LATENCY = 11;

    public static final int FIELD_ID_JITTER = 12;

    public static final int FIELD_ID_PKT_LOSS = 13;

    public static final int FIELD_ID_MOS = 14;

    public static final int FIELD_ID_AUDIO_LOSS = 15;

    public static final int FIELD_ID_TOTAL_PACKETS = 16;

    public static final int FIELD_ID_UNIQUE_PACKETS = 17;

    public static final int FIELD_ID_TOTAL_DATA = 18;

    public static final int FIELD_ID_UNIQUE_DATA = 19;

    public static final Integer DEF_TYPE = 312;

    private Short _valHostId = null;

    private Integer _valLatency = null;

    private Integer _valJitter = null;

    private Byte _valPktLoss = null;

    private Double _valMos = null;

    private Integer _valAudioLoss = null;

    private Integer _valTotalPackets = null;

    private Integer _valUniquePackets = null;

    private Long _valTotalData = null;

    private Long _valUniqueData = null;

    /**
     * Checks if HostId field is set
     */
    public boolean hasHostId() {
        return (_valHostId != null);
    }

    /**
     * Gets HostId field value. The field must be set before calling this method.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets HostId field value.
     */
    public void setHostId(Short newValue) {
        _valHostId = newValue;
    }

    /**
     * Removes HostId field value.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Checks if Latency field is set
     */
    public boolean hasLatency() {
        return (_valLatency != null);
    }

    /**
     * Gets Latency field value. The field must be set before calling this method.
     */
    public Integer getLatency() {
        return _valLatency;
    }

    /**
     * Sets Latency field value.
     */
    public void setLatency(Integer newValue) {
        _valLatency = newValue;
    }

    /**
     * Removes Latency field value.
     */
    public void unsetLatency() {
        _valLatency = null;
    }

    /**
     * Checks if Jitter field is set
     */
    public boolean hasJitter() {
        return (_valJitter != null);
    }

    /**
     * Gets Jitter field value. The field must be set before calling this method.
     */
    public Integer getJitter() {
        return _valJitter;
    }

    /**
     * Sets Jitter field value.
     */
    public void setJitter(Integer newValue) {
        _valJitter = newValue;
    }

    /**
     * Removes Jitter field value.
     */
    public void unsetJitter() {
        _valJitter = null;
    }

    /**
     * Checks if PktLoss field is set
     */
    public boolean hasPktLoss() {
        return (_valPktLoss != null);
    }

    /**
     * Gets PktLoss field value. The field must be set before calling this method.
     */
    public Byte getPktLoss() {
        return _valPktLoss;
    }

    /**
     * Sets PktLoss field value.
     */
    public void setPktLoss(Byte newValue) {
        _valPktLoss = newValue;
    }

    /**
     * Removes PktLoss field value.
     */
    public void unsetPktLoss() {
        _valPktLoss = null;
    }

    /**
     * Checks if Mos field is set
     */
    public boolean hasMos() {
        return (_valMos != null);
    }

    /**
     * Gets Mos field value. The field must be set before calling this method.
     */
    public Double getMos() {
        return _valMos;
    }

    /**
     * Sets Mos field value.
     */
    public void setMos(Double newValue) {
        _valMos = newValue;
    }

    /**
     * Removes Mos field value.
     */
    public void unsetMos() {
        _valMos = null;
    }

    /**
     * Checks if AudioLoss field is set
     */
    public boolean hasAudioLoss() {
        return (_valAudioLoss != null);
    }

    /**
     * Gets AudioLoss field value. The field must be set before calling this method.
     */
    public Integer getAudioLoss() {
        return _valAudioLoss;
    }

    /**
     * Sets AudioLoss field value.
     */
    public void setAudioLoss(Integer newValue) {
        _valAudioLoss = newValue;
    }

    /**
     * Removes AudioLoss field value.
     */
    public void unsetAudioLoss() {
        _valAudioLoss = null;
    }

    /**
     * Checks if TotalPackets field is set
     */
    public boolean hasTotalPackets() {
        return (_valTotalPackets != null);
    }

    /**
     * Gets TotalPackets field value. The field must be set before calling this method.
     */
    public Integer getTotalPackets() {
        return _valTotalPackets;
    }

    /**
     * Sets TotalPackets field value.
     */
    public void setTotalPackets(Integer newValue) {
        _valTotalPackets = newValue;
    }

    /**
     * Removes TotalPackets field value.
     */
    public void unsetTotalPackets() {
        _valTotalPackets = null;
    }

    /**
     * Checks if UniquePackets field is set
     */
    public boolean hasUniquePackets() {
        return (_valUniquePackets != null);
    }

    /**
     * Gets UniquePackets field value. The field must be set before calling this method.
     */
    public Integer getUniquePackets() {
        return _valUniquePackets;
    }

    /**
     * Sets UniquePackets field value.
     */
    public void setUniquePackets(Integer newValue) {
        _valUniquePackets = newValue;
    }

    /**
     * Removes UniquePackets field value.
     */
    public void unsetUniquePackets() {
        _valUniquePackets = null;
    }

    /**
     * Checks if TotalData field is set
     */
    public boolean hasTotalData() {
        return (_valTotalData != null);
    }

    /**
     * Gets TotalData field value. The field must be set before calling this method.
     */
    public Long getTotalData() {
        return _valTotalData;
    }

    /**
     * Sets TotalData field value.
     */
    public void setTotalData(Long newValue) {
        _valTotalData = newValue;
    }

    /**
     * Removes TotalData field value.
     */
    public void unsetTotalData() {
        _valTotalData = null;
    }

    /**
     * Checks if UniqueData field is set
     */
    public boolean hasUniqueData() {
        return (_valUniqueData != null);
    }

    /**
     * Gets UniqueData field value. The field must be set before calling this method.
     */
    public Long getUniqueData() {
        return _valUniqueData;
    }

    /**
     * Sets UniqueData field value.
     */
    public void setUniqueData(Long newValue) {
        _valUniqueData = newValue;
    }

    /**
     * Removes UniqueData field value.
     */
    public void unsetUniqueData() {
        _valUniqueData = null;
    }

    public void clear() {
        super.clear();

        _valHostId = null;
        _valLatency = null;
        _valJitter = null;
        _valPktLoss = null;
        _valMos = null;
        _valAudioLoss = null;
        _valTotalPackets = null;
        _valUniquePackets = null;
        _valTotalData = null;
        _valUniqueData = null;
    }

    public void validate() throws CodecException {
        super.validate();

        if (!hasType() || !(DEF_TYPE.equals(getType()))) throw new CodecException(ErrorCode.DefinedValueMismatch);

        // Only the host id is required. Every statistic is optional and is written only when set,
        // so a report can carry any subset of them.
        if (!hasHostId()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
            || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The case order differs from the field id order, but this has no effect because dispatch
        // goes by the id.
        switch (hdr.fieldId) {

            case FIELD_ID_AUDIO_LOSS:
                _valAudioLoss = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_TOTAL_PACKETS:
                _valTotalPackets = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_UNIQUE_PACKETS:
                _valUniquePackets = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_TOTAL_DATA:
                _valTotalData = Codec.readLong(hdr, readBuffer);
                return true;

            case FIELD_ID_UNIQUE_DATA:
                _valUniqueData = Codec.readLong(hdr, readBuffer);
                return true;

            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                return true;

            case FIELD_ID_LATENCY:
                _valLatency = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_JITTER:
                _valJitter = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_PKT_LOSS:
                // Packet loss is held in a Byte, so whatever the codec reads must fit a signed
                // 8-bit value.
                _valPktLoss = Codec.readByte(hdr, readBuffer);
                return true;

            case FIELD_ID_MOS:
                // The MOS score is the only floating-point field and is read as a double.
                _valMos = Codec.readDouble(hdr, readBuffer);
                return true;

            default:
                // Any id not handled here goes to the base class, which handles the common fields.
                return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * Fields are written in id order from 10 to 19 after the base class fields. Fields that are
     * unset are left out entirely rather than written as zero.
     */
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        super.serializeAllFields(writeTo);

        if (hasHostId()) Codec.appendField(writeTo, _valHostId,
                                          FIELD_ID_HOST_ID);

        if (hasLatency()) Codec.appendField(writeTo, _valLatency,
                                          FIELD_ID_LATENCY);

        if (hasJitter()) Codec.appendField(writeTo, _valJitter,
                                          FIELD_ID_JITTER);

        if (hasPktLoss()) Codec.appendField(writeTo, _valPktLoss,
                                          FIELD_ID_PKT_LOSS);

        if (hasMos()) Codec.appendField(writeTo, _valMos,
                                          FIELD_ID_MOS);

        if (hasAudioLoss()) Codec.appendField(writeTo, _valAudioLoss,
                                          FIELD_ID_AUDIO_LOSS);

        if (hasTotalPackets()) Codec.appendField(writeTo, _valTotalPackets,
                                          FIELD_ID_TOTAL_PACKETS);

        if (hasUniquePackets()) Codec.appendField(writeTo, _valUniquePackets,
                                          FIELD_ID_UNIQUE_PACKETS);

        // TotalData and UniqueData are Long values because byte counters can go past the range of
        // an int.
        if (hasTotalData()) Codec.appendField(writeTo, _valTotalData,
                                          FIELD_ID_TOTAL_DATA);

        if (hasUniqueData()) Codec.appendField(writeTo, _valUniqueData,
                                          FIELD_ID_UNIQUE_DATA);
    }

    /**
     * Attempts to generate a message of this type from the base Message object.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null)
            throw new CodecException(ErrorCode.InvalidParameter);

        // The type is checked before parsing, so a message of another kind is rejected.
        if (!baseMsg.hasType() || !(DEF_TYPE.equals(baseMsg.getType()))) throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a VoipStatsUpdate Message from the given Message object.
     */
    public VoipStatsUpdate generate(Message baseMsg) throws CodecException {
        VoipStatsUpdate msg = new VoipStatsUpdate();
        // The boolean result is dropped, so only an exception signals that the parse failed.
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
