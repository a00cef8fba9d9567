package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.SingleStreamConfig;
import com.galvilio.ncp.web.client.auto.types.la.AnalyticsConfig;
import com.galvilio.ncp.web.client.auto.types.la.QualityCriteria;
import com.galvilio.ncp.web.client.auto.types.la.SpillOverConfig;
import com.galvilio.ncp.web.client.auto.types.network.NetworkType;
import com.galvilio.service.types.InterfaceType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to store helper functions used to convert data (like config) to be used with
 * the analytics API
 */
public class AnalyticsHelpers {
    /**
     * The interface type used by interface preference config is slightly different
     * from the interface type used by the analytics API. This function does the
     * conversion
     *
     * @param interfaceType The interface type used by interface preference config
     * @return The interface type object to be used with an SpillOverConfig object
     * provided to the analytics API, or null if the type is not supported
     */
    public static NetworkType convertInterfaceType(final InterfaceType interfaceType) {
        // A null interfaceType throws NullPointerException from the switch; only WiFi and Mobile
        // have an analytics counterpart.
        switch (interfaceType) {
            case WiFi:
                return NetworkType.Wifi;
            case Mobile:
                return NetworkType.Mobile;
            default:
                return null;
        }
    }

    /**
     * Converts the QualityCriteria object used by the MasService to its corresponding
     * analytics API object
     *
     * @param quality The quality criteria object used by the MasService
     * @return The quality criteria object to be used by the analytics API
     */
    public static QualityCriteria convertQualityCriteria(final com.galvilio.quality.QualityCriteria quality) {
        if (quality == null) {
            return null;
        }

        final QualityCriteria qualityCriteria = new QualityCriteria();

        // A null matchType maps to Invalid rather than leaving the field unset; otherwise the enum
        // name is passed through fromString, so both enums must share constant names.
        qualityCriteria.matchType = quality.matchType == null ? QualityCriteria.MatchType.Invalid : QualityCriteria.MatchType.fromString(quality.matchType.name());

        // Negative values mean "not set" in the source object, so the analytics field is left at
        // its default instead of carrying a negative metric.
        if (quality.latency >= 0) {
            qualityCriteria.latency = quality.latency;
        }

        if (quality.jitter >= 0) {
            qualityCriteria.jitter = quality.jitter;
        }

        if (quality.packetLoss >= 0) {
            qualityCriteria.packetLoss = quality.packetLoss;
        }

        if (quality.qns >= 0) {
            qualityCriteria.qns = quality.qns;
        }

        // The MOS scores are floats in the source and widened to double here; the same
        // negative-means-unset rule applies.
        if (quality.mosVoip >= 0f) {
            qualityCriteria.mosVoip = (double) quality.mosVoip;
        }

        if (quality.mosVideo >= 0f) {
            qualityCriteria.mosVideo = (double) quality.mosVideo;
        }

        if (quality.mosWeb >= 0f) {
            qualityCriteria.mosWeb = (double) quality.mosWeb;
        }

        return qualityCriteria;
    }

    /**
     * Converts a SingleStreamConfig object used by the MasService into a SpillOverConfig object
     * to be used with the analytics API
     *
     * @param singleStreamConfig The single stream config provided to the MasService
     * @return SpillOverConfig to be used with the analytics API
     */
    public static SpillOverConfig convertSpillOverConfig(final SingleStreamConfig singleStreamConfig) {
        if (singleStreamConfig == null) {
            return null;
        }

        final List<NetworkType> networkTypeList = new ArrayList<>();

        // Unsupported interface types are added as null entries rather than skipped, so the list
        // keeps the same length and order as interfacePriorities. A null interfacePriorities
        // throws here.
        for (InterfaceType interfaceType : singleStreamConfig.interfacePriorities) {
            networkTypeList.add(convertInterfaceType(interfaceType));
        }

        final SpillOverConfig spillOverConfig = new SpillOverConfig();
        spillOverConfig.interfacePriorities = networkTypeList;
        spillOverConfig.targetThroughput = singleStreamConfig.targetThroughput;
        return spillOverConfig;
    }

    /**
     * Converts a AnalyticsConfig object used by the MasService into a Analytics API
     * AnalyticsConfig object.
     *
     * @param analyticsConfig The analytics config object used by the MasService
     * @return AnalyticsConfig object to be used by the analytics API
     */
    public static AnalyticsConfig convertAnalyticsConfig(final com.galvilio.ncp.web.client.analytics.AnalyticsConfig analyticsConfig) {
        if (analyticsConfig == null) {
            return null;
        }

        // Only these five fields are copied; anything else on the source config is not carried
        // across.
        final AnalyticsConfig config = new AnalyticsConfig();
        config.url = analyticsConfig.url;
        config.uploadTimeout = analyticsConfig.uploadTimeout;
        config.uploadPeriod = analyticsConfig.uploadPeriod;
        config.mobileUploadDelay = analyticsConfig.mobileUploadDelay;
        config.maxEventsPerUpload = analyticsConfig.maxEventsPerUpload;
        return config;
    }
}
