package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Message that allows a controller to enable or change local interface
 * settings in MuxAggregationServer.\n<br/>\nEach interface that should be managed by MuxAggregationServer is specified by two index numbers:\n<br/>- HostId (ID of the remote VPN Host)\n<br/>- IfaceIndex (index of the local interface)<br/><br/>\nThe second part in the message is a set of interface parameters.<br/>\nMuxAggregationServer has *many* optional parameters, which are not set by default.
 if they are needed, they should be set via StoreConfigVal command.</p>
 */
@SuppressWarnings("unused")
public class EnableMasIface extends Request
{
    /**
     * On-wire field tags; IDs 12 to 14 are optional settings and must stay distinct from the base
     * class IDs.
     */
    public static final int FIELD_ID_HOST_ID = 10;
    public static final int FIELD_ID_IFACE_INDEX = 11;
    public static final int FIELD_ID_METHOD_INDEX = 12;
    public static final int FIELD_ID_BIND_TO_ADDR = 13;
    public static final int FIELD_ID_ASSIGN_NETWORK_ID = 14;

    /**
     * Type code required by validate and deserializeFromBase.
     */
    public static final Integer DEF_TYPE = 0x000000F3;

    private Short _valHostId = null;
    private Byte _valIfaceIndex = null;
    private Short _valMethodIndex = null;
    private InetAddress _valBindToAddr = null;
    private Integer _valAssignNetworkId = null;

    /**
     * Constructs an empty EnableMasIface message.
     */
    public EnableMasIface()
    {
    }

    /**
     * Checks if the message object has HostId field set
     * @return True if the message object has HostId field set, false otherwise.
     */
    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    /**
     * Gets the value of the HostId field.
     * <p> VPN Host Identifier.</p>
     * @return The value of the HostId field (may be null)
     */
    public Short getHostId()
    {
        return _valHostId;
    }

    /**
     * Sets the new value of the HostId field.
     * @param newValue The new value for the field (may be null)
     */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    /**
     * Unsets the value of the HostId field.
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * Checks if the message object has IfaceIndex field set
     * @return True if the message object has IfaceIndex field set, false otherwise.
     */
    public boolean hasIfaceIndex()
    {
        return _valIfaceIndex != null;
    }

    /**
     * Gets the value of the IfaceIndex field.
     * <p> Interface Index Identifier.</p>
     * @return The value of the IfaceIndex field (may be null)
     */
    public Byte getIfaceIndex()
    {
        return _valIfaceIndex;
    }

    /**
     * Sets the new value of the IfaceIndex field.
     * @param newValue The new value for the field (may be null)
     */
    public void setIfaceIndex(Byte newValue)
    {
        _valIfaceIndex = newValue;
    }

    /**
     * Unsets the value of the IfaceIndex field.
     */
    public void unsetIfaceIndex()
    {
        _valIfaceIndex = null;
    }

    /**
     * Checks if the message object has MethodIndex field set
     * @return True if the message object has MethodIndex field set, false otherwise.
     */
    public boolean hasMethodIndex()
    {
        return _valMethodIndex != null;
    }

    /**
     * Gets the value of the MethodIndex field.
     * <p> This configures Multiplexer Method (0x8000-0x80FF) or Aggregator Method (0x8100-0x81FF).\nUsually, meth090 is default for Multiplexer Methods, and para010 is default for Aggregator Methods.</p>
     * @return The value of the MethodIndex field (may be null)
     */
    public Short getMethodIndex()
    {
        return _valMethodIndex;
    }

    /**
     * Sets the new value of the MethodIndex field.
     * @param newValue The new value for the field (may be null)
     */
    public void setMethodIndex(Short newValue)
    {
        _valMethodIndex = newValue;
    }

    /**
     * Unsets the value of the MethodIndex field.
     */
    public void unsetMethodIndex()
    {
        _valMethodIndex = null;
    }

    /**
     * Checks if the message object has BindToAddr field set
     * @return True if the message object has BindToAddr field set, false otherwise.
     */
    public boolean hasBindToAddr()
    {
        return _valBindToAddr != null;
    }

    /**
     * Gets the value of the BindToAddr field.
     * <p> Address to which the UDP socket should be bound.\nUsually it should be set when \"AutoBindToAddr\" is disabled.</p>
     * @return The value of the BindToAddr field (may be null)
     */
    public InetAddress getBindToAddr()
    {
        return _valBindToAddr;
    }

    /**
     * Sets the new value of the BindToAddr field.
     * @param newValue The new value for the field (may be null)
     */
    public void setBindToAddr(InetAddress newValue)
    {
        _valBindToAddr = newValue;
    }

    /**
     * Unsets the value of the BindToAddr field.
     */
    public void unsetBindToAddr()
    {
        _valBindToAddr = null;
    }

    /**
     * Checks if the message object has AssignNetworkId field set
     * @return True if the message object has AssignNetworkId field set, false otherwise.
     */
    public boolean hasAssignNetworkId()
    {
        return _valAssignNetworkId != null;
    }

    /**
     * Gets the value of the AssignNetworkId field.
     * <p> Network ID to be assigned to new routes, if \"AutoAssignNetworkId\" is not set.\nIf this value is also not set, this interface will have no network ID.</p>
     * @return The value of the AssignNetworkId field (may be null)
     */
    public Integer getAssignNetworkId()
    {
        return _valAssignNetworkId;
    }

    /**
     * Sets the new value of the AssignNetworkId field.
     * @param newValue The new value for the field (may be null)
     */
    public void setAssignNetworkId(Integer newValue)
    {
        _valAssignNetworkId = newValue;
    }

    /**
     * Unsets the value of the AssignNetworkId field.
     */
    public void unsetAssignNetworkId()
    {
        _valAssignNetworkId = null;
    }

    /**
     * Checks if the message object has ForceReconnect field set
     * @return True if the message object has ForceReconnect field set, false otherwise.
     */
    public boolean hasForceReconnect()
    {
        // ForceReconnect has no field of its own; it lives in bit 8 (mask 0x100) of the shared bit
        // storage, so "set" means only that the bit storage exists, not that this particular bit
        // was ever written.
        return hasBitStorage();
    }

    /**
     * Gets the value of the ForceReconnect field.
     * @return The value of the ForceReconnect field (may be null)
     */
    public Boolean getForceReconnect()
    {
        if (hasForceReconnect())
        {
            // Shifts bit 8 down to bit 0. For example, storage 0x105 gives (0x105 >> 8) & 1 = 1,
            // so the result is true.
            return  (((getBitStorage() >> 8) & 0x01) == 1);
        }

        // When there is no bit storage the result is false, not null.
        return false;
    }

    /**
     * Sets the new value of the ForceReconnect field.
     * @param newValue The new value for the field (may be null)
     */
    public void setForceReconnect(Boolean newValue)
    {
        // Starts from the existing storage so other bits sharing it are kept. With no storage, it
        // starts at 0 and storage becomes set even when the flag is cleared.
        int curVal = ((!hasBitStorage())?(0):(getBitStorage()));

        // A null argument causes a NullPointerException when it is unboxed here.
        if (!newValue)
        {
            // Clears only bit 8; for example, 0x105 becomes 0x005.
            setBitStorage(curVal &  (~(0x100)));
        }
        else
        {
            setBitStorage(curVal | 0x100);
        }
    }

    /**
     * Clears all the field values in this message, as well as the unparsed fields storage
     * if it is available.
     * Sets the field for the message Type to its default value.
     */
    @Override
    public void clear()
    {
        super.clear();

        // ForceReconnect is not reset here; it lives in bit storage, which the base clear is left
        // to handle.
        _valHostId = null;
        _valIfaceIndex = null;
        _valMethodIndex = null;
        _valBindToAddr = null;
        _valAssignNetworkId = null;
    }

    /**
     * Validates message fields.
     *
     * @throws com.galvilio.protocol.CodecException This exception is thrown if any required field is not set
     *                    or if any field's value is not correct. It is also thrown if there
     *                    are any included unparsed fields that refer to field numbers that are already used.
     */
    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        // Only HostId and IfaceIndex are required; the method, address and network ID are
        // optional.
        if (!hasHostId())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

        if (!hasIfaceIndex())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }
    }

    /**
     * Sets the field values for this object that are defined in the protocol file.
     * Usually it involves setting the proper Type/ID value for messages
     * or events.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);
    }

    /**
     * Attempts to deserialize the given field
     * @param hdr Field header
     * @param readBuffer Read buffer with field value in it
     * @return True if the field was deserialized, false othwerise
     * @throws CodecException In case of missuse or deserialization error
     */
    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        // The field must end exactly at the end of the buffer (offset + fieldSize == size);
        // otherwise the call is treated as misuse.
        if ((readBuffer == null) ||
            (hdr.fieldSize < 0) ||
            (readBuffer.getOffset() < 0) ||
            ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                return true;

            case FIELD_ID_IFACE_INDEX:
                _valIfaceIndex = Codec.readByte(hdr, readBuffer);
                return true;

            case FIELD_ID_METHOD_INDEX:
                _valMethodIndex = Codec.readShort(hdr, readBuffer);
                return true;

            case FIELD_ID_BIND_TO_ADDR:
                // The address length depends on fieldSize, so the codec decides whether it is an
                // IPv4 or IPv6 address.
                _valBindToAddr = Codec.readInetAddress(hdr, readBuffer);
                return true;

            case FIELD_ID_ASSIGN_NETWORK_ID:
                _valAssignNetworkId = Codec.readInteger(hdr, readBuffer);
                return true;

            default:
                return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * Serializes all the fields in this class and all the fields of the base classes.
     *
     * @param writeTo Object to which the data should be written to.
     * @throws IOException in case of problems during serialization
     * @throws CodecException if the data can not be properly serialized
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        // Base fields are written first, which includes the bit storage holding ForceReconnect;
        // then the optional fields, each written only if set.
        super.serializeAllFields(writeTo);

        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }

        if (hasIfaceIndex())
        {
            Codec.appendField(writeTo, _valIfaceIndex, FIELD_ID_IFACE_INDEX);
        }

        if (hasMethodIndex())
        {
            Codec.appendField(writeTo, _valMethodIndex, FIELD_ID_METHOD_INDEX);
        }

        if (hasBindToAddr())
        {
            Codec.appendField(writeTo, _valBindToAddr, FIELD_ID_BIND_TO_ADDR);
        }

        if (hasAssignNetworkId())
        {
            Codec.appendField(writeTo, _valAssignNetworkId, FIELD_ID_ASSIGN_NETWORK_ID);
        }
    }

    /**
     * Helper function that tries to deserialize the right parser for the given message type
     * @param baseMsg Base Message that stores the wrapped content
     * @return True if the object was deserialized, false otherwise
     * @throws CodecException In case of misuse or deserialization error
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }
        // The type is checked before delegating, so a request of another kind is refused without
        // being parsed.
        if ((!baseMsg.hasType()) || (!DEF_TYPE.equals(baseMsg.getType())))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates a message of the appropriate type from the given Base Message and returns it.
     * Note that this will deserialize the message object from the content of the Base Message.
     * @param baseMsg Base message with data to deserialize
     * @return A message object of the appropriate type
     * @throws CodecException in case of deserialization errors
     */
    @Override
    public EnableMasIface generate(Message baseMsg) throws CodecException
    {
        EnableMasIface msg = new EnableMasIface();
        // A parse failure shows up only as a CodecException; the boolean result is not used.
        msg.deserializeFromBase(baseMsg);
        return msg;
    }
}
