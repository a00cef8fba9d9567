package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request that names a host by HOST-ID, which must be set before validate passes.
 */
public class RemoveMasHost extends
  com.galvilio.protocol.auto.ctrl.Request
{
  /** Message type for this message. */
  public static final Integer DEF_TYPE = 234;

  /**
   * Field id 10 is scoped to this message type.
   */
  public static final int FIELD_ID_HOST_ID = 10;

  /** HOST-ID field value. */
  private Short _valHostId = null;

  /**
   * Checks, if HOST-ID field is set.
   * @return True, if HOST-ID field is set, false otherwise.
   */
  public boolean hasHostId(
  )
  {
    return ( _valHostId != null );
  }

  /**
   * Gets HOST-ID field value.
   * @return HOST-ID field value, or null if it is not set.
   */
  public Short getHostId(
  )
  {
    return _valHostId;
  }

  /**
   * Sets HOST-ID field value, and replaces the previous one.
   * @param newValue The new value for the HOST-ID field.
   */
  public void setHostId( Short newValue )
  {
    _valHostId = newValue;
  }

  /** Removes HOST-ID field value. */
  public void unsetHostId(
  )
  {
    // Setting the field to null is the unset state; hasHostId and validate both test for null.
    _valHostId = null;
  }

  /**
   * Clears this message.
   * All fields will be cleared, and all objects will be dereferenced.
   */
  @Override
  public void clear(
  )
  {
    super.clear();
    _valHostId = null;
  }

  /**
   * Checks if all required elements in this message are present,
   * and if any field, that has been set, is valid.
   * @throws CodecException If there is a problem with the message,
   *         and specific ErrorCode is stored in the exception.
   */
  @Override
  public void validate(
  ) throws CodecException
  {
    super.validate();
    if( !hasType() || !DEF_TYPE.equals( getType() ) )
    {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
    if( !hasHostId() )
    {
      throw new CodecException( ErrorCode.RequiredFieldNotSet );
    }
  }

  /**
   * Setups all defined values in the message
   * (type, and any other pre-defined fields).
   */
  @Override
  public void setupDefines(
  )
  {
    super.setupDefines();
    setType( DEF_TYPE );
  }

  /**
   * Parser method. Checks for the correctness of the read field.
   * If successful, the internal field value will be set.
   * @param hdr - Field header of the field being read
   * @param readBuffer - Buffer containing data
   *        (must be at specific position).
   *        It MUST contain field value only (and no other data following it).
   * @return True, if field content validation was successful
   *
   * @throws CodecException If there was a problem with reading the field
   *         (invalid field value).
   */
  @Override
  protected boolean deserializeField( Codec.FieldHeader hdr,
    final ReadBuffer readBuffer ) throws CodecException
  {
    assert( readBuffer != null );
    assert( readBuffer.getOffset() >= 0 );
    // The buffer must end exactly at this field's last byte, so a read cannot run into data that
    // follows it.
    if(
      ( readBuffer == null ) ||
      ( hdr.fieldSize < 0 ) ||
      ( readBuffer.getOffset() < 0 ) ||
      ( readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize() )
    )
    {
      throw new CodecException( ErrorCode.InvalidParameter );
    }
    boolean ret = false;
    switch( hdr.fieldId )
    {
      case FIELD_ID_HOST_ID:
      {
        // A repeated HOST-ID field overwrites the earlier value, so the last one read wins.
        _valHostId = Codec.readShort( hdr, readBuffer );
        ret = true;
        break;
      }
      default:
      {
        ret = super.deserializeField( hdr, readBuffer );
        break;
      }
    }
    return ret;
  }

  /**
   * Serializer method.
   * The value of each field will be added to the output stream,
   * with TL header preceding it. Full message header will not be sent.
   *
   * @param writeTo - Stream to write message to
   *
   * @throws CodecException If there was a problem with the message,
   *         and specific ErrorCode is stored in the exception.
   * @throws java.io.IOException If there was a problem with output stream.
   */
  @Override
  protected void serializeAllFields( OutputStream writeTo ) throws
    IOException, CodecException
  {
    super.serializeAllFields( writeTo );

    // Appending field HOST-ID
    if( hasHostId() )
    {
      Codec.appendField( writeTo, _valHostId, FIELD_ID_HOST_ID );
    }
  }

  /**
   * Deserializes only the instance-specific data from given base.
   * If base message type does not match this message's type,
   * an exception will be thrown.
   * @param baseMsg A base message to "copy" data from.
   * @return True, if successful, false otherwise.
   *
   * @throws CodecException If there was a problem with the message
   *         (such as base value type mismatch,
   *         and other reasons specified by ErrorCode).
   */
  @Override
  public boolean deserializeFromBase( Message baseMsg ) throws CodecException
  {
    if( baseMsg == null )
    {
      throw new CodecException( ErrorCode.InvalidParameter );
    }
    if( !baseMsg.hasType() || !DEF_TYPE.equals( baseMsg.getType() ) )
    {
      throw new CodecException( ErrorCode.DefinedValueMismatch );
    }
    return super.deserializeFromBase( baseMsg );
  }

  /**
   * Returns a new message of this type generated from the base.
   * An exception is thrown when input base is not of a correct type.
   *
   * @param baseMsg A base message to generate a new message instance from.
   *
   * @throws CodecException If the base message is not of the correct type.
   */
  @Override
  public RemoveMasHost generate( Message baseMsg ) throws CodecException
  {
    final RemoveMasHost msg = new RemoveMasHost();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
