package com.galvilio.ncp.web.client.internal;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.ncp.web.client.NcpWebClientConfig;
import com.galvilio.ncp.web.client.auto.subscriber.Subscriber;
import com.galvilio.utilities.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helper functions, that provide access to the native functionality.
 */
public class NcpWebClientNative {
    private static final String TAG = NcpWebClientNative.class.getName();

    /**
     * Helper instance that takes care of loading native libraries
     */
    private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
        @Override
        public final void log(String message) {
            Logger.d(TAG, message);
        }
    });

    /**
     * Loads libraries needed to use the web client.
     *
     * @param context The app context. Used to fetch needed libraries using ReLinker
     */
    public static synchronized void loadLibraries(@NonNull final Context context) {
        // Order matters: each library is loaded before the ones listed after it, so dependencies
        // resolve when the later ones link. Reordering can break native linking.
        reLinker.loadLibrary(context, "SimpleLog");
        reLinker.loadLibrary(context, "PravCore");
        reLinker.loadLibrary(context, "NcpWebClient");
        reLinker.loadLibrary(context, "NcpWebClientNative");
    }

    /**
     * Configures the Policy Client on the native side
     *
     * @param config The config used to create the client
     * @param clientId The client ID
     * @param subscriberInfo Subscriber Info used to create the client
     *
     * @return True if configuring the client was successful
     */
    public static boolean configurePolicyClient(
            @NonNull final NcpWebClientConfig config,
            @NonNull final String clientId,
            @NonNull final Subscriber subscriberInfo) {

        final String subscriber;
        try {
            // Subscriber JSON conversion happens before any native call, so a bad subscriber
            // leaves the native client unconfigured and returns false.
            subscriber = subscriberInfo.toJSON().toString();
        } catch (JSONException|SchemaViolationException conversionError) {
            Logger.w(TAG, "Failed to convert the subscriber info to JSON");
            return false;
        }

        return configurePolicyClientNative(config.getStorageDirectory(), config.getPolicyServerUrl(),
                clientId, subscriber);
    }

    /**
     * Fetches, parses and returns the policies from the policy server
     *
     * @return JSON Array of fetched policies. Returns null if parsing failed or we could not fetch
     * policies (eg. timeout).
     */
    @Nullable
    public static JSONArray fetchPolicies() {
        return toJsonArray(fetchPoliciesNative(), "fetched policies");
    }

    /**
     * Fetches the policies that were stored previously on the device.
     *
     * @return A JSON Array with previously stored policies. null if policies could not be parsed.
     */
    @Nullable
    public static JSONArray getCachedPolicies() {
        return toJsonArray(getCachedPoliciesNative(), "cached policies");
    }

    /**
     * Fetches, parses and returns the hotspots definitions from the policy server.
     *
     * @return JSON Array of fetched hotspots. Returns null if parsing failed or we could not fetch
     * hotspots (eg. timeout).
     */
    @Nullable
    public static JSONArray fetchHotspots() {
        return toJsonArray(fetchHotspotsNative(), "fetched hotspots");
    }

    /**
     * Fetches the hotspots that were stored previously on the device.
     *
     * @return A JSON Array with previously stored hotspots. null if hotspots could not be parsed.
     */
    @Nullable
    public static JSONArray getCachedHotspots() {
        return toJsonArray(getCachedHotspotsNative(), "cached hotspots");
    }

    /**
     * Converts the given JSON string into JSONArray
     *
     * @param str The string to convert
     * @param logStr What the string contains. Used for logging purposes.
     *
     * @return A JSONArray created based on the str, or null if string could not be converted
     */
    @Nullable
    private static JSONArray toJsonArray(@Nullable final String str, @NonNull final String logStr) {
        // Null from native means nothing was fetched or cached; it is logged at info level, unlike
        // a parse failure, which logs a warning.
        if (str == null) {
            Logger.i(TAG, "No " + logStr + " to convert");
            return null;
        }

        try {
            // Only a top-level JSON array is accepted; a JSON object string fails here and yields
            // null.
            return new JSONArray(str);
        } catch (JSONException jsonError) {
            Logger.w(TAG, "Failed to convert " + logStr + ":\n"+jsonError);
            return null;
        }
    }

    /**
     * Configures the Policy Client on the native side
     *
     * @param storage The path to the directory where Policy Client keeps stored policies
     * @param serverUrl The URL to the Policy Server
     * @param clientId The client ID
     * @param subscriberInfo JSON String containing the subscriber info
     *
     * @return True if configuring the client was successful
     */
    private static native boolean configurePolicyClientNative(@NonNull String storage,
            @NonNull String serverUrl, @NonNull String clientId, @NonNull String subscriberInfo);

    /**
     * Fetches, parses and returns the policies from the policy server
     *
     * @return JSON String of fetched policies. Returns null if parsing failed or we could not fetch
     * policies (eg. timeout).
     */
    @Nullable
    private static native String fetchPoliciesNative();

    /**
     * Fetches the policies that were stored previously on the device.
     *
     * @return A JSON String with previously stored policies. null if policies could not be parsed.
     */
    @Nullable
    private static native String getCachedPoliciesNative();

    /**
     * Fetches, parses and returns the hotspots from the policy server
     *
     * @return JSON String of fetched hotspots. Returns null if parsing failed or we could not fetch
     * hotspots (eg. timeout).
     */
    @Nullable
    private static native String fetchHotspotsNative();

    /**
     * Fetches the hotspots that were stored previously on the device.
     *
     * @return JSON String of previously stored hotspots. Returns null if parsing failed or we could
     * not fetch hotspot.
     */
    @Nullable
    private static native String getCachedHotspotsNative();

    /**
     * Pushes the subscriber info on the native side
     *
     * @return True on success
     */
    public static native boolean pushSubscriber();
}
