package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.IfaceStatus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This message describes the status of an interface.
 */
public class MasIfaceStatusUpdate extends Update {
  /**
   * Host ID
   * The ID of the host this interface status information is related to.
   */
  public static final int FIELD_ID_HOST_ID = 10;
  
  /**
   * Interface index
   */
  public static final int FIELD_ID_IFACE_INDEX = 11;
  
  /**
   * Interface status
   * The status of the connection over the interface
   */
  public static final int FIELD_ID_IFACE_STATUS = 12;
  
  /**
   * Connection method
   * How this interface connects to the remote peer
   */
  public static final int FIELD_ID_CON_METHOD = 13;
  
  /**
   * Default/expected value of the 'Type' field
   */
  public static final Integer DEF_TYPE = 304;
  
  /**
   * Every field starts as null, and null means "not set" for the has/unset methods and for
   * serialization.
   */
  private Short _valHostId = null;
  
  private Byte _valIfaceIndex = null;
  
  private IfaceStatus _valIfaceStatus = null;
  
  private ConnectionMethod _valConMethod = null;
  
  /**
   * Checks whether 'HostId' field was set or not.
   */
  public boolean hasHostId() {
    return (_valHostId != null);
  }

  
  /** Get the 'HostId' field; See {@link #FIELD_ID_HOST_ID} for more info. */
  public Short getHostId() {
    return _valHostId;
  }

  
  /** Set the 'HostId' field; See {@link #FIELD_ID_HOST_ID} for more info. */
  public void setHostId(Short newValue) {
    _valHostId = newValue;
  }

  
  /** Unset the 'HostId' field; See {@link #FIELD_ID_HOST_ID} for more info. */
  public void unsetHostId() {
    _valHostId = null;
  }

  
  /**
   * Checks whether 'IfaceIndex' field was set or not.
   */
  public boolean hasIfaceIndex() {
    return (_valIfaceIndex != null);
  }

  
  /** Get the 'IfaceIndex' field; See {@link #FIELD_ID_IFACE_INDEX} for more info. */
  public Byte getIfaceIndex() {
    return _valIfaceIndex;
  }

  
  /** Set the 'IfaceIndex' field; See {@link #FIELD_ID_IFACE_INDEX} for more info. */
  public void setIfaceIndex(Byte newValue) {
    _valIfaceIndex = newValue;
  }

  
  /** Unset the 'IfaceIndex' field; See {@link #FIELD_ID_IFACE_INDEX} for more info. */
  public void unsetIfaceIndex() {
    _valIfaceIndex = null;
  }

  
  /**
   * Checks whether 'IfaceStatus' field was set or not.
   */
  public boolean hasIfaceStatus() {
    return (_valIfaceStatus != null);
  }

  
  /** Get the 'IfaceStatus' field; See {@link #FIELD_ID_IFACE_STATUS} for more info. */
  public IfaceStatus getIfaceStatus() {
    return _valIfaceStatus;
  }

  
  /** Set the 'IfaceStatus' field; See {@link #FIELD_ID_IFACE_STATUS} for more info. */
  public void setIfaceStatus(IfaceStatus newValue) {
    _valIfaceStatus = newValue;
  }

  
  /** Unset the 'IfaceStatus' field; See {@link #FIELD_ID_IFACE_STATUS} for more info. */
  public void unsetIfaceStatus() {
    _valIfaceStatus = null;
  }

  
  /**
   * Checks whether 'ConMethod' field was set or not.
   */
  public boolean hasConMethod() {
    return (_valConMethod != null);
  }

  
  /** Get the 'ConMethod' field; See {@link #FIELD_ID_CON_METHOD} for more info. */
  public ConnectionMethod getConMethod() {
    return _valConMethod;
  }

  
  /** Set the 'ConMethod' field; See {@link #FIELD_ID_CON_METHOD} for more info. */
  public void setConMethod(ConnectionMethod newValue) {
    _valConMethod = newValue;
  }

  
  /** Unset the 'ConMethod' field; See {@link #FIELD_ID_CON_METHOD} for more info. */
  public void unsetConMethod() {
    _valConMethod = null;
  }

  
  /**
   * Checks whether 'QosActive' flag was set or not.
   */
  public boolean hasQosActive() {
    return hasBitStorage();
  }

  
  /**
   * Get the 'QosActive' field.
   * If this is set to 'true', QoS assurance is enabled for this interface.
   */
  public Boolean getQosActive() {
    // QosActive uses bit 8 (value 256) of the shared bit storage. It reads as false when there is
    // no storage.
    return hasQosActive() ? (((getBitStorage() >> 8) & 1) == 1) : false;
  }

  
  /**
   * Set the 'QosActive' field.
   * If this is set to 'true', QoS assurance is enabled for this interface.
   */
  public void setQosActive(Boolean newValue) {
    // Missing storage counts as 0, and the other bits are kept. A null argument throws when it is
    // unboxed.
    int curVal = !hasBitStorage() ? 0 : getBitStorage();
    if (!newValue) {
      setBitStorage(curVal & ~256);
    } else {
      setBitStorage(curVal | 256);
    }
  }

  
  /**
   * This sets all the values to their defaults.
   */
  @Override
  public void clear() {
    super.clear();
    
    _valHostId = null;
    _valIfaceIndex = null;
    _valIfaceStatus = null;
    _valConMethod = null;
  }

  
  /**
   * Checks if the data is valid.
   * @throws CodecException If the data is invalid.
   */
  @Override
  public void validate() throws CodecException {
    super.validate();
    
    // The type must be 304. Host ID, interface index and interface status are required.
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
    
    if (!this.hasHostId()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    
    if (!this.hasIfaceIndex()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    
    if (!this.hasIfaceStatus()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    
    // The connection method is optional, but when it is present its own rules must hold too.
    if (this.hasConMethod()) {
      _valConMethod.validate();
    }
  }

  
  /**
   * Sets up defined values for all fields that have them.
   */
  @Override
  public void setupDefines() {
    super.setupDefines();
    
    this.setType(DEF_TYPE);
    
    // Defines are passed down to the nested connection method only when one is set.
    if (_valConMethod != null) {
      _valConMethod.setupDefines();
    }
  }

  
  @Override
  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
    assert (readBuffer != null);
    assert (readBuffer.getOffset() >= 0);
    
    // The field must end exactly at the end of the read buffer; a negative size or offset is
    // rejected.
    if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
        (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }
    
    switch (hdr.fieldId) {
      case FIELD_ID_HOST_ID:
        _valHostId = Codec.readShort(hdr, readBuffer);
        return true;
        
      case FIELD_ID_IFACE_INDEX:
        _valIfaceIndex = Codec.readByte(hdr, readBuffer);
        return true;
        
      case FIELD_ID_IFACE_STATUS:
        _valIfaceStatus = IfaceStatus.deserializeEnum(hdr, readBuffer);
        // An unknown status value comes back as null and is turned into InvalidData, so a set
        // field is never null.
        if (_valIfaceStatus == null) {
          throw new CodecException(ErrorCode.InvalidData);
        }
        
        return true;
        
      case FIELD_ID_CON_METHOD:
        // ConnectionMethod is a structure type:
        {
          // A structure field must not carry a variable-length header; one that does is treated as
          // a protocol error.
          if (hdr.isVarLen()) {
            throw new CodecException(ErrorCode.ProtocolError);
          }
          
          ConnectionMethod tmpVal = new ConnectionMethod();
          // The nested structure reads its own sub-fields from the buffer. Its return value is
          // passed up, and the result is stored even when it is false.
          boolean ret = tmpVal.deserializeData(readBuffer);
          
          _valConMethod = tmpVal;
          return ret;
        }
    }
    
    return super.deserializeField(hdr, readBuffer);
  }

  
  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
    super.serializeAllFields(writeTo);
    if (this.hasHostId()) {
      Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
    }
    
    if (this.hasIfaceIndex()) {
      Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
    }
    
    if (this.hasIfaceStatus()) {
      _valIfaceStatus.serializeEnum(writeTo, FIELD_ID_IFACE_STATUS);
    }
    
    if (this.hasConMethod()) {
      // The structure is encoded into a temporary buffer first, so that the outer field header can
      // carry its length.
      ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
      
      _valConMethod.serializeData(tmpBuf);
      
      Codec.appendField(writeTo, tmpBuf, FIELD_ID_CON_METHOD);
    }
  }

  
  @Override
  public boolean deserializeFromBase(Message baseMsg) throws CodecException {
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }
    
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
    
    return super.deserializeFromBase(baseMsg);
  }

  
  /**
   * Creates a new MasIfaceStatusUpdate message from the specified base message.
   * @throws CodecException If given baseMessage is invalid
   */
  @Override
  public MasIfaceStatusUpdate generate(Message baseMsg) throws CodecException {
    MasIfaceStatusUpdate msg = new MasIfaceStatusUpdate();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }
}
