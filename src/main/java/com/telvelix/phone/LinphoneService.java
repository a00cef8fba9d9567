package com.telvelix.phone;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvelix.phone.ui.incall.InCallActivity;
import com.telvelix.phone.utils.Log;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListener;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * Background service that keeps the Linphone core alive (through LinphoneManager) and opens the
 * in-call screen when a call comes in. ServiceConnectionManager starts it and waits for isReady().
 */
public class LinphoneService extends Service {
    /**
     * Set only once the core is started and listening, and cleared first on destroy.
     */
    private static LinphoneService instance;

    private String incomingReceivedActivityName = InCallActivity.class.getName();

    private final CoreListener mListener = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            if (state == Call.State.IncomingReceived) {
                onIncomingReceived();
            }
        }

        @Override
        public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState regState, String message) {
            ServiceConnectionManager.onRegistrationStateChanged(regState, LinphoneService.this);
        }
    };

    /**
     * True only when both this service and the manager are up, which ServiceConnectionManager
     * polls before using the core.
     */
    public static boolean isReady() {
        return instance != null && LinphoneManager.isInstantiated();
    }

    public static LinphoneService instance() {
        return instance;
    }

    public void setActivityToLaunchOnIncomingReceived(String activityClassName) {
        incomingReceivedActivityName = activityClassName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startCore();
    }

    private void startCore() {
        Log.i("LinphoneService: starting the core");
        LinphoneManager.createAndStart(this);
        LinphoneManager.getLc().addListener(mListener);
        // Set last so isReady() stays false until the core and the listener are in place.
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // onDestroy() may have been called directly to restart the core while the service stayed up
        if (instance == null) {
            startCore();
        }
        // START_STICKY lets the system recreate the service after killing it. The intent is then
        // null, which this method does not read.
        return START_STICKY;
    }

    private void onIncomingReceived() {
        Log.i("LinphoneService: incoming call, opening " + incomingReceivedActivityName);
        Intent intent = new Intent().setClassName(this, incomingReceivedActivityName);
        // NEW_TASK is required to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        Log.i("LinphoneService: destroying the core");
        // Cleared before teardown so isReady() reports false while the core goes down, and a later
        // onStartCommand starts a new core.
        instance = null;
        Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // The listener is removed before the manager, and with it the core, is destroyed.
        if (core != null) core.removeListener(mListener);
        LinphoneManager.destroy();
        super.onDestroy();
    }
}
