/*
 * Update message that answers a configuration load and carries an optional error message string.
 * Its type is fixed at 53: setupDefines sets it, validate and deserializeFromBase reject any other
 * value, and generate builds a new instance from a generic Message. Every field except the error
 * message is passed to the Update superclass for decoding and encoding, and the superclass fields
 * are written first.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class LoadConfigResponse extends Update
{
    public static final int FIELD_ID_ERROR_MESSAGE = 10;

    public static final Integer DEF_TYPE = Integer.valueOf(53);

    /**
     * Null means no error message was received or set. The field is optional, so validate does not
     * require it.
     */
    private String _valErrorMessage = null;

    public boolean hasErrorMessage()
    {
        return _valErrorMessage != null;
    }

    public String getErrorMessage()
    {
        return _valErrorMessage;
    }

    public void setErrorMessage(String val)
    {
        _valErrorMessage = val;
    }

    public void unsetErrorMessage()
    {
        _valErrorMessage = null;
    }

    @Override
    public void clear()
    {
        super.clear();
        _valErrorMessage = null;
    }

    @Override
    public void validate()
        throws CodecException
    {
        super.validate();
        // Only the type is checked beyond the superclass checks, since the error message may be
        // absent.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer data)
        throws CodecException
    {
        // The buffer must contain exactly this field's bytes from its current offset, for example
        // offset 0, fieldSize 12 and size 12. Anything else fails with InvalidParameter.
        if ((data == null) || (header.fieldSize < 0) || (data.getOffset() < 0) ||
                (data.getOffset() + header.fieldSize != data.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_ERROR_MESSAGE:
                _valErrorMessage = Codec.readString(header, data);
                return true;

            default:
                // Field ids other than 10 go to the superclass, and its result is returned
                // unchanged.
                return super.deserializeField(header, data);
        }
    }

    @Override
    public void serializeAllFields(OutputStream str)
        throws IOException, CodecException
    {
        super.serializeAllFields(str);

        if (hasErrorMessage())
        {
            Codec.appendField(str, _valErrorMessage, FIELD_ID_ERROR_MESSAGE);
        }

    }

    @Override
    public boolean deserializeFromBase(Message base)
        throws CodecException
    {
        if (base == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // base must already carry type 53 before it is delegated.
        if (!base.hasType() || !DEF_TYPE.equals(base.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

    @Override
    public LoadConfigResponse generate(Message base)
        throws CodecException
    {
        LoadConfigResponse retMsg = new LoadConfigResponse();

        retMsg.deserializeFromBase(base);
        return retMsg;
    }
}
