/*
 * Defines a request message of type 220 with a repeated host id field (id 11). Each decoded
 * occurrence of field 11 appends one short to the list. Serialization writes one field per
 * element, in list order. The type is stamped by setupDefines and checked in validate and
 * deserializeFromBase. generate builds a fresh instance from a decoded base Message.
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

/**
 * This message is used to query the MAS daemon about the currently used routes.
 */
public class GetMasRoutes extends Request
{
    public static final int FIELD_ID_HOST_ID=11;

    public static final Integer DEF_TYPE=new Integer(220);


    /**
     * Both null and an empty list count as no host ids. hasHostId and countHostId treat the two
     * cases the same.
     */
    private List<Short> _valHostId=null;

    public boolean hasHostId()
    {
        return countHostId()>0;
    }

    /**
     * Creates the list lazily, so callers can add ids through the returned reference.
     */
    public List<Short> getHostId()
    {
        if(_valHostId==null)
            _valHostId=new ArrayList<Short>();

        return _valHostId;
    }

    public int countHostId()
    {
        if(_valHostId!=null)
            return _valHostId.size();
        else
            return 0;
    }

    /**
     * Keeps the caller's list reference as is, so later changes to that list show up in this
     * message.
     */
    public void setHostId(List<Short> newValue)
    {
        _valHostId=newValue;
    }

    /**
     * Empties the list instead of dropping it, so a list handed over through setHostId is emptied
     * as well.
     */
    public void unsetHostId()
    {
        if(_valHostId!=null)
            _valHostId.clear();
    }


    public void clear()
    {
        super.clear();

        if(_valHostId!=null)
           _valHostId.clear();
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

        // Rejects any field whose size does not reach exactly to the end of the buffer.
        if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
            {
                Short tmpVal=Codec.readShort(hdr,readBuffer);

                if(_valHostId==null)
                    _valHostId=new ArrayList<Short>();

                // Appends at the end, so wire order is kept. For example, fields 11 carrying 5 and
                // then 7 give [5, 7].
                _valHostId.add(_valHostId.size(),tmpVal);

                return true;
            }
            default:
                return super.deserializeField(hdr,readBuffer);
        }
    }

    protected void serializeAllFields(OutputStream writeTo) throws IOException,CodecException
    {
        super.serializeAllFields(writeTo);

        // countHostId returns 0 for a null list, so the loop never reads the list when it is
        // absent.
        int lSize=countHostId();

        for(int i=0;i<lSize;++i)
        {
            Short listElem=_valHostId.get(i);
            Codec.appendField(writeTo,listElem,FIELD_ID_HOST_ID);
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
     * Returns a new message and ignores this instance's state. A type mismatch is thrown, not
     * returned.
     */
    public GetMasRoutes generate(Message baseMsg) throws CodecException
    {
        GetMasRoutes msg=new GetMasRoutes();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
