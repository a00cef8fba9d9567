/*
 * Defines an update message of type 249 carrying an optional host id and a list of nested
 * IfaceProperties records. The list needs at least one entry, and every entry needs an interface
 * index. Each record has its own field ids 1 to 4 for the interface index, two GSM byte values and
 * a WiFi RSSI short. On encode, each record is serialized into its own buffer and then appended as
 * one field 11. On decode, each field 11 creates a new record, fills it from the field's buffer
 * and appends it to the list. setupDefines and validate are passed down from the message to every
 * record.
 */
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
 * This message is used to update interface properties data.
 */
public class IfacePropUpdate extends Update
{
    public static final int FIELD_ID_HOST_ID=10;
    public static final int FIELD_ID_IFACE_PROPS=11;

    /**
     * The type value this update must carry, enforced in validate and in deserializeFromBase.
     */
    public static final Integer DEF_TYPE=new Integer(249);


    private Short _valHostId=null;

    public boolean hasHostId()
    {
        return _valHostId!=null;
    }

    public Short getHostId()
    {
        return _valHostId;
    }

    public void setHostId(Short newValue)
    {
        _valHostId=newValue;
    }

    public void unsetHostId()
    {
        _valHostId=null;
    }

    /**
     * A null list and an empty list both count as absent. validate rejects both with
     * ListSizeOutOfRange.
     */
    private List<IfaceProperties> _valIfaceProps=null;

    public boolean hasIfaceProps()
    {
        return countIfaceProps()>0;
    }

    /**
     * Creates the list lazily, so callers can add records through the returned reference.
     */
    public List<IfaceProperties> getIfaceProps()
    {
        if(_valIfaceProps==null)
            _valIfaceProps=new ArrayList<IfaceProperties>();

        return _valIfaceProps;
    }

    public int countIfaceProps()
    {
        if(_valIfaceProps!=null)
            return _valIfaceProps.size();
        else
            return 0;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list affect this message, and
     * unsetIfaceProps empties it.
     */
    public void setIfaceProps(List<IfaceProperties> newValue)
    {
        _valIfaceProps=newValue;
    }

    public void unsetIfaceProps()
    {
        if(_valIfaceProps!=null)
            _valIfaceProps.clear();
    }


    /**
     * Only empties an existing list and does not drop it, so a list given through setIfaceProps is
     * emptied too.
     */
    public void clear()
    {
        super.clear();

        _valHostId=null;
        if(_valIfaceProps!=null)
           _valIfaceProps.clear();
    }

    public void validate() throws CodecException
    {
        super.validate();

        if(!hasType() || !DEF_TYPE.equals(getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);


        // At least one record is required. Each record is then validated in turn, which fails when
        // its interface index is missing.
        if(countIfaceProps()<1)
            throw new CodecException(ErrorCode.ListSizeOutOfRange);

        {
            int lSize=countIfaceProps();

            for(int i=0;i<lSize;++i)
            {
                IfaceProperties ifaceProps=_valIfaceProps.get(i);
                ifaceProps.validate();
            }
        }

    }

    /**
     * Passes setupDefines down to each non-null record after setting this message's type.
     */
    public void setupDefines()
    {
        super.setupDefines();

        setType(DEF_TYPE);

        {
            int lSize=countIfaceProps();

            for(int i=0;i<lSize;++i)
            {
                if(_valIfaceProps.get(i)!=null)
                    _valIfaceProps.get(i).setupDefines();
            }
        }
    }

    protected boolean deserializeField(Codec.FieldHeader hdr,ReadBuffer readBuffer) throws CodecException
    {
        assert(readBuffer!=null);
        assert(readBuffer.getOffset()>=0);

        // The field data must end exactly at the buffer's end. For a nested record, this means the
        // whole buffer belongs to that one record.
        if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
            case FIELD_ID_HOST_ID:
                _valHostId=Codec.readShort(hdr,readBuffer);
                return true;
            case FIELD_ID_IFACE_PROPS:
            {
                // A field 11 header flagged as variable length is rejected with ProtocolError.
                if(hdr.isVarLen())
                    throw new CodecException(ErrorCode.ProtocolError);

                boolean ret;
                IfaceProperties tmpVal;

                {
                    IfaceProperties tmpEntry=new IfaceProperties();
                    // The record parses its own sub-fields from readBuffer. The boolean result is
                    // returned to the caller, but the record is appended even when that result is
                    // false.
                    ret=tmpEntry.deserializeData(readBuffer);
                    tmpVal=tmpEntry;
                }

                if(_valIfaceProps==null)
                    _valIfaceProps=new ArrayList<IfaceProperties>();

                // Appends in wire order, so the first field 11 becomes index 0.
                _valIfaceProps.add(_valIfaceProps.size(),tmpVal);
                return ret;
            }
            default:
                return super.deserializeField(hdr,readBuffer);
        }
    }

    protected void serializeAllFields(OutputStream writeTo) throws IOException,CodecException
    {
        super.serializeAllFields(writeTo);

        // The host id is optional and is written only when set. Records follow in list order.
        if(hasHostId())
        {
            Codec.appendField(writeTo,_valHostId,FIELD_ID_HOST_ID);
        }

        {
            int lSize=countIfaceProps();

            for(int i=0;i<lSize;++i)
            {
                IfaceProperties listElem=_valIfaceProps.get(i);
                // Each record is serialized into a separate buffer first, so that appendField can
                // frame the whole record as a single field 11. Two records therefore produce two
                // field 11 entries.
                ByteArrayOutputStream tmpBuf=new ByteArrayOutputStream();
                listElem.serializeData(tmpBuf);
                Codec.appendField(writeTo,tmpBuf,FIELD_ID_IFACE_PROPS);
            }
        }
    }

    /**
     * The type must equal 249 before the parent copies data from the base message.
     */
    public boolean deserializeFromBase(Message baseMsg) throws CodecException
    {
        if(baseMsg==null)
            throw new CodecException(ErrorCode.InvalidParameter);

        if(!baseMsg.hasType() || !DEF_TYPE.equals(baseMsg.getType()))
            throw new CodecException(ErrorCode.DefinedValueMismatch);

        return super.deserializeFromBase(baseMsg);
    }

    /**
     * Builds a new update from baseMsg without reading this instance's state.
     */
    public IfacePropUpdate generate(Message baseMsg) throws CodecException
    {
        IfacePropUpdate msg=new IfacePropUpdate();

        msg.deserializeFromBase(baseMsg);

        return msg;
    }

    /**
     * One interface's property set inside the update. Its field ids 1 to 4 are separate from the
     * outer message's ids. It has no type value, and only the interface index is required.
     */
    public static class IfaceProperties extends Serializable
    {
        public static final int FIELD_ID_IFACE_INDEX=1;
        public static final int FIELD_ID_GSM_SIGNAL_STRENGTH=2;
        public static final int FIELD_ID_GSM_BIT_ERROR_RATE=3;
        public static final int FIELD_ID_WIFI_RSSI=4;



        /**
         * Required by validate. The other three properties are optional and are omitted from the
         * output when null.
         */
        private Byte _valIfaceIndex=null;

        public boolean hasIfaceIndex()
        {
            return _valIfaceIndex!=null;
        }

        public Byte getIfaceIndex()
        {
            return _valIfaceIndex;
        }

        public void setIfaceIndex(Byte newValue)
        {
            _valIfaceIndex=newValue;
        }

        public void unsetIfaceIndex()
        {
            _valIfaceIndex=null;
        }

        private Byte _valGsmSignalStrength=null;

        public boolean hasGsmSignalStrength()
        {
            return _valGsmSignalStrength!=null;
        }

        public Byte getGsmSignalStrength()
        {
            return _valGsmSignalStrength;
        }

        public void setGsmSignalStrength(Byte newValue)
        {
            _valGsmSignalStrength=newValue;
        }

        public void unsetGsmSignalStrength()
        {
            _valGsmSignalStrength=null;
        }

        private Byte _valGsmBitErrorRate=null;

        public boolean hasGsmBitErrorRate()
        {
            return _valGsmBitErrorRate!=null;
        }

        public Byte getGsmBitErrorRate()
        {
            return _valGsmBitErrorRate;
        }

        public void setGsmBitErrorRate(Byte newValue)
        {
            _valGsmBitErrorRate=newValue;
        }

        public void unsetGsmBitErrorRate()
        {
            _valGsmBitErrorRate=null;
        }

        /**
         * Held as a short, while the two GSM values are single bytes.
         */
        private Short _valWifiRssi=null;

        public boolean hasWifiRssi()
        {
            return _valWifiRssi!=null;
        }

        public Short getWifiRssi()
        {
            return _valWifiRssi;
        }

        public void setWifiRssi(Short newValue)
        {
            _valWifiRssi=newValue;
        }

        public void unsetWifiRssi()
        {
            _valWifiRssi=null;
        }



        /**
         * Resets all four properties. There is no parent state to clear here.
         */
        public void clear()
        {
            _valIfaceIndex=null;
            _valGsmSignalStrength=null;
            _valGsmBitErrorRate=null;
            _valWifiRssi=null;

        }

        public void validate() throws CodecException
        {
            if(!hasIfaceIndex())
                throw new CodecException(ErrorCode.RequiredFieldNotSet);

        }

        /**
         * Records have no defined values to stamp, so this is empty. The outer setupDefines still
         * calls it for each record.
         */
        public void setupDefines()
        {

        }

        protected boolean deserializeField(Codec.FieldHeader hdr,ReadBuffer readBuffer) throws CodecException
        {
            assert(readBuffer!=null);
            assert(readBuffer.getOffset()>=0);

            if(readBuffer==null || hdr.fieldSize<0 || readBuffer.getOffset()<0 || (readBuffer.getOffset()+hdr.fieldSize)!=readBuffer.getSize())
                throw new CodecException(ErrorCode.InvalidParameter);

            switch(hdr.fieldId)
            {
                case FIELD_ID_IFACE_INDEX:
                    _valIfaceIndex=Codec.readByte(hdr,readBuffer);
                    return true;
                case FIELD_ID_GSM_SIGNAL_STRENGTH:
                    _valGsmSignalStrength=Codec.readByte(hdr,readBuffer);
                    return true;
                case FIELD_ID_GSM_BIT_ERROR_RATE:
                    _valGsmBitErrorRate=Codec.readByte(hdr,readBuffer);
                    return true;
                case FIELD_ID_WIFI_RSSI:
                    _valWifiRssi=Codec.readShort(hdr,readBuffer);
                    return true;
                // Unknown ids are reported as unhandled by returning false, not passed to a
                // parent.
                default:
                    return false;
            }
        }

        /**
         * Writes the properties in id order, 1 to 4, and skips any that are unset.
         */
        protected void serializeAllFields(OutputStream writeTo) throws IOException,CodecException
        {
            if(hasIfaceIndex())
            {
                Codec.appendField(writeTo,_valIfaceIndex,FIELD_ID_IFACE_INDEX);
            }
            if(hasGsmSignalStrength())
            {
                Codec.appendField(writeTo,_valGsmSignalStrength,FIELD_ID_GSM_SIGNAL_STRENGTH);
            }
            if(hasGsmBitErrorRate())
            {
                Codec.appendField(writeTo,_valGsmBitErrorRate,FIELD_ID_GSM_BIT_ERROR_RATE);
            }
            if(hasWifiRssi())
            {
                Codec.appendField(writeTo,_valWifiRssi,FIELD_ID_WIFI_RSSI);
            }
        }
    }
}
