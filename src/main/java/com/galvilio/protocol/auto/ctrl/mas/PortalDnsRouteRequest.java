package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Request carrying one or more target addresses; validate rejects an empty list.
 */
public class PortalDnsRouteRequest extends
  com.galvilio.protocol.auto.ctrl.Request
{
  /** Message type for this message. */
  public static final Integer DEF_TYPE = 283;

  public static final int FIELD_ID_TARGETS = 10;

  /** TARGETS field value. */
  private List< InetAddress > _valTargets = null;

  /**
   * Checks if the TARGETS field array is not empty.
   * @return True, if the TARGETS field array is not empty, false otherwise.
   */
  public boolean hasTargets(
  )
  {
    return ( countTargets() > 0 );
  }

  /**
   * Gets TARGETS field value.
   * Note, that this method will intialize the field array if it wasn't
   * initialized already. Use hasTargets to check if the field is set
   * or not.
   * @return TARGETS field value.
   */
  public List< InetAddress > getTargets(
  )
  {
    if( _valTargets == null )
    {
      _valTargets = new ArrayList< InetAddress >();
    }
    return _valTargets;
  }

  /**
   * Returns number of elements in the TARGETS field.
   * @return number of elements in the TARGETS field.
   */
  public int countTargets(
  )
  {
    if( _valTargets != null )
    {
      return _valTargets.size();
    }
    else
    {
      return 0;
    }
  }

  /**
   * Sets TARGETS field value, and replaces the previous one.
   * @param newValue The new List< InetAddress > object for the TARGETS field.
   */
  public void setTargets( List< InetAddress > newValue )
  {
    // The list is kept by reference, so later changes by the caller affect what is serialized;
    // null reads as an empty list.
    _valTargets = newValue;
  }

  /** Removes all elements of the TARGETS field. */
  public void unsetTargets(
  )
  {
    if( ( _valTargets != null ) )
    {
      _valTargets.clear();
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
    if( _valTargets != null )
    {
      _valTargets.clear();
    }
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
    // A null or empty TARGETS list fails validation with ListSizeOutOfRange.
    if( !( countTargets() >= 1 ) )
    {
      throw new CodecException( ErrorCode.ListSizeOutOfRange );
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
    // The buffer must end exactly where this field ends, so a read cannot spill into the next
    // field's bytes.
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
      case FIELD_ID_TARGETS:
      {
        // Each TARGETS field holds one address; repeated id 10 fields are collected in the order
        // they arrive.
        final InetAddress tmpVal = Codec.readInetAddress( hdr, readBuffer );
        if( _valTargets == null )
        {
          _valTargets = new ArrayList< InetAddress >();
        }
        _valTargets.add( _valTargets.size(), tmpVal );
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

    // Appending field TARGETS
    final int lSize = countTargets();
    // Every address is written as its own field under the same id, which is the form
    // deserializeField expects when reading.
    for
    (
      int i = 0;
      i < lSize;
      ++i
    )
    {
      final InetAddress listElem = _valTargets.get( i );
      Codec.appendField( writeTo, listElem, FIELD_ID_TARGETS );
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
  public PortalDnsRouteRequest generate( Message baseMsg ) throws CodecException
  {
    final PortalDnsRouteRequest msg = new PortalDnsRouteRequest();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
