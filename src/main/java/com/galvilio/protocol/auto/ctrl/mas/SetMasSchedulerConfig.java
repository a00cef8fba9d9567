package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;

/**
 * Control request that sets the scheduler configuration for a host. The scheduler and host ID are
 * required, and the scheduler group index is optional.
 */
public class SetMasSchedulerConfig extends com.galvilio.protocol.auto.ctrl.Request 
{

  public static final int FIELD_ID_SCHEDULER = 10;
  public static final int FIELD_ID_SCHED_GROUP_INDEX = 11;
  public static final int FIELD_ID_HOST_ID = 12;

  public static final Integer DEF_TYPE = 260;

  private Scheduler _valScheduler = null;
  private Byte _valSchedGroupIndex = null;
  private Short _valHostId = null;

  public boolean hasScheduler()
  {
    return (_valScheduler != null);
  }

  public Scheduler getScheduler()
  {
    return _valScheduler;
  }

  /**
   * The scheduler setters are protected, unlike the other setters. Outside callers can only fill
   * this field through deserialization or a subclass.
   */
  protected void setScheduler(Scheduler newValue)
  {
    _valScheduler = newValue;
  }

  protected void unsetScheduler()
  {
    _valScheduler = null;
  }

  public boolean hasSchedGroupIndex()
  {
    return (_valSchedGroupIndex != null);
  }

  /**
   * Returns 0 when the index is not set, so 0 from this getter can mean either the value 0 or no
   * value. Use hasSchedGroupIndex to tell them apart.
   */
  public Byte getSchedGroupIndex()
  {
    if(hasSchedGroupIndex())
    {
      return _valSchedGroupIndex;
    }
    return 0;
  }

  public void setSchedGroupIndex(Byte newValue)
  {
    _valSchedGroupIndex = newValue;
  }

  public void unsetSchedGroupIndex()
  {
    _valSchedGroupIndex = null;
  }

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
  
  @Override
  public void clear()
  {
    super.clear();

    _valScheduler = null;
    _valSchedGroupIndex = null;
    _valHostId = null;
  }
  
  @Override
  public void validate()
  throws CodecException
  {
    // The group index is not required. When it is missing it is left out of the output, and the
    // getter reports 0.
    super.validate();
    if(!hasType() || !DEF_TYPE.equals(getType()))
    {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
    
    if(!hasScheduler())
    {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    if(!hasHostId())
    {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    
  }
  
  @Override
  public void setupDefines()
  {
    super.setupDefines();
    this.setType(DEF_TYPE);
  }
  
  /**
  * Reads a message field.
  * Intended to be used only by the codec, use getters to read the values.
  * 
  * @param hdr the message header
  * @param readBuffer ReadBuffer to be used to read the field's data (if any)
  * @return true if the field was processed successfully
  * @throws CodecException in case of an error
  */
  @Override
  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer)
  throws CodecException
  {
    assert(readBuffer != null);
    assert(readBuffer.getOffset() >= 0);

    if((readBuffer == null) || (hdr.fieldSize < 0) ||
    (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
    {
      throw new CodecException(ErrorCode.InvalidParameter);
    }
  
    switch(hdr.fieldId)
    {
      case FIELD_ID_SCHEDULER:
        // A scheduler value the enum does not recognise comes back as null and is rejected as
        // invalid data. The field is not simply left unset.
        _valScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
        if(_valScheduler == null)
        {
          throw new CodecException(ErrorCode.InvalidData);
        }
        return true;
      case FIELD_ID_SCHED_GROUP_INDEX:
        _valSchedGroupIndex = Codec.<Byte>readByte(hdr, readBuffer);
        return true;
      case FIELD_ID_HOST_ID:
        _valHostId = Codec.<Short>readShort(hdr, readBuffer);
        return true;
    }
    return super.deserializeField(hdr, readBuffer);
  }
  
  /** 
  * Serializes all message's fields.  
  * Intended to be used only by the codec, use setters to write the values.
  *
  * @param writeTo the stream the output should be written to.
  * @throws IOException in case of I/O errors
  * @throws CodecException if a set field has an invalid value
  */
  @Override
  protected void serializeAllFields(java.io.OutputStream writeTo)
  throws IOException, CodecException
  {
    super.serializeAllFields(writeTo);
    if(hasScheduler())
    {
      // The enum writes its own field header and value under this field ID.
      _valScheduler.serializeEnum(writeTo, FIELD_ID_SCHEDULER);
    }
    if(hasSchedGroupIndex())
    {
      Codec.appendField(writeTo, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);
    }
    if(hasHostId())
    {
      Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
    }
  }
  
 /**
  * Deserializes data from a base message.
  *
  * @param baseMsg base message to get data from
  * @return true on success
  * @throws CodecException if data could not be deserialized
  */
  @Override
  public boolean deserializeFromBase(Message baseMsg)
  throws CodecException
  {
    if(baseMsg == null)
    {
      throw new CodecException(ErrorCode.InvalidParameter);
    }

    if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
    {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }

    return super.deserializeFromBase(baseMsg);
  }


  @Override
  public SetMasSchedulerConfig generate(Message baseMsg)
  throws CodecException
  {
    SetMasSchedulerConfig msg = new SetMasSchedulerConfig();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }

}
