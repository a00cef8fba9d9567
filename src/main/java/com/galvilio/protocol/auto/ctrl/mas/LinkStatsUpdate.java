package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.Serializable;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.mas.ClientLinkStats;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This message provides link statistics for both the server and the client as well as client specific
 * statistics, for each link of a host.
 *
 */
public class LinkStatsUpdate extends Update {

    /**
     * The type field value.
     *
     * This field uniquely identifies this message type.
     */
    public static final Integer DEF_TYPE = 310;



    // <seamlessIsReplicating> BitField:

    /**
     * Checks if this field is set (it can store some memory).
     *
     * @return True if field is set (storage available for it). False otherwise.
     *
     */
    public boolean hasSeamlessIsReplicating()
    {
        // This flag shares the bit storage with any other bit fields, so it counts as present
        // whenever any bit storage exists, even if this bit was never set.
        return hasBitStorage();
    }

    /**
     * Returns the value of "seamlessIsReplicating" field.
     *
     * @return The value of "seamlessIsReplicating" field.
     *
     * @see #hasSeamlessIsReplicating()
     * @see #setSeamlessIsReplicating(Boolean)
     */
    public Boolean getSeamlessIsReplicating()
    {
        if (hasSeamlessIsReplicating())
            return (getBitStorage() >> 8 & 0x1) == 1;

        return false;
    }

    /**
     * Sets a new value for the "seamlessIsReplicating" field.
     *
     * The BitField "seamlessIsReplicating" is stored in bit 8 of the bit storage.
     *
     * This field is 1 bit long.
     *
     * @param newValue The new value to set.
     *
     * @see #hasSeamlessIsReplicating()
     * @see #getSeamlessIsReplicating()
     */
    public void setSeamlessIsReplicating(Boolean newValue)
    {
        // Starting from the current storage keeps the other bits intact; when no storage exists,
        // only bit 8 ends up possibly set.
        int curVal = 0;
        if (hasBitStorage())
            curVal = getBitStorage();

        // A null newValue throws on unboxing, so callers must pass a real Boolean.
        if (!newValue)
            setBitStorage(curVal & ~0x100);
        else
            setBitStorage(curVal | 0x100);
    }

    // </seamlessIsReplicating>


    // <hostId> field:

    /**
     * The ID of the "hostId" field.
     *
     * The ID is unique to this message (but not across the whole protocol).
     */
    public static final int FIELD_ID_HOST_ID = 10;

    /**
     * The internal variable for the "hostId" field.
     */
    private Short _valHostId = null;

    /**
     * Checks if this field is set (it can store some memory).
     *
     * @return True if field is set (storage available for it). False otherwise.
     *
     * @see #unsetHostId()
     */
    public boolean hasHostId()
    {
        return _valHostId != null;
    }

    /**
     * Returns the value of "hostId" field.
     *
     * @return The value of "hostId" field.
     *
     * @see #hasHostId()
     * @see #unsetHostId()
     * @see #setHostId(Short)
     */
    public Short getHostId()
    {
        return _valHostId;
    }

    /**
     * Sets a new value for the "hostId" field.
     *
     * @param newValue The new value to set.
     *
     * @see #hasHostId()
     * @see #unsetHostId()
     */
    public void setHostId(Short newValue)
    {
        _valHostId = newValue;
    }

    /**
     * Clears the "hostId" field.
     * The storage for this field is de-allocated.
     *
     * @see #setHostId(Short)
     * @see #hasHostId()
     */
    public void unsetHostId()
    {
        _valHostId = null;
    }

    // </hostId>


    // <linkStats> field:

    /**
     * The ID of the "linkStats" field.
     *
     * The ID is unique to this message (but not across the whole protocol).
     */
    public static final int FIELD_ID_LINK_STATS = 11;

    /**
     * The internal variable for the "linkStats" field.
     */
    private List<IndexLinkStats> _valLinkStats = null;

    /**
     * Checks if this list has any elements.
     *
     * @return True if the list has at least one element. False otherwise.
     *
     * @see #unsetLinkStats()
     */
    public boolean hasLinkStats()
    {
        // An empty list and a null list both report false, so unsetLinkStats leaves hasLinkStats
        // false even though the list object stays allocated.
        return (countLinkStats() > 0);
    }

    /**
     * Returns the value of "linkStats" field.
     *
     * @return The value of "linkStats" field.
     *
     * @see #hasLinkStats()
     * @see #unsetLinkStats()
     * @see #setLinkStats(List)
     */
    public List<IndexLinkStats> getLinkStats()
    {
        // Creating the list lazily lets callers add to the returned list directly; the result is
        // never null.
        if (_valLinkStats == null)
            _valLinkStats = new ArrayList<IndexLinkStats>();

        return _valLinkStats;
    }

    /**
     * Returns the number of "linkStats" fields.
     *
     * @return The number of "linkStats" fields.
     */
    public int countLinkStats()
    {
        if (_valLinkStats != null)
            return _valLinkStats.size();
        else
            return 0;
    }

    /**
     * Sets a new value for the "linkStats" field.
     *
     * @param newValue The new value to set.
     *
     * @see #hasLinkStats()
     * @see #unsetLinkStats()
     */
    public void setLinkStats(List<IndexLinkStats> newValue)
    {
        _valLinkStats = newValue;
    }

    /**
     * Clears the "linkStats" list.
     *
     * @see #setLinkStats(List)
     * @see #hasLinkStats()
     */
    public void unsetLinkStats()
    {
        if (_valLinkStats != null)
            _valLinkStats.clear();
    }

    // </linkStats>
    /**
     * Message instance containing statistics for a given link.
     *
     */
    public static class LinkStats extends Serializable {


        // <server> field:

        /**
         * The ID of the "server" field.
         *
         * The ID is unique to this message (but not across the whole protocol).
         */
        public static final int FIELD_ID_SERVER = 3;

        /**
         * The internal variable for the "server" field.
         */
        private SchedulerLinkStats _valServer = null;

        /**
         * Checks if this field is set (it can store some memory).
         *
         * @return True if field is set (storage available for it). False otherwise.
         *
         * @see #unsetServer()
         */
        public boolean hasServer()
        {
            return _valServer != null;
        }

        /**
         * Returns the value of "server" field.
         *
         * @return The value of "server" field.
         *
         * @see #hasServer()
         * @see #unsetServer()
         * @see #setServer(SchedulerLinkStats)
         */
        public SchedulerLinkStats getServer()
        {
            return _valServer;
        }

        /**
         * Sets a new value for the "server" field.
         *
         * @param newValue The new value to set.
         *
         * @see #hasServer()
         * @see #unsetServer()
         */
        public void setServer(SchedulerLinkStats newValue)
        {
            _valServer = newValue;
        }

        /**
         * Clears the "server" field.
         * The storage for this field is de-allocated.
         *
         * @see #setServer(SchedulerLinkStats)
         * @see #hasServer()
         */
        public void unsetServer()
        {
            _valServer = null;
        }

        // </server>


        // <client> field:

        /**
         * The ID of the "client" field.
         *
         * The ID is unique to this message (but not across the whole protocol).
         */
        public static final int FIELD_ID_CLIENT = 4;

        /**
         * The internal variable for the "client" field.
         */
        private SchedulerLinkStats _valClient = null;

        /**
         * Checks if this field is set (it can store some memory).
         *
         * @return True if field is set (storage available for it). False otherwise.
         *
         * @see #unsetClient()
         */
        public boolean hasClient()
        {
            return _valClient != null;
        }

        /**
         * Returns the value of "client" field.
         *
         * @return The value of "client" field.
         *
         * @see #hasClient()
         * @see #unsetClient()
         * @see #setClient(SchedulerLinkStats)
         */
        public SchedulerLinkStats getClient()
        {
            return _valClient;
        }

        /**
         * Sets a new value for the "client" field.
         *
         * @param newValue The new value to set.
         *
         * @see #hasClient()
         * @see #unsetClient()
         */
        public void setClient(SchedulerLinkStats newValue)
        {
            _valClient = newValue;
        }

        /**
         * Clears the "client" field.
         * The storage for this field is de-allocated.
         *
         * @see #setClient(SchedulerLinkStats)
         * @see #hasClient()
         */
        public void unsetClient()
        {
            _valClient = null;
        }

        // </client>


        // <clientSpecific> field:

        /**
         * The ID of the "clientSpecific" field.
         *
         * The ID is unique to this message (but not across the whole protocol).
         */
        public static final int FIELD_ID_CLIENT_SPECIFIC = 5;

        /**
         * The internal variable for the "clientSpecific" field.
         */
        private ClientLinkStats _valClientSpecific = null;

        /**
         * Checks if this field is set (it can store some memory).
         *
         * @return True if field is set (storage available for it). False otherwise.
         *
         * @see #unsetClientSpecific()
         */
        public boolean hasClientSpecific()
        {
            return _valClientSpecific != null;
        }

        /**
         * Returns the value of "clientSpecific" field.
         *
         * @return The value of "clientSpecific" field.
         *
         * @see #hasClientSpecific()
         * @see #unsetClientSpecific()
         * @see #setClientSpecific(ClientLinkStats)
         */
        public ClientLinkStats getClientSpecific()
        {
            return _valClientSpecific;
        }

        /**
         * Sets a new value for the "clientSpecific" field.
         *
         * @param newValue The new value to set.
         *
         * @see #hasClientSpecific()
         * @see #unsetClientSpecific()
         */
        public void setClientSpecific(ClientLinkStats newValue)
        {
            _valClientSpecific = newValue;
        }

        /**
         * Clears the "clientSpecific" field.
         * The storage for this field is de-allocated.
         *
         * @see #setClientSpecific(ClientLinkStats)
         * @see #hasClientSpecific()
         */
        public void unsetClientSpecific()
        {
            _valClientSpecific = null;
        }

        // </clientSpecific>

        @Override
        public void clear()
        {
            _valServer = null;
            _valClient = null;
            _valClientSpecific = null;
        }

        @Override
        public void validate() throws CodecException
        {

            // Each sub-stat is required and is validated in turn, so the first missing or invalid
            // one stops validation.
            if (!hasServer())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            if (hasServer())
                _valServer.validate();


            if (!hasClient())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            if (hasClient())
                _valClient.validate();


            if (!hasClientSpecific())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);
            if (hasClientSpecific())
                _valClientSpecific.validate();


        }

        @Override
        public void setupDefines()
        {

            if (_valServer != null)
              _valServer.setupDefines();

            if (_valClient != null)
              _valClient.setupDefines();

            if (_valClientSpecific != null)
              _valClientSpecific.setupDefines();

        }

        @Override
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
        {
            assert(readBuffer != null);
            assert(readBuffer.getOffset() >= 0);

            if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                    (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
                throw new CodecException(ErrorCode.InvalidParameter);

            switch (hdr.fieldId)
            {
                case FIELD_ID_SERVER:
                {
                    // Nested messages must arrive as fixed-length fields; a variable-length header
                    // is treated as a protocol error.
                    if (hdr.isVarLen())
                            throw new CodecException(ErrorCode.ProtocolError);
                    SchedulerLinkStats item = new SchedulerLinkStats();
                    boolean ret = item.deserializeData(readBuffer);
                    // The item is stored even when deserializeData returns false, so the field can
                    // hold partly read data and the false result is passed up.
                    _valServer = item;
                    return ret;
                }
                case FIELD_ID_CLIENT:
                {
                    if (hdr.isVarLen())
                            throw new CodecException(ErrorCode.ProtocolError);
                    SchedulerLinkStats item = new SchedulerLinkStats();
                    boolean ret = item.deserializeData(readBuffer);
                    _valClient = item;
                    return ret;
                }
                case FIELD_ID_CLIENT_SPECIFIC:
                {
                    if (hdr.isVarLen())
                            throw new CodecException(ErrorCode.ProtocolError);
                    ClientLinkStats item = new ClientLinkStats();
                    boolean ret = item.deserializeData(readBuffer);
                    _valClientSpecific = item;
                    return ret;
                }
            }

            // Unlike the top-level messages, this type has no parent fields, so an unknown field
            // ID is reported as unhandled instead of being delegated.
            return false;
        }

        @Override
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
        {

            if (hasServer())
            {
                // Each nested stats object is first serialized into its own buffer so it can be
                // written as a single field with a known size.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                _valServer.serializeData(buffer);
                Codec.appendField(writeTo, buffer, FIELD_ID_SERVER);

            }

            if (hasClient())
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                _valClient.serializeData(buffer);
                Codec.appendField(writeTo, buffer, FIELD_ID_CLIENT);

            }

            if (hasClientSpecific())
            {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                _valClientSpecific.serializeData(buffer);
                Codec.appendField(writeTo, buffer, FIELD_ID_CLIENT_SPECIFIC);

            }
        }
    }

    /**
     * Message instance containing statistics for a given link, including the link index.
     *
     */
    public static class IndexLinkStats extends LinkStats {


        // <linkIndex> field:

        /**
         * The ID of the "linkIndex" field.
         *
         * The ID is unique to this message (but not across the whole protocol).
         */
        public static final int FIELD_ID_LINK_INDEX = 1;

        /**
         * The internal variable for the "linkIndex" field.
         */
        private Byte _valLinkIndex = null;

        /**
         * Checks if this field is set (it can store some memory).
         *
         * @return True if field is set (storage available for it). False otherwise.
         *
         * @see #unsetLinkIndex()
         */
        public boolean hasLinkIndex()
        {
            return _valLinkIndex != null;
        }

        /**
         * Returns the value of "linkIndex" field.
         *
         * @return The value of "linkIndex" field.
         *
         * @see #hasLinkIndex()
         * @see #unsetLinkIndex()
         * @see #setLinkIndex(Byte)
         */
        public Byte getLinkIndex()
        {
            return _valLinkIndex;
        }

        /**
         * Sets a new value for the "linkIndex" field.
         *
         * @param newValue The new value to set.
         *
         * @see #hasLinkIndex()
         * @see #unsetLinkIndex()
         */
        public void setLinkIndex(Byte newValue)
        {
            _valLinkIndex = newValue;
        }

        /**
         * Clears the "linkIndex" field.
         * The storage for this field is de-allocated.
         *
         * @see #setLinkIndex(Byte)
         * @see #hasLinkIndex()
         */
        public void unsetLinkIndex()
        {
            _valLinkIndex = null;
        }

        // </linkIndex>

        @Override
        public void clear()
        {
            super.clear();

            _valLinkIndex = null;
        }

        @Override
        public void validate() throws CodecException
        {
            // The parent check runs first, so a missing server, client or clientSpecific is
            // reported before a missing linkIndex.
            super.validate();


            if (!hasLinkIndex())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);


        }

        @Override
        public void setupDefines()
        {
            super.setupDefines();

        }

        @Override
        protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
        {
            assert(readBuffer != null);
            assert(readBuffer.getOffset() >= 0);

            if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                    (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
                throw new CodecException(ErrorCode.InvalidParameter);

            switch (hdr.fieldId)
            {
                case FIELD_ID_LINK_INDEX:
                {
                    _valLinkIndex = Codec.readByte(hdr, readBuffer);

                    return true;
                }
            }

            // All other IDs, including 3 to 5, go to LinkStats, so the index and the stats fields
            // share one ID space.
            return super.deserializeField(hdr, readBuffer);
        }

        @Override
        protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
        {
            // Parent fields are written before linkIndex, so the link index comes last on the
            // wire.
            super.serializeAllFields(writeTo);


            if (hasLinkIndex())
            {
                Codec.appendField(writeTo, _valLinkIndex, FIELD_ID_LINK_INDEX);
            }
        }
    }

    @Override
    public void clear()
    {
        super.clear();


        _valHostId = null;
        // The list is emptied but kept, so references that callers hold from getLinkStats see the
        // clearing.
        if (_valLinkStats != null)
            _valLinkStats.clear();
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();

        if (!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);


        if (!hasHostId())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);


        // linkStats is optional, but every element present must pass its own validation; a null
        // element would throw here.
        int size = countLinkStats();
        for(int i = 0; i < size; i++)
        {
            IndexLinkStats element = _valLinkStats.get(i);
            element.validate();
        }
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();


        setType(DEF_TYPE);

        int size = countLinkStats();
        for(int i = 0; i < size; i++)
        {
            // setupDefines skips null elements, while validate and serialize do not.
            if (_valLinkStats.get(i) != null)
                _valLinkStats.get(i).setupDefines();
        }
    }

    @Override
    protected boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer != null);
        assert(readBuffer.getOffset() >= 0);

        if (readBuffer == null || hdr.fieldSize < 0 || readBuffer.getOffset() < 0 ||
                (readBuffer.getOffset() + hdr.fieldSize) != readBuffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch (hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
            {
                _valHostId = Codec.readShort(hdr, readBuffer);

                return true;
            }
            case FIELD_ID_LINK_STATS:
            {
                if (hdr.isVarLen())
                        throw new CodecException(ErrorCode.ProtocolError);
                IndexLinkStats item = new IndexLinkStats();
                // The element is appended even if deserializeData returns false, so a partly read
                // entry stays in the list.
                boolean ret = item.deserializeData(readBuffer);
                {
                    if (_valLinkStats == null)
                        _valLinkStats = new ArrayList<IndexLinkStats>();
                    _valLinkStats.add(_valLinkStats.size(), item);
                }
                return ret;
            }
        }

        return super.deserializeField(hdr, readBuffer);
    }

    @Override
    protected void serializeAllFields(OutputStream writeTo) throws IOException, CodecException
    {
        super.serializeAllFields(writeTo);


        if (hasHostId())
        {
            Codec.appendField(writeTo, _valHostId, FIELD_ID_HOST_ID);
        }


        // Each entry goes out as a separate field with the same ID, serialized through its own
        // buffer so its length is known.
        int size = countLinkStats();
        for(int i = 0; i < size; i++)
        {
            IndexLinkStats listElem = _valLinkStats.get(i);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            listElem.serializeData(buffer);
            Codec.appendField(writeTo, buffer, FIELD_ID_LINK_STATS);

        }
    }

    /**
     * Deserializes the message fields from the given message.
     *
     * @param baseMsg The base message to deserialize the fields from.
     *
     * @return The result of the base deserialization.
     *
     * @throws CodecException If the given message is invalid.
     *
     * @see #generate(Message)
     */
    @Override
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if (baseMsg == null)
           throw new CodecException(ErrorCode.InvalidParameter);

        if (!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);


        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Generates a new message from the given base message.
     *
     * @param baseMsg The base message to deserialize the fields from.
     *
     * @return The new message object.
     *
     * @throws CodecException If the given message is invalid.
     */
     @Override
     public LinkStatsUpdate generate(Message baseMsg) throws CodecException
     {
         LinkStatsUpdate msg = new LinkStatsUpdate();
         // The result of deserializeFromBase is ignored here, so a false return still produces a
         // message object.
         msg.deserializeFromBase(baseMsg);
         return msg;
     }
}
