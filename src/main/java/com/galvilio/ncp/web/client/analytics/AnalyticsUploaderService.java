/*
 * Runs the native analytics uploader in the background. start() passes an AnalyticsConfig in the
 * intent extras, and onStartCommand saves it to a private file so a sticky restart without extras
 * can read it back. onCreate loads the native libraries, initialises them and listens for
 * connectivity, screen and wake broadcasts. The first full start configures the native server and
 * launches an UploadRunnable thread, which waits on its own monitor between uploads. The handler's
 * waker, the broadcast receiver, the idle-exit listener and onDestroy all wake it with notify, and
 * the isServiceRunning flag decides whether its loop goes on.
 */
package com.galvilio.ncp.web.client.analytics;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galvilio.service.PowerStateMonitor;
import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.TaskScheduler;
import com.galvilio.utilities.TaskSchedulerAndroid;
import com.galvilio.utilities.logger.Logger;

import java.io.IOException;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.TrayStorage;

/**
 * Runs web client uploading analytics logs.
 */
public class AnalyticsUploaderService extends Service {
	private static final String TAG = AnalyticsUploaderService.class.getName();
	private static final int VERSION = 1;
	/**
	 * Broadcast action sent by uploadNow and matched by the receiver registered in onCreate.
	 */
	private static final String WAKE_UPLOADER_ACTION = TAG + ".WAKE_UPLOADER";
	private static final String ANALYTICS_CONFIG_EXTRA_KEY = TAG + ".ANALYTICS_CONFIG";
	/**
	 * Private file name used to persist the last config received with an intent.
	 */
	private static final String ANALYTICS_CONFIG_FILE = TAG + "AnalyticsConfig";

	/**
	 * Becomes true only at the end of a full start. The upload thread reads it through the
	 * synchronized isServiceRunning(), and false ends its loop at its next wake.
	 */
	private boolean isServiceRunning = false;

	private Handler handler;

	private final TaskScheduler taskScheduler = new TaskSchedulerAndroid(this);
	private final ServiceWorker serviceWorker = new ServiceWorker(taskScheduler);
	private TrayPreferences prefs;

	private AnalyticsConfig config;

	private PowerStateMonitor powerStateMonitor;

	enum IdleExitBehaviour {
		Nothing,
		UploadEvents,
	}

	/**
	 * Set by the upload thread when it skips an upload during idle. The listener resets it after
	 * every idle exit, so each request causes at most one wake.
	 */
	private IdleExitBehaviour idleExitBehaviour = IdleExitBehaviour.Nothing;

	int getUploadPeriod() {
		return config.uploadPeriod;
	}

	int getUploadTimeout() {
		return config.uploadTimeout;
	}

	int getMobileUploadDelay() {
		return config.mobileUploadDelay;
	}

	/**
	 * Removing the pending waker first keeps a single scheduled wake, so the newest delay wins.
	 * For example, a 60 s period arrives here as 60000.
	 */
	void setWakeup(final long waitMillis) {
		handler.removeCallbacks(uploadRunnableWaker);
		handler.postDelayed(uploadRunnableWaker, waitMillis);
	}

	TrayPreferences getPrefs() {
		return prefs;
	}

	/**
	 * The config travels as a Serializable extra that onStartCommand reads back under the same
	 * key.
	 */
	public static void start(Context context, AnalyticsConfig config) {
		Logger.d(TAG, "Sending intent to start the service");

		Bundle extras = new Bundle();
		extras.putSerializable(ANALYTICS_CONFIG_EXTRA_KEY, config);

		Intent intent = new Intent(context, AnalyticsUploaderService.class);
		intent.putExtras(extras);
		context.startService(intent);
	}

	public static void stop(Context context) {
		Logger.d(TAG, "Sending intent to stop the service");
		context.stopService(new Intent(context, AnalyticsUploaderService.class));
	}

	/**
	 * The receiver reacts by posting the waker at once, replacing any delayed wake.
	 */
	public static void uploadNow(Context context) {
		Intent intent = new Intent(WAKE_UPLOADER_ACTION);
		context.sendBroadcast(intent);
	}

	/**
	 * The runnable uploading analytics logs to the server. It can be stopped by calling service's stop method
	 * which notifies this thread.
	 */
	private final Runnable uploadRunnable = new UploadRunnable(this, new UploadRunnable.Uploader() {
		@Override
		public int uploadEvents(int uploadTimeout) {
			return AnalyticsUploaderNative.analyticsUploadEvents(uploadTimeout);
		}
	});

	/**
	 * Starts upload immediately when posted by the handler or on some intents.
	 */
	private final Runnable uploadRunnableWaker = new Runnable() {
		@Override
		public void run() {
			// notify needs the runnable's monitor held, the same one its run loop waits on. It
			// only wakes a thread that is currently waiting.
			synchronized(uploadRunnable) {
				uploadRunnable.notify();
			}
		}
	};

	private final BroadcastReceiver broadcastIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			Logger.d(TAG, "Waking uploader, got intent: " + intent.getAction());

			// Cancelling before posting keeps at most one waker posted by this receiver or by
			// setWakeup.
			handler.removeCallbacks(uploadRunnableWaker);
			handler.post(uploadRunnableWaker);
		}
	};

	/**
	 * Uploads will be triggered when exiting idle mode.
	 */
	private final PowerStateMonitor.PowerStateListener idleExitListener = new PowerStateMonitor.PowerStateListener() {
		@Override
		public void idleModeChanged(boolean isIdle, boolean isIgnoringBatteryOptimizations) {

			if(isIdle){
				Logger.v(TAG, "Entering idle mode; Ignoring");
			}
			else{
				switch (idleExitBehaviour) {
					case Nothing:
						Logger.d(TAG, "Exiting idle mode; Not uploading analytics events");
						break;
					case UploadEvents:
						Logger.d(TAG, "Exiting idle mode; Waking uploader");

						synchronized(uploadRunnable) {
							uploadRunnable.notify();
						}
						break;
					default:
						break;
				}

				// Reset on every exit, so the next idle exit uploads only if another skipped
				// upload asks again.
				idleExitBehaviour = IdleExitBehaviour.Nothing;
			}
		}
	};

	@Override
	public void onCreate() {
		Logger.setIsRelease(false);
		Logger.i(TAG, "onCreate");
		// Made here, not with the fields: it needs the service's system services.
		powerStateMonitor = new PowerStateMonitor(this, serviceWorker);

		// Loading native libraries
		AnalyticsUploaderNative.loadLibraries(this);
		// Initializing native process
		AnalyticsUploaderNative.initProcess(this);

		// Created on the thread running onCreate, so posted wakers run on that thread's looper.
		handler = new Handler();

		// Device-scoped storage holding the first Wi-Fi upload failure time that UploadRunnable
		// reads and writes.
		prefs = new TrayPreferences(this, TAG, VERSION, TrayStorage.Type.DEVICE);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);

		intentFilter.addAction(WAKE_UPLOADER_ACTION);

		registerReceiver(broadcastIntentReceiver, intentFilter);
	}

	@Override
	public synchronized int onStartCommand(final Intent intent, final int flags, final int startId) {
		Logger.i(TAG, "onStartCommand");

		boolean configFromIntent = false;

		if (intent != null && intent.getExtras() != null) {
			Object receivedConfig = intent.getExtras().getSerializable(ANALYTICS_CONFIG_EXTRA_KEY);

			if (receivedConfig != null && receivedConfig instanceof AnalyticsConfig) {
				Logger.d(TAG, "Using AnalyticsConfig received from starting intent");
				configFromIntent = true;
				config = (AnalyticsConfig)receivedConfig;

				// Storing configuration so that it is used when started using 'start sticky' after app is closed
				try {
					// A write failure is only logged; the intent's config is still used for this
					// run.
					config.serializeTo(this, ANALYTICS_CONFIG_FILE);
				} catch (IOException e) {
					Logger.e(TAG, "Failed to write stored configuration: ", e.getMessage());
				}
			}
		}

		// The upload thread is not restarted. A new config goes straight to the native side, and
		// the runnable keeps its period until its next scheduleNext call reads the new values.
		if (isServiceRunning) { // If service is already running then no need to restart it
			// Either use existing config, or apply new one (if received here)
			if (configFromIntent) {
				AnalyticsUploaderNative.configureServer(config.url, config.maxEventsPerUpload);
				Logger.d(TAG, "Service already running, configuration will be applied on next upload");
			} else {
				Logger.d(TAG, "Service already running, using existing configuration");
			}

			return START_STICKY;
		}

		// A sticky restart delivers a null intent, so it falls through to the stored file here.
		if (!configFromIntent) {
			try {
				// No configuration received with intent; Trying to use the stored configuration
				config = AnalyticsConfig.deserializeFrom(this, ANALYTICS_CONFIG_FILE);
				Logger.d(TAG, "Starting using stored configuration");
			} catch (IOException e) {
				Logger.e(TAG, "Failed to start by reading stored configuration: ", e.getMessage());

				// Stopping and returning not-sticky keeps the system from restarting the service
				// without any config.
				stopSelf();
				return START_NOT_STICKY;
			}
		}

		taskScheduler.start();
		serviceWorker.start();

		// Configured before the thread starts, since the thread's first doUpload runs immediately.
		AnalyticsUploaderNative.configureServer(config.url, config.maxEventsPerUpload);
		new Thread(uploadRunnable).start();

		powerStateMonitor.start();
		powerStateMonitor.registerListener(idleExitListener);

		// Setting this last is still seen by the new thread. Its loop test isServiceRunning() is
		// synchronized on the service and blocks until this synchronized method returns.
		isServiceRunning = true;

		return START_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public synchronized void onDestroy() {
		// Skips teardown when onStartCommand never completed a start.
		if (!isServiceRunning) {
			return;
		}

		unregisterReceiver(broadcastIntentReceiver);
		taskScheduler.stop();

		serviceWorker.shutdown();

		try {
			serviceWorker.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		powerStateMonitor.unregisterListener(idleExitListener);
		powerStateMonitor.stop();

		isServiceRunning = false;

		// The flag is cleared first, so the woken upload thread fails its loop test and exits.
		synchronized(uploadRunnable) {
			uploadRunnable.notify();
		}
	}

	/**
	 * Synchronized to match onStartCommand and onDestroy, which change the flag.
	 */
	synchronized boolean isServiceRunning() {
		return isServiceRunning;
	}

	/**
	 * Called from the upload thread through scheduleNext.
	 */
	void setIdleExitBehaviour(IdleExitBehaviour behaviour) {
		idleExitBehaviour = behaviour;
	}

	boolean isInIdleMode() {
		return powerStateMonitor.isInIdleMode();
	}
}
