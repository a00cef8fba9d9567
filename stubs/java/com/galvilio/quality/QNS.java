// Stand-in for the native QNS scoring library of com.galvilio (not in the tree): the scores are
// computed here in plain Java from latency, jitter and packet loss.
package com.galvilio.quality;

import android.content.Context;

import com.galvilio.quality.types.QualityMetrics;
import com.galvilio.quality.types.QualityScore;

/**
 * Quality scoring: mean opinion scores (1.0 - 4.5) for web, VoIP and video use, and the QNS
 * (0 - 100) made from them. Latency and jitter are in ms, packet loss in percent; a negative input
 * means "not known" and gives a score of -1.
 */
public class QNS {
    /** Nothing to load: this stand-in has no native part. */
    public static void loadLibraries(Context context) {
    }

    /**
     * MOS from an R factor (0 - 100).
     */
    private static double mosFromR(double r) {
        if (r <= 0) {
            return 1.0;
        }
        if (r >= 100) {
            return 4.5;
        }
        return 1.0 + 0.035 * r + 0.000007 * r * (r - 60) * (100 - r);
    }

    /**
     * R factor: a base value lowered by the effective delay (latency plus weighted jitter) and by
     * the packet loss, each with its own weight.
     */
    private static double mos(int latency, int jitter, int packetLoss,
                              double jitterWeight, double delayWeight, double lossWeight) {
        if (latency < 0 || jitter < 0 || packetLoss < 0) {
            return -1;
        }
        final double delay = latency + jitterWeight * jitter + 10;
        double r = 93.2;
        r -= (delay < 160) ? delay / 40 : (delay - 120) / 10;
        r -= delayWeight * Math.max(0, delay - 160) / 10;
        r -= lossWeight * Math.min(packetLoss, 100);
        return mosFromR(r);
    }

    public static double getMosVoip(int latency, int jitter, int packetLoss) {
        return mos(latency, jitter, packetLoss, 2.0, 0.0, 2.5);
    }

    public static double getMosWeb(int latency, int jitter, int packetLoss) {
        // Web traffic is retransmitted, so loss costs less and jitter hardly matters.
        return mos(latency, jitter, packetLoss, 0.5, 0.5, 1.5);
    }

    public static double getMosVideo(int latency, int jitter, int packetLoss) {
        return mos(latency, jitter, packetLoss, 1.5, 0.2, 3.5);
    }

    /**
     * QNS: the lowest of the known MOS values, scaled from 1.0 - 4.5 to 0 - 100; -1 if none is known.
     */
    public static int getQnsMos(double mosWeb, double mosVoip, double mosVideo) {
        double min = Double.MAX_VALUE;
        for (double m : new double[] {mosWeb, mosVoip, mosVideo}) {
            if (m >= 0 && m < min) {
                min = m;
            }
        }
        if (min == Double.MAX_VALUE) {
            return -1;
        }
        return (int) Math.round(Math.max(0, Math.min(100, (min - 1.0) / 3.5 * 100)));
    }

    /**
     * Checks measured quality against criteria. Each criterion that is set (not negative) holds if
     * the measured value is known and within it (at most the latency, jitter and loss; at least the
     * QNS and MOS values). MatchAll needs all set criteria to hold, MatchAny one of them.
     */
    public static boolean isGoodEnough(QualityCriteria criteria, QualityMetrics metrics, QualityScore score) {
        if (criteria == null || metrics == null || score == null
                || criteria.matchType == QualityCriteria.MatchType.Invalid) {
            return false;
        }
        final boolean all = criteria.matchType == QualityCriteria.MatchType.MatchAll;
        int set = 0;
        int held = 0;

        if (criteria.latency >= 0) {
            set++;
            if (metrics.latency >= 0 && metrics.latency <= criteria.latency) held++;
        }
        if (criteria.jitter >= 0) {
            set++;
            if (metrics.jitter >= 0 && metrics.jitter <= criteria.jitter) held++;
        }
        if (criteria.packetLoss >= 0) {
            set++;
            if (metrics.packetLoss >= 0 && metrics.packetLoss <= criteria.packetLoss) held++;
        }
        if (criteria.qns >= 0) {
            set++;
            if (score.qns >= 0 && score.qns >= criteria.qns) held++;
        }
        if (criteria.mosWeb >= 0) {
            set++;
            if (score.mosWeb >= 0 && score.mosWeb >= criteria.mosWeb) held++;
        }
        if (criteria.mosVoip >= 0) {
            set++;
            if (score.mosVoip >= 0 && score.mosVoip >= criteria.mosVoip) held++;
        }
        if (criteria.mosVideo >= 0) {
            set++;
            if (score.mosVideo >= 0 && score.mosVideo >= criteria.mosVideo) held++;
        }

        return all ? (held == set) : (held > 0);
    }
}
