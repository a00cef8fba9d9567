package com.galvilio.mas;

import com.galvilio.protocol.auto.ctrl.mas.SeamlessEventUpdate;
import com.galvilio.service.types.InterfaceType;

/**
 * The latest seamless event, with the type of the interface it selected (once that is known).
 */
public class MasStatsSeamlessEvent {
    private final SeamlessEventUpdate update;
    /**
     * Stays null until setIfaceType is called, so readers must handle a missing interface type.
     */
    private InterfaceType ifaceType = null;

    public MasStatsSeamlessEvent(SeamlessEventUpdate update) {
        this.update = update;
    }

    public SeamlessEventUpdate getUpdate() {
        return update;
    }

    public void setIfaceType(InterfaceType ifaceType) {
        this.ifaceType = ifaceType;
    }

    public InterfaceType getIfaceType() {
        return ifaceType;
    }
}
