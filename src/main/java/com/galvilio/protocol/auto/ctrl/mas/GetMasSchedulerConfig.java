/*
 * Defines a request message of type 261 that fetches scheduler configuration. It holds three
 * fields: a Scheduler enum (field 10), an optional scheduler group index byte (field 11), and a
 * host id short (field 12). validate requires the type, the scheduler and the host id. The group
 * index may be left out, and its getter then reports 0. Encoding writes the fields in id order
 * after the parent's fields, and decoding dispatches on field id and falls back to the parent for
 * unknown ids.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * This message is used to fetch the scheduler configurations.
 */
public class GetMasSchedulerConfig extends Request
{
    public static final int FIELD_ID_SCHEDULER=10;
    public static final int FIELD_ID_SCHED_GROUP_INDEX=11;
    public static final int FIELD_ID_HOST_ID=12;

    public static final Integer DEF_TYPE=new Integer(261);


    /**
     * Required by validate. Decoding fails with InvalidData when Scheduler.deserializeEnum yields
     * null for the field.
     */
    private Scheduler _valScheduler=null;

    public boolean hasScheduler()
    {
        return _valScheduler!=null;
    }

    public Scheduler getScheduler()
    {
        return _valScheduler;
    }

    public void setScheduler(Scheduler newValue)
    {
        _valScheduler=newValue;
    }

    public void unsetScheduler()
    {
        _valScheduler=null;
    }

    /**
     * Optional. When it is absent the getter reports 0 and serializeAllFields omits field 11.
     */
    private Byte _valSchedGroupIndex=null;

    public boolean hasSchedGroupIndex()
    {
        return _valSchedGroupIndex!=null;
    }

    /**
     * Returns 0 when unset, so use hasSchedGroupIndex to tell an unset index from an explicit 0.
     */
    public Byte getSchedGroupIndex()
    {
        if(hasSchedGroupIndex())
            return _valSchedGroupIndex;
        else
            return (Byte)(byte)0;
    }

    public void setSchedGroupIndex(Byte newValue)
    {
        _valSchedGroupIndex=newValue;
    }

    public void unsetSchedGroupIndex()
    {
        _valSchedGroupIndex=null;
    }

    /**
     * Required by validate, unlike the host id in the other MAS requests here.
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


    public void clear()
    {
        super.clear();

        _valScheduler=null;
        _valSchedGroupIndex=null;
        _valHostId=null;
    }

    public void validate() throws CodecException
    {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        // The scheduler and the host id must both be set, while the group index is optional. Each
        // missing field raises RequiredFieldNotSet.
        if(!hasScheduler())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if(!hasHostId())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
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

        // The field data must end exactly at the end of the buffer, otherwise InvalidParameter is
        // thrown.
        if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
            case FIELD_ID_SCHEDULER:
                // A null result from deserializeEnum is turned into InvalidData, so an unmapped
                // enum value never reaches the message as null.
                _valScheduler=Scheduler.deserializeEnum(hdr,readBuffer);
                if(_valScheduler==null)
                    throw new CodecException(ErrorCode.InvalidData);

                return true;
            case FIELD_ID_SCHED_GROUP_INDEX:
                _valSchedGroupIndex=Codec.readByte(hdr,readBuffer);
                return true;
            case FIELD_ID_HOST_ID:
                _valHostId=Codec.readShort(hdr,readBuffer);
                return true;
            default:
                return super.deserializeField(hdr,readBuffer);
        }
    }

    /**
     * Parent fields come first, then scheduler, group index and host id. Each field is written
     * only when set, so an unset group index is not sent as 0.
     */
    protected void serializeAllFields(OutputStream writeTo) throws IOException,CodecException
    {
        super.serializeAllFields(writeTo);

        if(hasScheduler())
        {
            _valScheduler.serializeEnum(writeTo,FIELD_ID_SCHEDULER);
        }
        if(hasSchedGroupIndex())
        {
            Codec.appendField(writeTo,_valSchedGroupIndex,FIELD_ID_SCHED_GROUP_INDEX);
        }
        if(hasHostId())
        {
            Codec.appendField(writeTo,_valHostId,FIELD_ID_HOST_ID);
        }
    }

    /**
     * The type must be present and equal to 261 before the parent copies the base message's data.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if(baseMsg==null)
            throw new CodecException(ErrorCode.InvalidParameter);

        if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * The new message is filled from baseMsg alone. The boolean result of deserializeFromBase is
     * ignored.
     */
    public GetMasSchedulerConfig generate(Message baseMsg) throws CodecException
    {
        GetMasSchedulerConfig msg=new GetMasSchedulerConfig();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }
}
