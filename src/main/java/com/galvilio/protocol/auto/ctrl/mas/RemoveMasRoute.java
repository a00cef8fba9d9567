package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.Route;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Request carrying one required nested Route that is validated and set up along with the message.
 */
public class RemoveMasRoute extends
  com.galvilio.protocol.auto.ctrl.Request
{
  /** Message type for this message. */
  public static final Integer DEF_TYPE = 224;

  /**
   * The ROUTE id is 12, not 10 as in the other messages here, and the two must not be confused
   * when adding fields.
   */
  public static final int FIELD_ID_ROUTE = 12;

  /** ROUTE field value. */
  private Route _valRoute = null;

  /**
   * Checks, if ROUTE field is set.
   * @return True, if ROUTE field is set, false otherwise.
   */
  public boolean hasRoute(
  )
  {
    return ( _valRoute != null );
  }

  /**
   * Gets ROUTE field value.
   * @return ROUTE field value, or null if it is not set.
   */
  public Route getRoute(
  )
  {
    return _valRoute;
  }

  /**
   * Sets ROUTE field value, and replaces the previous one.
   * @param newValue The new Route object for the ROUTE field.
   */
  public void setRoute( Route newValue )
  {
    _valRoute = newValue;
  }

  /** Removes ROUTE field value. */
  public void unsetRoute(
  )
  {
    _valRoute = null;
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
    _valRoute = null;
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
    if( !hasRoute() )
    {
      throw new CodecException( ErrorCode.RequiredFieldNotSet );
    }
    // Once the required check above has passed this test is always true, so the nested Route is
    // always validated.
    if( hasRoute() )
    {
      _valRoute.validate();
    }
  }

  /**
   * Setups all defined values in the message
   * (type, and any other pre-defined fields),
   * including those of the ROUTE field, if it is set.
   */
  @Override
  public void setupDefines(
  )
  {
    super.setupDefines();
    setType( DEF_TYPE );
    // Setting up the Route's defined values here means one setupDefines call prepares the whole
    // message before it is sent.
    if( _valRoute != null )
    {
      _valRoute.setupDefines();
    }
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
    switch( hdr.fieldId )
    {
      case FIELD_ID_ROUTE:
      {
        // A route is encoded as a nested structure, so a header marked variable-length is rejected
        // as a protocol error.
        if( hdr.isVarLen() )
        {
          throw new CodecException( ErrorCode.ProtocolError );
        }
        final Route tmpVal = new Route();
        ret = tmpVal.deserializeData( readBuffer );
        // The route is stored even when deserializeData returns false; the false result goes back
        // to the caller to report the failure.
        _valRoute = tmpVal;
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

    // Appending field ROUTE
    if( hasRoute() )
    {
      // The route is written to a temporary buffer first so its length is known before appendField
      // writes the field header.
      final ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
      _valRoute.serializeData( tmpBuf );
      Codec.appendField( writeTo, tmpBuf, FIELD_ID_ROUTE );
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
  public RemoveMasRoute generate( Message baseMsg ) throws CodecException
  {
    final RemoveMasRoute msg = new RemoveMasRoute();
    msg.deserializeFromBase( baseMsg );
    return msg;
  }
}
