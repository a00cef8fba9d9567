/*
 * Tests recording, checking and uploading a voicemail greeting, and stopping its playback after
 * the screen went through pause and resume. The first test feeds a generated tone to the shadow
 * AudioRecord and records for about 600 ms. It checks that the WAV file has frames, uploads it and
 * compares the server's Base64 copy with the file. tearDown ends the app state started by
 * VvmTestSupport and clears the audio source so that no later test reads the tone.
 */
package com.telvelix.vvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import com.telvelix.stubserver.ApiServer;
import com.telvelix.vvm.fpvoicemailsystem.effects.WavFile;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Record a greeting from the voicemail menu and upload it with the login the app kept. */
@RunWith(VvmAppRunner.class)
public class GreetingRecorderTest {

    @After
    public void tearDown() {
        VvmTestSupport.finish();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void aRecordedGreetingIsUploadedAsAWavFile() throws Exception {
        VvmTestSupport.start();
        ApiServer.addEntitlement(VvmTestSupport.PHONE, "VOICEMAIL");
        MainActivity main = VvmTestSupport.loggedIn();
        // the microphone: a tone at the recorder's pace (8000 16-bit samples a second)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                // Each 16-bit sample is written little-endian, low byte then high byte. For
                // example, i=20 gives 8000·sin(2.0), about 7274. An odd size gets only the low
                // byte of its last sample, so nothing is written past size.
                for (int i = 0; i < size; i += 2) {
                    short sample = (short) (8000 * Math.sin(i / 10.0));
                    buffer[offset + i] = (byte) sample;
                    if (i + 1 < size) buffer[offset + i + 1] = (byte) (sample >> 8);
                }
                try {
                    // Sleeping size/16 ms paces reads at 16000 bytes a second, which is 8000
                    // two-byte samples. A 1600-byte read, for example, waits 100 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        shadowOf(main).clickMenuItem(R.id.menu_newMessage);
        Intent greeting = shadowOf(main).getNextStartedActivity();
        assertEquals(NewMessageRecorder.class.getName(), greeting.getComponent().getClassName());
        NewMessageRecorder recorder = Robolectric.buildActivity(NewMessageRecorder.class, greeting).setup().get();
        // Play must stay disabled until something has been recorded.
        assertTrue(!recorder.play_btn.isEnabled());

        recorder.startStop_btn.performClick();
        assertEquals(View.VISIBLE, recorder.recordingLayout.getVisibility());
        // About 600 ms at 8000 frames a second gives roughly 4800 frames, well above the 1000 the
        // check below needs.
        Thread.sleep(600);
        recorder.startStop_btn.performClick();
        assertTrue(recorder.play_btn.isEnabled());
        assertEquals(View.VISIBLE, recorder.upload_btn.getVisibility());

        File recording = new File(recorder.extAudioRecorder.myFilePath);
        // The recorder's output file is opened as a WAV file, which reads its header, and its
        // frame count is then checked.
        WavFile wav = WavFile.openWavFile(recording);
        assertTrue(wav.getNumFrames() > 1000);
        wav.close();

        recorder.upload_btn.performClick();
        VvmTestSupport.waitFor("greeting stored", () -> ApiServer.account(VvmTestSupport.PHONE).voicemailGreeting != null);
        // The server keeps the greeting as Base64. Decoding it must give a RIFF header and exactly
        // the file's length in bytes.
        byte[] uploaded = Base64.decode(ApiServer.account(VvmTestSupport.PHONE).voicemailGreeting, Base64.DEFAULT);
        assertEquals("RIFF", new String(uploaded, 0, 4, StandardCharsets.US_ASCII));
        assertEquals(recording.length(), uploaded.length);

        // The confirmation dialog can appear after the server has stored the greeting, so its
        // message is compared with message_saved in a separate wait.
        VvmTestSupport.waitFor("upload confirmed", () -> {
            AlertDialog latest = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && recorder.getString(R.string.message_saved).equals(String.valueOf(shadowOf(latest).getMessage()));
        });
    }

    /** The take playing, the app goes to the background and back: the stop press ends playback. */
    @Test
    public void playbackCanBeStoppedAfterTheAppWasInTheBackground() throws Exception {
        VvmTestSupport.start();
        // The controller is kept so that pause and resume can be driven on the same activity.
        ActivityController<NewMessageRecorder> screen = Robolectric.buildActivity(NewMessageRecorder.class).setup();
        NewMessageRecorder recorder = screen.get();
        recorder.startStop_btn.performClick();
        Thread.sleep(300);
        recorder.startStop_btn.performClick();
        // The shadow MediaPlayer needs media info registered for the data source. A 1000 ms
        // duration with no preparation delay lets playback start on the click.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorder.extAudioRecorder.myFilePath), new ShadowMediaPlayer.MediaInfo(1000, 0));

        recorder.play_btn.performClick();
        assertEquals(recorder.getString(R.string.stop), recorder.play_btn.getText().toString());
        // After pause and resume, the second press must still stop playback, turn the label back
        // to play and leave recording enabled.
        screen.pause().resume();
        recorder.play_btn.performClick();
        assertEquals(recorder.getString(R.string.play), recorder.play_btn.getText().toString());
        assertTrue(recorder.startStop_btn.isEnabled());
    }
}
