/*
 * Represents the request of type 290 that starts a network test for a host, with a duration, a
 * test type enum and an optional nested QualityCriteria for returning early. validate requires the
 * host ID, the duration and the test type, and the duration must be at least 500. When the
 * criteria are present, setupDefines and validate both reach into them. The criteria travel as a
 * nested encoding: serialization writes them to a temporary buffer before appending them, and
 * decoding builds a fresh QualityCriteria from the field bytes.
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

public class StartNetworkTest extends Request {

    public static final int FIELD_ID_DURATION = 11;
    public static final int FIELD_ID_EARLY_RETURN_CRITERIA = 13;
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_TEST_TYPE = 12;

    public static final Integer DEF_TYPE = Integer.valueOf(290);

    private Short _valHostId = null;
    private Integer _valDuration = null;
    private NetworkTestType _valTestType = null;
    private QualityCriteria _valEarlyReturnCriteria = null;


    public boolean hasHostId()
    {
        return (_valHostId != null);
    }

    public Short getHostId()
    {
        return _valHostId;
    }

    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    public void unsetHostId()
    {
        _valHostId = null;
    }

    public boolean hasDuration()
    {
        return (_valDuration != null);
    }

    public Integer getDuration()
    {
        return _valDuration;
    }

    public void setDuration(Integer newValue)
    {
        _valDuration = newValue;
    }

    public void unsetDuration()
    {
        _valDuration = null;
    }

    public boolean hasTestType()
    {
        return (_valTestType != null);
    }

    public NetworkTestType getTestType()
    {
        return _valTestType;
    }

    public void setTestType(NetworkTestType newValue)
    {
        _valTestType = newValue;
    }

    public void unsetTestType()
    {
        _valTestType = null;
    }

    public boolean hasEarlyReturnCriteria()
    {
        return (_valEarlyReturnCriteria != null);
    }

    public QualityCriteria getEarlyReturnCriteria()
    {
        return _valEarlyReturnCriteria;
    }

    public void setEarlyReturnCriteria(QualityCriteria newValue)
    {
        _valEarlyReturnCriteria = newValue;
    }

    public void unsetEarlyReturnCriteria()
    {
        _valEarlyReturnCriteria = null;
    }

    public void clear()
    {
        super.clear();
        _valHostId = null;
        _valDuration = null;
        _valTestType = null;
        _valEarlyReturnCriteria = null;
    }

    public void validate() throws CodecException
    {
        // Checks run in a fixed order (type, host ID, duration, duration range, test type, then
        // the criteria), so the first failing check decides which error is thrown.
        super.validate();
        if (!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        if (!hasHostId())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (!hasDuration())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        // A duration of 499 fails with FieldValueOutOfRange and 500 passes; no upper bound is
        // checked here.
        if (hasDuration() && _valDuration < (500))
            throw new CodecException(ErrorCode.FieldValueOutOfRange);
        if (!hasTestType())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        // The criteria are optional and validated only when present; any CodecException they raise
        // propagates.
        if (hasEarlyReturnCriteria()) {
            _valEarlyReturnCriteria.validate();
        }
    }

    public void setupDefines()
    {
        super.setupDefines();
        setType(DEF_TYPE);
        // The nested criteria get their own setupDefines call only when present; a null criteria
        // member stays null.
        if (_valEarlyReturnCriteria != null) {
            _valEarlyReturnCriteria.setupDefines();
        }
    }

    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // Same rule as for the other messages: the field payload must end exactly at the buffer
        // end, otherwise InvalidParameter is thrown.
        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 || (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        switch (hdr.fieldId)
        {
        case FIELD_ID_HOST_ID:
            _valHostId = Codec.readShort(hdr, readBuffer);
            return true;
        case FIELD_ID_DURATION:
            _valDuration = Codec.readInteger(hdr, readBuffer);
            return true;
        case FIELD_ID_TEST_TYPE:
            _valTestType = NetworkTestType.deserializeEnum(hdr, readBuffer);
            // A null enum result becomes InvalidData, so decoding this ID never leaves the test
            // type silently null.
            if (_valTestType == null)
            {
                 throw new CodecException(ErrorCode.InvalidData);
            }
            return true;
        case FIELD_ID_EARLY_RETURN_CRITERIA:
            // The criteria must arrive under a fixed-length field header; a variable-length header
            // raises ProtocolError.
            if (hdr.isVarLen()) {
                throw new CodecException(ErrorCode.ProtocolError);
            }
            // A fresh object is decoded from the buffer and stored even when deserializeData
            // returns false, and that flag is what this method returns.
            QualityCriteria tmpVal = new QualityCriteria();
            boolean ret = tmpVal.deserializeData(readBuffer);
            _valEarlyReturnCriteria = tmpVal;
            return ret;
        }
        return super.deserializeField(hdr, readBuffer);
    }

    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);

        // Fields are written in ascending ID order from 10 to 13, after the base fields, and
        // absent ones are skipped.
        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasDuration())
        {
            Codec.appendField(writeTo, _valDuration, FIELD_ID_DURATION);
        }

        if (hasTestType())
        {
            _valTestType.serializeEnum(writeTo, FIELD_ID_TEST_TYPE);
        }

        if (hasEarlyReturnCriteria())
        {
            // The criteria are encoded into a temporary byte buffer first, so appendField receives
            // the complete nested encoding as the payload of field 13.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            _valEarlyReturnCriteria.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_EARLY_RETURN_CRITERIA);
        }
    }

    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // A null message gives InvalidParameter, and a missing type or a type other than 290 gives
        // DefinedValueMismatch, before the base class takes over.
        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }
        return super.deserializeFromBase(baseMsg);
    }

    public StartNetworkTest generate(Message baseMsg) throws CodecException
    {
        // Fills a new instance and leaves the receiver unchanged.
        StartNetworkTest msg = new StartNetworkTest();
        msg.deserializeFromBase(baseMsg);
        return msg;
    }


}
