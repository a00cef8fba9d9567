package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Update message carrying one or more hostnames; validate rejects an empty list, so a sender must
 * add at least one before serializing.
 */
public class PortalDnsInterceptRulesResp extends
  com.galvilio.protocol.auto.ctrl.Update
{
  /** Message type for this message. */
  public static final Integer DEF_TYPE = 282;

  /**
   * Field id 10 is scoped to this message type; the same number may mean a different field in
   * other messages.
   */
  public static final int FIELD_ID_ADDED_HOSTNAMES = 10;

  /** ADDED-HOSTNAMES field value. */
  private List< String > _valAddedHostnames = null;

  /**
   * Checks if the ADDED-HOSTNAMES field array is not empty.
   * @return True, if the ADDED-HOSTNAMES field array is not empty, false
   *         otherwise.
   */
  public boolean hasAddedHostnames(
  )
  {
    return ( countAddedHostnames() > 0 );
  }

  /**
   * Gets ADDED-HOSTNAMES field value.
   * Note, that this method will intialize the field array if it wasn't
   * initialized already. Use hasAddedHostnames to check if the field is set
   * or not.
   * @return ADDED-HOSTNAMES field value.
   */
  public List< String > getAddedHostnames(
  )
  {
    if( _valAddedHostnames == null )
    {
      // Lazily creating the list means callers may add to the returned list directly, and those
      // additions are serialized.
      _valAddedHostnames = new ArrayList< String >();
    }
    return _valAddedHostnames;
  }

  /**
   * Returns number of elements in the ADDED-HOSTNAMES field.
   * @return number of elements in the ADDED-HOSTNAMES field.
   */
  public int countAddedHostnames(
  )
  {
    if( _valAddedHostnames != null )
    {
      return _valAddedHostnames.size();
    }
    else
    {
      return 0;
    }
  }

  /**
   * Sets ADDED-HOSTNAMES field value, and replaces the previous one.
   * @param newValue The new List< String > object for the ADDED-HOSTNAMES
   *        field.
   */
  public void setAddedHostnames( List< String > newValue )
  {
    // The list passed in is stored by reference, so later changes to it by the caller show up in
    // this message; null is allowed and reads as empty.
    _valAddedHostnames = newValue;
  }

  /** Removes all elements of the ADDED-HOSTNAMES field. */
  public void unsetAddedHostnames(
  )
  {
    if( ( _valAddedHostnames != null ) )
    {
      _valAddedHostnames.clear();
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
    if( _valAddedHostnames != null )
    {
      _valAddedHostnames.clear();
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
    // An empty or null list fails here, so a message with zero hostnames can never pass
    // validation.
    if( !( countAddedHostnames() >= 1 ) )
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
    // The buffer must end exactly at this field's last byte, for example offset 4 plus size 12
    // must equal size 16, so a field reader cannot run past its own value.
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
      case FIELD_ID_ADDED_HOSTNAMES:
      {
        // Each ADDED-HOSTNAMES field on the wire holds one string; repeated fields with id 10
        // build the list in arrival order.
        final String tmpVal = Codec.readString( hdr, readBuffer );
        if( _valAddedHostnames == null )
        {
          _valAddedHostnames = new ArrayList< String >();
        }
        // Appending at size() keeps the received order, which serializeAllFields reproduces when
        // the message is sent again.
        _valAddedHostnames.add( _valAddedHostnames.size(), tmpVal );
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

    // Appending field ADDED-HOSTNAMES
    final int lSize = countAddedHostnames();
    // One field per element is written under the same id, matching the one-string-per-field
    // reading in deserializeField.
    for
    (
      int i = 0;
      i < lSize;
      ++i
    )
    {
      final String listElem = _valAddedHostnames.get( i );
      Codec.appendField( writeTo, listElem, FIELD_ID_ADDED_HOSTNAMES );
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
    // The type is checked before any field is copied, so a base of another type leaves this
    // message unchanged.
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
  public PortalDnsInterceptRulesResp generate( Message baseMsg ) throws CodecException
  {
    final PortalDnsInterceptRulesResp msg = new PortalDnsInterceptRulesResp();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
