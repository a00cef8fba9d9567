/*
 * Scheduler configuration response for the hash scheduler. It adds a repeated list of short link
 * weights and a required short adjustment run interval to the fields of MasSchedulerConfigResp.
 * Instead of a type value, it pins the inherited scheduler field: setupDefines sets it to
 * Scheduler.Hash, and validate fails unless it equals that value. Decoding appends each link
 * weight field, stores the interval and passes other ids to the superclass. Encoding writes the
 * superclass fields, then every weight in list order, then the interval.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.mas.Scheduler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class HashSchedulerConfigResp extends MasSchedulerConfigResp
{
    public static final int FIELD_ID_LINK_WEIGHT = 13;
    public static final int FIELD_ID_ADJ_RUN_INTERVAL = 14;

    public static final Scheduler DEF_SCHEDULER = Scheduler.Hash;

    /**
     * Null and empty both mean no link weights. The list is optional for validate.
     */
    private List<Short> _valLinkWeight = null;
    /**
     * Required by validate; null means unset.
     */
    private Short _valAdjRunInterval = null;

    public boolean hasLinkWeight()
    {
        // Counts the weights rather than checking for null, so an emptied list reads as absent.
        return countLinkWeight() > 0;
    }

    public List<Short> getLinkWeight()
    {
        // Created on first access, so callers can fill the returned list and have it serialized.
        if (_valLinkWeight == null)
        {
            _valLinkWeight = new ArrayList<Short> ();
        }

        return _valLinkWeight;
    }

    public int countLinkWeight()
    {
        if (_valLinkWeight == null)
        {
            return 0;
        }

        return _valLinkWeight.size();
    }

    public void setLinkWeight(List<Short> val)
    {
        // Holds the caller's list object. Passing null resets the field.
        _valLinkWeight = val;
    }

    public void unsetLinkWeight()
    {
        // Empties the list in place, which also empties any list reference obtained earlier.
        if (_valLinkWeight != null)
        {
            _valLinkWeight.clear();
        }
    }

    public boolean hasAdjRunInterval()
    {
        return _valAdjRunInterval != null;
    }

    public Short getAdjRunInterval()
    {
        return _valAdjRunInterval;
    }

    public void setAdjRunInterval(Short val)
    {
        _valAdjRunInterval = val;
    }

    public void unsetAdjRunInterval()
    {
        _valAdjRunInterval = null;
    }

    @Override
    public void clear()
    {
        super.clear();
        if (_valLinkWeight != null)
        {
            _valLinkWeight.clear();
        }
        _valAdjRunInterval = null;
    }

    @Override
    public void validate()
        throws CodecException
    {
        super.validate();
        // After the superclass checks pass, the scheduler must be present and equal to Hash. Only
        // then is the interval checked.
        if (!hasScheduler() || !DEF_SCHEDULER.equals(getScheduler()))
        {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        if (!hasAdjRunInterval())
        {
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        }

    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();

        setScheduler(DEF_SCHEDULER);
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader header, ReadBuffer data)
        throws CodecException
    {
        if ((data == null) || (header.fieldSize < 0) || (data.getOffset() < 0) ||
                (data.getOffset() + header.fieldSize != data.getSize()))
        {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        switch (header.fieldId)
        {
            case FIELD_ID_LINK_WEIGHT:
                Short tmpVal = Codec.readShort(header, data);
                if (_valLinkWeight == null)
                {
                    _valLinkWeight = new ArrayList<Short> ();
                }

                // Appending keeps the weights in wire order. Fields with id 13 arriving with 5, 7
                // and 9 give the list [5, 7, 9].
                _valLinkWeight.add(_valLinkWeight.size(), tmpVal);
                return true;

            case FIELD_ID_ADJ_RUN_INTERVAL:
                // A second interval field replaces the first.
                _valAdjRunInterval = Codec.readShort(header, data);
                return true;

            default:
                return super.deserializeField(header, data);
        }
    }

    @Override
    public void serializeAllFields(OutputStream str)
        throws IOException, CodecException
    {
        super.serializeAllFields(str);

        int arraySize = countLinkWeight();
        for (int i = 0; i < arraySize; i++)
        {
            Codec.appendField(str, _valLinkWeight.get(i), FIELD_ID_LINK_WEIGHT);
        }

        if (hasAdjRunInterval())
        {
            Codec.appendField(str, _valAdjRunInterval, FIELD_ID_ADJ_RUN_INTERVAL);
        }

    }

    @Override
    public boolean deserializeFromBase(Message base)
        throws CodecException
    {
        // Adds no scheduler check of its own. The scheduler value is checked only by validate.
        return super.deserializeFromBase(base);
    }

    @Override
    public HashSchedulerConfigResp generate(Message base)
        throws CodecException
    {
        // Builds a new object from base rather than changing this one.
        HashSchedulerConfigResp retMsg = new HashSchedulerConfigResp();

        retMsg.deserializeFromBase(base);
        return retMsg;
    }
}
