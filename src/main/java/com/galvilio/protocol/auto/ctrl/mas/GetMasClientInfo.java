/*
 * Request of type 450 that lists zero or more type strings as a repeated field. Each incoming
 * field with id 10 appends one string. Serialization writes one field per list entry, in list
 * order, after the Request superclass fields. setupDefines sets the type, validate and
 * deserializeFromBase enforce it, and generate wraps a generic Message of that type.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GetMasClientInfo extends Request
{
    public static final int FIELD_ID_TYPES = 10;

    public static final Integer DEF_TYPE = Integer.valueOf(450);

    /**
     * Stays null until a string is read or getTypes is called. Null and empty both count as no
     * types.
     */
    private List<String> _valTypes = null;

    public boolean hasTypes()
    {
        // True only when at least one string is present, so an empty list counts as absent.
        return countTypes() > 0;
    }

    public List<String> getTypes()
    {
        // Creates the list on first access, so callers can add to the returned list directly and
        // have those entries serialized.
        if (_valTypes == null)
        {
            _valTypes = new ArrayList<String> ();
        }

        return _valTypes;
    }

    public int countTypes()
    {
        if (_valTypes == null)
        {
            return 0;
        }

        return _valTypes.size();
    }

    public void setTypes(List<String> val)
    {
        // Stores the given list reference itself, so later changes to that list also change this
        // message. Passing null returns the field to the unset state.
        _valTypes = val;
    }

    public void unsetTypes()
    {
        // Empties the list rather than dropping it, so a list obtained earlier from getTypes stays
        // attached and also becomes empty.
        if (_valTypes != null)
        {
            _valTypes.clear();
        }
    }

    @Override
    public void clear()
    {
        super.clear();
        if (_valTypes != null)
        {
            _valTypes.clear();
        }
    }

    @Override
    public void validate()
        throws CodecException
    {
        super.validate();
        // The list is optional, so a message with no types passes as long as its type is right.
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
        if ((data == null) || (header.fieldSize < 0) || (data.getOffset() < 0) ||
                (data.getOffset() + header.fieldSize != data.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_TYPES:
                String tmpVal = Codec.readString(header, data);
                if (_valTypes == null)
                {
                    _valTypes = new ArrayList<String> ();
                }

                // Appends at the end, so strings keep the order in which their fields arrived.
                // Three fields with id 10 yield a list of three.
                _valTypes.add(_valTypes.size(), tmpVal);
                return true;

            default:
                return super.deserializeField(header, data);
        }
    }

    @Override
    public void serializeAllFields(OutputStream str)
        throws IOException, CodecException
    {
        super.serializeAllFields(str);

        // The count is taken once, before the loop. A null list gives 0 and writes nothing.
        int arraySize = countTypes();
        for (int i = 0; i < arraySize; i++)
        {
            Codec.appendField(str, _valTypes.get(i), FIELD_ID_TYPES);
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

        if (!base.hasType() || !DEF_TYPE.equals(base.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

    @Override
    public GetMasClientInfo generate(Message base)
        throws CodecException
    {
        GetMasClientInfo retMsg = new GetMasClientInfo();

        retMsg.deserializeFromBase(base);
        return retMsg;
    }
}
