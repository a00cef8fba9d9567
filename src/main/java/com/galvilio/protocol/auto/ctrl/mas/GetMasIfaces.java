/*
 * Defines a request message of type 241 that carries an optional host id (field 10, a short) and
 * an include-config flag kept in bit 8 of the inherited bit storage. setupDefines stamps the type
 * on the message. validate and deserializeFromBase reject any other type. deserializeField and
 * serializeAllFields add the host id on top of the parent's own fields. generate builds a new
 * instance from an already decoded base Message by checking its type and then handing it to the
 * parent.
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

/**
 * This message is used to query the MAS daemon about the interfaces
 * at the given host that are currently managed by MAS.
 */
public class GetMasIfaces extends Request
{
    public static final int FIELD_ID_HOST_ID=10;

    /**
     * The type value this message must carry. setupDefines writes it, and validate and
     * deserializeFromBase throw DefinedValueMismatch when the type differs.
     */
    public static final Integer DEF_TYPE=new Integer(241);


    /**
     * A null value means the host id is absent, and serializeAllFields then leaves out field 10.
     */
    private Short _valHostId=null;

    public boolean hasHostId()
    {
        return _valHostId!=null;
    }

    public Short getHostId()
    {
        return _valHostId;
    }

    public void setHostId(Short newValue)
    {
        _valHostId=newValue;
    }

    public void unsetHostId()
    {
        _valHostId=null;
    }




    /**
     * Presence follows the whole inherited bit storage, not bit 8 alone, so this returns true as
     * soon as any storage value exists.
     */
    public boolean hasIncludeConfig()
    {
        return hasBitStorage();
    }

    /**
     * Returns bit 8 of the storage. For example, 0x105 gives true and 0x0FF gives false. Without
     * storage it returns false.
     */
    public Boolean getIncludeConfig()
    {
        boolean defaultValue=false;

        if(hasIncludeConfig())
            return ((getBitStorage()>>8)&0x1)==1;
        else
            return defaultValue?true:false;
    }

    /**
     * Starts from 0 when no storage exists, so even setting false creates storage and makes
     * hasIncludeConfig true. For example, storage 0x005 set to true becomes 0x105. Passing null is
     * unboxed and throws NullPointerException.
     */
    public void setIncludeConfig(Boolean newValue)
    {
        int curVal;

        if(!hasBitStorage())
            curVal=0;
        else
            curVal=getBitStorage();

        if(!newValue)
            setBitStorage(curVal&(~(1<<8)));
        else
            setBitStorage(curVal|(1<<8));
    }




    public void clear()
    {
        super.clear();

        // The include-config bit is not touched here because it lives in the inherited bit
        // storage.
        _valHostId=null;
    }

    public void validate() throws CodecException
    {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

    }

    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    protected boolean deserializeField(Codec.FieldHeader hdr,ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer!=null);
        assert(readBuffer.getOffset()>=0);

        // The field must end exactly at the end of the buffer. For example, offset 4 plus
        // fieldSize 2 must equal size 6, or InvalidParameter is thrown.
        if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId=Codec.readShort(hdr,readBuffer);
                return true;
            default:
                // Ids this class does not know go to the parent, so the common request fields
                // still decode.
                return super.deserializeField(hdr,readBuffer);
        }
    }

    protected void serializeAllFields(OutputStream writeTo) throws IOException,CodecException
    {
        super.serializeAllFields(writeTo);

        if(hasHostId())
        {
            Codec.appendField(writeTo,_valHostId,FIELD_ID_HOST_ID);
        }
    }

    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if(baseMsg==null)
            throw new CodecException(ErrorCode.InvalidParameter);

        if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * The new message depends only on baseMsg, not on this instance. The boolean from
     * deserializeFromBase is dropped, and a type mismatch surfaces as an exception.
     */
    public GetMasIfaces generate(Message baseMsg) throws CodecException
    {
        GetMasIfaces msg=new GetMasIfaces();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
