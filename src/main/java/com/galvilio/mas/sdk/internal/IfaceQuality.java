package com.galvilio.mas.sdk.internal;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;
import com.galvilio.service.types.InterfaceType;

/**
 * The latest quality of one interface.
 */
public class IfaceQuality {
    public final InterfaceType ifaceType;
    public final QualityMetrics metrics;
    public final QualityScore score;

    /**
     * The fields are final, but the metrics and score objects are shared with the caller, not
     * copied.
     */
    public IfaceQuality(InterfaceType ifaceType, QualityMetrics metrics, QualityScore score) {
        this.ifaceType = ifaceType;
        this.metrics = metrics;
        this.score = score;
    }
}
