package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.telvelix.acl2.BaseTelveLixApiService;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.stubserver.ApiServer;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.interaction.ConnectionReceiver;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.VoicemailInitialize;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared set-up of the voicemail tests: server, permissions, module state, login, waiting. */
final class VvmTestSupport {
    static final String PHONE = "15551230001";
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";

    private VvmTestSupport() {
    }

    /**
     * The stand-in server with one unpaid account (a test that needs the voicemail entitlement
     * gives it), the permissions the module asks for, and the module's static state as a fresh app
     * start leaves it: Robolectric keeps statics between tests, and the delivery registry (and its
     * dispatcher, which may still be waiting on an earlier test's responders), the download manager
     * and the API client would still hold the earlier tests' application objects, and the
     * connectivity check would still know the earlier tests' network.
     */
    static Application start() {
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(PHONE, EMAIL, PASSWORD, "Ann", "Lee", "basic");
        Application app = RuntimeEnvironment.getApplication();
        // The permissions the module asks for, granted up front so no runtime prompt interrupts a
        // test.
        shadowOf(app).grantPermissions(AndroidPermission.READ_PHONE_STATE, AndroidPermission.WRITE_EXTERNAL_STOAGE,
                AndroidPermission.READ_CONTACTS, AndroidPermission.MICROPHONE);

        UriDelivery.ourListeners.clear();
        // A new dispatcher, so work queued for an earlier test is not waited on.
        UriDelivery.ourDispatcher = Executors.newSingleThreadExecutor();
        VoicemailDownloadService.sDownloaderManager = null;
        TokenUtil.ourToken = null;
        MainActivity.hasEntitlement = false;
        ConnectionReceiver.sLastReportedConnection = "";
        BaseTelveLixApiService.telveLixApiService = null;
        AclServicer.instance = new AclServicer();
        // Runs after the resets, so the module initialises against this test's application and a
        // cleared state.
        new VoicemailInitialize(app, app, null);
        return app;
    }

    /**
     * After each test: the download gate back to closed, so that the next test sees it open only
     * if its own application start opened it.
     */
    static void finish() {
        VoicemailDownloadService.ourProcessVoicemailRequest = false;
    }

    /** The app from its launcher: the splash, which starts the login. */
    static SplashActivity openSplash() {
        return Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /** No stored token: the device check fails over to the login dialog; fill it in and log in. */
    static AlertDialog logIn(String user, String password) {
        waitFor("login dialog", () -> loginDialog() != null);
        AlertDialog dialog = loginDialog();
        // The dialog's view holds the user field at 0 and the password at 1.
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(user);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** The login dialog when it is showing (its view holds the two fields). */
    static AlertDialog loginDialog() {
        AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog with a custom view group counts as the login dialog. A message-only
        // dialog, such as the failure, gives null.
        return latest != null && latest.isShowing() && shadowOf(latest).getView() instanceof ViewGroup ? latest : null;
    }

    /**
     * An entitled account logged in as a person would: the launcher, the login dialog, then the
     * voicemail screen the splash opens, once that screen has taken the login the app kept.
     */
    static MainActivity loggedIn() {
        return loggedInScreen().get();
    }

    /** As loggedIn, handing back the screen's controller, by which a test closes the app. */
    static ActivityController<MainActivity> loggedInScreen() {
        SplashActivity splash = openSplash();
        logIn(EMAIL, PASSWORD);
        waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Built from the splash's intent, so the screen receives what the splash passed to it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next).setup();
        waitFor("the kept login", () -> !screen.get().myVoiceMailFragment.myAwaitingLogin);
        return screen;
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(String what, BooleanSupplier condition) {
        // Each wait has 20 s; the condition is checked once more after each idle before the
        // deadline ends it.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the main looper before each check, so results that background threads posted
            // are seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Gives background threads time to run between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
