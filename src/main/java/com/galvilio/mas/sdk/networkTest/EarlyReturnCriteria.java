package com.galvilio.mas.sdk.networkTest;

import com.galvilio.protocol.auto.network.QualityCriteria;
import com.galvilio.protocol.auto.network.QualityMetrics;
import com.galvilio.protocol.auto.network.QualityScore;

/**
 * The class represents criteria used to early stop the tests.
 *
 */
public class EarlyReturnCriteria {
    /**
     * This enum is used to specify the way how the tests should be early stopped.
     * All - means that all tests have to reach the early return values before the tests will be stopped.
     * Any - means that if any of defined test return these values, all tests will be stopped.
     */
    public enum MatchCriteria {
        All,
        Any
    }

    /**
     * The QualityCriteria object corresponding to "this" object
     */
    protected final QualityCriteria criteria = new QualityCriteria();

    /**
     * Creates a new instance of the EarlyReturnCriteria class.
     *
     * @param matchCriteria Specifies how tests criteria will be applied.
     */
    public EarlyReturnCriteria(MatchCriteria matchCriteria) {
        // Any value other than All, including null, selects MatchAny, so only an explicit All asks
        // for every test to meet the values.
        if (matchCriteria != MatchCriteria.All) {
            criteria.setMatchType(QualityCriteria.MatchType.MatchAny);
        } else {
            criteria.setMatchType(QualityCriteria.MatchType.MatchAll);
        }
    }

    /**
     * Sets the minimum Quality Score value (0-100)
     * On error, this value is clipped to be in the 0 to 100 range.
     *
     * @param minQns The minimum Quality Score value
     */
    public void setMinQNS(byte minQns) {
        // Fetching the score before clamping also attaches an empty score to the criteria, even
        // when the value ends up at a bound.
        final QualityScore qs = getQualityScore();

        // A byte argument lies in -128..127, so only 101..127 reach the upper clamp; for example,
        // 120 is stored as 100 and -5 is stored as 0.
        if (minQns > 100) {
            minQns = 100;
        } else if (minQns < 0) {
            minQns = 0;
        }

        qs.setQns(minQns);
    }

    /**
     * Sets the minimum MOS Web value (0-5)
     * On error, this value is clipped to be in the 0 to 5 range.
     *
     * @param minMosWeb The minimum MOS Web value
     */
    public void setMinMosWeb(float minMosWeb) {
        final QualityScore qs = getQualityScore();

        // A NaN argument fails both comparisons and is passed on unchanged; only finite or
        // infinite values are clamped, for example 7.5 becomes 5.
        if (minMosWeb > 5) {
            minMosWeb = 5;
        } else if (minMosWeb < 0) {
            minMosWeb = 0;
        }

        qs.setMosWeb(minMosWeb);
    }

    /**
     * Sets the minimum MOS VoIP value (0-5)
     * On error, this value is clipped to be in the 0 to 5 range.
     *
     * @param minMosVoip The minimum MOS VoIP value
     */
    public void setMinMosVoip(float minMosVoip) {
        final QualityScore qs = getQualityScore();

        if (minMosVoip > 5) {
            minMosVoip = 5;
        } else if (minMosVoip < 0) {
            minMosVoip = 0;
        }

        qs.setMosVoip(minMosVoip);
    }

    /**
     * Sets the minimum MOS Video value (0-5)
     * On error, this value is clipped to be in the 0 to 5 range.
     *
     * @param minMosVideo The minimum MOS Video value
     */
    public void setMinMosVideo(float minMosVideo) {
        final QualityScore qs = getQualityScore();

        if (minMosVideo > 5) {
            minMosVideo = 5;
        } else if (minMosVideo < 0) {
            minMosVideo = 0;
        }

        qs.setMosVideo(minMosVideo);
    }

    /**
     * Sets the maximum Latency value.
     * On error, this value is clipped to be at least 0.
     *
     * @param maxLatency The maximum Latency value.
     */
    public void setMaxLatency(int maxLatency) {
        final QualityMetrics qm = getQualityMetrics();

        // There is no upper bound here; any non-negative value is kept, while a negative one such
        // as -20 is stored as 0.
        if (maxLatency < 0) {
            maxLatency = 0;
        }

        qm.setLatency(maxLatency);
    }

    /**
     * Sets the maximum Jitter value.
     * On error, this value is clipped to be at least 0.
     *
     * @param maxJitter The maximum Jitter value.
     */
    public void setMaxJitter(int maxJitter) {
        final QualityMetrics qm = getQualityMetrics();

        if (maxJitter < 0) {
            maxJitter = 0;
        }

        qm.setJitter(maxJitter);
    }

    /**
     * Sets the maximum Active Packet Loss value (0-100)
     * On error, this value is clipped to be in the 0 to 100 range.
     *
     * @param maxActivePktLoss The maximum Active Packet Loss value
     */
    public void setMaxPacketLoss(byte maxActivePktLoss) {
        final QualityMetrics qm = getQualityMetrics();

        // As with setMinQNS, a byte argument cannot exceed 127, so only 101..127 are lowered to
        // 100.
        if (maxActivePktLoss > 100) {
            maxActivePktLoss = 100;
        } else if (maxActivePktLoss < 0) {
            maxActivePktLoss = 0;
        }

        qm.setActivePktLoss(maxActivePktLoss);
    }

    // PRIVATE METHODS:

    /**
     * Creates a new QualityScore instance if needed, and sets it in the 'criteria' object.
     * Returns the current or a new QualityScore instance that can be modified and will be used by the criteria object.
     *
     * @return The QualityScore object that can be modified, and is used by the criteria object.
     */
    private QualityScore getQualityScore() {
        // The score is created once on the first setter call, so later setters add to the same
        // score instead of replacing values set earlier.
        if (!criteria.hasQualityScore()) {
            criteria.setQualityScore(new QualityScore());
        }

        return criteria.getQualityScore();
    }

    /**
     * Creates a new QualityMetrics instance if needed, and sets it in the 'criteria' object.
     * Returns the current or a new QualityMetrics instance that can be modified and will be used by the criteria object.
     *
     * @return The QualityMetrics object that can be modified, and is used by the criteria object.
     */
    private QualityMetrics getQualityMetrics() {
        // The metrics object is created once on the first setter call, so latency, jitter and
        // packet loss accumulate in one metrics object.
        if (!criteria.hasQualityMetrics()) {
            criteria.setQualityMetrics(new QualityMetrics());
        }

        return criteria.getQualityMetrics();
    }
}
