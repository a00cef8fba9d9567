/*
 * Request message that carries configuration text plus two boolean flags packed into the inherited
 * bit storage. setupDefines stamps the message type 52, validate and deserializeFromBase reject
 * any other type, and generate turns a generic Message of type 52 into a LoadConfig. Decoding and
 * encoding handle the config data field here and pass every other field to the Request superclass.
 * The superclass is called first when encoding, so its fields come before this one on the output
 * stream.
 */
package com.galvilio.protocol.auto.ctrl;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

public class LoadConfig extends Request
{
    public static final int FIELD_ID_CONFIG_DATA = 10;

    public static final Integer DEF_TYPE = Integer.valueOf(52);

    private String _valConfigData = null;

    public boolean hasConfigData()
    {
        return _valConfigData != null;
    }

    public String getConfigData()
    {
        return _valConfigData;
    }

    public void setConfigData(String val)
    {
        _valConfigData = val;
    }

    public void unsetConfigData()
    {
        _valConfigData = null;
    }

    /**
     * Presence follows the shared bit storage. This method and hasRestoreDefaultsFirst give the
     * same answer once either flag, or any other bit, has been set.
     */
    public boolean hasIgnoreErrors()
    {
        return hasBitStorage();
    }

    public Boolean getIgnoreErrors()
    {
        // A missing storage reads as false instead of null.
        if (!hasIgnoreErrors())
        {
            return Boolean.valueOf(false);
        }

        // Bit 8 holds this flag. For storage 768 (bits 8 and 9 set), (768 >> 8) & 1 is 1, so the
        // result is true.
        return Boolean.valueOf(((getBitStorage().intValue() >> 8) & 1) == 1);
    }

    /**
     * val is unboxed, so it must not be null. Other bits in the storage are kept: from 768,
     * passing false gives 768 & ~256 = 512.
     */
    public void setIgnoreErrors(Boolean val)
    {
        // A missing storage starts from 0, so the first call creates it with only this bit set.
        int tmpStorage = hasBitStorage() ? getBitStorage() : 0;

        if (val)
        {
            setBitStorage(tmpStorage | (1 << 8));
        }
        else
        {
            setBitStorage(tmpStorage & ~(1 << 8));
        }
    }

    public boolean hasRestoreDefaultsFirst()
    {
        return hasBitStorage();
    }

    public Boolean getRestoreDefaultsFirst()
    {
        if (!hasRestoreDefaultsFirst())
        {
            return Boolean.valueOf(false);
        }

        // Bit 9 holds this flag. For storage 512, (512 >> 9) & 1 is 1, and bit 8 plays no part in
        // the result.
        return Boolean.valueOf(((getBitStorage().intValue() >> 9) & 1) == 1);
    }

    public void setRestoreDefaultsFirst(Boolean val)
    {
        int tmpStorage = hasBitStorage() ? getBitStorage() : 0;

        if (val)
        {
            setBitStorage(tmpStorage | (1 << 9));
        }
        else
        {
            setBitStorage(tmpStorage & ~(1 << 9));
        }
    }

    @Override
    public void clear()
    {
        super.clear();
        _valConfigData = null;
    }

    @Override
    public void validate()
        throws CodecException
    {
        super.validate();
        // The type check runs after the superclass checks, so superclass errors are reported
        // first. The config data is required, unlike the two flags.
        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasConfigData())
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
            // This id is matched here before the superclass sees it, so a superclass field using
            // id 10 would never reach the superclass.
            case FIELD_ID_CONFIG_DATA:
                _valConfigData = Codec.readString(header, data);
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

        if (hasConfigData())
        {
            Codec.appendField(str, _valConfigData, FIELD_ID_CONFIG_DATA);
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

        // The type is checked on the generic message before delegating to the superclass.
        if (!base.hasType() || !DEF_TYPE.equals(base.getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(base);
    }

    @Override
    public LoadConfig generate(Message base)
        throws CodecException
    {
        // Returns a fresh instance instead of filling this one. An exception from
        // deserializeFromBase propagates, and no object is returned.
        LoadConfig retMsg = new LoadConfig();

        retMsg.deserializeFromBase(base);
        return retMsg;
    }
}
