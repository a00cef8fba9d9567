package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.IOException;

/**
 * Control request that carries a rate limit for one interface of one host. The host ID and
 * interface index are required, and the down and up limits are optional. A null field means it is
 * not set, and unset fields are left out of the output.
 */
public class SetMasIfaceRateLimit extends com.galvilio.protocol.auto.ctrl.Request 
{

  public static final int FIELD_ID_HOST_ID = 10;
  public static final int FIELD_ID_IFACE_INDEX = 11;
  public static final int FIELD_ID_DOWN_LIMIT = 12;
  public static final int FIELD_ID_UP_LIMIT = 13;

  /**
   * Type value that marks this message. setupDefines writes it, and validate and
   * deserializeFromBase reject any other type.
   */
  public static final Integer DEF_TYPE = 401;

  private Short _valHostId = null;
  private Byte _valIfaceIndex = null;
  private Integer _valDownLimit = null;
  private Integer _valUpLimit = null;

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

  public boolean hasIfaceIndex()
  {
    return (_valIfaceIndex != null);
  }

  public Byte getIfaceIndex()
  {
    return _valIfaceIndex;
  }

  public void setIfaceIndex(Byte newValue)
  {
    _valIfaceIndex = newValue;
  }

  public void unsetIfaceIndex()
  {
    _valIfaceIndex = null;
  }

  public boolean hasDownLimit()
  {
    return (_valDownLimit != null);
  }

  public Integer getDownLimit()
  {
    return _valDownLimit;
  }

  public void setDownLimit(Integer newValue)
  {
    _valDownLimit = newValue;
  }

  public void unsetDownLimit()
  {
    _valDownLimit = null;
  }

  public boolean hasUpLimit()
  {
    return (_valUpLimit != null);
  }

  public Integer getUpLimit()
  {
    return _valUpLimit;
  }

  public void setUpLimit(Integer newValue)
  {
    _valUpLimit = newValue;
  }

  public void unsetUpLimit()
  {
    _valUpLimit = null;
  }
  
  /**
   * Clears the inherited fields first, then marks all four fields of this message as not set.
   */
  @Override
  public void clear()
  {
    super.clear();

    _valHostId = null;
    _valIfaceIndex = null;
    _valDownLimit = null;
    _valUpLimit = null;
  }
  
  /**
   * Only the host ID and interface index are checked here. A request with neither limit set still
   * passes validation.
   */
  @Override
  public void validate()
  throws CodecException
  {
    super.validate();
    if(!hasType() || !DEF_TYPE.equals(getType()))
    {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
    
    if(!hasHostId())
    {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    if(!hasIfaceIndex())
    {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    
  }
  
  /**
   * Must be called before validate on a new instance, or the type check fails.
   */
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

    // Requires the field's data to run exactly to the end of the buffer. A negative size, or a
    // size that leaves bytes over or falls short, is rejected before any field is read.
    if((readBuffer == null) || (hdr.fieldSize < 0) ||
    (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
    {
      throw new CodecException(ErrorCode.InvalidParameter);
    }
  
    // IDs not listed here go to the base class, so they must not clash with field IDs used by the
    // parent.
    switch(hdr.fieldId)
    {
      case FIELD_ID_HOST_ID:
        _valHostId = Codec.<Short>readShort(hdr, readBuffer);
        return true;
      case FIELD_ID_IFACE_INDEX:
        _valIfaceIndex = Codec.<Byte>readByte(hdr, readBuffer);
        return true;
      case FIELD_ID_DOWN_LIMIT:
        _valDownLimit = Codec.<Integer>readInteger(hdr, readBuffer);
        return true;
      case FIELD_ID_UP_LIMIT:
        _valUpLimit = Codec.<Integer>readInteger(hdr, readBuffer);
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
    // Parent fields are written before the fields of this class. Only set fields are written, in
    // ascending ID order.
    super.serializeAllFields(writeTo);
    if(hasHostId())
    {
      Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
    }
    if(hasIfaceIndex())
    {
      Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
    }
    if(hasDownLimit())
    {
      Codec.appendField(writeTo, _valDownLimit, FIELD_ID_DOWN_LIMIT);
    }
    if(hasUpLimit())
    {
      Codec.appendField(writeTo, _valUpLimit, FIELD_ID_UP_LIMIT);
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


  /**
   * Builds a new instance from a base message. The boolean from deserializeFromBase is dropped, so
   * a false result still returns the message.
   */
  @Override
  public SetMasIfaceRateLimit generate(Message baseMsg)
  throws CodecException
  {
    SetMasIfaceRateLimit msg = new SetMasIfaceRateLimit();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }

}
