package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.HostRoute;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Control request that carries one HostRoute. The route is required and is written as a nested,
 * serialized structure.
 */
public class SetMasRoute extends com.galvilio.protocol.auto.ctrl.Request 
{

  public static final int FIELD_ID_ROUTE = 11;

  public static final Integer DEF_TYPE = 223;

  private HostRoute _valRoute = null;

  public boolean hasRoute()
  {
    return (_valRoute != null);
  }

  public HostRoute getRoute()
  {
    return _valRoute;
  }

  public void setRoute(HostRoute newValue)
  {
    _valRoute = newValue;
  }

  public void unsetRoute()
  {
    _valRoute = null;
  }
  
  @Override
  public void clear()
  {
    super.clear();

    _valRoute = null;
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
    
    // Once this check passes the route is always set, so the route's own validate below always
    // runs.
    if(!hasRoute())
    {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    if(hasRoute())
    {
      _valRoute.validate();
    }
  }
  
  @Override
  public void setupDefines()
  {
    super.setupDefines();
    this.setType(DEF_TYPE);
    // Passes setupDefines down to the route so the nested message also gets its defined values.
    if(_valRoute != null)
    {
      _valRoute.setupDefines();
    }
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
      case FIELD_ID_ROUTE:
      {
        // A route field flagged as variable-length is a protocol error, because the nested
        // structure is decoded straight from the buffer.
        if(hdr.isVarLen())
        {
          throw new CodecException(ErrorCode.ProtocolError);
        }
        
        HostRoute tmpVal = new HostRoute();
        boolean ret = tmpVal.deserializeData(readBuffer);
        // The route is stored even when deserializeData returns false. The caller has to check the
        // returned value, not hasRoute.
        _valRoute = tmpVal;
        return ret;
      }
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
    if(hasRoute())
    {
      // The route is serialized into a temporary buffer first, so that appendField can write it as
      // a single field.
      ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
      _valRoute.serializeData(tmpBuf);
      Codec.appendField(writeTo, tmpBuf, FIELD_ID_ROUTE);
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
  public SetMasRoute generate(Message baseMsg)
  throws CodecException
  {
    SetMasRoute msg = new SetMasRoute();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }

}
