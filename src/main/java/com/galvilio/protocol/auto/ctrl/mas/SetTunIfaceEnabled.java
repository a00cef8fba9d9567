package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.IOException;

/**
 * Control request that turns the tunnel interface on or off. Its only field lives in the inherited
 * bit storage, so it adds no fields of its own to serialize.
 */
public class SetTunIfaceEnabled extends com.galvilio.protocol.auto.ctrl.Request 
{

  public static final Integer DEF_TYPE = 204;
  // In the bit storage, bit 8 marks the value as set and bit 9 holds the value itself
  public boolean hasEnabled()
  {
    return (hasBitStorage() && (((getBitStorage() >> 8) & 0x1) == 0x1));
  }
  /**
   * Returns false when the value is not set. Use hasEnabled to tell false apart from a missing
   * value.
   */
  public Boolean getEnabled()
  {
    if(hasEnabled())
    {
      return (((getBitStorage() >> 9) & 0x1) == 0x1);
    }
    return false;
  }
  /**
   * A null newValue throws NullPointerException on unboxing. Bits outside 8 and 9 are kept, so
   * other flags sharing the storage survive. For example, storage 0x005 set to true gives 0x305,
   * and set to false gives 0x105.
   */
  public void setEnabled(Boolean newValue)
  {
    int curVal = 0;
  
    if(!hasBitStorage())
    {
      curVal = 0;
    }
    else
    {
      curVal = getBitStorage();
    }
  
    // Clears the value bit (0x200) and sets the presence bit (0x100).
    if(!newValue)
    {
      setBitStorage((curVal & ~(0x200)) | 0x100);
    }
    else
    {
      setBitStorage(curVal | 0x300);
    }
  }
  
  /**
   * Clears both the presence and value bits. If there is no bit storage, it does nothing.
   */
  public void unsetEnabled()
  {
    if(hasBitStorage())
    {
      setBitStorage(getBitStorage() & ~(0x300));
    }
  }
  /**
   * There are no fields of its own to reset. The bit storage, and with it the enabled flag, is
   * left to the parent's clear.
   */
  @Override
  public void clear()
  {
    super.clear();
  
  }
  
  @Override
  public void validate()
  throws CodecException
  {
    super.validate();
    if(!hasType() || !DEF_TYPE.equals(getType()))
    {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
    
    if(!hasEnabled())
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
  
    // No field IDs belong to this class. The enabled flag travels in the parent's bit storage.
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
  public SetTunIfaceEnabled generate(Message baseMsg)
  throws CodecException
  {
    SetTunIfaceEnabled msg = new SetTunIfaceEnabled();

    msg.deserializeFromBase(baseMsg);
    return msg;
  }

}
