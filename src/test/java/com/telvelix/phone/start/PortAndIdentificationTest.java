/*
 * Covers two setup paths. A port-in-complete SMS push opens PortCompleteActivity, whose confirm
 * clears the registration state and restarts at the splash screen while the device GUID in the
 * longer-kept store stays the same. An account whose number is in Spain ("ES") is sent by setup to
 * the identity upload screen, whose form and photo must reach the server in a single request,
 * ending at the splash screen.
 */
package com.telvelix.phone.start;

import static com.telvelix.phone.start.StartSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.messaging.RemoteMessage;
import com.telvelix.phone.FcmListenerService;
import com.telvelix.phone.R;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.PortCompleteActivity;
import com.telvelix.phone.ui.login.IdentificationInfoActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** A port-in-complete push opens PortCompleteActivity, which drops the setup (the device GUID kept); a Spanish account's setup opens the identity upload, which reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PortAndIdentificationTest {

    @Before
    public void setUp() {
        StartSupport.serverWithAccount();
    }

    @After
    public void tearDown() {
        // The push service's static instance and the static configuration status are both cleared,
        // so neither leaks into the next test.
        FcmListenerService.instance = null;
        ConfigurationServiceV2.setStatus(null);
    }

    @Test
    public void portInCompletePushFromTheSystemNumberOpensPortCompleteWhichSetsUpAgainKeepingTheDeviceGuid() throws Exception {
        StartSupport.startToHome(StartSupport.EMAIL, StartSupport.PASSWORD);
        // The GUID is read from the longer-saved store before the push, so it can be compared
        // after the setup is dropped.
        Object guid = DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);
        assertNotNull(guid);
        FcmListenerService push = Robolectric.buildService(FcmListenerService.class).create().get();
        // A port-in completion arrives as an ordinary SMS push from +18005550100 with this body
        // text.
        push.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com").addData("msg_type", "SMS")
                .addData("id", "P-1").addData("caller_id", "+18005550100")
                .addData("body", "Your port-in process is complete. Welcome!").build());

        Intent opened = StartSupport.nextActivity();
        assertNotNull("no screen opened", opened);
        assertEquals(PortCompleteActivity.class.getName(), opened.getComponent().getClassName());
        // The screen is told which kind of completion this is through the TYPE extra.
        assertEquals("PORT_IN", opened.getStringExtra("TYPE"));
        PortCompleteActivity screen = Robolectric.buildActivity(PortCompleteActivity.class, opened).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(R.string.port_in_complete_title), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the confirm posted to the main thread before the results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // The registration state is cleared, so setup starts again from the beginning.
        assertNull(DataStore.get(DataStore.Key.REGISTRATION_STATE));
        // The GUID must be unchanged, because it lives in the longer-saved store, which the reset
        // does not clear.
        assertEquals(guid, DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
        assertEquals("com.telvelix.phone.ui.action.HOME_SPLASH", StartSupport.nextActivity().getAction());
    }

    @Test
    public void spanishAccountSetupOpensTheIdentityUploadWhichReachesTheServer() throws Exception {
        // Setting the number's country to "ES" on the server is what sends setup to the identity
        // upload.
        ApiServer.setCountry(StartSupport.NUMBER, "ES");
        StartSupport.logIn(StartSupport.EMAIL, StartSupport.PASSWORD);

        Intent upload = StartSupport.nextScreen();
        assertEquals(IdentificationInfoActivity.class.getName(), upload.getComponent().getClassName());
        // Setup records the upload step as its registration state before opening the screen.
        assertEquals(RegistrationState.UPLOAD_ID_INFO, DataStore.get(DataStore.Key.REGISTRATION_STATE));

        IdentificationInfoActivity screen = Robolectric.buildActivity(IdentificationInfoActivity.class, upload).setup().get();
        ((EditText) screen.findViewById(R.id.identity_first_name)).setText("Ana");
        ((EditText) screen.findViewById(R.id.identity_last_name)).setText("Ruiz");
        ((EditText) screen.findViewById(R.id.identity_number)).setText("12345678Z");
        File photo = new File(app().getCacheDir(), "dni.jpg");
        // The bytes only give the picked file some content for the upload.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        screen.findViewById(R.id.identity_first_photo_btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The picker's result is returned by hand with a file URI as its data, as if the user had
        // chosen the photo.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        screen.findViewById(R.id.identity_submit_btn).performClick();

        // The upload is asynchronous; the screen finishes only once it is done.
        assertTrue("upload did not finish", StartSupport.waitFor(screen::isFinishing));
        // Exactly one identity request must reach the server.
        assertEquals(1, ApiServer.requests("/phone/userIdentity2").size());
        Map<String, String> stored = ApiServer.account(StartSupport.NUMBER).identity;
        assertNotNull(stored);
        assertEquals("Ana", stored.get("firstName"));
        // The identity type and the country are not typed on the screen, yet both must arrive at
        // the server with these values.
        assertEquals("DNI", stored.get("identityType"));
        assertEquals("12345678Z", stored.get("identityNumber"));
        assertEquals("ES", stored.get("country"));
        // After the upload the app goes on to the splash screen.
        assertEquals("com.telvelix.phone.ui.action.HOME_SPLASH", StartSupport.nextActivity().getAction());
    }
}
