/*
 * Tests three voicemail download paths against the stub server. The first is a new-voicemail
 * broadcast leading to a foreground round. The second is a boot round that queues downloads until
 * wifi, plus a wifi round that meets them. The third is a round whose fetch is refused. Each test
 * adds voicemails to the server, picks the started VoicemailDownloadService intent by its FOR_WHAT
 * extra and runs the service itself with buildService. Duration metadata is registered beforehand
 * for each expected file path, and results are read from MessageDB, the list fragment and the
 * server's account and requests.
 */
package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvelix.stubserver.ApiServer;
import com.telvelix.vvm.download.manager.DownloaderManager;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/**
 * A new-voicemail push downloads the voicemails into the database and the list shows them; a
 * background round, started by wifi joining, stores what an earlier round left waiting.
 */
@RunWith(VvmAppRunner.class)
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
        // The left array is filled for the caller with the two server voicemails, in the order
        // they were added.
        Application app = VvmTestSupport.start();
        ApiServer.addEntitlement(VvmTestSupport.PHONE, "VOICEMAIL");
        MainActivity main = VvmTestSupport.loggedIn();

        left[0] = ApiServer.addVoicemail(VvmTestSupport.PHONE, "15557654321");
        // The pause keeps the two additions apart in time, which the newest-first check in the
        // test relies on.
        Thread.sleep(5);
        left[1] = ApiServer.addVoicemail(VvmTestSupport.PHONE, "15559876543");
        for (ApiServer.Voicemail vm : left) {
            // the media engine's answer for the downloaded file (Robolectric has no decoder)
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(downloadedFile(app, vm).getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        }

        // The broadcast makes the app start a foreground round. Robolectric only records service
        // starts, so the test finds the start and runs the service itself with start id 1.
        app.sendBroadcast(new Intent("com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED"));
        Intent[] download = new Intent[1];
        VvmTestSupport.waitFor("download service start", () -> (download[0] = startedDownload(app, "FOR_APP_FOREGROUND")) != null);
        Robolectric.buildService(VoicemailDownloadService.class, download[0]).create().startCommand(0, 1);

        // Polled because the downloads and the list refresh finish after startCommand returns.
        VvmTestSupport.waitFor("two voicemails listed", () -> main.myVoiceMailFragment.getMessageCount() == 2);
        return main;
    }

    static File downloadedFile(Application app, ApiServer.Voicemail vm) {
        // This is the path where a download is expected to be written, so duration metadata can be
        // keyed on it before the file exists.
        return new File(app.getFilesDir(), "voicemails/" + vm.fileId + ".wav");
    }

    /**
     * Drains the recorded service starts in order and returns the first whose FOR_WHAT extra
     * equals forWhat. Starts before the match are consumed and lost, and null means the queue ran
     * out without a match.
     */
    private static Intent startedDownload(Application app, String forWhat) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (forWhat.equals(started.getStringExtra(VoicemailDownloadService.IntentExtras.FOR_WHAT))) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aPushDownloadsTheNewVoicemailsAndListsThemNewestFirst() throws Exception {
        ApiServer.Voicemail[] left = new ApiServer.Voicemail[2];
        MainActivity main = screenWithTwoDownloadedVoicemails(left);

        // mValues holds the adapter's items in display order, so the voicemail added second must
        // come first.
        List<VoiceMail> listed = main.myVoiceMailFragment.myVoiceMailListFragment.myAdapter.mValues;
        assertEquals(left[1].from, listed.get(0).getNumber());
        assertEquals(left[0].from, listed.get(1).getNumber());

        MessageDB db = new MessageDB(main);
        List<VoiceMail> stored = db.getMessagesForDisplay();
        db.close();
        assertEquals(2, stored.size());
        for (VoiceMail vm : stored) {
            // A length above 44 bytes means there is audio beyond a bare 44-byte WAV header.
            assertTrue(new File(vm.getFilename()).length() > 44);
            // 1000 is the duration registered for each file's path, so this shows the duration
            // came from the metadata retriever.
            assertEquals(1000, vm.getDuration());
        }
        // the server's copies go once they are saved
        VvmTestSupport.waitFor("server copies deleted", () -> ApiServer.account(VvmTestSupport.PHONE).voicemails.isEmpty());
    }

    /**
     * The app closed, the device boots on mobile data with four voicemails waiting: the boot round
     * queues them until wifi. Wifi joins and the round it starts meets them on their way: each is
     * stored once, none lost, and its server copy deleted once.
     */
    @Test
    public void wifiJoiningWhileTheBootRoundWaitsStoresEachVoicemailOnce() {
        Application app = VvmTestSupport.start();
        ApiServer.addEntitlement(VvmTestSupport.PHONE, "VOICEMAIL");
        ActivityController<MainActivity> screen = VvmTestSupport.loggedInScreen();
        // the screen's own rounds (its connectivity check among them), then the app closes
        VvmTestSupport.waitFor("the screen's connectivity check", () -> startedDownload(app, "FOR_BACKGROUND") != null);
        // Destroying the screen closes the app before the voicemails arrive, so no round started
        // by the screen meets them.
        screen.pause().stop().destroy();
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            // Each voicemail gets its own caller number, ending in 0 to 3, and its URL is
            // collected to compare later with what is stored and deleted.
            ApiServer.Voicemail vm = ApiServer.addVoicemail(VvmTestSupport.PHONE, "1555765432" + i);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(downloadedFile(app, vm).getPath()),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
            urls.add(vm.getUrl());
        }

        // Counts DOWNLOADER_ALL_FINISHED broadcasts. An array holds the count so the anonymous
        // receiver can change it, and RECEIVER_NOT_EXPORTED keeps the receiver to the app's own
        // broadcasts.
        int[] passesEnded = new int[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                passesEnded[0]++;
            }
        }, new IntentFilter("com.telvelix.fpvvm.DOWNLOADER_ALL_FINISHED"), Context.RECEIVER_NOT_EXPORTED);

        // The boot broadcast starts the background round while no wifi network is set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] round = new Intent[1];
        VvmTestSupport.waitFor("boot round", () -> (round[0] = startedDownload(app, "FOR_BACKGROUND")) != null);
        ServiceController<VoicemailDownloadService> service =
                Robolectric.buildService(VoicemailDownloadService.class, round[0]).create().startCommand(0, 1);
        // The manager is shared by the service's rounds, so its queue can be read across both the
        // boot round and the wifi round.
        DownloaderManager manager = VoicemailDownloadService.downloadManagerInstance();
        // each of the round's passes (an enqueue and a session end per voicemail) turned down: no wifi
        VvmTestSupport.waitFor("four downloads waiting for wifi", () -> manager.mDownloadQueue.size() == 4 && passesEnded[0] == 8);

        // the downloads wifi starts are held on the server (past the app's check) until its round has met them all
        ApiServer.audioHeld = new CountDownLatch(1);
        // Wifi is set as both the TYPE_WIFI network and the active network before the broadcast,
        // so either kind of check sees it connected.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // The broadcast carries the network info and network type extras that describe which
        // network changed.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        // startedDownload already consumed the boot round's start, so this finds the new
        // FOR_BACKGROUND start. It is delivered to the same service instance with start id 2.
        VvmTestSupport.waitFor("wifi round", () -> (round[0] = startedDownload(app, "FOR_BACKGROUND")) != null);
        service.withIntent(round[0]).startCommand(0, 2);
        // Each round logs enqueueItem once per voicemail, four from the boot round and four from
        // the wifi round, making 8. The held downloads are released only after the wifi round has
        // met all four.
        VvmTestSupport.waitFor("the wifi round's four voicemails", () -> ShadowLog.getLogsForTag("VoicemailDownloadService").stream()
                .filter(log -> log.msg.startsWith("enqueueItem: ")).count() == 8);
        // Releasing the latch lets the held audio downloads go on.
        ApiServer.audioHeld.countDown();

        // nothing left waiting or downloading, and every voicemail stored with its server copy deleted
        List<VoiceMail> stored = new ArrayList<>();
        // Each poll opens a new MessageDB and reads the stored list again. The wait ends only when
        // both manager collections are empty and exactly four voicemails are stored, each with a
        // server-delete time above 0.
        VvmTestSupport.waitFor("the voicemails stored", () -> {
            MessageDB db = new MessageDB(app);
            stored.clear();
            stored.addAll(db.getMessagesForDisplay());
            db.close();
            return manager.mDownloadQueue.isEmpty() && manager.mCurrentlyDownload.isEmpty() && stored.size() == 4
                    && stored.stream().allMatch(vm -> vm.getServerDeleteTimeStamp() > 0);
        });
        // Four stored rows whose URL set equals the four added URLs means each voicemail is stored
        // exactly once.
        assertEquals(urls, stored.stream().map(VoiceMail::getUrl).collect(Collectors.toSet()));
        for (VoiceMail vm : stored) {
            assertTrue(new File(vm.getFilename()).length() > 44);
        }
        assertTrue(ApiServer.account(VvmTestSupport.PHONE).voicemails.isEmpty());
        // Exactly four delete requests whose url parameters form the same set means each server
        // copy was deleted once and none twice.
        List<String> deleted = ApiServer.requests("/phone/vm/delete").stream().map(r -> r.query.get("url")).collect(Collectors.toList());
        assertEquals(4, deleted.size());
        assertEquals(urls, new HashSet<>(deleted));
    }

    /**
     * A new-voicemail push starts a round whose fetch the server refuses (the login has run out):
     * the list's refresh spinner, turned on when the round was requested, stops.
     */
    @Test
    public void aRoundWhoseFetchFailsStopsTheRefreshSpinner() {
        Application app = VvmTestSupport.start();
        ApiServer.addEntitlement(VvmTestSupport.PHONE, "VOICEMAIL");
        MainActivity main = VvmTestSupport.loggedIn();
        // Expiring the login makes the server refuse the round's fetch.
        ApiServer.expireTokens(VvmTestSupport.PHONE);

        app.sendBroadcast(new Intent("com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED"));
        Intent[] round = new Intent[1];
        VvmTestSupport.waitFor("download service start", () -> (round[0] = startedDownload(app, "FOR_APP_FOREGROUND")) != null);
        Robolectric.buildService(VoicemailDownloadService.class, round[0]).create().startCommand(0, 1);

        // Waits for the refused summary request to reach the server, then for the list's spinner
        // to stop after the failure.
        VvmTestSupport.waitFor("the summary refused", () -> !ApiServer.requests("/phone/vm/summary").isEmpty());
        VvmTestSupport.waitFor("the spinner stopped", () -> !main.myVoiceMailFragment.myVoiceMailListFragment.mySwipeToRefresh.isRefreshing());
    }
}
