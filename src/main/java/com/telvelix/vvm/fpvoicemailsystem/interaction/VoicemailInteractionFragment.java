/*
 * Shows one voicemail in an interaction area. setVoiceMail fills in the caller details, the dates,
 * the transcription and the action buttons from VoiceMail callbacks, and it starts playback
 * through a PlayerUI unless the audio is missing. onCreateView creates the PlayerUI and registers
 * two listeners: one reads the WAV file to compute bar heights for a SimpleWaveform, and the other
 * advances the played part as playback progresses and mirrors the waveform into a reflection
 * image. UriDelivery carries a Bluetooth status receiver, a close-request handler registered in
 * onStart and the delete request, and onStop calls discardAll. myCurrentVm holds the message on
 * show; close clears it and disables clicks, and open enables them again.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.telvelix.vvm.R;
import com.telvelix.vvm.databinding.InteractionAreaBinding;
import com.telvelix.vvm.databinding.StaticPlayerBinding;
import com.telvelix.vvm.databinding.VoicemailTitleDetailsBinding;
import com.telvelix.vvm.fpvoicemailsystem.UriPackage;
import com.telvelix.vvm.fpvoicemailsystem.Utilities;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.fpvoicemailsystem.effects.SimpleWaveform;
import com.telvelix.vvm.fpvoicemailsystem.effects.WavFile;
import com.telvelix.vvm.fpvoicemailsystem.effects.WavFileException;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.RemoteReporting;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class VoicemailInteractionFragment extends Fragment {
    /**
     * Used in three places: the divisor that sets how many audio frames go into each bar, the
     * scale that turns playback progress into a bar index, and the count of gaps in setupWaveform.
     */
    public static final int NUMBER_OF_BARS = 75;
    /**
     * Both widths are 8, so played and unplayed bars differ only in the alpha set on the second
     * pencil in setupWaveform.
     */
    public static final float UNPLAYED_BAR_WIDTH = 8;
    public static final float PLAYED_BAR_WIDTH = 8;

    public InteractionAreaBinding myUiBinding;

    public PlayerUI myPlayerUi;
    public SimpleWaveform myWaveformView = null;

    public Bitmap myContactDefault = null;
    public VoiceMail myCurrentVm = null;

    /**
     * Constructed together with the fragment, so the receivers and handlers registered in onCreate
     * and onStart can be attached before any view exists.
     */
    public UriDelivery myUriDelivery = new UriDelivery(this);

    /**
     * Copies the waveform view's drawing cache into the reflection image. This depends on
     * setupWaveform having enabled the drawing cache, which has not happened until the first audio
     * source has been processed.
     */
    private void drawWaveform() {
        ImageView reflection = getBinding().playController.reflection;
        myWaveformView.refresh();
        reflection.setImageDrawable(new BitmapDrawable(getResources(), myWaveformView.getDrawingCache()));
    }

    /**
     * The download state shows a cloud icon and the failure text. The other state restores the
     * play icon and hides the text but keeps its layout space, because it uses INVISIBLE rather
     * than GONE.
     */
    private void needsDownloadFeedback(boolean show) {
        if(show) {
            myUiBinding.playController.playImageButton.setImageResource(R.drawable.ic_cloud_download_white_36dp);
            myUiBinding.playController.audioMessageText.setText(R.string.download_failure);
            myUiBinding.playController.audioMessageText.setVisibility(View.VISIBLE);
            getPlayerUi().setPlayState(PlayStates.NEEDS_DOWNLOAD);
        }
        else {
            myUiBinding.playController.playImageButton.setImageResource(R.drawable.ic_play);
            myUiBinding.playController.audioMessageText.setVisibility(View.INVISIBLE);
            getPlayerUi().setPlayState(PlayStates.CAN_PLAY);
        }
    }

    private void setPlayState(PlayStates state) {
        getPlayerUi().setPlayState(state);
    }

    /**
     * Reads myUiBinding, so it must run after the binding is inflated in onCreateView.
     */
    private void setupPlayerUi(PlayerUI playerUi) {
        StaticPlayerBinding playController = myUiBinding.playController;
        playerUi.setupPlayer(Objects.requireNonNull(getContext()), playController.playImageButton, playController.messageSeekBar);

        playerUi.addListener(new PlayerUI.SimplePlayerUiEvent() {
            // Starts at 0, while every computed index is at least 2, so the first progress event
            // always triggers a redraw.
            public int last_pos = 0;
            // Posted to the view instead of being called directly, so the redraw runs in the
            // view's message queue rather than inside the progress callback.
            public Runnable update_view = () -> drawWaveform();

            @Override
            public Collection<PlayerUI.Event> getEvents() {
                // Registers for three events, but only PLAYBACK_PROGRESS is handled below; the
                // other two fall through with no effect.
                return Arrays.asList(PlayerUI.Event.PLAYBACK_PROGRESS, PlayerUI.Event.PLAYBACK_BEGUN, PlayerUI.Event.FINISHED_PLAYBACK);
            }

            @Override
            public void onEvent(MediaPlayer mp, PlayerUI.Event event) {
                if(event == PlayerUI.Event.PLAYBACK_PROGRESS) {
                    int mCurrentPosition = mp.getCurrentPosition();
                    String elapsedTime = Utilities.milliSecondsToTimer(mCurrentPosition);
                    getBinding().playController.currentTimeText.setText(elapsedTime); // current time

                    // Maps the fraction of audio played onto the 75 bars, offset by 2. For
                    // example, at 30000 of 60000 ms: 0.5 × 75 = 37.5, cast to 37, plus 2 gives 39.
                    // The cast applies to the scaled product, so the index steps only when a whole
                    // bar is crossed.
                    int barIndex = 2 + (int)(((float)mp.getCurrentPosition() / (float)mp.getDuration()) * NUMBER_OF_BARS);
                    // Redraws only when the index changes, which keeps the number of redraws per
                    // playback near the bar count instead of one per progress tick.
                    if (barIndex != last_pos) {
                        myWaveformView.firstPartNum = barIndex;
                        last_pos = barIndex;
                        myWaveformView.post(update_view);
                    }
                }
            }
        });

        playerUi.addListener(new PlayerUI.SimplePlayerUiEvent() {

            @Override
            public java.util.Collection<PlayerUI.Event> getEvents() {
                // Subscribes only to PREPAPRED; the work is done in the onSetSource override,
                // which receives the path of the audio file.
                return java.util.Collections.singleton(PlayerUI.Event.PREPAPRED);
            }

            @Override
            public void onSetSource(String songPath) {
                try {
                    // Set custom properties, if required

                    setupWaveform();

                    WavFile wavFile = WavFile.openWavFile(new File(songPath));
                    long numFrames = wavFile.getNumFrames();
                    // Integer division drops the remainder, so 150000 frames give 2000 frames per
                    // bar, and any leftover frames form one more short bar.
                    int samplesPerBar = (int)(numFrames / (NUMBER_OF_BARS));

                    int numChannels = wavFile.getNumChannels();

                    LinkedList<Integer> waveform = new LinkedList<>();
                    // Sized for interleaved samples, meaning one value per channel for each frame.
                    double[] buffer = new double[samplesPerBar * numChannels];
                    int framesRead;
                    // Reads block by block until readFrames returns 0. That final empty read still
                    // appends a bar, and with no samples its height falls to the floor of 4, so
                    // the list usually ends up with more than 75 entries.
                    do {
                        // Reset for each block, so each bar reflects only the peak of its own
                        // frames.
                        double max = Double.MIN_VALUE;
                        double min = Double.MAX_VALUE;
                        framesRead = wavFile.readFrames(buffer, samplesPerBar);

                        for (int i = 0; i < framesRead * numChannels; i ++) {
                            // Only every third interleaved value is examined, which reduces the
                            // work per block.
                            if (i % 3 != 0) continue;
                            if (buffer[i] > max) max = buffer[i];
                            if (buffer[i] < min) min = buffer[i];
                        }
                        // Scales the block peak to a bar height. For example, a peak of 0.5
                        // becomes 128, and anything below 4 is raised to 4 so that quiet stretches
                        // still draw a visible bar.
                        max *= 256.0D;
                        int sample = (int)(max);
                        sample = Math.max(sample, 4);

                        waveform.add(sample);

                    } while (framesRead != 0);

                    // Reached only when reading succeeds. If an exception is thrown, the file is
                    // not closed here and the waveform keeps its previous data.
                    wavFile.close();

                    myWaveformView.setDataList(waveform);
                    drawWaveform();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (WavFileException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    private void setupWaveform() {
        // A width of 0 means the view has not been laid out yet. In that case the gap keeps its
        // previous value and the condition is only logged to Crashlytics.
        if(myWaveformView.getWidth() > 0) {
            // Spread the bars evenly across the view width
            myWaveformView.barGap = (int)(myWaveformView.getWidth() / (NUMBER_OF_BARS - 1.0f));
        }
        else {
            Crashlytics.logException(new Exception("Waveform width is 0"));
        }
        Paint xAxisPencil = new Paint();
        Paint barPencilFirst = new Paint();
        Paint barPencilSecond = new Paint();
        Paint peakPencilFirst = new Paint();
        Paint peakPencilSecond = new Paint();

        myWaveformView.modeDirection = SimpleWaveform.MODE_DIRECTION_LEFT_RIGHT;
        myWaveformView.modeAmp = SimpleWaveform.MODE_AMP_BOTH;
        myWaveformView.modeHeight = SimpleWaveform.MODE_HEIGHT_FIT;
        myWaveformView.modeZero = SimpleWaveform.MODE_ZERO_CENTER;
        myWaveformView.showBar = true;
        myWaveformView.modePeak = SimpleWaveform.MODE_PEAK_BOTH_ENDS;
        myWaveformView.showPeak = false;

        xAxisPencil.setStrokeWidth(1);
        xAxisPencil.setColor(0x88ffffff);
        myWaveformView.showXAxis = true;
        myWaveformView.xAxisPencil = xAxisPencil;
        barPencilFirst.setStrokeWidth(UNPLAYED_BAR_WIDTH);
        barPencilFirst.setColor(Color.WHITE);
        myWaveformView.barPencilFirst = barPencilFirst;
        barPencilSecond.setStrokeWidth(PLAYED_BAR_WIDTH);
        barPencilSecond.setColor(Color.WHITE);
        // An alpha of 153 out of 255 draws the second-part bars at about 60 percent opacity
        // against the fully white first-part bars.
        barPencilSecond.setAlpha(153);
        myWaveformView.barPencilSecond = barPencilSecond;
        peakPencilFirst.setStrokeWidth(5);
        peakPencilFirst.setColor(0xaaffffff);
        myWaveformView.peakPencilFirst = peakPencilFirst;
        peakPencilSecond.setStrokeWidth(5);
        peakPencilSecond.setColor(Color.WHITE);
        myWaveformView.peakPencilSecond = peakPencilSecond;
        // Resets the played boundary to the start for the new audio. Progress events then move it
        // forward.
        myWaveformView.firstPartNum = 0;
        // Clears the canvas to fully transparent before each draw, so the view and the cached
        // reflection have no background.
        myWaveformView.clearScreenListener = canvas -> canvas.drawColor(0);
        // Must stay enabled, because drawWaveform builds the reflection from getDrawingCache.
        myWaveformView.setDrawingCacheEnabled(true);
        myWaveformView.setDrawingCacheBackgroundColor(0);
        myWaveformView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
    }

    private void toDialer(String phone_number) {
        MyUtils.SendReport(getContext(), "voicemail_callout");

        // ACTION_CALL places the call directly instead of opening the dialer, so it needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone_number));
        startActivity(intent);
    }

    private void toTextMessagingApp(String phone_number) {
        MyUtils.SendReport(getContext(), "voicemail_text");

        Intent smsIntent = new Intent(Intent.ACTION_SENDTO);
        // The smsto scheme opens a messaging app addressed to the number, with no message body.
        smsIntent.setData(Uri.parse("smsto:"+phone_number));
        startActivity(smsIntent);
    }

    public void close() {
        // Clearing the message also stops onResume from reloading it.
        myCurrentVm = null;

        getPlayerUi().close();

        // Disabling clicks on the three area roots undoes open; the listeners stay attached for
        // the next setVoiceMail.
        getBinding().titleArea.getRoot().setClickable(false);
        getBinding().playController.getRoot().setClickable(false);
        getBinding().transcriptionArea.getRoot().setClickable(false);
    }

    public InteractionAreaBinding getBinding() {
        return myUiBinding;
    }

    public PlayerUI getPlayerUi() {
        return myPlayerUi;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Decoded once and reused by noContact and hasThumbnail whenever no contact picture is
        // available.
        myContactDefault  = BitmapFactory.decodeResource(getResources(), R.drawable.contact_default);

        myUriDelivery.receive(
                UriPackage.BluetoothAudioStatus,
                new UriDelivery.Receive() {
            @Override
            public void receive(Uri uri) {
                // While speakerphone is on, the speaker button keeps its speaker icon, and
                // Bluetooth changes are ignored.
                if (!getPlayerUi().isSpeakerPhone()) {
                    if (MyUtils.getBluetoothHeadsetConnected()) {
                        // With a headset connected, the proximity sensor is unregistered and the
                        // button shows the Bluetooth icon.
                        getPlayerUi().unregProximitySensor(true);
                        getBinding().playController.speakerImageButton.setImageResource(R.drawable.ic_bluetooth_connected_white_48dp);
                    } else {
                        getBinding().playController.speakerImageButton.setImageResource(R.drawable.ic_volume_mute_white_48dp);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myUiBinding = InteractionAreaBinding.inflate(inflater, container, false);
        // The PlayerUI is created anew with each view, so listeners from an earlier view are not
        // carried over.
        myPlayerUi = new PlayerUI();
        setupPlayerUi(myPlayerUi);
        getBinding().playController.speakerImageButton.setOnClickListener((View v) -> {
            ImageButton imgButton = (ImageButton)v;
            // toggleSpeakerPhone returns the new state: true shows the speaker icon, and false
            // falls back to the Bluetooth or mute icon depending on the headset.
            if (myPlayerUi.toggleSpeakerPhone()) {
                RemoteReporting.singleton()
                        .report(
                                getContext(),
                                ""
                        );
                imgButton.setImageResource(R.drawable.ic_volume_up_white_48dp);
                imgButton.setAlpha(1f);
            } else {
                RemoteReporting.singleton()
                        .report(
                                getContext(),
                                ""
                        );
                if (MyUtils.getBluetoothHeadsetConnected()) {
                    imgButton.setImageResource(R.drawable.ic_bluetooth_connected_white_48dp);
                    getPlayerUi().unregProximitySensor(true);
                } else {
                    imgButton.setImageResource(R.drawable.ic_volume_mute_white_48dp);
                }
                imgButton.setAlpha(1f);
            }
        });
        // Assigned after the listeners are registered. This works because those listeners read
        // myWaveformView only when their events fire.
        myWaveformView = getBinding().playController.Waveform;
        myWaveformView.init();
        return myUiBinding.getRoot();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setVoiceMail can call playSong again through messageType, so the refresh is skipped
        // while audio is playing. lookUp runs first so that the rebinding uses current details.
        if (myCurrentVm != null && !getPlayerUi().isPlaying()) {
            myCurrentVm.lookUp(getContext());
            setVoiceMail(myCurrentVm);
        }
    }

    @Override
    public void onStart() {
        // Registered on each start and paired with discardAll in onStop. Whatever the status, the
        // handler closes the area.
        myUriDelivery.result(UriPackage.InteractionAreaCloseRequest, new UriDelivery.Result() {
            @Override
            public void result(Uri request, Collection<Uri> collection, UriDelivery.Response.Status status) {
                close();
            }
        });
        super.onStart();
    }

    @Override
    public void onStop() {
        myUriDelivery.discardAll();
        super.onStop();
    }

    public void open() {
        getBinding().titleArea.getRoot().setClickable(true);
        getBinding().playController.getRoot().setClickable(true);
        getBinding().transcriptionArea.getRoot().setClickable(true);
    }

    public void setVoiceMail(VoiceMail vm) {
        myCurrentVm = vm;
        InteractionAreaBinding binding = myUiBinding;
        VoicemailTitleDetailsBinding titleArea = binding.titleArea;

        // The call is posted after the proximity sensor is unregistered, so it starts once the
        // current click has finished being handled.
        getBinding().titleArea.toDialerImage.setOnClickListener(v -> {
            getPlayerUi().unregProximitySensor(true);
            getBinding().titleArea.toDialerImage.post(() -> {
                toDialer(vm.getNumber());
            });
        });
        // The listeners capture vm, so calling setVoiceMail again replaces them with ones for the
        // new message.
        getBinding().titleArea.toMessageImage.setOnClickListener(view ->
                toTextMessagingApp(vm.getNumber()));

        getBinding().transcriptionArea.transcriptionEdit.setOnLongClickListener(v -> {
            MyUtils.copyTextToClipboard( v.getContext(), "fpvvm", ((TextView)v).getText().toString() );
            Toast.makeText(getContext(), android.R.string.copy, Toast.LENGTH_SHORT).show();
            MyUtils.SendReport(getContext(), "transcription_copied");
            RemoteReporting.singleton()
                    .report(
                            getContext(),
                            ""
                    );
            // Returning false leaves the long click unconsumed, so the text view's own long-click
            // handling still runs after the copy.
            return false;
        });

        vm.exeInfoAssistant(getContext(), new VoiceMail.InfoAssistant<Void>() {
            @Override
            public void contactUri(Uri contactUri) {
                // With a known contact, the action icon is hidden and tapping the picture opens
                // that contact's entry.
                titleArea.actionIcon.setVisibility(View.INVISIBLE);
                titleArea.contactImage.setOnClickListener(v -> {
                    MyUtils.SendReport(getContext(), "voicemail_contact_viewed");
                    Intent viewContact = new Intent(Intent.ACTION_VIEW, contactUri);
                    Objects.requireNonNull(getContext()).startActivity(viewContact);
                });
            }

            @Override
            public void hasName(String name) {
                // Both hasName and hasNumber write contactText, so whichever callback runs last
                // decides the shown text. hasNumber shows the presentation form, not the raw
                // number.
                titleArea.contactText.setText(name);
            }

            @Override
            public void hasNumber(String number, String presentation) {
                titleArea.contactText.setText(presentation);
            }

            @Override
            public void fullDate(String date, String time, String day) {
                titleArea.timeText.setText(time);
                // Joins the day and the date with a single space, day first; the time goes into
                // its own text view.
                String dateString = String.format("%s %s", day, date);
                titleArea.dateText.setText(dateString);
            }

            @Override
            public void shortDate(String dateLabel) {
            }

            @Override
            public void confidenceScore(boolean hasScore, float score, int level) {
            }

            @Override
            public void messageType(String type) {
                // Only the exact string "not_found" leads to the download state. Any other type
                // starts playback of the message's file and hides the failure text.
                if(type.equals("not_found")) {
                    // needsDownloadFeedback sets the same state again, so setting it here only
                    // makes it earlier.
                    setPlayState(PlayStates.NEEDS_DOWNLOAD);
                    needsDownloadFeedback(true);
                }
                else {
                    setPlayState(PlayStates.CAN_PLAY);
                    myPlayerUi.playSong(vm.getFilename());
                    needsDownloadFeedback(false);
                }
            }

            @Override
            public void noContact(String number) {
                titleArea.contactImage.setImageBitmap(myContactDefault);
                titleArea.actionIcon.setVisibility(View.VISIBLE);
                titleArea.contactImage.setOnClickListener(v -> {
                    MyUtils.SendReport(getContext(), "voicemail_contact_added");
                    Intent addContact = new Intent(Intent.ACTION_INSERT);
                    addContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    addContact.putExtra(ContactsContract.Intents.Insert.PHONE, number);
                    // The insert screen starts only if some activity can handle it; otherwise the
                    // tap does nothing. The number is passed in so the new contact form is
                    // pre-filled.
                    if (addContact.resolveActivity(Objects.requireNonNull(getContext()).getPackageManager()) != null) {
                        startActivity(addContact);
                    }
                });
            }

            @Override
            public void hasThumbnail(Uri uri) {
                final CircleImageView contactImage = titleArea.contactImage;

                // Without a thumbnail, the default bitmap is shown with the round mask as
                // background. With one, the background is cleared to transparent.
                if(uri != null) {
                    contactImage.setImageURI(uri);
                    contactImage.setBackgroundColor(Color.TRANSPARENT); //alpha value
                }
                else {
                    contactImage.setImageBitmap(myContactDefault);
                    contactImage.setBackgroundResource(R.drawable.round_mask);
                }
            }

            @Override
            public void hasTranscription(String transcription) {
                binding.transcriptionArea.transcriptionEdit.setText(transcription);
            }

            @Override
            public void workData(Void data) {
            }

            @Override
            public void duration(int vmDuration_ms, String vmDurationText) {
                // Only the text form of the duration is used here. The seek bar and the bar index
                // take the length from the MediaPlayer instead.
                binding.playController.maxTimeText.setText(vmDurationText);
            }
        });

        binding
                .playController
                .deleteImage
                .setOnClickListener(view -> {
                    // The report flags whether the message type is "opened". The same flag is sent
                    // again on success, so a request can be matched with its outcome.
                    MyUtils.SendReport(
                            getContext(),
                            "voicemail_delete_request",
                            "method",
                            "button",
                            "check",
                            (vm.getMsgType().equals("opened"))
                    );
                    AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.are_you_sure)
                            .setMessage(R.string.permanently_delete_voicemail)
                            .create();
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                            getResources().getString(android.R.string.ok),
                            (dialogInterface, which) -> {
                                // This listener is attached only to the positive button, so the
                                // check always holds. Playback is cancelled and myCurrentVm
                                // cleared before the request, so onResume cannot reload the
                                // message being deleted.
                                if(which == AlertDialog.BUTTON_POSITIVE) {
                                    myPlayerUi.cancelPlayback();
                                    myCurrentVm = null;
                                    //Send signal to delete this voicemail
                                    myUriDelivery.request(
                                            UriPackage.DeleteVoicemail,
                                            new UriDelivery.Result() {
                                                @Override
                                                public void result(Uri requestUri, Collection<Uri> collection, UriDelivery.Response.Status status) {
                                                    // Only an OK status sends the close request, which
                                                    // reaches the handler that onStart registered. Any
                                                    // other status leaves the area showing the cleared
                                                    // message, with no feedback.
                                                    if (status == UriDelivery.Response.Status.OK) {
                                                        MyUtils.SendReport(
                                                            getContext(),
                                                            "voicemail_delete_success",
                                                            "method",
                                                            "button",
                                                            "check",
                                                            (vm.getMsgType().equals("opened"))
                                                        );
                                                        myUriDelivery.request(
                                                                UriPackage.InteractionAreaCloseRequest,
                                                                null
                                                        )
                                                                .send();
                                                    }
                                                }
                                            }
                                    )
                                            .add("msgId", vm.getMsgId())
                                            .send();

                                }
                            });
                    // A null listener makes cancel only dismiss the dialog.
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
                            getResources().getString(android.R.string.cancel),
                            (DialogInterface.OnClickListener) null);

                    // Any exception from show is printed and otherwise ignored, so a failed dialog
                    // leaves the message unchanged.
                    try {
                        alertDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }
}
