package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Update whose only field is a boolean stored as two bits of the inherited bit storage rather than
 * as a separate field.
 */
public class RecentOutgoingPacketsUpdate extends
  com.galvilio.protocol.auto.ctrl.Update
{
  /** Message type for this message. */
  public static final Integer DEF_TYPE = 318;

  /**
   * Checks, if HAS-RECENT-OUTGOING-PACKETS field is set.
   * @return True, if HAS-RECENT-OUTGOING-PACKETS field is set, false
   *         otherwise.
   */
  public boolean hasHasRecentOutgoingPackets(
  )
  {
    // Bit 8 of the bit storage marks the field as set
    return ( hasBitStorage() &&
      ( ( ( getBitStorage().intValue() >> 8 ) & 0x00000001 ) == 1 ) );
  }

  /**
   * Gets HAS-RECENT-OUTGOING-PACKETS field value.
   * @return HAS-RECENT-OUTGOING-PACKETS field value, or false if it is not set.
   */
  public Boolean getHasRecentOutgoingPackets(
  )
  {
    Boolean ret;
    if( hasHasRecentOutgoingPackets() )
    {
      // Bit 9 of the bit storage holds the value
      ret = ( ( ( getBitStorage().intValue() >> 9 ) & 0x00000001 ) == 1 );
    }
    else
    {
      // An unset field reads as false, so call hasHasRecentOutgoingPackets to tell unset apart
      // from an explicit false.
      ret = Boolean.parseBoolean( "false" );
    }
    return ret;
  }

  /**
   * Sets HAS-RECENT-OUTGOING-PACKETS field value, and replaces the previous
   * one.
   * @param newValue The new value for the HAS-RECENT-OUTGOING-PACKETS field.
   */
  public void setHasRecentOutgoingPackets( Boolean newValue )
  {
    // Bits outside 8 and 9 are kept as they are, since other fields may share the same bit
    // storage.
    int curVal = ( !hasBitStorage() ) ? ( 0 ) : ( getBitStorage().intValue() );
    // Clear the value bit (9) first so that setting false cannot leave an old true behind.
    curVal &= (0xFFFFFFFF-0x00000200);
    // Passing null fails here when it is unboxed, so only true or false are accepted.
    if( ( newValue == false ) )
    {
      // 0x100 sets only the "is set" bit 8, giving an explicit false.
      curVal |= 0x00000100;
    }
    else
    {
      // 0x300 sets both bit 8 (is set) and bit 9 (value true).
      curVal |= 0x00000300;
    }
    setBitStorage( curVal );
  }

  /** Removes HAS-RECENT-OUTGOING-PACKETS field value. */
  public void unsetHasRecentOutgoingPackets(
  )
  {
    if( hasBitStorage() )
    {
      // Clears both the set flag and the value bit together, so the field reads as unset and false
      // afterwards.
      setBitStorage( getBitStorage().intValue() & ( 0xFFFFFFFF - 0x00000300 ) );
    }
  }

  /**
   * Clears this message.
   * All fields will be cleared.
   */
  @Override
  public void clear(
  )
  {
    super.clear();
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
    // Validation only checks the "is set" bit, so an explicit false is accepted.
    if( !hasHasRecentOutgoingPackets() )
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
    // This message has no fields of its own, so every field is passed to the parent parser.
    switch( hdr.fieldId )
    {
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
  public RecentOutgoingPacketsUpdate generate( Message baseMsg ) throws CodecException
  {
    final RecentOutgoingPacketsUpdate msg = new RecentOutgoingPacketsUpdate();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
