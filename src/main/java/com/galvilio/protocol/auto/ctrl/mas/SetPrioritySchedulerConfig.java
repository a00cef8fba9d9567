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

/**
 * Sets configuration for the priority scheduler
 */
public class SetPrioritySchedulerConfig extends SetMasSchedulerConfig
{
    /**
     * Priorities for each of the links
     * @return true, if at least one _linkPriority is set.
     */
    public boolean hasLinkPriority()
    {
        return countLinkPriority() > 0;
    }

    /**
     * Priorities for each of the links
     * @return List of _linkPriority to be read.
     */
    public List<Byte> getLinkPriority()
    {
        // The list is created on demand, so callers can add elements to the returned list and
        // those elements will be serialized.
        if (_valLinkPriority == null)
        {
            _valLinkPriority = new ArrayList<Byte>();
        }
        return _valLinkPriority;
    }

    /**
     * Priorities for each of the links
     * @return Number of _linkPriority elements.
     */
    public int countLinkPriority()
    {
        if (_valLinkPriority == null)
        {
            return 0;
        }
        return _valLinkPriority.size();
    }

    /**
     * This is a quick way of setting the _linkPriority list
     * (if you have a pre-existing list that you are not using).
     * You should use getLinkPriority() for adding elements individually.
     * @param val Array with new values for the list of _linkPriority elements.
     */
    public void setLinkPriority(List<Byte> val)
    {
        // The given list is stored by reference, so later changes the caller makes to it also
        // change this message.
        _valLinkPriority = val;
    }

    /**
     * Priorities for each of the links
     */
    public void unsetLinkPriority()
    {
        // The list is emptied but kept, so a list reference obtained earlier from getLinkPriority
        // stays attached and becomes empty as well.
        if (_valLinkPriority == null)
        {
            return;
        }
        _valLinkPriority.clear();
    }

    public void clear()
    {
        super.clear();
        if (_valLinkPriority == null)
        {
            return;
        }
        // The early return above comes only after super.clear has already run, so the parent
        // fields are always cleared.
        _valLinkPriority.clear();
    }

    public void validate() throws CodecException
    {
        super.validate();

        // The scheduler must equal Priority0; setupDefines sets it.
        if (!hasScheduler() || !DEF_SCHEDULER.equals(getScheduler())) throw new CodecException(ErrorCode.DefinedValueMismatch);

    }

    public void setupDefines()
    {
        super.setupDefines();
        setScheduler(DEF_SCHEDULER);
    }

    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer rb) throws CodecException
    {
        if (rb == null || hdr.fieldSize < 0 || rb.getOffset() < 0 || rb.getOffset() + hdr.fieldSize != rb.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);

        switch(hdr.fieldId)
        {
        case FIELD_ID_LINK_PRIORITY:
            Byte val = Codec.readByte(hdr, rb);
            if (_valLinkPriority == null)
            {
                _valLinkPriority = new ArrayList<Byte>();
            }
            // Each FIELD_ID_LINK_PRIORITY occurrence adds one element at the end of the list, so
            // the order on the wire is the list order. For example, fields carrying 3, 1 and 2
            // give the list [3, 1, 2].
            _valLinkPriority.add(_valLinkPriority.size(), val);
            return true;
        default:
            return super.deserializeField(hdr, rb);
        }
    }

    public void serializeAllFields(OutputStream os) throws IOException, CodecException
    {
        super.serializeAllFields(os);
        if (hasLinkPriority())
        {
            int cnt = countLinkPriority();
            for (int i = 0; i < cnt; i++)
            {
                // Each element goes out as its own field with the same id, one per entry, matching
                // how deserializeField collects them.
                Codec.appendField(os, _valLinkPriority.get(i), FIELD_ID_LINK_PRIORITY);
            }
        }
    }

    public boolean deserializeFromBase(Message r) throws CodecException
    {
        return super.deserializeFromBase(r);
    }

    /**
     * Priorities for each of the links
     */
    private List<Byte> _valLinkPriority = null;

    /**
     * Id 13 is reused here for a different field; any field id the parent also handles would be
     * taken by this switch first.
     */
    public final static int FIELD_ID_LINK_PRIORITY = 13;
    public final static Scheduler DEF_SCHEDULER = Scheduler.Priority0;

    @Override
    public SetPrioritySchedulerConfig generate(Message message) throws CodecException
    {
        SetPrioritySchedulerConfig specificMessage = new SetPrioritySchedulerConfig();
        specificMessage.deserializeFromBase(message);
        return specificMessage;
    }
}
