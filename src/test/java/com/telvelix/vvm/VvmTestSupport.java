package com.telvelix.vvm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.telvelix.acl2.BaseTelveLixApiService;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.stubserver.ApiServer;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.VoicemailInitialize;

import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared set-up of the voicemail tests: server, permissions, module state, waiting. */
final class VvmTestSupport {
    static final String PHONE = "15551230001";
    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";

    private VvmTestSupport() {
    }

    /**
     * The stand-in server with one account on the given plan ("plus" has VOICEMAIL, "basic" not),
     * the permissions the module asks for, and the module's static state as a fresh app start
     * leaves it: Robolectric keeps statics between tests, and the delivery registry (and its
     * dispatcher, which may still be waiting on an earlier test's responders), the download manager
     * and the API client would still hold the earlier tests' application objects.
     */
    static Application start(String plan) {
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(PHONE, EMAIL, PASSWORD, "Ann", "Lee", plan);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AndroidPermission.READ_PHONE_STATE, AndroidPermission.WRITE_EXTERNAL_STOAGE,
                AndroidPermission.READ_CONTACTS, AndroidPermission.MICROPHONE);

        UriDelivery.ourListeners.clear();
        UriDelivery.ourDispatcher = Executors.newSingleThreadExecutor();
        VoicemailDownloadService.sDownloaderManager = null;
        TokenUtil.ourToken = null;
        MainActivity.hasEntitlement = false;
        BaseTelveLixApiService.telveLixApiService = null;
        AclServicer.instance = new AclServicer();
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

    /** A logged-in device: tokens stored as the login leaves them, and the account's phone. */
    static void loggedIn(Context context) {
        String[] tokens = ApiServer.issueTokens(PHONE);
        new SharedPreferencesAuthTokenStorage(context).updateTokens(new TokenInfo(tokens[0], tokens[1], 3600, null));
        TokenUtil.storePhone(context, PHONE);
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
