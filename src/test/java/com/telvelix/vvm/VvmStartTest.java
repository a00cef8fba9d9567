/*
 * Runs the app's real start path against the stub API server: the splash screen, the login dialog,
 * the entitlement check, then the main screen or the paywall. Each test arranges the server and
 * the permissions first, logs in through VvmTestSupport, and then polls for the activity, the
 * dialog or the service that the app starts. The order of the setup steps matters, because the
 * entitlement and the permissions are read during or right after the login.
 */
package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.stubserver.ApiServer;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The vvm app's own start (its manifest: vvm.FpopApp + SplashActivity): log in, entitlement
 * check, then the list or the paywall.
 */
@RunWith(VvmAppRunner.class)
public class VvmStartTest {

    @After
    public void tearDown() {
        VvmTestSupport.finish();
    }

    @Test
    public void logsInAndOpensTheVoicemailListWithTheKeptLoginWhenEntitled() {
        VvmTestSupport.start();
        // The entitlement must be on the server before the login, because the check runs as soon
        // as the login ends.
        ApiServer.addEntitlement(VvmTestSupport.PHONE, "VOICEMAIL");
        MainActivity main = VvmTestSupport.loggedIn();

        assertEquals(FpopApp.AppType.VVM, FpopApp.appType);
        assertTrue(MainActivity.hasEntitlement);
        // the main screen's own login check found the token the login kept, and asked nothing
        assertNull(VvmTestSupport.loginDialog());
        String kept = new SharedPreferencesAuthTokenStorage(main).getAccessToken();
        assertNotNull(kept);
        // The token kept in shared preferences is the same one the token provider hands out.
        assertEquals(kept, TokenUtil.getCurrentTokenFromProvider());
        assertNotNull(main.myVoiceMailFragment.myVoiceMailListFragment.getListView());
        // No voicemail was added on the server, so the list starts empty.
        assertEquals(0, main.myVoiceMailFragment.getMessageCount());
    }

    @Test
    public void opensThePaywallWithoutTheVoicemailEntitlement() {
        VvmTestSupport.start();
        SplashActivity splash = VvmTestSupport.openSplash();
        VvmTestSupport.logIn(VvmTestSupport.PHONE, VvmTestSupport.PASSWORD);

        // Peeking leaves the intent in place; the next line consumes it with
        // getNextStartedActivity.
        VvmTestSupport.waitFor("paywall", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(PaywallActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndOpensNothing() {
        VvmTestSupport.start();
        SplashActivity splash = VvmTestSupport.openSplash();
        AlertDialog login = VvmTestSupport.logIn(VvmTestSupport.EMAIL, "wrong");

        VvmTestSupport.waitFor("failure dialog", () -> {
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            // The failure dialog is told apart from the login dialog by identity, and it must be
            // showing with the failure text.
            return latest != login && latest.isShowing() && splash.getString(R.string.failed).equals(String.valueOf(shadowOf(latest).getMessage()));
        });
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    /**
     * The phone permission was refused at the first start: the voicemail screen opens with its
     * permission banner and logs nobody in. The user grants it in the system settings and comes
     * back: the login runs and the list is fetched from the server.
     */
    @Test
    public void aPermissionGrantedInTheSettingsLogsInWhenTheUserComesBack() {
        Application app = VvmTestSupport.start();
        ApiServer.addEntitlement(VvmTestSupport.PHONE, "VOICEMAIL");
        // Denying the permission before the splash opens is what makes the main screen show its
        // banner instead of logging in.
        shadowOf(app).denyPermissions(AndroidPermission.READ_PHONE_STATE);
        SplashActivity splash = VvmTestSupport.openSplash();
        VvmTestSupport.logIn(VvmTestSupport.EMAIL, VvmTestSupport.PASSWORD);
        VvmTestSupport.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<MainActivity> screen =
                Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        VvmTestSupport.waitFor("idle", () -> true);

        // Stopping before granting and then restarting mimics a trip to the system settings; the
        // permission changes while the screen is not visible.
        screen.pause().stop();
        shadowOf(app).grantPermissions(AndroidPermission.READ_PHONE_STATE);
        screen.restart().start().resume();

        VvmTestSupport.waitFor("the list fetched after the login", () -> {
            // the login asks for the list 50 ms after it ends
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent started;
            // Each started service is taken off the queue and checked once, so services started
            // for other purposes are skipped, and a repeated poll sees only new ones.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if ("FOR_APP_FOREGROUND".equals(started.getStringExtra(VoicemailDownloadService.IntentExtras.FOR_WHAT))) {
                    return true;
                }
            }
            return false;
        });
    }
}
