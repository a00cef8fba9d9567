package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;

import com.telvelix.stubserver.ApiServer;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** V2: a new-voicemail push downloads the voicemails into the database and the list shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VvmTestApp.class)
public class VoicemailDownloadTest {

    @After
    public void tearDown() {
        VvmTestSupport.finish();
    }

    /**
     * The open voicemail screen of a logged-in account with two voicemails on the server, after a
     * new-voicemail push has been handled: both downloaded and listed.
     */
    static MainActivity screenWithTwoDownloadedVoicemails(ApiServer.Voicemail[] left) throws InterruptedException {
        Application app = VvmTestSupport.start("plus");
        ApiServer.addEntitlement(VvmTestSupport.PHONE, "VOICEMAIL");
        VvmTestSupport.loggedIn(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        left[0] = ApiServer.addVoicemail(VvmTestSupport.PHONE, "15557654321");
        Thread.sleep(5);
        left[1] = ApiServer.addVoicemail(VvmTestSupport.PHONE, "15559876543");
        for (ApiServer.Voicemail vm : left) {
            // the media engine's answer for the downloaded file (Robolectric has no decoder)
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(downloadedFile(app, vm).getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }

        app.sendBroadcast(new Intent("com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED"));
        Intent[] download = new Intent[1];
        VvmTestSupport.waitFor("download service start", () -> (download[0] = foregroundDownload(app)) != null);
        Robolectric.buildService(VoicemailDownloadService.class, download[0]).create().startCommand(0, 1);

        VvmTestSupport.waitFor("two voicemails listed", () -> main.myVoiceMailFragment.getMessageCount() == 2);
        return main;
    }

    static File downloadedFile(Application app, ApiServer.Voicemail vm) {
        return new File(app.getFilesDir(), "voicemails/" + vm.fileId + ".wav");
    }

    private static Intent foregroundDownload(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if ("FOR_APP_FOREGROUND".equals(started.getStringExtra(VoicemailDownloadService.IntentExtras.FOR_WHAT))) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aPushDownloadsTheNewVoicemailsAndListsThemNewestFirst() throws Exception {
        ApiServer.Voicemail[] left = new ApiServer.Voicemail[2];
        MainActivity main = screenWithTwoDownloadedVoicemails(left);

        List<VoiceMail> listed = main.myVoiceMailFragment.myVoiceMailListFragment.myAdapter.mValues;
        assertEquals(left[1].from, listed.get(0).getNumber());
        assertEquals(left[0].from, listed.get(1).getNumber());

        MessageDB db = new MessageDB(main);
        List<VoiceMail> stored = db.getMessagesForDisplay();
        db.close();
        assertEquals(2, stored.size());
        for (VoiceMail vm : stored) {
            assertTrue(new File(vm.getFilename()).length() > 44);
            assertEquals(1000, vm.getDuration());
        }
        // the server's copies go once they are saved
        VvmTestSupport.waitFor("server copies deleted", () -> ApiServer.account(VvmTestSupport.PHONE).voicemails.isEmpty());
    }
}
