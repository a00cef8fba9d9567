package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This message describes traffic statistics on the interfaces of a host.
 */
public class MasIfaceTrafficStatsUpdate extends Update {
  /**
   * Host ID
   * The ID of the host this traffic information is related to.
   */
  public static final int FIELD_ID_HOST_ID = 10;
  
  /**
   * Traffic statistics
   * Traffic statistics per interface index.
   */
  public static final int FIELD_ID_STATS = 11;
  
  /**
   * Default/expected value of the 'Type' field
   */
  public static final Integer DEF_TYPE = 306;
  
  /**
   * A null list and an empty list both count as "no stats".
   */
  private Short _valHostId = null;
  
  private List<IndexTrafficStats> _valStats = null;
  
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
   * Checks whether the list of 'Stats' objects contains any elements or not.
   */
  public boolean hasStats() {
    return (countStats() > 0);
  }

  
  /**
   * Gets a list of 'Stats' objects. Always ready to use.
   * See {@link #FIELD_ID_STATS} for more info.
   */
  public List<IndexTrafficStats> getStats() {
    // The list is created on first access, so callers can add to it directly.
    if (_valStats == null) {
      _valStats = new ArrayList<>();
    }
    
    return _valStats;
  }

  
  /** Return the number of 'Stats' objects. */
  public int countStats() {
    return (_valStats != null) ? _valStats.size() : 0;
  }

  
  /** Set the 'Stats' list; See {@link #FIELD_ID_STATS} for more info. */
  public void setStats(List<IndexTrafficStats> newValue) {
    // The given list is stored as it is, and later changes to it show through. Null returns the
    // field to its empty state.
    _valStats = newValue;
  }

  
  /** Unset the 'Stats' list; See {@link #FIELD_ID_STATS} for more info. */
  public void unsetStats() {
    // Unsetting empties the list in place instead of dropping it, so a list obtained earlier from
    // getStats() is emptied too.
    if (_valStats != null) {
      _valStats.clear();
    }
  }

  
  /**
   * This sets all the values to their defaults.
   */
  @Override
  public void clear() {
    super.clear();
    
    _valHostId = null;
    // The list object is kept and only emptied, as unsetStats() does.
    if (_valStats != null) {
      _valStats.clear();
    }
  }

  
  /**
   * Checks if the data is valid.
   * @throws CodecException If the data is invalid.
   */
  @Override
  public void validate() throws CodecException {
    super.validate();
    
    // The type must be 306 and the host ID must be set; an empty stats list is allowed.
    if (!this.hasType() || !DEF_TYPE.equals(this.getType())) {
      throw new CodecException(ErrorCode.DefinedValueMismatch);
    }
    
    if (!this.hasHostId()) {
      throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }
    
    // Each entry must pass its own validation. A null element throws NullPointerException here,
    // whereas setupDefines() skips null elements.
    int lSize = countStats();
    for (int i = 0; i < lSize; ++i) {
      IndexTrafficStats varRef = _valStats.get(i);
      varRef.validate();
    }
  }

  
  /**
   * Sets up defined values for all fields that have them.
   */
  @Override
  public void setupDefines() {
    super.setupDefines();
    
    this.setType(DEF_TYPE);
    
    // Self check and set up all nested fields:
    {
      int lSize = countStats();
      for (int i = 0; i < lSize; ++i) {
        if (_valStats.get(i) != null) {
          _valStats.get(i).setupDefines();
        }
      }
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
        
      case FIELD_ID_STATS:
        // IndexTrafficStats is a structure type:
        {
          // A structure field with a variable-length header is a protocol error.
          if (hdr.isVarLen()) {
            throw new CodecException(ErrorCode.ProtocolError);
          }
          
          IndexTrafficStats tmpVal = new IndexTrafficStats();
          boolean ret = tmpVal.deserializeData(readBuffer);
          
          if (_valStats == null) {
            _valStats = new ArrayList<>();
          }
          // Stats is a repeated field: each occurrence adds one entry at the end, so entries keep
          // the order they had on the wire.
          _valStats.add(_valStats.size(), tmpVal);
          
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
    
    // Each entry is written as its own field with id 11, so three entries give three fields with
    // that id; an empty list writes none.
    int lSize = countStats();
    for (int i = 0; i < lSize; ++i) {
      IndexTrafficStats listElem = _valStats.get(i);
    
      ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
      
      listElem.serializeData(tmpBuf);
      
      Codec.appendField(writeTo, tmpBuf, FIELD_ID_STATS);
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
   * Creates a new MasIfaceTrafficStatsUpdate message from the specified base message.
   * @throws CodecException If given baseMessage is invalid
   */
  @Override
  public MasIfaceTrafficStatsUpdate generate(Message baseMsg) throws CodecException {
    // A fresh instance is used; a wrong or null base message throws CodecException.
    MasIfaceTrafficStatsUpdate msg = new MasIfaceTrafficStatsUpdate();
    msg.deserializeFromBase(baseMsg);
    return msg;
  }

  
  /**
   * The IndexTrafficStats class is a structure type that can be serialized
   * and deserialized (without headers).
   *
   * It can be serialized/deserialized to/from TLV to be used in a repeatable
   * TLV to be put into a field with a TLV header.
   */
  public static class IndexTrafficStats extends TrafficStats {
    /**
     * Interface index
     */
    public static final int FIELD_ID_IFACE_INDEX = 1;
    
    private Byte _valIfaceIndex = null;
    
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
     * This sets all the values to their defaults.
     */
    @Override
    public void clear() {
      super.clear();
      
      _valIfaceIndex = null;
    }
  
    
    /**
     * Checks if the data is valid.
     * @throws CodecException If the data is invalid.
     */
    @Override
    public void validate() throws CodecException {
      super.validate();
      
      // Besides both byte counters, which the parent checks, each entry has to name its interface
      // index.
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
    }
  
    
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);
      
      if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
          (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
        throw new CodecException(ErrorCode.InvalidParameter);
      }
      
      switch (hdr.fieldId) {
        case FIELD_ID_IFACE_INDEX:
          _valIfaceIndex = Codec.readByte(hdr, readBuffer);
          return true;
      }
      
      // Ids 2 and 3 are handled by TrafficStats.
      return super.deserializeField(hdr, readBuffer);
    }
  
    
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
      super.serializeAllFields(writeTo);
      // The parent counters are written first, then the index.
      if (this.hasIfaceIndex()) {
        Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
      }
      
    }
  }

  
  /**
   * The TrafficStats class is a structure type that can be serialized
   * and deserialized (without headers).
   *
   * It can be serialized/deserialized to/from TLV to be used in a repeatable
   * TLV to be put into a field with a TLV header.
   */
  public static class TrafficStats extends Serializable {
    /**
     * Bytes sent
     * The number of bytes sent
     */
    public static final int FIELD_ID_BYTES_SENT = 2;
    
    /**
     * Bytes received
     * The number of bytes received
     */
    public static final int FIELD_ID_BYTES_RCVD = 3;
    
    private Long _valBytesSent = null;
    
    private Long _valBytesRcvd = null;
    
    /**
     * Checks whether 'BytesSent' field was set or not.
     */
    public boolean hasBytesSent() {
      return (_valBytesSent != null);
    }
  
    
    /** Get the 'BytesSent' field; See {@link #FIELD_ID_BYTES_SENT} for more info. */
    public Long getBytesSent() {
      return _valBytesSent;
    }
  
    
    /** Set the 'BytesSent' field; See {@link #FIELD_ID_BYTES_SENT} for more info. */
    public void setBytesSent(Long newValue) {
      _valBytesSent = newValue;
    }
  
    
    /** Unset the 'BytesSent' field; See {@link #FIELD_ID_BYTES_SENT} for more info. */
    public void unsetBytesSent() {
      _valBytesSent = null;
    }
  
    
    /**
     * Checks whether 'BytesRcvd' field was set or not.
     */
    public boolean hasBytesRcvd() {
      return (_valBytesRcvd != null);
    }
  
    
    /** Get the 'BytesRcvd' field; See {@link #FIELD_ID_BYTES_RCVD} for more info. */
    public Long getBytesRcvd() {
      return _valBytesRcvd;
    }
  
    
    /** Set the 'BytesRcvd' field; See {@link #FIELD_ID_BYTES_RCVD} for more info. */
    public void setBytesRcvd(Long newValue) {
      _valBytesRcvd = newValue;
    }
  
    
    /** Unset the 'BytesRcvd' field; See {@link #FIELD_ID_BYTES_RCVD} for more info. */
    public void unsetBytesRcvd() {
      _valBytesRcvd = null;
    }
  
    
    /**
     * This sets all the values to their defaults.
     */
    @Override
    public void clear() {
      
      // There is no superclass state to reset here.
      _valBytesSent = null;
      _valBytesRcvd = null;
    }
  
    
    /**
     * Checks if the data is valid.
     * @throws CodecException If the data is invalid.
     */
    @Override
    public void validate() throws CodecException {
      
      // Both counters are required. Zero is accepted; only a missing value fails.
      if (!this.hasBytesSent()) {
        throw new CodecException(ErrorCode.RequiredFieldNotSet);
      }
      
      if (!this.hasBytesRcvd()) {
        throw new CodecException(ErrorCode.RequiredFieldNotSet);
      }
    }
  
    
    /**
     * Sets up defined values for all fields that have them.
     */
    @Override
    public void setupDefines() {
      
    }
  
    
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException {
      assert (readBuffer != null);
      assert (readBuffer.getOffset() >= 0);
      
      // The field must end exactly at the end of the read buffer.
      if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) ||
          (readBuffer.getOffset() + hdr.fieldSize != readBuffer.getSize())) {
        throw new CodecException(ErrorCode.InvalidParameter);
      }
      
      switch (hdr.fieldId) {
        case FIELD_ID_BYTES_SENT:
          // Both counters are read as longs.
          _valBytesSent = Codec.readLong(hdr, readBuffer);
          return true;
          
        case FIELD_ID_BYTES_RCVD:
          _valBytesRcvd = Codec.readLong(hdr, readBuffer);
          return true;
      }
      
      // False means this structure has no such field. Callers above pass this return value on.
      return false;
    }
  
    
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException {
      if (this.hasBytesSent()) {
        Codec.appendField(writeTo, _valBytesSent, FIELD_ID_BYTES_SENT);
      }
      
      if (this.hasBytesRcvd()) {
        Codec.appendField(writeTo, _valBytesRcvd, FIELD_ID_BYTES_RCVD);
      }
      
    }
  }
}
