/*
 * Models a Request message that carries a short host id, an integer duration and an optional
 * nested QualityCriteria, with each field held as a nullable wrapper where null means unset.
 * setupDefines stamps type 291 and fills defaults inside the nested criteria, so it must run
 * before validate, which rejects any other type. validate also requires host id and duration and
 * keeps duration at 200 or more. deserializeField decodes one field per call by id and hands
 * unknown ids to Request, while serializeAllFields writes the base fields and then the set fields
 * in id order.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.network.QualityCriteria;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Instruct MAS to start a test (optionally early return)
 */
public class UpdateNetworkTest extends Request {

    public static final int FIELD_ID_HOST_ID = 10;

    public static final int FIELD_ID_DURATION = 11;

    public static final int FIELD_ID_EARLY_RETURN_CRITERIA = 13;

    /**
     * Type code that validate and deserializeFromBase both insist on; any other type fails with
     * DefinedValueMismatch.
     */
    public static final Integer DEF_TYPE = 291;

    /**
     * Null marks the field as unset, here and in the two fields below; getters return that null
     * instead of throwing.
     */
    private Short _valHostId = null;

    private Integer _valDuration = null;

    private QualityCriteria _valEarlyReturnCriteria = null;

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
     * Checks if Duration field is set
     */
    public boolean hasDuration() {
        return (_valDuration != null);
    }

    /**
     * Gets Duration field value. The field must be set before calling this method.
     */
    public Integer getDuration() {
        return _valDuration;
    }

    /**
     * Sets Duration field value.
     */
    public void setDuration(Integer newValue) {
        _valDuration = newValue;
    }

    /**
     * Removes Duration field value.
     */
    public void unsetDuration() {
        _valDuration = null;
    }

    /**
     * Checks if EarlyReturnCriteria field is set
     */
    public boolean hasEarlyReturnCriteria() {
        return (_valEarlyReturnCriteria != null);
    }

    /**
     * Gets EarlyReturnCriteria field value. The field must be set before calling this method.
     */
    public QualityCriteria getEarlyReturnCriteria() {
        return _valEarlyReturnCriteria;
    }

    /**
     * Sets EarlyReturnCriteria field value.
     */
    public void setEarlyReturnCriteria(QualityCriteria newValue) {
        _valEarlyReturnCriteria = newValue;
    }

    /**
     * Removes EarlyReturnCriteria field value.
     */
    public void unsetEarlyReturnCriteria() {
        _valEarlyReturnCriteria = null;
    }

    /**
     * Clears the base fields first, then returns all three local fields to unset.
     */
    public void clear() {
        super.clear();

        _valHostId = null;
        _valDuration = null;
        _valEarlyReturnCriteria = null;
    }

    public void validate() throws CodecException {
        super.validate();

        if (!hasType() || !(DEF_TYPE.equals(getType()))) throw new CodecException(ErrorCode.DefinedValueMismatch);

        if (!hasHostId()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (!hasDuration()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        // Duration is already known to be set here; 199 throws FieldValueOutOfRange, while 200
        // passes.
        if (!!(hasDuration()) && _valDuration.intValue() < 200) {
            throw new CodecException(ErrorCode.FieldValueOutOfRange);
        }

        // The nested criteria are checked only when present, since the field is optional.
        if (hasEarlyReturnCriteria()) _valEarlyReturnCriteria.validate();
    }

    public void setupDefines() {
        super.setupDefines();

        setType(DEF_TYPE);

        // Pushes defaults into the nested criteria so their own defined values exist before
        // validate or serialization.
        if (_valEarlyReturnCriteria != null) _valEarlyReturnCriteria.setupDefines();
    }

    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
        assert (readBuffer != null);
        assert (readBuffer.getOffset() >= 0);

        // Each call expects a buffer that ends exactly where this field ends; for example, offset
        // 4 with fieldSize 6 needs a buffer size of 10.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0
            || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (hdr.fieldId) {

            case FIELD_ID_DURATION:
                _valDuration = Codec.readInteger(hdr, readBuffer);
                return true;

            case FIELD_ID_EARLY_RETURN_CRITERIA: {
                // A criteria field flagged as variable-length is treated as a ProtocolError.
                if (hdr.isVarLen()) throw new CodecException(ErrorCode.ProtocolError);

                QualityCriteria tmpVal = new QualityCriteria();
                // The criteria are stored even when nested decoding returns false, and that result
                // is passed up to the caller.
                boolean ret = tmpVal.deserializeData(readBuffer);
                _valEarlyReturnCriteria = tmpVal;
                return ret;
            }

            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                return true;

            // Ids this class does not know are left to Request, and its answer is returned.
            default:
                return super.deserializeField(hdr, readBuffer);
        }
    }

    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
        // Base fields come first; the local fields follow in id order 10, 11, 13, each only if
        // set.
        super.serializeAllFields(writeTo);

        if (hasHostId()) Codec.appendField(writeTo, _valHostId,
                                          FIELD_ID_HOST_ID);

        if (hasDuration()) Codec.appendField(writeTo, _valDuration,
                                          FIELD_ID_DURATION);

        if (hasEarlyReturnCriteria()) {
            // The criteria are serialized into a temporary buffer so that their bytes go out
            // through appendField as one field.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valEarlyReturnCriteria.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_EARLY_RETURN_CRITERIA);
        }
    }

    /**
     * Attempts to generate a message of this type from the base Message object.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException {
        if (baseMsg == null)
            throw new CodecException(ErrorCode.InvalidParameter);

        // The type is checked before any base decoding, so a message of the wrong type fails
        // early.
        if (!baseMsg.hasType() || !(DEF_TYPE.equals(baseMsg.getType()))) throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Creates a UpdateNetworkTest Message from the given Message object.
     */
    public UpdateNetworkTest generate(Message baseMsg) throws CodecException {
        // A fresh instance is returned whatever boolean deserializeFromBase yields; only a thrown
        // CodecException stops it.
        UpdateNetworkTest msg = new UpdateNetworkTest();
        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
