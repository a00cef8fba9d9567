/*
 * Update message of type 451 whose payload is a list of StringPair records, each carried as one
 * nested field with id 10. Decoding hands the field's buffer to a new StringPair and appends it.
 * Encoding serializes each pair into its own byte stream and writes that stream as a field.
 * validate and setupDefines walk the list, so each pair gets the same treatment as the outer
 * message. setupDefines sets the type, validate and deserializeFromBase enforce it, and generate
 * builds a new instance from a generic Message.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.StringPair;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MasClientInfoResp extends Update
{
    public static final int FIELD_ID_DATA = 10;

    public static final Integer DEF_TYPE = Integer.valueOf(451);

    /**
     * Null and empty both mean no pairs. The list is optional.
     */
    private List<StringPair> _valData = null;

    public boolean hasData()
    {
        return countData() > 0;
    }

    public List<StringPair> getData()
    {
        if (_valData == null)
        {
            // Created on first access, so pairs added to the returned list are serialized later.
            _valData = new ArrayList<StringPair> ();
        }

        return _valData;
    }

    public int countData()
    {
        if (_valData == null)
        {
            return 0;
        }

        return _valData.size();
    }

    public void setData(List<StringPair> val)
    {
        // Keeps the given list object itself.
        _valData = val;
    }

    public void unsetData()
    {
        if (_valData != null)
        {
            // Empties the list in place, so earlier references to it also become empty.
            _valData.clear();
        }
    }

    @Override
    public void clear()
    {
        super.clear();
        if (_valData != null)
        {
            _valData.clear();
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

        // Each pair must have both a key and a value. The first incomplete pair stops validation
        // with its own exception.
        int arraySize = countData();
        for (int i = 0; i < arraySize; i++)
        {
            _valData.get(i).validate();
        }

    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
        // Null entries are skipped here.
        int arraySize = countData();
        for (int i = 0; i < arraySize; i++)
        {
            if (_valData.get(i) != null)
            {
                _valData.get(i).setupDefines();
            }

        }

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
            case FIELD_ID_DATA:
                boolean retVal;
                // Pairs must arrive as fixed-length fields. A variable-length header is rejected
                // as a protocol error before anything is added.
                if (header.isVarLen())
                {
                    throw new CodecException(ErrorCode.ProtocolError);
                }
                else
                {
                    StringPair tmpVal = new StringPair();
                    // The pair decodes itself from the same buffer whose size was just checked
                    // against this field.
                    retVal = tmpVal.deserializeData(data);
                    if (_valData == null)
                    {
                        _valData = new ArrayList<StringPair> ();
                    }

                    // The pair is appended whatever deserializeData returned, and that result
                    // becomes this method's result.
                    _valData.add(_valData.size(), tmpVal);
                }

                return retVal;

            default:
                return super.deserializeField(header, data);
        }
    }

    @Override
    public void serializeAllFields(OutputStream str)
        throws IOException, CodecException
    {
        super.serializeAllFields(str);

        int arraySize = countData();
        for (int i = 0; i < arraySize; i++)
        {
            StringPair tmpVal = _valData.get(i);

            // Each pair gets a fresh stream, so its bytes form one self-contained field and pairs
            // never run together. Three pairs produce three fields with id 10.
            ByteArrayOutputStream byteStr = new ByteArrayOutputStream();
            tmpVal.serializeData(byteStr);
            Codec.appendField(str, byteStr, FIELD_ID_DATA);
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

        // Only a base message of type 451 is accepted.
        if (!base.hasType() || !DEF_TYPE.equals(base.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

    @Override
    public MasClientInfoResp generate(Message base)
        throws CodecException
    {
        MasClientInfoResp retMsg = new MasClientInfoResp();

        retMsg.deserializeFromBase(base);
        return retMsg;
    }
}
