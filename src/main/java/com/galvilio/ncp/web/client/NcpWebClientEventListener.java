package com.galvilio.ncp.web.client;

import android.support.annotation.NonNull;

import org.json.JSONArray;

/**
 * Callbacks fire only while the client is running; exactly one of success or failure is sent per
 * finished fetch.
 */
public interface NcpWebClientEventListener {

    /**
     * Called when policies are fetched successfully.
     *
     * @param policies The policies fetched from the NCP endpoint.
     */
    void onPoliciesUpdated(@NonNull JSONArray policies);

    /**
     * Called when we fail to fetch policies from the NCP endpoint.
     */
    void onPolicyUpdateFailed();

    /**
     * Called when hotspots are fetched successfully.
     *
     * @param hotspots A JSONArray of Hotspot objects
     */
    void onHotspotsUpdated(@NonNull JSONArray hotspots);

    /**
     * Called when we fail to fetch hotspots from the NCP endpoint.
     */
    void onHotspotUpdateFailed();
}
