package com.telvelix.phone;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelix.phone.service.OutgoingCall;
import com.telvelix.phone.start.StartSupport;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import org.linphone.core.Core;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/** Shared steps of the calling tests: a configured account from the stand-in server, networks, the VoIP service. */
final class CallingTestSupport {
    static final String NUMBER = "15551230001";

    private CallingTestSupport() {
    }

    /**
     * An account on the stand-in server (with only the entitlements given), reached as the app reaches it: its
     * start, login and configuration; returns the intent of the home screen the start ends on.
     */
    static Intent configuredAccount(Application app, String... entitlements) throws Exception {
        // Clears call state a previous test left, before the server is reset under it.
        stopCalling();
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(NUMBER, "ann@example.com", "secret1", "Ann", "Lee", "plus");
        // Entitlements are added before the start, so the login and configuration already see
        // them.
        for (String e : entitlements) {
            ApiServer.addEntitlement(NUMBER, e);
        }
        Intent home = StartSupport.startToHome(NUMBER, "secret1");
        // The start must end configured, with SIP_CONFIG stored, which every calling test relies
        // on.
        assertNotNull(DataStore.get(DataStore.Key.SIP_CONFIG));
        // Robolectric denies these until granted, and the calling paths check them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        return home;
    }

    static void network(Context context, Integer type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null leaves no active network, which the routing tests use for their no-connection
        // cases.
        NetworkInfo info = type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Runs LinphoneService from the start request the app made (Robolectric records startService
     * without running it), then waits for ServiceConnectionManager's wait thread to finish onServiceReady.
     */
    static Core runStartedLinphoneService(Application app) throws InterruptedException {
        Intent started = nextStarted(app, LinphoneService.class, false);
        assertNotNull("LinphoneService was not started", started);
        Robolectric.buildService(LinphoneService.class, started).create().startCommand(0, 1);
        if (ServiceConnectionManager.mThread != null) {
            // join waits at most 10 s, so a stuck wait thread cannot hang the test run.
            ServiceConnectionManager.mThread.join(10000);
        }
        idle(200);
        // the account registers on the core's iterations, which the service's wait thread starts
        for (int i = 0; i < 100 && !registered(); i++) {
            Thread.sleep(20);
            idle(50);
        }
        // The core is returned even if registration never reached Ok; callers assert the state
        // they need.
        return LinphoneManager.getLc();
    }

    private static boolean registered() {
        Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        return core != null && core.getDefaultProxyConfig() != null
                && core.getDefaultProxyConfig().getState() == org.linphone.core.RegistrationState.Ok;
    }

    /** The next recorded start of the given component (activity or service), skipping others. */
    static Intent nextStarted(Application app, Class<?> component, boolean activity) {
        while (true) {
            // Each read consumes a recorded start, so a skipped one is gone for later lookups.
            Intent i = activity ? shadowOf(app).getNextStartedActivity() : shadowOf(app).getNextStartedService();
            // Returns null once the recorded starts run out.
            if (i == null) return null;
            ComponentName c = i.getComponent();
            if (c != null && c.getClassName().equals(component.getName())) return i;
        }
    }

    static void idle(long millis) {
        // Advances the main looper's clock by millis and runs what falls due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The first view under root showing exactly this text. */
    static View findByText(View root, String text) {
        // contentEquals compares with any CharSequence, such as a styled label.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Ends the VoIP service and clears the call statics the app keeps between calls. */
    static void stopCalling() {
        // a wait thread from an earlier wake-up whose service Robolectric never ran would otherwise
        // run onServiceReady in the middle of a later test
        if (ServiceConnectionManager.mThread != null) {
            ServiceConnectionManager.mThread.interrupt();
        }
        if (LinphoneService.instance() != null) {
            LinphoneService.instance().onDestroy();
        }
        LinphoneManager.destroy();
        // These statics outlive a test; each is reset so the next test starts with no pending
        // call.
        ServiceConnectionManager.phoneNumber = "";
        ServiceConnectionManager.pvCall = false;
        ServiceConnectionManager.callStartedInApp = false;
        ServiceConnectionManager.isWakingServiceForCall = false;
        ServiceConnectionManager.requestingActivity = null;
        ServiceConnectionManager.mThread = null;
        // "" means no number is waiting to be let through to the carrier, as the routing test
        // checks.
        OutgoingCall.ignoreNext = "";
    }
}
