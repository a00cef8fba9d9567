package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A Route aimed at one host id, optionally into several of that host's tables.
 */
public class HostRoute extends Route
{
    public static final int FIELD_ID_HOST_ID = 3;
    public static final int FIELD_ID_ROUTE_TYPE = 4;
    public static final int FIELD_ID_TABLE_IDS = 5;

    /**
     * Defines possible values of RouteType.
     */
    public static enum RouteType
    {
        /**
         * Invalid is -1 and is also the default from getDefault(), but an unset RouteType reads as
         * Regular in getRouteType().
         */
        Invalid(-1),
        Regular(0),
        Persistent(1),
        DelayedRemoval(2),
        ImmediateDelayed(3);

        private final Integer value;

        public static RouteType getDefault()
        {
            return Invalid;
        }

        @Override
        public String toString()
        {
            switch (this)
            {
                case Invalid:            return "Invalid";
                case Regular:            return "Regular";
                case Persistent:            return "Persistent";
                case DelayedRemoval:            return "DelayedRemoval";
                case ImmediateDelayed:            return "ImmediateDelayed";
            }
            return "Unknown";
        }

        /**
         * Raw integers outside -1..3 give null, which deserializeField turns into InvalidData.
         */
        public static RouteType deserializeEnum(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
        {
            Integer tmpVal = Codec.readInteger(hdr, readBuffer);
            return createFromRaw(tmpVal);
        }

        public static RouteType createFromRaw(Integer rawValue)
        {
            // Switching on the boxed Integer unboxes it, so a null raw value throws
            // NullPointerException.
            switch (rawValue)
            {
                case -1: return Invalid;
                case 0: return Regular;
                case 1: return Persistent;
                case 2: return DelayedRemoval;
                case 3: return ImmediateDelayed;
            }
            // Callers must treat null as an unknown value; the switch covers every constant, so
            // toString's "Unknown" is never reached for valid enum values.
            return null;
        }

        public void serializeEnum(OutputStream writeTo, int fieldId) throws IOException, CodecException
        {
            Codec.appendField(writeTo, this.value, fieldId);
        }

        private RouteType(int value) { this.value = value; }

    }

    /**
     * These hosts' ids should route to us.
     */
    private Short _valHostId = null;

    /**
     * Check if HostId is set.
     * These hosts' ids should route to us.
     * @returns 'true' if HostId is set.
     */
    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    /**
     * Get the value of HostId.
     * These hosts' ids should route to us.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of HostId.
     */
    public Short getHostId()
    {
        return _valHostId;
    }

    /**
     * Set the value of HostId.
     * These hosts' ids should route to us.
     * @param newValue New value of the HostId.
     */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    /**
     * Clear the value of HostId.
     * These hosts' ids should route to us.
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * route type (plain/delayed*).
     */
    private RouteType _valRouteType = null;

    /**
     * Check if RouteType is set.
     * route type (plain/delayed*).
     * @returns 'true' if RouteType is set.
     */
    public boolean hasRouteType()
    {
        return _valRouteType != null;
    }

    /**
     * Get the value of RouteType.
     * route type (plain/delayed*).
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of RouteType.
     */
    public RouteType getRouteType()
    {
        // An unset route type reads as Regular, but hasRouteType() stays false and the field is
        // not serialized.
        return hasRouteType() ? _valRouteType : RouteType.Regular;
    }

    /**
     * Set the value of RouteType.
     * route type (plain/delayed*).
     * @param newValue New value of the RouteType.
     */
    public void setRouteType(RouteType newValue)
    {
        _valRouteType = newValue;
    }

    /**
     * Clear the value of RouteType.
     * route type (plain/delayed*).
     */
    public void unsetRouteType()
    {
        _valRouteType = null;
    }

    /**
     * The list of IDs of tables of the host that this route should go to. The corresponding routes will be inserted to all these tables with the same gateway.
     */
    private List<Byte> _valTableIds = null;

    /**
     * Check if TableIds is set.
     * The list of IDs of tables of the host that this route should go to. The corresponding routes will be inserted to all these tables with the same gateway.
     * @returns 'true' if TableIds is set.
     */
    public boolean hasTableIds()
    {
        // An empty list counts as unset, so unsetTableIds() can clear the list in place and still
        // report it as absent.
        return (_valTableIds != null) && (_valTableIds.size() > 0);
    }

    /**
     * Get the value of TableIds.
     * The list of IDs of tables of the host that this route should go to. The corresponding routes will be inserted to all these tables with the same gateway.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of TableIds.
     */
    public List<Byte> getTableIds()
    {
        // The list is created on demand so callers can add to it directly; the returned list is
        // the live field, not a copy.
        if (_valTableIds == null) _valTableIds = new ArrayList<Byte>();
        return _valTableIds;
    }

    /**
     * Gets the number of TableIds.
     * The list of IDs of tables of the host that this route should go to. The corresponding routes will be inserted to all these tables with the same gateway.
     * @returns The number of TableIds.
     */
    public int countTableIds()
    {
        return _valTableIds != null ? _valTableIds.size() : 0;
    }

    /**
     * Set the value of TableIds.
     * The list of IDs of tables of the host that this route should go to. The corresponding routes will be inserted to all these tables with the same gateway.
     * @param newValue New value of the TableIds.
     */
    public void setTableIds(List<Byte> newValue)
    {
        _valTableIds = newValue;
    }

    /**
     * Clear the value of TableIds.
     * The list of IDs of tables of the host that this route should go to. The corresponding routes will be inserted to all these tables with the same gateway.
     */
    public void unsetTableIds()
    {
        // The list object is kept and only emptied, so a reference from getTableIds() stays valid
        // and sees the change.
        if (_valTableIds != null) _valTableIds.clear();
    }

    /**
     * Clears (resets) all fields in this class.
     */
    @Override
    public void clear()
    {
        super.clear();
        _valHostId = null;
        _valRouteType = null;
        // Table ids are cleared in place, like unsetTableIds(), rather than set to null.
        if (_valTableIds != null) _valTableIds.clear();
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
        super.validate();
        if (!hasHostId()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    /**
     * Reserved, see the description of the protocol specification
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();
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
/* ---- Documentation for field HostId ---- */
/* These hosts' ids should route to us. */
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                return true;
/* ---- Documentation for field RouteType ---- */
/* route type (plain/delayed*). */
            case FIELD_ID_ROUTE_TYPE:
                _valRouteType = RouteType.deserializeEnum(hdr, readBuffer);
                if (_valRouteType == null)
                    throw new CodecException(ErrorCode.InvalidData);
                return true;
/* ---- Documentation for field TableIds ---- */
/* The list of IDs of tables of the host that this route should go to. The corresponding routes will be inserted to all these tables with the same gateway. */
            case FIELD_ID_TABLE_IDS:
                {
                    // Each table id arrives as its own field; repeats are appended in arrival
                    // order, and duplicates are kept.
                    Byte tmpVal = Codec.readByte(hdr, readBuffer);
                    if (_valTableIds == null) _valTableIds = new ArrayList<Byte>();
                    _valTableIds.add(_valTableIds.size(), tmpVal);
                }
                return true;

            default:
                return super.deserializeField(hdr, readBuffer);
        }
    }

    /**
     * Serializes all fields into the stream.
     * This function should call the parent function that serializes all the parent fields.
     * @param writeTo The stream the fields should be written to.
     * @throws IOException If there is a problem during serialization.
     * @throws CodecException If there is a problem during serialization, related to the protocol itself.
     */
    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);
        if (hasHostId())
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);

        if (hasRouteType())
            _valRouteType.serializeEnum(writeTo, FIELD_ID_ROUTE_TYPE);

        // One field per table id is written with the same id, which the reader appends in the same
        // order; an empty list writes nothing.
        int lSize = countTableIds();
        for (int i = 0; i < lSize; i++)
        {
            Byte listElem = _valTableIds.get(i);
            Codec.appendField(writeTo, listElem, FIELD_ID_TABLE_IDS);
        }
    }

}
