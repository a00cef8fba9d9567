package com.galvilio.ncp.web.client.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;

import com.galvilio.utilities.logger.Logger;

class UploadRunnable implements Runnable {
	private static final String TAG = UploadRunnable.class.getName();

	static final class AnalyticsRetCode {
		static final int OK = 0;             // SUCCESS;        Events uploaded
		static final int NO_NEW_EVENTS = 1;  // SUCCESS;

		/**
		 * The analytics uploader is designed to upload a limited number of new events during one run.
		 * If there are more still the analytics service will return MAX_NEW_EVENTS.
		 * 'Max number of new events reached'
		 */
		static final int MAX_NEW_EVENTS = 2; // SUCCESS;
		/**
		 * The highest success code handled by name; higher non-negative codes are treated as
		 * unknown successes.
		 */
		static final int maxKnownRetCode = 2; // SUCCESS

		static final int SERVER_REJECTION = -10;
	}

	/**
	 * Uploading logic will schedule next uploads based on analytics service return codes.
	 */
	private static final int SCHEDULE_NEXT_BACKOFF = (1 << 0);
	/**
	 * The SCHEDULE_NEXT values are bit flags that can be combined; INITIAL_UPLOAD_DELAY_SECONDS
	 * (0) is passed as "no flags".
	 */
	private static final int SCHEDULE_NEXT_NO_MORE_EVENTS = (1 << 1);
	static final int SCHEDULE_NEXT_IDLE_EXIT = (1 << 2);
	private static final int INITIAL_UPLOAD_DELAY_SECONDS = 0;
	private static final String FIRST_WIFI_UPLOAD_FAIL_TIME_MILLIS_KEY = "firstWiFiUploadFailTimeMillis";

	private static final long MAX_UPLOAD_PERIOD_BACKOFF_SECONDS = 1800; // 1800 s == 30 min
	private long currentUploadPeriodSeconds;

	private AnalyticsUploaderService analyticsUploaderService;
	private Uploader uploader;

	// Uploads events with the given timeout (in seconds).
	interface Uploader {
		int uploadEvents(int uploadTimeout);
	}

	/**
	 * Constructor class for Upload Runnable
	 * @param analyticsService the analyticsUploaderService that is uploading events
	 * @param uploadPassthrough the uploadPassthrough class passed to the runnable and stored.
	 */
	UploadRunnable(AnalyticsUploaderService analyticsService, Uploader uploadPassthrough) {
		analyticsUploaderService = analyticsService;
		uploader = uploadPassthrough;
	}

	@Override
	public void run() {
		// Backoff always starts from the configured period.
		currentUploadPeriodSeconds = analyticsUploaderService.getUploadPeriod();

		// Running, waiting on 'wait' until woken up
		while (analyticsUploaderService.isServiceRunning()) {
			// false means another batch is waiting, so the loop uploads again without waiting.
			if (doUpload()) {
				synchronized(this) {
					try {
						// Waits with no timeout; only the waker, an idle exit or onDestroy wakes
						// it.
						wait();
					} catch (InterruptedException e) {
						// Ignoring interruptions
					}
				}
			}
		}
	}

	private boolean isInteractive() {
		PowerManager powerManager = (PowerManager)analyticsUploaderService.getSystemService(Context.POWER_SERVICE);

		if (powerManager == null) {
			Logger.e(TAG, "Failed to get PowerManager; assuming device is interactive");
			return true;
		}

		// isInteractive exists from API 20; older devices use isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			return powerManager.isInteractive();
		} else {
			return powerManager.isScreenOn();
		}
	}

	private void scheduleNext(int analyticsServiceRet) {

		if ((analyticsServiceRet & SCHEDULE_NEXT_BACKOFF) != 0) {  // Analytics service requested exponential backoff
			// With a 60 s period, repeated failures give 120, 240, 480, 960, then 1920, which is
			// capped to 1800 s.
			currentUploadPeriodSeconds = currentUploadPeriodSeconds * 2;

			if (currentUploadPeriodSeconds > MAX_UPLOAD_PERIOD_BACKOFF_SECONDS) {
				currentUploadPeriodSeconds = MAX_UPLOAD_PERIOD_BACKOFF_SECONDS;
			}

		} else { // Resume normal operation if backoff isn't requested
			// Any result without the backoff flag returns to the configured period.
			currentUploadPeriodSeconds = analyticsUploaderService.getUploadPeriod();
		}

		if ((analyticsServiceRet & SCHEDULE_NEXT_IDLE_EXIT) != 0) {
			Logger.d(TAG, "Scheduling wake-up when exiting idle mode");
			analyticsUploaderService.setIdleExitBehaviour(AnalyticsUploaderService.IdleExitBehaviour.UploadEvents);
		}

		if (isInteractive()) {
			Logger.d(TAG, "Scheduling next interactive wake-up after " + currentUploadPeriodSeconds + " s");
			// Seconds converted to milliseconds for the Handler.
			analyticsUploaderService.setWakeup(currentUploadPeriodSeconds * 1000);
		} else {
			// With no wake-up scheduled, only a broadcast or an idle exit can start the next
			// upload.
			if ((analyticsServiceRet & SCHEDULE_NEXT_NO_MORE_EVENTS) != 0) {
				// Power state is non-interactive and analytics service reports no more events
				// Not scheduling next upload in this case
				Logger.d(TAG, "Not scheduling non-interactive wake-up, no more events");
			} else {
				// Power state is non-interactive, but analytics service may have more events to upload
				// Next upload will be scheduled after MAX_UPLOAD_PERIOD_BACKOFF_SECONDS
				Logger.d(TAG, "Scheduling next non-interactive wake-up after " + MAX_UPLOAD_PERIOD_BACKOFF_SECONDS + " s");
				// 1800 * 1000 = 1,800,000 ms, i.e. 30 minutes.
				analyticsUploaderService.setWakeup(MAX_UPLOAD_PERIOD_BACKOFF_SECONDS * 1000);
			}
		}
	}

	/**
	 * Calls AnalyticsUploaderNative.analyticsUploadEvents(analyticsUploaderService.getUploadTimeout()) to upload events
	 * and handles returned result.
	 *
	 * @return
	 *   true when the uploader must wait for the next wake-up,
	 *   false if it can continue uploading any remaining events right away
	 */
	boolean doUpload() {
		if (analyticsUploaderService.isInIdleMode()) {
			Logger.d(TAG, "Device is in idle mode; not trying to upload");

			// No wake-up is posted here; the upload waits for the idle-exit listener when the
			// device is interactive.
			scheduleNext(SCHEDULE_NEXT_IDLE_EXIT);

			return true; // No point in trying to upload now, so not returning false
		}

		ConnectivityManager connMgr = (ConnectivityManager)analyticsUploaderService.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(connMgr == null) {
			Logger.e(TAG, "Failed to get ConnectivityManager; not trying to upload");
			scheduleNext(INITIAL_UPLOAD_DELAY_SECONDS);

			return true; // No point in trying to upload now, so not returning false
		}

		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();

		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		// If there is no network active, request the next regular wake-up
		if (!isConnected) {
			Logger.d(TAG, "No connectivity, not trying to upload");
			scheduleNext(INITIAL_UPLOAD_DELAY_SECONDS);

			// no point in trying to upload now, so not returning false
			return true;
		}

		boolean uploadingOnWifi;

		// Only TYPE_WIFI counts as Wi-Fi; every other connected type takes the mobile-delay path.
		if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			uploadingOnWifi = true;

			Logger.d(TAG, "Uploading on Wi-Fi");
		} else {
			uploadingOnWifi = false;

			// Not uploading now if mobile upload delay (s) has not yet elapsed
			// since the first failed Wi-Fi upload attempt.
			long firstWiFiUploadFailTimeMillis = getFirstWiFiUploadFailureTime();

			Logger.d(TAG, "Last failed Wi-Fi upload was at (ms): " + firstWiFiUploadFailTimeMillis +
					"; mobileUploadDelay (s): " + analyticsUploaderService.getMobileUploadDelay());

			long currentTimeMillis = System.currentTimeMillis();

			// If there is no previous failure, set the failure time
			if (firstWiFiUploadFailTimeMillis < 1) {
				// First failure time is initially set to current time so that mobile upload delay period starts
				setFirstWifiUploadFailureTime(currentTimeMillis);
				firstWiFiUploadFailTimeMillis = currentTimeMillis;

				Logger.d(TAG, "First attempt on non-Wi-Fi connection");
			}

			// Delay upload only if delay period is still active
			if (currentTimeMillis < firstWiFiUploadFailTimeMillis + (analyticsUploaderService.getMobileUploadDelay() * 1000)) {
				Logger.d(TAG, "Delaying, not uploading on non-Wi-Fi connection");
				scheduleNext(INITIAL_UPLOAD_DELAY_SECONDS);

				// no point in trying to upload now, so not returning false
				return true;
			}

			Logger.d(TAG, "Uploading on non-Wi-Fi connection");
		}

		int analyticsServiceRet = uploader.uploadEvents(analyticsUploaderService.getUploadTimeout());

		// Successful uploads should always return a return code with the value 0 or greater
		// which is why we skip all success cases when the return code is negative,
		if (analyticsServiceRet >= 0) {
			// reset first Wi-Fi failure time after successful Wi-Fi upload
			if (uploadingOnWifi) {
				// Only a Wi-Fi success clears the failure time; a mobile success leaves it in
				// place.
				setFirstWifiUploadFailureTime(0);
			}

			if (analyticsServiceRet == AnalyticsRetCode.OK) {
				Logger.d(TAG, "Analytics events uploaded successfully");
				scheduleNext(SCHEDULE_NEXT_NO_MORE_EVENTS);
			} else if (analyticsServiceRet == AnalyticsRetCode.NO_NEW_EVENTS) {
				Logger.d(TAG, "No new events to upload.");
				scheduleNext(SCHEDULE_NEXT_NO_MORE_EVENTS);
			}
			else if (analyticsServiceRet == AnalyticsRetCode.MAX_NEW_EVENTS) {
				// Attempt to upload the next segment of events for uploading immediately.
				Logger.d(TAG, "Maximum number of new events uploaded.");
				// The loop calls doUpload again at once for the next batch.
				return false; ///< Don't wait, call doUpload to upload the next batch of events
			}
			/* Defensive plumbing handling additional success return codes. */
			else if (analyticsServiceRet > AnalyticsRetCode.maxKnownRetCode) {
				Logger.d(TAG, "Unknown (successful) upload result: " + analyticsServiceRet +
						"; Scheduling next events for upload");
				scheduleNext(INITIAL_UPLOAD_DELAY_SECONDS);
			}
		}
		else if (analyticsServiceRet == AnalyticsRetCode.SERVER_REJECTION) {
			// The server is rejecting our posts; retrying with the regular period, without backoff.
			Logger.d(TAG, "Upload error: events rejected by server; Scheduling next events for upload with no backoff");
			// A server rejection keeps the regular period, with no backoff.
			scheduleNext(INITIAL_UPLOAD_DELAY_SECONDS);
		} else { // All other negative values are errors.
			Logger.e(TAG, "Upload error: " + analyticsServiceRet + "; Scheduling next events for upload with exponential backoff");

			// Update first Wi-Fi failed upload time if uploading on Wi-Fi and update failed
			if (uploadingOnWifi) {
				// Records the time of this Wi-Fi failure, which starts the mobile upload delay
				// from now.
				setFirstWifiUploadFailureTime(System.currentTimeMillis());
			}

			scheduleNext(SCHEDULE_NEXT_BACKOFF);
		}

		// Normal processing plus no more events, so return true to suspend processing.
		return true;
	}

	void setFirstWifiUploadFailureTime(final long failureTime){
		analyticsUploaderService.getPrefs().put(FIRST_WIFI_UPLOAD_FAIL_TIME_MILLIS_KEY, failureTime);
	}

	long getFirstWiFiUploadFailureTime(){
		// Returns 0 when nothing has been stored.
		return analyticsUploaderService.getPrefs().getLong(FIRST_WIFI_UPLOAD_FAIL_TIME_MILLIS_KEY, 0L);
	}
}
