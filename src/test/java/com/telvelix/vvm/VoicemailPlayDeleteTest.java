/*
 * Drives the voicemail screen in Robolectric. Each test builds a screen with two voicemails
 * already downloaded from the stub server. It then opens rows by clicking laid-out list items and
 * checks the player, the list adapter, the database and the files on disk. Before a row is
 * clicked, a duration and a preparation delay are registered with ShadowMediaPlayer for that
 * file's path, and that entry is what the faked media engine prepares from. Confirmations go
 * through the latest AlertDialog, and the tests poll until the asynchronous deletes and animations
 * have settled.
 */
package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telvelix.stubserver.ApiServer;
import com.telvelix.vvm.databinding.StaticPlayerBinding;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.fpvoicemailsystem.interaction.PlayStates;
import com.telvelix.vvm.fpvoicemailsystem.interaction.PlayerUI;
import com.telvelix.vvm.fpvoicemailsystem.interaction.VoiceMailFragment;
import com.telvelix.vvm.fpvoicemailsystem.interaction.VoicemailInteractionFragment;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Play a voicemail (player states, waveform), delete it, then all; multi-select deletes nothing. */
@RunWith(VvmAppRunner.class)
public class VoicemailPlayDeleteTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so that the shared test support does not carry one
        // test's screen or server state into the next.
        VvmTestSupport.finish();
    }

    private static View row(VoiceMailFragment fragment, int position) {
        RecyclerView list = fragment.myVoiceMailListFragment.getListView();
        // The list has no children until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null and the next line would throw; 480 by
        // 800 exactly is large enough to bind both rows of these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 0 is the newest voicemail: clicking it plays the file of left[1], and once that
        // one is deleted the first adapter entry is left[0].
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<VoiceMail> stored(MainActivity main) {
        // Opens a fresh database handle on every call and closes it in finally, so polling this
        // inside waitFor leaves no handle open even when the read throws.
        MessageDB db = new MessageDB(main);
        try {
            return db.getMessagesForDisplay();
        } finally {
            db.close();
        }
    }

    private static void confirm() {
        // Takes whichever dialog was shown last, so it must be called right after the click that
        // opens the confirmation; an earlier dialog still open would be ignored.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void aVoicemailPlaysWithItsWaveformAndDeletingItThenAllEmptiesTheListTheDatabaseAndTheFiles() throws Exception {
        ApiServer.Voicemail[] left = new ApiServer.Voicemail[2];
        MainActivity main = VoicemailDownloadTest.screenWithTwoDownloadedVoicemails(left);
        VoiceMailFragment fragment = main.myVoiceMailFragment;
        VoicemailInteractionFragment interaction = fragment.myVoicemailInteractionFragment;
        File newest = VoicemailDownloadTest.downloadedFile(main.getApplication(), left[1]);
        // the media engine's answer for the file (Robolectric has no decoder)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        row(fragment, 0).performClick();
        PlayerUI player = interaction.getPlayerUi();
        VvmTestSupport.waitFor("player prepared", player::hasAudio);
        assertEquals(PlayStates.CAN_PLAY, player.getPlayState());
        // Opening the row marks the stored message as opened; get(0) is the same newest voicemail
        // that row 0 shows.
        assertEquals("opened", stored(main).get(0).getMsgType());

        interaction.getBinding().playController.playImageButton.performClick();
        assertTrue(player.audioIsPlaying());
        // The button's drawable is traced back to the resource it was inflated from, which shows
        // that the icon switched to pause once playback started.
        assertEquals(R.drawable.ic_pause_white_48dp,
                shadowOf(interaction.getBinding().playController.playImageButton.getDrawable()).getCreatedFromResId());

        interaction.getBinding().playController.deleteImage.performClick();
        confirm();

        VvmTestSupport.waitFor("row removed", () -> fragment.getMessageCount() == 1);
        // Deleting the voicemail that is playing must also stop the player.
        assertFalse(player.audioIsPlaying());
        assertEquals(left[0].from, fragment.myVoiceMailListFragment.myAdapter.mValues.get(0).getNumber());
        List<VoiceMail> remaining = stored(main);
        assertEquals(1, remaining.size());
        assertEquals(left[0].from, remaining.get(0).getNumber());
        assertFalse(newest.exists());
        // Also checks that the stub server account for the test phone holds no voicemail.
        assertTrue(ApiServer.account(VvmTestSupport.PHONE).voicemails.isEmpty());

        File oldest = VoicemailDownloadTest.downloadedFile(main.getApplication(), left[0]);
        assertTrue(oldest.exists());
        // Only the older file is left at this point, so its existence is asserted first to make
        // the later assertFalse meaningful.
        shadowOf(main).clickMenuItem(R.id.menu_delete_all);
        confirm();
        VvmTestSupport.waitFor("list emptied", () -> fragment.getMessageCount() == 0);
        // deleted rows stay, marked download_delete, so that the download does not bring them back
        VvmTestSupport.waitFor("rows deleted", () -> stored(main).isEmpty());
        assertFalse(oldest.exists());
    }

    @Test
    public void deletingAllOfSeveralVoicemailsTakesEachRowOffTheList() throws Exception {
        MainActivity main = VoicemailDownloadTest.screenWithTwoDownloadedVoicemails(new ApiServer.Voicemail[2]);
        VoiceMailFragment fragment = main.myVoiceMailFragment;

        shadowOf(main).clickMenuItem(R.id.menu_delete_all);
        confirm();
        // The rows are gone from the database before the adapter count reaches 0, and both waits
        // must pass.
        VvmTestSupport.waitFor("rows deleted", () -> stored(main).isEmpty());
        VvmTestSupport.waitFor("each row off the list", () -> fragment.getMessageCount() == 0);
    }

    @Test
    public void multiSelectOnlyTurnsOnSelectionAndDeletesNothing() throws Exception {
        MainActivity main = VoicemailDownloadTest.screenWithTwoDownloadedVoicemails(new ApiServer.Voicemail[2]);
        VoiceMailFragment fragment = main.myVoiceMailFragment;

        // Only switches on selection mode; no row is selected and no confirmation follows.
        fragment.getMenuProtocols().MultiDeleteProtocol(true);
        VvmTestSupport.waitFor("selection mode", () -> fragment.myVoiceMailListFragment.myAdapter.inSelectionMode());
        // A real 300 ms sleep gives work on other threads time to run; if selection mode started a
        // delete, one of the counts below would drop under 2.
        Thread.sleep(300);
        VvmTestSupport.waitFor("idle", () -> true);

        assertEquals(2, fragment.getMessageCount());
        assertEquals(2, stored(main).size());
    }

    /** On a phone taller than the player, the closed player leaves the screen and opens again at its foot. */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void theClosedPlayerLeavesTheScreenAndComesBackWhenOpenedAgain() throws Exception {
        ApiServer.Voicemail[] left = new ApiServer.Voicemail[2];
        MainActivity main = VoicemailDownloadTest.screenWithTwoDownloadedVoicemails(left);
        VoiceMailFragment fragment = main.myVoiceMailFragment;
        // The root view of the interaction fragment is the area whose vertical position is checked
        // while it slides.
        View area = fragment.myVoicemailInteractionFragment.getBinding().getRoot();
        File newest = VoicemailDownloadTest.downloadedFile(main.getApplication(), left[1]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

        row(fragment, 0).performClick();
        VvmTestSupport.waitFor("opened", () -> !fragment.hidden);
        main.onBackPressed();
        VvmTestSupport.waitFor("closed", () -> fragment.hidden);
        // the player slides away in 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // A top edge at or below the fragment's height means the player is entirely below the
        // visible area.
        assertTrue(area.getY() >= fragment.getView().getHeight());

        row(fragment, 0).performClick();
        VvmTestSupport.waitFor("opened again", () -> !fragment.hidden);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // When opened again, the player rests against the bottom: with a fragment 800 px high and
        // a player 300 px high, y must be 500, within half a pixel.
        assertEquals(fragment.getView().getHeight() - area.getHeight(), area.getY(), 0.5f);
    }

    /** On a phone set to a time zone half an hour off the hour, the player shows the voicemail's own times. */
    @Test
    public void thePlayerShowsTheVoicemailsTimesInAHalfHourTimeZone() throws Exception {
        // The default time zone is global to the JVM, so it is saved here and put back in finally;
        // without that, the following tests would run in UTC+5:30.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            ApiServer.Voicemail[] left = new ApiServer.Voicemail[2];
            MainActivity main = VoicemailDownloadTest.screenWithTwoDownloadedVoicemails(left);
            VoiceMailFragment fragment = main.myVoiceMailFragment;
            File newest = VoicemailDownloadTest.downloadedFile(main.getApplication(), left[1]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(newest.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

            row(fragment, 0).performClick();
            PlayerUI player = fragment.myVoicemailInteractionFragment.getPlayerUi();
            VvmTestSupport.waitFor("player prepared", player::hasAudio);
            // the elapsed time is shown every 100 ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

            StaticPlayerBinding shown = fragment.myVoicemailInteractionFragment.getBinding().playController;
            // The 1000 ms duration must show as a length of one second; read as a clock time in a
            // zone 5 h 30 min off, 1000 ms would not give "0:01".
            assertEquals("0:01", shown.maxTimeText.getText().toString());
            // Nothing was started, so the elapsed time that the 100 ms tick wrote is still zero.
            assertEquals("0:00", shown.currentTimeText.getText().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A voicemail opened while the one before it still loads cannot be started until it is loaded itself. */
    @Test
    public void aVoicemailOpenedWhileTheOneBeforeLoadsCannotBeStartedBeforeItIsLoaded() throws Exception {
        ApiServer.Voicemail[] left = new ApiServer.Voicemail[2];
        MainActivity main = VoicemailDownloadTest.screenWithTwoDownloadedVoicemails(left);
        VoiceMailFragment fragment = main.myVoiceMailFragment;
        // the media engine loads the newest at once and is still loading the other
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VoicemailDownloadTest.downloadedFile(main.getApplication(), left[1]).getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A preparation delay of -1 makes the faked media engine never finish preparing the older
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VoicemailDownloadTest.downloadedFile(main.getApplication(), left[0]).getPath()),
                new ShadowMediaPlayer.MediaInfo(1000, -1));

        row(fragment, 0).performClick();
        // The second row is clicked at once, before any idle lets the first one finish preparing,
        // so the first one's completion arrives while the second is the one opened.
        row(fragment, 1).performClick();
        VvmTestSupport.waitFor("idle", () -> true);

        // Even though the first file did prepare, the player reports no audio and keeps play
        // disabled, because the voicemail now open has not been loaded.
        assertFalse(fragment.myVoicemailInteractionFragment.getPlayerUi().hasAudio());
        assertFalse(fragment.myVoicemailInteractionFragment.getBinding().playController.playImageButton.isEnabled());
    }
}
