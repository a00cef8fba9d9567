package com.galvilio.mas.sdk.networkTest;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;

/**
 * The outcome of a network test: the score and the metrics it measured.
 */
public class TestResult {
    public final QualityScore score;
    public final QualityMetrics metrics;

    /**
     * Both values are stored as given, null included; nothing checks that they belong together.
     */
    public TestResult(QualityScore score, QualityMetrics metrics) {
        this.score = score;
        this.metrics = metrics;
    }
}
