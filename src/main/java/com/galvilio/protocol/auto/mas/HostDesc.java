package com.galvilio.protocol.auto.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Describes a host; HostId and DefaultScheduler are required and checked in validate(), while the
 * other two fields are optional.
 */
public class HostDesc extends Serializable
{
    /**
     * Id 2 is not used by this class, so a field with that id falls to the default case and is not
     * stored.
     */
    public static final int FIELD_ID_HOST_ID = 1;
    public static final int FIELD_ID_DEFAULT_SCHEDULER = 3;
    public static final int FIELD_ID_SCHED_GROUP_INDEX = 4;
    public static final int FIELD_ID_MAX_LINKS = 5;

    /**
     * An unique identifier for a host.
     *
     *  For IP clients, it is assigned by the IP proxy, based on hosts IP address.
     *  For Mux clients, it is assigned by the client itself and opaque to IP proxy. 
     *  It is used by the IP proxy to determine route's gateway in its flows.
     */
    private Short _valHostId = null;

    /**
     * Check if HostId is set.
     * An unique identifier for a host.
     *
     *  For IP clients, it is assigned by the IP proxy, based on hosts IP address.
     *  For Mux clients, it is assigned by the client itself and opaque to IP proxy. 
     *  It is used by the IP proxy to determine route's gateway in its flows.
     * @returns 'true' if HostId is set.
     */
    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    /**
     * Get the value of HostId.
     * An unique identifier for a host.
     *
     *  For IP clients, it is assigned by the IP proxy, based on hosts IP address.
     *  For Mux clients, it is assigned by the client itself and opaque to IP proxy. 
     *  It is used by the IP proxy to determine route's gateway in its flows.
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
     * An unique identifier for a host.
     *
     *  For IP clients, it is assigned by the IP proxy, based on hosts IP address.
     *  For Mux clients, it is assigned by the client itself and opaque to IP proxy. 
     *  It is used by the IP proxy to determine route's gateway in its flows.
     * @param newValue New value of the HostId.
     */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    /**
     * Clear the value of HostId.
     * An unique identifier for a host.
     *
     *  For IP clients, it is assigned by the IP proxy, based on hosts IP address.
     *  For Mux clients, it is assigned by the client itself and opaque to IP proxy. 
     *  It is used by the IP proxy to determine route's gateway in its flows.
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    /**
     * Default scheduler type for this host.
     */
    private Scheduler _valDefaultScheduler = null;

    /**
     * Check if DefaultScheduler is set.
     * Default scheduler type for this host.
     * @returns 'true' if DefaultScheduler is set.
     */
    public boolean hasDefaultScheduler()
    {
        return _valDefaultScheduler != null;
    }

    /**
     * Get the value of DefaultScheduler.
     * Default scheduler type for this host.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of DefaultScheduler.
     */
    public Scheduler getDefaultScheduler()
    {
        return _valDefaultScheduler;
    }

    /**
     * Set the value of DefaultScheduler.
     * Default scheduler type for this host.
     * @param newValue New value of the DefaultScheduler.
     */
    public void setDefaultScheduler(Scheduler newValue)
    {
        _valDefaultScheduler = newValue;
    }

    /**
     * Clear the value of DefaultScheduler.
     * Default scheduler type for this host.
     */
    public void unsetDefaultScheduler()
    {
        _valDefaultScheduler = null;
    }

    /**
     * IP proxy will assign a separate channel for each group id appeared among the host's links.
     *
     *  This allows wireless policy to assign links to different scheduling groups and 
     *  assigning each group to one channel.
     *  Index of the scheduling group used for computing channel id. Defaults to 0.
     */
    private Byte _valSchedGroupIndex = null;

    /**
     * Check if SchedGroupIndex is set.
     * IP proxy will assign a separate channel for each group id appeared among the host's links.
     *
     *  This allows wireless policy to assign links to different scheduling groups and 
     *  assigning each group to one channel.
     * @returns 'true' if SchedGroupIndex is set.
     */
    public boolean hasSchedGroupIndex()
    {
        return _valSchedGroupIndex != null;
    }

    /**
     * Get the value of SchedGroupIndex.
     * IP proxy will assign a separate channel for each group id appeared among the host's links.
     *
     *  This allows wireless policy to assign links to different scheduling groups and 
     *  assigning each group to one channel.
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of SchedGroupIndex.
     */
    public Byte getSchedGroupIndex()
    {
        // An unset group index reads as 0 here, but hasSchedGroupIndex() stays false and
        // serialization omits the field, so the 0 never goes on the wire.
        return hasSchedGroupIndex() ? _valSchedGroupIndex : (byte)0;
    }

    /**
     * Set the value of SchedGroupIndex.
     * IP proxy will assign a separate channel for each group id appeared among the host's links.
     *
     *  This allows wireless policy to assign links to different scheduling groups and 
     *  assigning each group to one channel.
     * @param newValue New value of the SchedGroupIndex.
     */
    public void setSchedGroupIndex(Byte newValue)
    {
        _valSchedGroupIndex = newValue;
    }

    /**
     * Clear the value of SchedGroupIndex.
     * IP proxy will assign a separate channel for each group id appeared among the host's links.
     *
     *  This allows wireless policy to assign links to different scheduling groups and 
     *  assigning each group to one channel.
     */
    public void unsetSchedGroupIndex()
    {
        _valSchedGroupIndex = null;
    }

    /**
     * The maximum number of active links. If not set, use ProxyConfig.maxLinksGlobal
     */
    private Byte _valMaxLinks = null;

    /**
     * Check if MaxLinks is set.
     * The maximum number of active links. If not set, use ProxyConfig.maxLinksGlobal
     * @returns 'true' if MaxLinks is set.
     */
    public boolean hasMaxLinks()
    {
        return _valMaxLinks != null;
    }

    /**
     * Get the value of MaxLinks.
     * The maximum number of active links. If not set, use ProxyConfig.maxLinksGlobal
     *
     * Note that you need to check if this field is set before reading its value.
     * Note that if this field is not set, this function may return null, or a default value.
     *
     * @return The value of MaxLinks.
     */
    public Byte getMaxLinks()
    {
        // Unlike SchedGroupIndex there is no default here, so this returns null when unset and
        // unboxing it would throw.
        return _valMaxLinks;
    }

    /**
     * Set the value of MaxLinks.
     * The maximum number of active links. If not set, use ProxyConfig.maxLinksGlobal
     * @param newValue New value of the MaxLinks.
     */
    public void setMaxLinks(Byte newValue)
    {
        _valMaxLinks = newValue;
    }

    /**
     * Clear the value of MaxLinks.
     * The maximum number of active links. If not set, use ProxyConfig.maxLinksGlobal
     */
    public void unsetMaxLinks()
    {
        _valMaxLinks = null;
    }

    /**
     * Clears (resets) all fields in this class.
     */
    @Override
    public void clear()
    {
        // No super.clear() call, since this class extends Serializable directly and has no parent
        // fields.
        _valHostId = null;
        _valDefaultScheduler = null;
        _valSchedGroupIndex = null;
        _valMaxLinks = null;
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
        // Only presence is checked; any HostId value, including 0 or a negative short, is
        // accepted.
        if (!hasHostId()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (!hasDefaultScheduler()) throw new CodecException(ErrorCode.RequiredFieldNotSet);
    }

    /**
     * Reserved, see the description of the protocol specification
     */
    @Override
    public void setupDefines()
    {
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
        // The buffer must end exactly at the field's end; a mismatch or negative size or offset is
        // an InvalidParameter error.
        if ((readBuffer == null) || (hdr.fieldSize < 0) || (readBuffer.getOffset() < 0) || ((readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize()))
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
/* ---- Documentation for field HostId ---- */
/* An unique identifier for a host.

 For IP clients, it is assigned by the IP proxy, based on hosts IP address.
 For Mux clients, it is assigned by the client itself and opaque to IP proxy. 
 It is used by the IP proxy to determine route's gateway in its flows. */
            case FIELD_ID_HOST_ID:
                _valHostId = Codec.readShort(hdr, readBuffer);
                return true;
/* ---- Documentation for field DefaultScheduler ---- */
/* Default scheduler type for this host. */
            case FIELD_ID_DEFAULT_SCHEDULER:
                // An enum value this build does not know decodes to null and is rejected as
                // InvalidData rather than left unset.
                _valDefaultScheduler = Scheduler.deserializeEnum(hdr, readBuffer);
                if (_valDefaultScheduler == null)
                    throw new CodecException(ErrorCode.InvalidData);
                return true;
/* ---- Documentation for field SchedGroupIndex ---- */
/* IP proxy will assign a separate channel for each group id appeared among the host's links.

 This allows wireless policy to assign links to different scheduling groups and 
 assigning each group to one channel.
 Index of the scheduling group used for computing channel id. Defaults to 0. */
            case FIELD_ID_SCHED_GROUP_INDEX:
                _valSchedGroupIndex = Codec.readByte(hdr, readBuffer);
                return true;
/* ---- Documentation for field MaxLinks ---- */
/* The maximum number of active links. If not set, use ProxyConfig.maxLinksGlobal */
            case FIELD_ID_MAX_LINKS:
                _valMaxLinks = Codec.readByte(hdr, readBuffer);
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
        // Each field is written only if set; validate() is what enforces the required ones.
        if (hasHostId())
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);

        if (hasDefaultScheduler())
            _valDefaultScheduler.serializeEnum(writeTo, FIELD_ID_DEFAULT_SCHEDULER);

        if (hasSchedGroupIndex())
            Codec.appendField(writeTo, _valSchedGroupIndex, FIELD_ID_SCHED_GROUP_INDEX);

        if (hasMaxLinks())
            Codec.appendField(writeTo, _valMaxLinks, FIELD_ID_MAX_LINKS);

    }

}
