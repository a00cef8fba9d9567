package com.galvilio.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.galvilio.utilities.ServiceWorker;
import com.galvilio.utilities.logger.Logger;

/**
 * Monitors the strength of the signal connected to by the phone.
 */
public class SignalMonitor {
    private static final String TAG = SignalMonitor.class.getName();
    /**
     * Context of the service that will monitor signal strength.
     */
    protected final Context context;
    private final ServiceWorker serviceWorker;

    /**
     * Runs on the thread that delivers broadcasts; work is moved onto serviceWorker so state
     * changes stay on that worker.
     */
    private final BroadcastReceiver broadcastIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context ctx, final Intent intent) {
            if (intent == null) {
              return;
            }

            if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
                // 99 stands for "unknown" and is used when the intent has no RSSI extra.
                final int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 99);
                serviceWorker.queueImportant(new Runnable() {
                    @Override
                    public void run() {
                        updateWifiRssi(rssi);
                    }
                });
            } else {
                Logger.d(TAG, "Received unexpected Intent: " + intent.getAction());
            }
        }
    };

    private boolean started = false;

    private int wifiRssi = 99;
    private int mobileSignalStrength = 99;
    private int mobileErrorRate = 99;

    private final TelephonyManager osTelMgr;
    private final WifiManager osWifiMgr;
    /**
     * Callbacks arrive on the telephony thread; the update is queued so the fields are changed
     * only on the worker.
     */
    private final PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(final SignalStrength sigStr) {
          if (sigStr == null) {
            return;
          }

          serviceWorker.queueImportant(new Runnable() {
            @Override
            public void run() {
              updateMobileSignalStrength(sigStr);
            }
          });
        }
    };

    /**
     * Creates an instance of SignalMonitor class.
     * @param ctx Context which will be used to receive signal related broadcasts.
     * @param serviceWorker ServiceWorker used to process signal updates.
     */
    public SignalMonitor(final Context ctx, final ServiceWorker serviceWorker) {
        this.context = ctx;
        this.serviceWorker = serviceWorker;

        this.osTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        this.osWifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Starts monitoring the signal strength and notifying about any changes.
     */
    public void start() {
        // The local copy lets updateWifiRssi run outside the lock, so subclass callbacks are not
        // run while holding it.
        int wifiRssi;

        synchronized (this) {
            if (this.started) {
                Logger.d(TAG, "Tried to start SignalMonitor when it was already started");
                return;
            }

            this.started = true;

            final IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);

            this.context.registerReceiver(this.broadcastIntentReceiver, filter);
            // Callbacks may start as soon as this call returns, so started is set before it.
            this.osTelMgr.listen(this.phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            // Reset to unknown so a missing WifiManager or WifiInfo reports 99.
            wifiRssi = 99;

            try {
                if (osWifiMgr != null) {
                    final WifiInfo wifiInfo = this.osWifiMgr.getConnectionInfo();

                    if (wifiInfo != null) {
                        wifiRssi = wifiInfo.getRssi();
                    }
                }
            } catch (NullPointerException ex) {
                wifiRssi = 99;
            }
        }

        // Called outside the lock while receiver updates run on the worker; the fields are not
        // synchronized, so the two can race.
        updateWifiRssi(wifiRssi);
    }

    /**
     * Stops monitoring the signal strength. No more signal strength notifications
     * will be generated.
     */
    public synchronized void stop() {
        if (!this.started) {
            Logger.d(TAG, "Tried to stop SignalMonitor when it was already stopped");
            return;
        }

        this.started = false;

        // LISTEN_NONE detaches the phone listener. Updates already queued on the worker may still
        // run after stop.
        this.osTelMgr.listen(this.phoneListener, PhoneStateListener.LISTEN_NONE);

        this.context.unregisterReceiver(this.broadcastIntentReceiver);
    }

    /**
     * Returns the current WiFi RSSI. Returns 99 if unknown.
     * @return Current WiFi RSSI.
     */
    public int getWifiRssi() {
        return wifiRssi;
    }

    /**
     * @return The mobile signal strength in an ASU format; 99 if unknown.
     */
    public int getMobileSignalStrength() {
        return mobileSignalStrength;
    }

    /**
     * @return The mobile bit error rate; 99 if unknown.
     */
    public int getMobileErrorRate() {
        return mobileErrorRate;
    }

    /**
     * Updates the wifi RSSI.
     * @param rssi The new RSSI value.
     */
    private void updateWifiRssi(int rssi) {
        // Any value of 99 or more is clamped to the single "unknown" value, so for example 120 and
        // 99 count as no change.
        if (rssi >= 99) {
            rssi = 99;
        }

        // Subclasses are notified only on a real change, and the field is updated before the
        // callback so the getter matches it.
        if (wifiRssi != rssi) {
            Logger.d(TAG, "Wifi rssi has changed: " + this.wifiRssi + " -> " + rssi);

            wifiRssi = rssi;
            wifiRssiChanged(wifiRssi);
        }
    }

    /**
     * Updates mobile signal status.
     * @param signal SignalStrength object obtained during a callback.
     */
    private void updateMobileSignalStrength(final SignalStrength signal) {
        if (signal == null) {
            Logger.e(TAG, "SignalStrength is null, cannot update mobile signal strength");
            return;
        }

        // Both values come from the same snapshot, so strength and error rate stay consistent
        // within one update.
        final SignalStrengthApi sigStrApi = new SignalStrengthApi(signal);

        final int sigStr = sigStrApi.getAsuLevel();
        final int errRate = sigStrApi.getGsmErrorRate();

        // The two values are compared separately, so a change in one does not notify about the
        // other.
        if (this.mobileSignalStrength != sigStr) {
            Logger.d(TAG, "Mobile signal strength has changed: " + mobileSignalStrength + " -> " + sigStr);

            mobileSignalStrength = sigStr;
            mobileSignalStrengthChanged(mobileSignalStrength);
        }

        if (mobileErrorRate != errRate) {
            Logger.d(TAG, "Mobile error rate has changed: " + mobileErrorRate + " -> " + errRate);

            mobileErrorRate = errRate;
            mobileErrorRateChanged(mobileErrorRate);
        }
    }

    /**
     * Called when RSSI for the wifi connection changed.
     * Subclasses should override this function.
     * @param newRssi The new RSSI value
     */
    protected void wifiRssiChanged(int newRssi)
    {}

    /**
     * Called when signal strength for the mobile connection changed.
     * Subclasses should override this function.
     * @param newStrength new signal strength
     */
    protected void mobileSignalStrengthChanged(int newStrength)
    {}

    /**
     * Called when error rate for the mobile connection changed.
     * Subclasses should override this function.
     * @param newRate new error rate
     */
    protected void mobileErrorRateChanged(int newRate)
    {}
}
