/*
 * Request of type 452 that names a host by a required short id and lists optional type strings.
 * Decoding reads the host id and appends each type string as it arrives. Encoding writes the
 * Request superclass fields, then the host id, then one field per type. validate requires both the
 * right type and a host id. setupDefines sets the type, deserializeFromBase checks it on a generic
 * Message, and generate builds a new instance from one.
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

public class GetMasServerInfo extends Request
{
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_TYPES = 11;

    public static final Integer DEF_TYPE = Integer.valueOf(452);

    /**
     * Null means the host id is missing, which validate rejects.
     */
    private Short _valHostId = null;
    private List<String> _valTypes = null;

    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    public Short getHostId()
    {
        return _valHostId;
    }

    public void setHostId(Short val)
    {
        _valHostId = val;
    }

    public void unsetHostId()
    {
        _valHostId = null;
    }

    public boolean hasTypes()
    {
        // True only for a non-empty list.
        return countTypes() > 0;
    }

    public List<String> getTypes()
    {
        // Created on first access, so entries added to the returned list are serialized later.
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
        // Keeps the caller's list itself. Passing null puts the field back in its unset state.
        _valTypes = val;
    }

    public void unsetTypes()
    {
        // Clears the existing list instead of replacing it, so any reference obtained from
        // getTypes also sees it empty.
        if (_valTypes != null)
        {
            _valTypes.clear();
        }
    }

    @Override
    public void clear()
    {
        super.clear();
        // The host id goes back to null, while the list object survives in an emptied state.
        _valHostId = null;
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
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Checked after the type, so a wrong type is reported before a missing host id.
        if (!hasHostId())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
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
            case FIELD_ID_HOST_ID:
                // A repeated host id field overwrites the earlier value, whereas type strings
                // accumulate.
                _valHostId = Codec.readShort(header, data);
                return true;

            case FIELD_ID_TYPES:
                String tmpVal = Codec.readString(header, data);
                if (_valTypes == null)
                {
                    _valTypes = new ArrayList<String> ();
                }

                // Appends in arrival order, so the list holds one entry per field with id 11.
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

        // The host id is written before the types, and each type becomes its own field with id 11.
        if (hasHostId())
        {
            Codec.appendField(str, _valHostId, FIELD_ID_HOST_ID);
        }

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

        // Rejects a base message whose type is missing or not 452, before any superclass work.
        if (!base.hasType() || !DEF_TYPE.equals(base.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

    @Override
    public GetMasServerInfo generate(Message base)
        throws CodecException
    {
        GetMasServerInfo retMsg = new GetMasServerInfo();

        retMsg.deserializeFromBase(base);
        return retMsg;
    }
}
