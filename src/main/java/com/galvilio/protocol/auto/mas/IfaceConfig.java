package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.network.InterfaceType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-interface configuration; IsProxy and NoRouteNeeded have no fields of their own and are
 * packed into BitStorage.
 */
public class IfaceConfig extends Serializable
{
    public static final int FIELD_ID_IFACE_TYPE = 1;
    public static final int FIELD_ID_CON_METHODS = 2;
    public static final int FIELD_ID_CON_TIMEOUT = 4;
    public static final int FIELD_ID_METHOD_LIST_RESTART_DELAY = 5;
    public static final int FIELD_ID_DEFAULT_ROUTE_IFACE_NAME = 6;
    /**
     * BitStorage is where IsProxy (bit 0) and NoRouteNeeded (bit 1) are stored on the wire.
     */
    public static final int FIELD_ID_BIT_STORAGE = 7;
    public static final int FIELD_ID_BIND_TO_ADDR = 8;
    public static final int FIELD_ID_ASSIGN_NETWORK_ID = 9;

    /**
     * Interface Type.
     */
    private InterfaceType _valIfaceType = null;

    /**
     * Check if IfaceType is set.
     * Interface Type.
     * @returns 'true' if IfaceType is set.
     */
    public boolean hasIfaceType()
    {
        return _valIfaceType != null;
    }

    /**
     * Get the value of IfaceType.
     * Interface Type.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of IfaceType.
     */
    public InterfaceType getIfaceType()
    {
        return _valIfaceType;
    }

    /**
     * Set the value of IfaceType.
     * Interface Type.
     * @param newValue New value of the IfaceType.
     */
    public void setIfaceType(InterfaceType newValue)
    {
        _valIfaceType = newValue;
    }

    /**
     * Clear the value of IfaceType.
     * Interface Type.
     */
    public void unsetIfaceType()
    {
        _valIfaceType = null;
    }

    /**
     * Connection methods. A link is created when all prerequisite (specified in DependedMethods field) and action are performed successfully.
     */
    private List<ConnectionMethod> _valConMethods = null;

    /**
     * Check if ConMethods is set.
     * Connection methods. A link is created when all prerequisite (specified in DependedMethods field) and action are performed successfully.
     * @returns 'true' if ConMethods is set.
     */
    public boolean hasConMethods()
    {
        return (_valConMethods != null) && (_valConMethods.size() > 0);
    }

    /**
     * Get the value of ConMethods.
     * Connection methods. A link is created when all prerequisite (specified in DependedMethods field) and action are performed successfully.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of ConMethods.
     */
    public List<ConnectionMethod> getConMethods()
    {
        if (_valConMethods == null) _valConMethods = new ArrayList<ConnectionMethod>();
        return _valConMethods;
    }

    /**
     * Gets the number of ConMethods.
     * Connection methods. A link is created when all prerequisite (specified in DependedMethods field) and action are performed successfully.
     * @returns The number of ConMethods.
     */
    public int countConMethods()
    {
        return _valConMethods != null ? _valConMethods.size() : 0;
    }

    /**
     * Set the value of ConMethods.
     * Connection methods. A link is created when all prerequisite (specified in DependedMethods field) and action are performed successfully.
     * @param newValue New value of the ConMethods.
     */
    public void setConMethods(List<ConnectionMethod> newValue)
    {
        _valConMethods = newValue;
    }

    /**
     * Clear the value of ConMethods.
     * Connection methods. A link is created when all prerequisite (specified in DependedMethods field) and action are performed successfully.
     */
    public void unsetConMethods()
    {
        if (_valConMethods != null) _valConMethods.clear();
    }

    /**
     * Connection timeout in seconds. How long to wait for the peer to respond before closing the connection. 0 is used globally to indicate keepalive to determine disconnect.
     */
    private Short _valConTimeout = null;

    /**
     * Check if ConTimeout is set.
     * Connection timeout in seconds. How long to wait for the peer to respond before closing the connection. 0 is used globally to indicate keepalive to determine disconnect.
     * @returns 'true' if ConTimeout is set.
     */
    public boolean hasConTimeout()
    {
        return _valConTimeout != null;
    }

    /**
     * Get the value of ConTimeout.
     * Connection timeout in seconds. How long to wait for the peer to respond before closing the connection. 0 is used globally to indicate keepalive to determine disconnect.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of ConTimeout.
     */
    public Short getConTimeout()
    {
        return _valConTimeout;
    }

    /**
     * Set the value of ConTimeout.
     * Connection timeout in seconds. How long to wait for the peer to respond before closing the connection. 0 is used globally to indicate keepalive to determine disconnect.
     * @param newValue New value of the ConTimeout.
     */
    public void setConTimeout(Short newValue)
    {
        _valConTimeout = newValue;
    }

    /**
     * Clear the value of ConTimeout.
     * Connection timeout in seconds. How long to wait for the peer to respond before closing the connection. 0 is used globally to indicate keepalive to determine disconnect.
     */
    public void unsetConTimeout()
    {
        _valConTimeout = null;
    }

    /**
     * Defines the duration between the last attempt of finish the content of a methodlist and the time when this methodlist starts to accept new tasks.
     */
    private Short _valMethodListRestartDelay = null;

    /**
     * Check if MethodListRestartDelay is set.
     * Defines the duration between the last attempt of finish the content of a methodlist and the time when this methodlist starts to accept new tasks.
     * @returns 'true' if MethodListRestartDelay is set.
     */
    public boolean hasMethodListRestartDelay()
    {
        return _valMethodListRestartDelay != null;
    }

    /**
     * Get the value of MethodListRestartDelay.
     * Defines the duration between the last attempt of finish the content of a methodlist and the time when this methodlist starts to accept new tasks.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of MethodListRestartDelay.
     */
    public Short getMethodListRestartDelay()
    {
        return _valMethodListRestartDelay;
    }

    /**
     * Set the value of MethodListRestartDelay.
     * Defines the duration between the last attempt of finish the content of a methodlist and the time when this methodlist starts to accept new tasks.
     * @param newValue New value of the MethodListRestartDelay.
     */
    public void setMethodListRestartDelay(Short newValue)
    {
        _valMethodListRestartDelay = newValue;
    }

    /**
     * Clear the value of MethodListRestartDelay.
     * Defines the duration between the last attempt of finish the content of a methodlist and the time when this methodlist starts to accept new tasks.
     */
    public void unsetMethodListRestartDelay()
    {
        _valMethodListRestartDelay = null;
    }

    /**
     * Name of an interface that should invoked to setup default route. It is useful if there are more than one WAN interfaces.
     */
    private String _valDefaultRouteIfaceName = null;

    /**
     * Check if DefaultRouteIfaceName is set.
     * Name of an interface that should invoked to setup default route. It is useful if there are more than one WAN interfaces.
     * @returns 'true' if DefaultRouteIfaceName is set.
     */
    public boolean hasDefaultRouteIfaceName()
    {
        return _valDefaultRouteIfaceName != null;
    }

    /**
     * Get the value of DefaultRouteIfaceName.
     * Name of an interface that should invoked to setup default route. It is useful if there are more than one WAN interfaces.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of DefaultRouteIfaceName.
     */
    public String getDefaultRouteIfaceName()
    {
        return _valDefaultRouteIfaceName;
    }

    /**
     * Set the value of DefaultRouteIfaceName.
     * Name of an interface that should invoked to setup default route. It is useful if there are more than one WAN interfaces.
     * @param newValue New value of the DefaultRouteIfaceName.
     */
    public void setDefaultRouteIfaceName(String newValue)
    {
        _valDefaultRouteIfaceName = newValue;
    }

    /**
     * Clear the value of DefaultRouteIfaceName.
     * Name of an interface that should invoked to setup default route. It is useful if there are more than one WAN interfaces.
     */
    public void unsetDefaultRouteIfaceName()
    {
        _valDefaultRouteIfaceName = null;
    }

    /**
     * Reserved for internal use; holds the IsProxy and NoRouteNeeded bits.
     */
    private Integer _valBitStorage = null;

    /**
     * Check if BitStorage is set.
     * Reserved for internal use; holds the IsProxy and NoRouteNeeded bits.
     * @returns 'true' if BitStorage is set.
     */
    public boolean hasBitStorage()
    {
        return _valBitStorage != null;
    }

    /**
     * Get the value of BitStorage.
     * Reserved for internal use; holds the IsProxy and NoRouteNeeded bits.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of BitStorage.
     */
    public Integer getBitStorage()
    {
        return _valBitStorage;
    }

    /**
     * Set the value of BitStorage.
     * Reserved for internal use; holds the IsProxy and NoRouteNeeded bits.
     * @param newValue New value of the BitStorage.
     */
    protected void setBitStorage(Integer newValue)
    {
        // Protected so callers change bits only through setIsProxy and setNoRouteNeeded.
        _valBitStorage = newValue;
    }

    /**
     * Clear the value of BitStorage.
     * Reserved for internal use; holds the IsProxy and NoRouteNeeded bits.
     */
    protected void unsetBitStorage()
    {
        _valBitStorage = null;
    }

    /**
     * Explicitly bind sockets to this address. Useful if this address is a VIP managed by this machine.
     */
    private InetAddress _valBindToAddr = null;

    /**
     * Check if BindToAddr is set.
     * Explicitly bind sockets to this address. Useful if this address is a VIP managed by this machine.
     * @returns 'true' if BindToAddr is set.
     */
    public boolean hasBindToAddr()
    {
        return _valBindToAddr != null;
    }

    /**
     * Get the value of BindToAddr.
     * Explicitly bind sockets to this address. Useful if this address is a VIP managed by this machine.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of BindToAddr.
     */
    public InetAddress getBindToAddr()
    {
        return _valBindToAddr;
    }

    /**
     * Set the value of BindToAddr.
     * Explicitly bind sockets to this address. Useful if this address is a VIP managed by this machine.
     * @param newValue New value of the BindToAddr.
     */
    public void setBindToAddr(InetAddress newValue)
    {
        _valBindToAddr = newValue;
    }

    /**
     * Clear the value of BindToAddr.
     * Explicitly bind sockets to this address. Useful if this address is a VIP managed by this machine.
     */
    public void unsetBindToAddr()
    {
        _valBindToAddr = null;
    }

    /**
     * Assign network id to link and neighbors created from this interface.
     */
    private Integer _valAssignNetworkId = null;

    /**
     * Check if AssignNetworkId is set.
     * Assign network id to link and neighbors created from this interface.
     * @returns 'true' if AssignNetworkId is set.
     */
    public boolean hasAssignNetworkId()
    {
        return _valAssignNetworkId != null;
    }

    /**
     * Get the value of AssignNetworkId.
     * Assign network id to link and neighbors created from this interface.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of AssignNetworkId.
     */
    public Integer getAssignNetworkId()
    {
        return _valAssignNetworkId;
    }

    /**
     * Set the value of AssignNetworkId.
     * Assign network id to link and neighbors created from this interface.
     * @param newValue New value of the AssignNetworkId.
     */
    public void setAssignNetworkId(Integer newValue)
    {
        _valAssignNetworkId = newValue;
    }

    /**
     * Clear the value of AssignNetworkId.
     * Assign network id to link and neighbors created from this interface.
     */
    public void unsetAssignNetworkId()
    {
        _valAssignNetworkId = null;
    }

    /**
     * Check if IsProxy is set.
     * True if this set of methods should be used to create a proxy channel.
     */
    public boolean hasIsProxy()
    {
        // True once any bit has been stored, so hasIsProxy() and hasNoRouteNeeded() always agree.
        return hasBitStorage();
    }

    /**
     * Get the value of IsProxy.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of IsProxy.
     */
    public Boolean getIsProxy()
    {
        // Bit 0 of the storage; for example storage 3 gives true and storage 2 gives false.
        return (hasIsProxy() ? ((getBitStorage() & 1) == 1) : false);
    }

    /**
     * Set the value of IsProxy.
     * @param newValue New value of the IsProxy.
     */
    public void setIsProxy(Boolean newValue)
    {
        // Starts from 0 when unset, so the first set creates storage with only this bit. A null
        // newValue throws on unboxing.
        int curVal = ((hasBitStorage()) ? getBitStorage() : 0);
        // Clearing bit 0 still leaves BitStorage set, so hasIsProxy() stays true and reads false.
        if (newValue == false) setBitStorage(curVal & ~1);
        else setBitStorage(curVal | 1);
    }

    /**
     * Check if NoRouteNeeded is set.
     */
    public boolean hasNoRouteNeeded()
    {
        return hasBitStorage();
    }

    /**
     * Get the value of NoRouteNeeded.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of NoRouteNeeded.
     */
    public Boolean getNoRouteNeeded()
    {
        // Bit 1 of the storage: storage 2 gives (2>>1)&1 = 1, so true; storage 1 gives 0, so
        // false.
        return (hasNoRouteNeeded() ? (((getBitStorage() >> 1) & 1) == 1) : false);
    }

    /**
     * Set the value of NoRouteNeeded.
     * @param newValue New value of the NoRouteNeeded.
     */
    public void setNoRouteNeeded(Boolean newValue)
    {
        int curVal = ((hasBitStorage()) ? getBitStorage() : 0);
        // Masking with ~2 keeps the IsProxy bit; for example storage 3 becomes 1.
        if (newValue == false) setBitStorage(curVal & ~2);
        else setBitStorage(curVal | 2);
    }

    /**
     * Clears (resets) all fields in this class.
     */
    @Override
    public void clear()
    {
        _valIfaceType = null;
        // The method list is emptied in place, matching unsetConMethods(), so outstanding
        // references see it empty.
        if (_valConMethods != null) _valConMethods.clear();
        _valConTimeout = null;
        _valMethodListRestartDelay = null;
        _valDefaultRouteIfaceName = null;
        _valBitStorage = null;
        _valBindToAddr = null;
        _valAssignNetworkId = null;
    }

    /**
     * Checks whether this object's state is valid (all required fields are set, and their values are correct).
     *
     * This function is automatically called before an object is serialized and after it is deserialized.
     *
     * @throws CodecException If one of the required fields is not set.
     */
    @Override
    public void validate() throws CodecException
    {
        // Besides the required type, each ConnectionMethod is validated in order, and the first
        // failure throws.
        if (!hasIfaceType()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        int lSize = countConMethods();
        for (int i = 0; i < lSize; i++)
        {
            ConnectionMethod varRef = _valConMethods.get(i);
            varRef.validate();
        }
    }

    /**
     * Reserved, see the description of the protocol specification
     */
    @Override
    public void setupDefines()
    {
        int lSize = countConMethods();
        for (int i = 0; i < lSize; i++)
        {
            // A null element is skipped here, while validate() and serialization would throw on
            // it.
            if (_valConMethods.get(i) != null)
                _valConMethods.get(i).setupDefines();
        }
    }

    /**
     * Deserializes an individual field that was read from the stream.
     * This function may not be called, if a newer field is added in the next version of the protocol specification.
     *
     * @param hdr The header of the read field.
     * @param readBuffer The ReadBuffer that contains the field.
     * @return Returns 'true' if the caller should check if all required fields are set,
     *         and if not -> whether any fields contained unknown values.
     * @throws CodecException If the field could not be deserialized.
     */
    @Override
    @SuppressWarnings("fallthrough")
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
/* Asserting that the range we are supposed to read, matches the range we were given. */
assert readBuffer != null;
assert readBuffer.getOffset() >= 0;
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
/* ---- Documentation for field IfaceType ---- */
/* Interface Type. */
            case FIELD_ID_IFACE_TYPE:
                _valIfaceType = InterfaceType.deserializeEnum(hdr, readBuffer);
                if (_valIfaceType == null)
                    throw new CodecException(ErrorCode.InvalidData);
                return true;
/* ---- Documentation for field ConMethods ---- */
/* Connection methods. A link is created when all prerequisite (specified in DependedMethods field) and action are performed successfully. */
            case FIELD_ID_CON_METHODS:
                // A nested method must arrive as a fixed-length field; a variable-length header is
                // a ProtocolError.
                if (hdr.isVarLen()) throw new CodecException(ErrorCode.ProtocolError);
                {
                    ConnectionMethod tmpVal = new ConnectionMethod();
                    // The nested object's result is returned as this field's result, and it is
                    // stored even when that result is false.
                    boolean ret = tmpVal.deserializeData(readBuffer);
                    if (_valConMethods == null) _valConMethods = new ArrayList<ConnectionMethod>();
                    // Each method field appends one element, keeping the order in which methods
                    // arrived.
                    _valConMethods.add(_valConMethods.size(), tmpVal);
                    return ret;
                }
/* ---- Documentation for field ConTimeout ---- */
/* Connection timeout in seconds. How long to wait for the peer to respond before closing the connection. 0 is used globally to indicate keepalive to determine disconnect. */
            case FIELD_ID_CON_TIMEOUT:
                _valConTimeout = Codec.readShort(hdr, readBuffer);
                return true;
/* ---- Documentation for field MethodListRestartDelay ---- */
/* Defines the duration between the last attempt of finish the content of a methodlist and the time when this methodlist starts to accept new tasks. */
            case FIELD_ID_METHOD_LIST_RESTART_DELAY:
                _valMethodListRestartDelay = Codec.readShort(hdr, readBuffer);
                return true;
/* ---- Documentation for field DefaultRouteIfaceName ---- */
/* Name of an interface that should invoked to setup default route. It is useful if there are more than one WAN interfaces. */
            case FIELD_ID_DEFAULT_ROUTE_IFACE_NAME:
                _valDefaultRouteIfaceName = Codec.readString(hdr, readBuffer);
                return true;
/* ---- Documentation for field BitStorage ---- */
/* Reserved for internal use; holds the IsProxy and NoRouteNeeded bits. */
            case FIELD_ID_BIT_STORAGE:
                _valBitStorage = Codec.readInteger(hdr, readBuffer);
                return true;
/* ---- Documentation for field BindToAddr ---- */
/* Explicitly bind sockets to this address. Useful if this address is a VIP managed by this machine. */
            case FIELD_ID_BIND_TO_ADDR:
                _valBindToAddr = Codec.readInetAddress(hdr, readBuffer);
                return true;
/* ---- Documentation for field AssignNetworkId ---- */
/* Assign network id to link and neighbors created from this interface. */
            case FIELD_ID_ASSIGN_NETWORK_ID:
                _valAssignNetworkId = Codec.readInteger(hdr, readBuffer);
                return true;

            default:
                // Unknown ids return false instead of throwing, so newer fields are skipped.
                return false;
        }
    }

    /**
     * Serializes all fields into the stream.
     * @param writeTo The stream the fields should be written to.
     * @throws IOException If there is a problem during serialization.
     * @throws CodecException If there is a problem during serialization, related to the protocol itself.
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        if (hasIfaceType())
            _valIfaceType.serializeEnum(writeTo, FIELD_ID_IFACE_TYPE);

        int lSize = countConMethods();
        for (int i = 0; i < lSize; i++)
        {
            ConnectionMethod listElem = _valConMethods.get(i);
            // Each method is serialized into its own buffer first so it can be written as one
            // length-prefixed field.
            ByteArrayOutputStream tmpBuf = new ByteArrayOutputStream();
            listElem.serializeData(tmpBuf);
            Codec.appendField(writeTo, tmpBuf, FIELD_ID_CON_METHODS);
        }

        if (hasConTimeout())
            Codec.appendField(writeTo, _valConTimeout, FIELD_ID_CON_TIMEOUT);

        if (hasMethodListRestartDelay())
            Codec.appendField(writeTo, _valMethodListRestartDelay, FIELD_ID_METHOD_LIST_RESTART_DELAY);

        if (hasDefaultRouteIfaceName())
            Codec.appendField(writeTo, _valDefaultRouteIfaceName, FIELD_ID_DEFAULT_ROUTE_IFACE_NAME);

        // The packed flags are written as one integer whenever any flag has been set, even when
        // both bits are 0.
        if (hasBitStorage())
            Codec.appendField(writeTo, _valBitStorage, FIELD_ID_BIT_STORAGE);

        if (hasBindToAddr())
            Codec.appendField(writeTo, _valBindToAddr, FIELD_ID_BIND_TO_ADDR);

        if (hasAssignNetworkId())
            Codec.appendField(writeTo, _valAssignNetworkId, FIELD_ID_ASSIGN_NETWORK_ID);

    }

}
