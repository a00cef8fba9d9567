package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;

import com.google.firebase.messaging.RemoteMessage;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.phone.FcmListenerService;
import com.telvelix.phone.ui.SettingsFragment;
import com.telvelix.phone.ui.prefs.SettingsActivity;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voicemail module inside the phone app (its own Application, not vvm.FpopApp): a voicemail
 * push reaches vvm's receiver, which starts the download, and the settings entry opens the
 * greeting recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class VvmInPhoneAppTest {

    @After
    public void tearDown() {
        VvmTestSupport.finish();
    }

    @Test
    public void aVoicemailPushReachesTheVoicemailReceiverWhichStartsTheDownload() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AndroidPermission.READ_PHONE_STATE, AndroidPermission.WRITE_EXTERNAL_STOAGE);
        Map<String, String> data = new HashMap<>();
        data.put("msg_type", "VVM_MSG");
        data.put("caller_id", "+15557654321");
        data.put("start_time", String.valueOf(System.currentTimeMillis() - 30000));
        data.put("stop_time", String.valueOf(System.currentTimeMillis()));

        FcmListenerService push = Robolectric.buildService(FcmListenerService.class).create().get();
        push.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();

        Intent download = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (VoicemailDownloadService.class.getName().equals(started.getComponent().getClassName())) {
                download = started;
            }
        }
        assertNotNull("no voicemail download started", download);
        assertEquals("FOR_BACKGROUND", download.getStringExtra(VoicemailDownloadService.IntentExtras.FOR_WHAT));
        assertTrue(download.getBooleanExtra(VoicemailDownloadService.IntentExtras.WITH_NOTIFICATIONSb, false));
    }

    @Test
    public void theSettingsGreetingEntryOpensTheGreetingRecorder() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentByTag(SettingsActivity.SETTINGS_TAG);

        Preference greeting = fragment.findPreference(settings.getString(com.telvelix.phone.R.string.edit_voicemail_greeting_key));
        greeting.getOnPreferenceClickListener().onPreferenceClick(greeting);

        assertEquals(NewMessageRecorder.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
