package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.network.InterfaceType;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * This message describes an interface that can be used to transmit data.
 */
public class MasIfaceDataUpdate extends Update {
  /**
   * Host ID
   * The ID of the host this interface information is related to.
   */
  public static final int FIELD_ID_HOST_ID = 10;
  
  /**
   * Interface index
   */
  public static final int FIELD_ID_IFACE_INDEX = 11;
  
  /**
   * Interface type
   * The type of interface
   */
  public static final int FIELD_ID_IFACE_TYPE = 12;
  
  /**
   * Interface name
   * Name of the interface
   */
  public static final int FIELD_ID_IFACE_NAME = 13;
  
  /**
   * Proxy address
   * The address of the proxy server that should be used to relay traffic.
   */
  public static final int FIELD_ID_PROXY_ADDR = 21;
  
  /**
   * Proxy port
   * The port of the proxy server that should be used to relay traffic.
   */
  public static final int FIELD_ID_PROXY_PORT = 22;
  
  /**
   * Default/expected value of the 'Type' field
   */
  public static final Integer DEF_TYPE = 302;
  
  /**
   * Every field starts as null, and null means "not set"; the has/unset methods and serialization
   * rely on that.
   */
  private Short _valHostId = null;
  
  private Byte _valIfaceIndex = null;
  
  private InterfaceType _valIfaceType = null;
  
  private String _valIfaceName = null;
  
  private InetAddress _valProxyAddr = null;
  
  private Short _valProxyPort = null;
  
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
   * Checks whether 'IfaceType' field was set or not.
   */
  public boolean hasIfaceType() {
    return (_valIfaceType != null);
  }

  
  /** Get the 'IfaceType' field; See {@link #FIELD_ID_IFACE_TYPE} for more info. */
  public InterfaceType getIfaceType() {
    return _valIfaceType;
  }

  
  /** Set the 'IfaceType' field; See {@link #FIELD_ID_IFACE_TYPE} for more info. */
  public void setIfaceType(InterfaceType newValue) {
    _valIfaceType = newValue;
  }

  
  /** Unset the 'IfaceType' field; See {@link #FIELD_ID_IFACE_TYPE} for more info. */
  public void unsetIfaceType() {
    _valIfaceType = null;
  }

  
  /**
   * Checks whether 'IfaceName' field was set or not.
   */
  public boolean hasIfaceName() {
    return (_valIfaceName != null);
  }

  
  /** Get the 'IfaceName' field; See {@link #FIELD_ID_IFACE_NAME} for more info. */
  public String getIfaceName() {
    return _valIfaceName;
  }

  
  /** Set the 'IfaceName' field; See {@link #FIELD_ID_IFACE_NAME} for more info. */
  public void setIfaceName(String newValue) {
    _valIfaceName = newValue;
  }

  
  /** Unset the 'IfaceName' field; See {@link #FIELD_ID_IFACE_NAME} for more info. */
  public void unsetIfaceName() {
    _valIfaceName = null;
  }

  
  /**
   * Checks whether 'ProxyAddr' field was set or not.
   */
  public boolean hasProxyAddr() {
    return (_valProxyAddr != null);
  }

  
  /** Get the 'ProxyAddr' field; See {@link #FIELD_ID_PROXY_ADDR} for more info. */
  public InetAddress getProxyAddr() {
    return _valProxyAddr;
  }

  
  /** Set the 'ProxyAddr' field; See {@link #FIELD_ID_PROXY_ADDR} for more info. */
  public void setProxyAddr(InetAddress newValue) {
    _valProxyAddr = newValue;
  }

  
  /** Unset the 'ProxyAddr' field; See {@link #FIELD_ID_PROXY_ADDR} for more info. */
  public void unsetProxyAddr() {
    _valProxyAddr = null;
  }

  
  /**
   * Checks whether 'ProxyPort' field was set or not.
   */
  public boolean hasProxyPort() {
    return (_valProxyPort != null);
  }

  
  /** Get the 'ProxyPort' field; See {@link #FIELD_ID_PROXY_PORT} for more info. */
  public Short getProxyPort() {
    return _valProxyPort;
  }

  
  /** Set the 'ProxyPort' field; See {@link #FIELD_ID_PROXY_PORT} for more info. */
  public void setProxyPort(Short newValue) {
    _valProxyPort = newValue;
  }

  
  /** Unset the 'ProxyPort' field; See {@link #FIELD_ID_PROXY_PORT} for more info. */
  public void unsetProxyPort() {
    _valProxyPort = null;
  }

  
  /**
   * Checks whether 'UsesProxy' flag was set or not.
   */
  public boolean hasUsesProxy() {
    return hasBitStorage();
  }

  
  /**
   * Get the 'UsesProxy' field.
   * If this is set to 'true', the proxy server (see {@link #FIELD_ID_PROXY_ADDR} and {@link #FIELD_ID_PROXY_PORT})
   * should be used to transmit traffic.
   */
  public Boolean getUsesProxy() {
    // The flag sits in bit 8 of the shared bit storage, so it reads as 256 in the stored value.
    // With no bit storage at all the getter reports false rather than null.
    return hasUsesProxy() ? (((getBitStorage() >> 8) & 1) == 1) : false;
  }

  
  /**
   * Set the 'UsesProxy' field.
   * If this is set to 'true', the proxy server (see {@link #FIELD_ID_PROXY_ADDR} and {@link #FIELD_ID_PROXY_PORT})
   * should be used to transmit traffic.
   */
  public void setUsesProxy(Boolean newValue) {
    // Missing bit storage is treated as 0 so that only bit 8 changes and any other flags are kept.
    // A null argument throws when it is unboxed.
    int curVal = !hasBitStorage() ? 0 : getBitStorage();
    if (!newValue) {
      // Clearing still writes the storage, so hasUsesProxy() is true afterwards even when the flag
      // is false.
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
    // The base fields are reset first; the fields of this class go back to "not set", and no
    // defaults are applied here.
    super.clear();
    
    _valHostId = null;
    _valIfaceIndex = null;
    _valIfaceType = null;
    _valIfaceName = null;
    _valProxyAddr = null;
    _valProxyPort = null;
  }

  
  /**
   * Checks if the data is valid.
   * @throws CodecException If the data is invalid.
   */
  @Override
  public void validate() throws CodecException {
    super.validate();
    
    // The message type must equal 302, so a message of any other type fails validation even when
    // its fields are set.
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
    
    // Host ID and interface index are the only required fields; the interface type, name and proxy
    // fields may stay unset.
    if (!this.hasHostId()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    
    if (!this.hasIfaceIndex()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
  }

  
  /**
   * Sets up defined values for all fields that have them.
   */
  @Override
  public void setupDefines() {
    super.setupDefines();
    
    // The type is forced to 302 so that a message built in code passes validate().
    this.setType(DEF_TYPE);
  }

  
  @Override
  protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
    assert (readBuffer != null);
    assert (readBuffer.getOffset() >= 0);
    
    // Each field has to fill the rest of the read buffer exactly, so the offset plus the field
    // size must equal the buffer size; a negative size or offset is rejected too.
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
        
      case FIELD_ID_IFACE_TYPE:
        _valIfaceType = InterfaceType.deserializeEnum(hdr, readBuffer);
        // An unknown interface type value comes back as null, and it is rejected here so that a
        // set field never holds null.
        if (_valIfaceType == null) {
          throw new CodecException(ErrorCode.InvalidData);
        }
        
        return true;
        
      case FIELD_ID_IFACE_NAME:
        _valIfaceName = Codec.readString(hdr, readBuffer);
        return true;
        
      case FIELD_ID_PROXY_ADDR:
        _valProxyAddr = Codec.readInetAddress(hdr, readBuffer);
        return true;
        
      case FIELD_ID_PROXY_PORT:
        _valProxyPort = Codec.readShort(hdr, readBuffer);
        return true;
    }
    
    // Field ids not handled here go to the base class, which covers the type and the other common
    // fields.
    return super.deserializeField(hdr, readBuffer);
  }

  
  @Override
  protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
    // Base fields are written first, then the fields of this class in id order; unset fields are
    // left out.
    super.serializeAllFields(writeTo);
    if (this.hasHostId()) {
      Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
    }
    
    if (this.hasIfaceIndex()) {
      Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
    }
    
    if (this.hasIfaceType()) {
      _valIfaceType.serializeEnum(writeTo, FIELD_ID_IFACE_TYPE);
    }
    
    if (this.hasIfaceName()) {
      Codec.appendField(writeTo, _valIfaceName, FIELD_ID_IFACE_NAME);
    }
    
    if (this.hasProxyAddr()) {
      Codec.appendField(writeTo, _valProxyAddr, FIELD_ID_PROXY_ADDR);
    }
    
    if (this.hasProxyPort()) {
      Codec.appendField(writeTo, _valProxyPort, FIELD_ID_PROXY_PORT);
    }
  }

  
  @Override
  public boolean deserializeFromBase(Message baseMsg) throws CodecException {
    // The type is checked before any base data is decoded, so a message of the wrong kind is never
    // partly loaded.
    if (baseMsg == null) {
      throw new CodecException(ErrorCode.InvalidParameter);
    }
    
    if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
    
    return super.deserializeFromBase(baseMsg);
  }

  
  /**
   * Creates a new MasIfaceDataUpdate message from the specified base message.
   * @throws CodecException If given baseMessage is invalid
   */
  @Override
  public MasIfaceDataUpdate generate(Message baseMsg) throws CodecException {
    // A fresh instance is used so that no state is left from this object; any CodecException from
    // the base message reaches the caller.
    MasIfaceDataUpdate msg = new MasIfaceDataUpdate();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }
}
