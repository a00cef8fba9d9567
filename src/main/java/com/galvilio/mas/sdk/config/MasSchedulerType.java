package com.galvilio.mas.sdk.config;

/**
 * How MAS spreads traffic over Wi-Fi and mobile.
 */
public enum MasSchedulerType {
    /** Uses one network, failing over to the other when it goes bad. */
    Seamless,
    /** Sends all traffic over both networks. */
    Replication,
    /** Spreads the flows over both networks. */
    BandwidthAggregation,
    /** Uses Wi-Fi when available, mobile otherwise. */
    PreferWiFi,
    /** Uses mobile when available, Wi-Fi otherwise. */
    PreferMobile,
    /** Like Seamless, replicating while the quality is below a threshold. */
    ThresholdSeamless,
    /** Uses only Wi-Fi. */
    WiFiOnly,
    /** Uses only mobile. */
    MobileOnly,
    /** Aggregation balanced with low latency. */
    BandwidthAggregationBalanced,
    /** Spreads a single stream over both networks. */
    SingleStreamAggregation
}
