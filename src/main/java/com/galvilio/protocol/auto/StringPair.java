/*
 * Holds a key/value pair of strings that is encoded as two optional fields and decoded one field
 * at a time. A null member means that field is absent. Deserialization fills a member from each
 * matching field header, and serialization writes only the members that are set. validate rejects
 * the pair unless both members are present, so a decoded pair must be validated before it can be
 * treated as complete.
 */
package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;

import java.io.IOException;
import java.io.OutputStream;

public class StringPair extends Serializable
{
    public static final int FIELD_ID_KEY = 1;
    public static final int FIELD_ID_VALUE = 2;

    private String _valKey = null;
    private String _valValue = null;

    public boolean hasKey()
    {
        return _valKey != null;
    }

    public String getKey()
    {
        return _valKey;
    }

    public void setKey(String val)
    {
        _valKey = val;
    }

    public void unsetKey()
    {
        _valKey = null;
    }

    public boolean hasValue()
    {
        return _valValue != null;
    }

    public String getValue()
    {
        return _valValue;
    }

    public void setValue(String val)
    {
        _valValue = val;
    }

    public void unsetValue()
    {
        _valValue = null;
    }

    /**
     * Resets both members to null, so both has-methods return false and validate fails until the
     * members are set again.
     */
    @Override
    public void clear()
    {
        _valKey = null;
        _valValue = null;
    }

    @Override
    public void validate()
        throws CodecException
    {
        // Both fields are required. The key is checked first, so a pair missing both fails on the
        // key, with the same error code as a missing value.
        if (!hasKey())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasValue())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    @Override
    public void setupDefines()
    {
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer data)
        throws CodecException
    {
        // The buffer must hold exactly this field's payload from its current offset. With offset 4
        // and fieldSize 6 the size must be 10; otherwise the call fails before any member changes.
        if ((data == null) || (header.fieldSize < 0) || (data.getOffset() < 0) ||
                (data.getOffset() + header.fieldSize != data.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_KEY:
                _valKey = Codec.readString(header, data);
                return true;

            case FIELD_ID_VALUE:
                _valValue = Codec.readString(header, data);
                return true;

        }

        // An unknown field id returns false rather than throwing, and both members stay unchanged.
        return false;
    }

    @Override
    public void serializeAllFields(OutputStream str)
        throws IOException, CodecException
    {
        // The key is written before the value, and an unset member writes nothing.
        if (hasKey())
        {
            Codec.appendField(str, _valKey, FIELD_ID_KEY);
        }

        if (hasValue())
        {
            Codec.appendField(str, _valValue, FIELD_ID_VALUE);
        }

    }

}
