/*
 * Drives the app's start under Robolectric: SplashActivity's default-SMS offer and permission
 * requests, LoginActivity, the ConfigurationServiceV2 run, and SipHome. Before each test, setUp
 * seeds ApiServer with an account. Tests build activities and the service through Robolectric
 * controllers and read what they started from the shadow application. Progress is checked through
 * DataStore's REGISTRATION_STATE and SIP_CONFIG, and server traffic through ApiServer.requests for
 * a given path.
 */
package com.telvelix.phone.start;

import static com.telvelix.phone.start.StartSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.phone.R;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.login.LoginActivity;
import com.telvelix.phone.ui.login.SplashActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's start from its launcher to SipHome, against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() {
        StartSupport.serverWithAccount();
    }

    @Test
    public void launcherWithoutTokenAsksForEachPermissionThenOpensLogin() {
        // With the SMS role already held, the splash goes straight to the permission requests;
        // without it, the default-SMS offer comes first, as the next test shows.
        StartSupport.holdSmsRole();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        List<String> asked = new ArrayList<>();
        ShadowActivity.PermissionsRequest request;
        // getLastRequestedPermission keeps returning the last request, so seeing a permission
        // already recorded means the splash asked for nothing new and the loop stops. Only the
        // first permission of each request is recorded.
        while ((request = shadow.getLastRequestedPermission()) != null && !asked.contains(request.requestedPermissions[0])) {
            asked.add(request.requestedPermissions[0]);
            shadowOf(app()).grantPermissions(request.requestedPermissions);
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            StartSupport.waitFor(() -> true);
            // Some grants are followed by an explanation dialog, which must be accepted before the
            // splash makes its next request.
            AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
            if (explanation != null && explanation.isShowing()) {
                explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                StartSupport.waitFor(() -> true);
            }
        }

        // The splash asks for each permission once, one per request, in this order.
        assertEquals(Arrays.asList(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALL_LOG), asked);
        // With every permission granted and no stored token, the splash must hand over to login.
        Intent next = StartSupport.nextActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void decliningTheSmsRoleStillLeadsOnToThePermissions() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no default-SMS offer", offer);
        // Accepting the offer starts the role request instead of asking for permissions, so no
        // permission request exists yet.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(controller.get()).getLastRequestedPermission());

        // the role request is declined and the splash is back in front
        ShadowAlertDialog.reset();
        // Pausing and resuming stands for returning from the declined role request.
        controller.pause().resume();
        assertNull("the offer came again", ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertNotNull("no permission asked", request);
        // After the decline, the permission requests start with the first permission of the full
        // order.
        assertEquals(Manifest.permission.PROCESS_OUTGOING_CALLS, request.requestedPermissions[0]);
    }

    @Test
    public void loginRunsTheConfigurationAndEndsOnSipHomeShowingTheAccount() throws Exception {
        StartSupport.grantEverything();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_et)).setText(StartSupport.EMAIL);
        ((EditText) login.findViewById(R.id.password_et)).setText(StartSupport.PASSWORD);
        login.findViewById(R.id.login_btn).performClick();

        // A successful login closes the login screen and restarts the splash through the
        // HOME_SPLASH action.
        assertTrue("login goes back to the splash", StartSupport.waitFor(() -> login.isFinishing()));
        Intent splashIntent = StartSupport.nextActivity();
        assertEquals("com.telvelix.phone.ui.action.HOME_SPLASH", splashIntent.getAction());
        ActivityController<SplashActivity> splash = StartSupport.open(splashIntent);

        // runConfiguration returns the screen the configuration run opens when it ends.
        Intent home = StartSupport.runConfiguration();
        assertEquals(RegistrationState.SETUP_COMPLETE, DataStore.get(DataStore.Key.REGISTRATION_STATE));
        assertNotNull("SIP config saved", DataStore.get(DataStore.Key.SIP_CONFIG));
        assertEquals("com.telvelix.phone.ui.action.HOME_GLOBAL", home.getAction());

        SipHome sipHome = StartSupport.<SipHome>open(home).get();
        // The plan label is filled after a later server reply, so the test waits for text before
        // reading the other fields.
        assertTrue(StartSupport.waitFor(() ->
                ((TextView) sipHome.findViewById(R.id.plan_tv)).getText().length() > 0));
        assertEquals(StartSupport.EMAIL, ((TextView) sipHome.findViewById(R.id.email_tv)).getText().toString());
        // Compared on digits only, so any formatting of the shown number does not matter.
        assertTrue(((TextView) sipHome.findViewById(R.id.phone_number_tv)).getText().toString()
                .replaceAll("[^0-9]", "").endsWith("5551230001"));
        StartSupport.finishCalls();
    }

    @Test
    public void wrongPasswordShowsTheLoginError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_et)).setText(StartSupport.NUMBER);
        ((EditText) login.findViewById(R.id.password_et)).setText("wrong");
        login.findViewById(R.id.login_btn).performClick();

        String title = login.getString(R.string.log_in_error_title);
        // Other dialogs may appear first, so the wait holds until the latest dialog carries the
        // login error title.
        assertTrue(StartSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.log_in_error), shadowOf(dialog).getMessage().toString());
        assertTrue(!login.isFinishing());
        // A failed login starts no next screen.
        assertEquals(null, StartSupport.nextActivity());
    }

    @Test
    public void splashRefreshesATokenCloseToExpiryBeforeConfiguring() {
        StartSupport.grantEverything();
        String[] tokens = ApiServer.issueTokens(StartSupport.EMAIL);
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(app());
        storage.updateTokens(new TokenInfo(tokens[0], tokens[1], 3600, null)); // expires within the 24 h threshold

        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        // The stored access token changes once the splash has refreshed it.
        assertTrue(StartSupport.waitFor(() -> !tokens[0].equals(storage.getAccessToken())));
        Intent service = shadowOf(app()).getNextStartedService();
        // Skips other started services until the configuration service is found; if none was
        // started, service ends as null.
        while (service != null && !ConfigurationServiceV2.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app()).getNextStartedService();
        }
        assertNotNull("configuration starts after the refresh", service);
        // A start from the splash marks its configuration run with the USER source.
        assertEquals("USER", service.getStringExtra("SOURCE"));
    }

    @Test
    public void configurationWithoutATokenGoesBackToTheSplashAndAsksNoConfig() {
        StartSupport.grantEverything();
        // Runs the service directly with no stored token; startCommand(0, 1) passes no flags and
        // start id 1.
        Robolectric.buildService(ConfigurationServiceV2.class,
                new Intent(app(), ConfigurationServiceV2.class).putExtra("SOURCE", "USER")).create().startCommand(0, 1);
        StartSupport.finishCalls();

        assertEquals("com.telvelix.phone.ui.action.HOME_SPLASH", StartSupport.nextActivity().getAction());
        // Without a token, the run sends no device-config request to the server.
        assertTrue(ApiServer.requests("/phone/v2/device/config").isEmpty());
    }

    @Test
    public void configurationWithoutThePhoneStatePermissionGoesBackToTheSplashBeforePushRegistration() throws Exception {
        StartSupport.logIn(StartSupport.EMAIL, StartSupport.PASSWORD);
        // The permission is denied after the login has started the configuration run, so that run
        // hits the check.
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        assertEquals("com.telvelix.phone.ui.action.HOME_SPLASH", StartSupport.nextScreen().getAction());
        StartSupport.finishCalls();
        // The state stays CONFIGURING and no push token is registered, because the run stopped
        // before push registration.
        assertEquals(RegistrationState.CONFIGURING, DataStore.get(DataStore.Key.REGISTRATION_STATE));
        assertTrue(ApiServer.requests("/phone/v2/push/register/token").isEmpty());
    }

    @Test
    public void aStartWithAnUnknownSourceDoesNotBlockTheNextStart() throws Exception {
        StartSupport.logIn(StartSupport.EMAIL, StartSupport.PASSWORD);
        // A run with a source the service does not handle must not leave it blocked for the next
        // USER run.
        Robolectric.buildService(ConfigurationServiceV2.class,
                new Intent(app(), ConfigurationServiceV2.class).putExtra("SOURCE", "WIDGET")).create().startCommand(0, 1);

        assertEquals("com.telvelix.phone.ui.action.HOME_GLOBAL", StartSupport.runConfiguration().getAction());
        StartSupport.finishCalls();
    }

    @Test
    public void accountStepWithoutThePhoneStatePermissionLetsTheNextStartRunTheSetup() throws Exception {
        StartSupport.logIn(StartSupport.EMAIL, StartSupport.PASSWORD);
        // Clearing the started services leaves only this run's starts to be read later.
        shadowOf(app()).clearStartedServices();
        Intent service = new Intent(app(), ConfigurationServiceV2.class).putExtra("SOURCE", "USER");
        Robolectric.buildService(ConfigurationServiceV2.class, service).create().startCommand(0, 1);
        // the permission is taken back once push registration has passed its check
        assertTrue(StartSupport.waitFor(() -> StartSupport.answerTokenRequests(StartSupport.PUSH_TOKEN) >= 0
                && DataStore.get(DataStore.Key.REGISTRATION_STATE) == RegistrationState.REGISTERING_FP_PUSH));
        shadowOf(app()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission removed after its check, the run still advances to SHOW_TUTORIAL.
        assertTrue(StartSupport.waitFor(() -> DataStore.get(DataStore.Key.REGISTRATION_STATE) == RegistrationState.SHOW_TUTORIAL));
        StartSupport.finishCalls();

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same USER intent is sent again once the permission is back; this time the run
        // completes to the home screen.
        app().startService(service);
        assertEquals("com.telvelix.phone.ui.action.HOME_GLOBAL", StartSupport.runConfiguration().getAction());
        StartSupport.finishCalls();
    }

    @Test
    public void secondStartWithSetupCompleteGoesStraightToSipHome() throws Exception {
        StartSupport.startToHome(StartSupport.EMAIL, StartSupport.PASSWORD);
        assertEquals(RegistrationState.SETUP_COMPLETE, DataStore.get(DataStore.Key.REGISTRATION_STATE));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();

        // With setup already complete, the splash opens SipHome directly and finishes itself.
        Intent next = StartSupport.nextActivity();
        assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        Intent service;
        // Drains every started service to show that none of them is a new configuration run.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            assertTrue("no new configuration", !ConfigurationServiceV2.class.getName().equals(service.getComponent().getClassName()));
        }
    }
}
