package com.galvilio.ncp.web.client.analytics;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.getkeepsafe.relinker.ReLinkerInstance;
import com.galvilio.ncp.types.EventSerializable;
import com.galvilio.ncp.types.SchemaViolationException;
import com.galvilio.utilities.ClientInfoManager;
import com.galvilio.utilities.logger.Logger;

import org.json.JSONException;

/**
 * Static bridge to the native analytics code. loadLibraries must run before any native method is
 * called.
 */
public class AnalyticsUploaderNative {
	private static final String TAG = AnalyticsUploaderNative.class.getName();
	private static final String ANALYTICS_EVENT_DIR_NAME = "analytics";

	// Library Loader used to load native libraries
	private static ReLinkerInstance reLinker = ReLinker.log(new ReLinker.Logger() {
		@Override
		public void log(final String message) {
			Logger.d(TAG, message);
		}
	});

	public enum VSocketType {
		VSOCK_TYPE_UNKNOWN,
		VSOCK_TYPE_SEAMLESS,                // Default mode
		VSOCK_TYPE_HIGH_PRIORITY_SEAMLESS,  // Fail over to cellular immediately when a Wi-Fi disconnection happens
		VSOCK_TYPE_REPLICATION,
		VSOCK_TYPE_HIGH_PRIORITY_REPLICATION, // Use both Wi-Fi and cellular all the time replicating all traffic
		VSOCK_TYPE_BANDWIDTH_AGGREGATION, // Aggregate available bandwidth across both cellular and Wi-Fi (balanced)
		VSOCK_TYPE_PREFER_WIFI,           // Use Wi-Fi when available, cellular otherwise - similar to regular sockets
		VSOCK_TYPE_PREFER_MOBILE,         // Use cellular when available, Wi-Fi otherwise
		VSOCK_TYPE_THRESHOLD_SEAMLESS,    // Use both Wi-Fi and cellular replicating all traffic in case of high error rate
		VSOCK_TYPE_SINGLE_STREAM_AGGREGATION, // Use both Wi-Fi and cellular with a single VirtualStream
		VSOCK_TYPE_WIFI_ONLY,            // Use only Wi-Fi
		VSOCK_TYPE_MOBILE_ONLY,          // Use only Mobile
		VSOCK_TYPE_BANDWIDTH_AGGREGATION_BALANCED, // Hybrid Low Latency & BW Aggregation
	}

	/**
	 * Synchronized so that two threads cannot interleave the library loads. The libraries load in
	 * the listed order.
	 */
	public static synchronized void loadLibraries(Context context) {

		reLinker.loadLibrary(context, "SimpleLog");
		reLinker.loadLibrary(context, "PravCore");
		reLinker.loadLibrary(context, "NcpWebClient");
		reLinker.loadLibrary(context, "AnalyticsUploaderNative");
	}

	public static synchronized void initProcess(Context context) throws IllegalStateException {

		// Any result other than 1 counts as failure, and events are then not configured.
		if (analyticsInit() != 1) {
			throw new IllegalStateException("Failed to initialize analytics");
		}

		ClientInfoManager clientInfoManager = new ClientInfoManager(context);

		// getDir creates the private directory if it does not exist yet.
		String eventPath = context.getDir(ANALYTICS_EVENT_DIR_NAME, Context.MODE_PRIVATE).getPath();
		String customerId = clientInfoManager.getCustomerId();
		String installId = clientInfoManager.getInstallId();

		Logger.d(TAG, "initProcess; Event path: " + eventPath + "; Client info: " + clientInfoManager.toString());

		// With a missing id this returns without an exception, and event storage stays
		// unconfigured.
		if (eventPath == null || customerId == null || installId == null) {
			Logger.i(TAG, "initProcess; Can't configure analytics events; Required parameter is null");
			return;
		}

		analyticsConfigureEvents(eventPath, customerId, installId);
	}

	public static synchronized void configureServer(String url, int maxEventsPerUpload) {

		Logger.d(TAG, "Configuring AnalyticsUploaderNative Server; " +
				"URL: " + url + "; " +
				"Max Events per Upload: " + maxEventsPerUpload);

		// Can be called again while running; the native side takes the new url and batch size.
		analyticsConfigureServer(url, maxEventsPerUpload);
	}

	protected static native int analyticsConfigureEvents(String eventPath, String customerId, String installId);

	private static native int analyticsConfigureServer(String url, int maxEventsPerUpload);

	private static native int analyticsInit();

	public static native int analyticsWriteSystemEvent(final String category, final String action, final String label,
													   final String value, final String details);

	protected static native int analyticsWriteSockTagMapEvent(int[] socks, int[] types, int numSocks);

	protected static native int analyticsWriteJsonEvent(final String jsonString);

	protected static native int analyticsUploadEvents(int timeoutSecs);


	/**
	 * eventType is checked before serializing, so an untyped event never reaches native code. A
	 * JSONException from toJSON passes up to the caller.
	 */
	public static int analyticsWriteEvent(final EventSerializable event) throws SchemaViolationException, JSONException {
		if (event.eventType == null || event.eventType.isEmpty()) {
			throw new SchemaViolationException("Event '" + event.getClass().getSimpleName() + "' has empty or null eventType");
		}

		int result = analyticsWriteJsonEvent(event.toJSON().toString());

		// 0 means the event was written; any other code is logged and returned unchanged.
		if (result == 0) {
			Logger.d(TAG, "Successfully wrote event '" + event.getClass().getSimpleName() + "'");
		} else {
			Logger.e(TAG, "Failed to write event '" + event.getClass().getSimpleName() + "'; Error: " + result);
		}

		return result;
	}
}
