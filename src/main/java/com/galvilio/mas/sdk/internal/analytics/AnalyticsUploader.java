/*
 * Extends the native analytics uploader to start and stop the upload service with a fixed config,
 * and to send the native side a table pairing MasSocketType values with analytics VSocketType
 * values. analyticsUpdateSocketTagMap builds the table from two switch mappings.
 * MasSocketType.Default has no fixed entry and follows the current defaultScheduler, so
 * updateDefaultScheduler rebuilds and resends the table whenever the scheduler changes. The
 * constructor rejects null arguments before calling loadLibraries and initProcess.
 */
package com.galvilio.mas.sdk.internal.analytics;

import android.content.Context;

import com.galvilio.mas.sdk.config.MasSchedulerType;
import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.ncp.web.client.analytics.AnalyticsConfig;
import com.galvilio.ncp.web.client.analytics.AnalyticsUploaderNative;
import com.galvilio.ncp.web.client.analytics.AnalyticsUploaderService;
import com.galvilio.utilities.logger.Logger;

public class AnalyticsUploader extends AnalyticsUploaderNative {
    private static final String TAG = AnalyticsUploader.class.getName();

    private final Context context;

    private final AnalyticsConfig config;

    /**
     * Not final: replaced by updateDefaultScheduler and read only when mapping
     * MasSocketType.Default.
     */
    private MasSchedulerType defaultScheduler;

    /**
     * @param context          Application context.
     * @param config           Analytics configuration to use.
     * @param defaultScheduler Scheduler used for MasSocketType.Default.
     */
    public AnalyticsUploader(final Context context,
                             final AnalyticsConfig config,
                             final MasSchedulerType defaultScheduler) {
        if (null == context) {
            throw new NullPointerException("Context is null");
        }

        if (null == config) {
            throw new NullPointerException("Analytics config is null");
        }

        if (null == defaultScheduler) {
            throw new NullPointerException("Default scheduler is null");
        }

        // loadLibraries and initProcess run only after all three arguments pass the null checks,
        // so a rejected call does neither.
        loadLibraries(context);
        initProcess(context);

        this.context = context;
        this.config = config;
        this.defaultScheduler = defaultScheduler;
    }

    /**
     * Starts the AnalyticsUploaderService.
     */
    public void startUploader() {
        // The config field is final, so every start passes the same config given to the
        // constructor.
        AnalyticsUploaderService.start(context, config);
    }

    /**
     * Stops the AnalyticsUploaderService.
     */
    public void stopUploader() {
        AnalyticsUploaderService.stop(context);
    }

    /**
     * Updates MasSocketType.Default with the new MasSchedulerType.
     *
     * @param defaultScheduler The new default scheduler.
     */
    public void updateDefaultScheduler(final MasSchedulerType defaultScheduler) {
        // The field is set before the table is rebuilt because analyticsUpdateSocketTagMap reads
        // it for the Default entry; a negative result is only logged and the new scheduler stays
        // in place.
        this.defaultScheduler = defaultScheduler;

        final int ret = analyticsUpdateSocketTagMap();
        if (ret < 0) {
            Logger.e(TAG, "Error writing socket tag map event; Ret: " + ret);
        }
    }

    /**
     * Maps MasSocketType to AnalyticsUploaderNative.VSocketType.
     *
     * @param socketType The MasSocketType to map.
     * @return The associated AnalyticsUploaderNative.VSocketType, or null if the input
     *  parameter was not recognized.
     */
    private VSocketType masSocketTypeToAnalyticsVSocketType(final MasSocketType socketType) {
        // Covers the fixed socket types; Default is not listed and would reach the default branch,
        // which is why the table builder routes it through the scheduler mapping instead.
        switch (socketType) {
            case Seamless:
                return VSocketType.VSOCK_TYPE_SEAMLESS;
            case HighPrioritySeamless:
                return VSocketType.VSOCK_TYPE_HIGH_PRIORITY_SEAMLESS;
            case Replication:
                return VSocketType.VSOCK_TYPE_REPLICATION;
            case HighPriorityReplication:
                return VSocketType.VSOCK_TYPE_HIGH_PRIORITY_REPLICATION;
            case BandwidthAggregation:
                return VSocketType.VSOCK_TYPE_BANDWIDTH_AGGREGATION;
            case PreferWiFi:
                return VSocketType.VSOCK_TYPE_PREFER_WIFI;
            case PreferMobile:
                return VSocketType.VSOCK_TYPE_PREFER_MOBILE;
            case ThresholdSeamless:
                return VSocketType.VSOCK_TYPE_THRESHOLD_SEAMLESS;
            case WiFiOnly:
                return VSocketType.VSOCK_TYPE_WIFI_ONLY;
            case MobileOnly:
                return VSocketType.VSOCK_TYPE_MOBILE_ONLY;
            case BandwidthAggregationBalanced:
                return VSocketType.VSOCK_TYPE_BANDWIDTH_AGGREGATION_BALANCED;
            case SingleStreamAggregation:
                return VSocketType.VSOCK_TYPE_SINGLE_STREAM_AGGREGATION;
            default:
                return null;
        }
    }

    /**
     * Maps MasSchedulerType to AnalyticsUploaderNative.VSocketType.
     *
     * @param schedulerType The MasSchedulerType to map.
     * @return The associated AnalyticsUploaderNative.VSocketType, or null if the input
     *  parameter was not recognized.
     */
    private VSocketType masSchedulerTypeToAnalyticsVSocketType(final MasSchedulerType schedulerType) {
        // Scheduler types have no high-priority cases here; an unlisted value yields null, and
        // Default is then left out of the table.
        switch (schedulerType) {
            case Seamless:
                return VSocketType.VSOCK_TYPE_SEAMLESS;
            case Replication:
                return VSocketType.VSOCK_TYPE_REPLICATION;
            case BandwidthAggregation:
                return VSocketType.VSOCK_TYPE_BANDWIDTH_AGGREGATION;
            case PreferWiFi:
                return VSocketType.VSOCK_TYPE_PREFER_WIFI;
            case PreferMobile:
                return VSocketType.VSOCK_TYPE_PREFER_MOBILE;
            case WiFiOnly:
                return VSocketType.VSOCK_TYPE_WIFI_ONLY;
            case MobileOnly:
                return VSocketType.VSOCK_TYPE_MOBILE_ONLY;
            case BandwidthAggregationBalanced:
                return VSocketType.VSOCK_TYPE_BANDWIDTH_AGGREGATION_BALANCED;
            case ThresholdSeamless:
                return VSocketType.VSOCK_TYPE_THRESHOLD_SEAMLESS;
            case SingleStreamAggregation:
                return VSocketType.VSOCK_TYPE_SINGLE_STREAM_AGGREGATION;
            default:
                return null;
        }
    }

    /**
     * Updates the socket tag map.
     * Maps each MasSocketType to the corresponding AnalyticsUploaderNative.VSocketType
     * enum value and sends the mapped pairs to the native side.
     *
     * @return A negative value (< 0) if there was an error.
     */
    public int analyticsUpdateSocketTagMap() {
        // Arrays are sized for every socket type, but only the first numSocketTypesMapped slots
        // are filled, and that count is passed along with them.
        final int numSocketTypes = MasSocketType.values().length;

        final int[] vsocketTags = new int[numSocketTypes];
        final int[] mappedVSocketTypes = new int[numSocketTypes];

        int numSocketTypesMapped = 0;

        for (MasSocketType type : MasSocketType.values()) {
            VSocketType vType;

            if (MasSocketType.Default.equals(type)) {
                vType = masSchedulerTypeToAnalyticsVSocketType(defaultScheduler);
            }
            else {
                vType = masSocketTypeToAnalyticsVSocketType(type);
            }

            // Types with no mapping, or mapped to VSOCK_TYPE_UNKNOWN, are skipped without
            // advancing the counter, so the filled entries stay contiguous.
            if (vType == null||vType == VSocketType.VSOCK_TYPE_UNKNOWN) {
                continue;
            }

            // The two arrays are parallel: slot i pairs the socket type's value() with the ordinal
            // of its VSocketType. For example, with defaultScheduler Seamless, Default and
            // Seamless both end up paired with the ordinal of VSOCK_TYPE_SEAMLESS.
            vsocketTags[numSocketTypesMapped] = type.value();
            mappedVSocketTypes[numSocketTypesMapped] = vType.ordinal();
            numSocketTypesMapped++;
        }

        // Returns the native call's result unchanged; updateDefaultScheduler treats a negative
        // value as an error.
        return analyticsWriteSockTagMapEvent(vsocketTags, mappedVSocketTypes, numSocketTypesMapped);
    }
}
