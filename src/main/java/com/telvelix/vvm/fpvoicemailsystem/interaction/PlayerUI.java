/*
 * Drives voicemail playback for one player screen. It covers a MediaPlayer on the voice-call
 * stream, a play button, a seek bar, audio focus, speaker or Bluetooth routing, and a proximity
 * sensor that starts playback when the phone is held close. setupPlayer must run first to supply
 * the views, context and system services. playSong then disposes of any old player and prepares
 * the file asynchronously, and the prepared callback wires completion, progress polling and the
 * sensor. Playback state lives in mp and myMpIsPrepared, which hasAudio combines and most control
 * methods check first; registered PlayerUiEvent listeners hear prepare, start, progress and
 * completion events.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.telvelix.acl2.util.ManageApiLevel;
import com.telvelix.vvm.R;
import com.telvelix.vvm.fpvoicemailsystem.UriPackage;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.RemoteReporting;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Handles the completion and seek-bar callbacks itself; the play button, sensor and audio-focus
 * callbacks are held in fields.
 */
public class PlayerUI implements MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener {
	/**
	 * Listeners are filtered per event by their getEvents(); duplicates are allowed and each copy
	 * is called.
	 */
	public List<PlayerUiEvent> myPlayerEvents = new ArrayList<>(4);
	public ImageButton btnPlay;
	public SeekBar songProgressBar;
	public SensorManager mySensorService;
	public PowerManager.WakeLock mProximityWakeLock;
	/**
	 * Null before the first start and after close or killPlayer; usable only when myMpIsPrepared
	 * is also true.
	 */
	public MediaPlayer mp = null;

	/**
	 * Set true only in the prepared callback and cleared when a player is released, so hasAudio
	 * rejects a player still preparing or already released.
	 */
	public boolean myMpIsPrepared;
	public Handler mHandler = new Handler();
	public AudioManager audioManager = null;
	public int myPreviousVolume;
	public PlayStates myPlayState;
	public boolean myDidPlayState = false;
	public Sensor myProximitySensor = null;
	public boolean myProxiSensorIsReg;
	/**
	 * Static, so the speaker choice is shared by every PlayerUI and carries into the next one,
	 * where setupPlayer reapplies it.
	 */
	public static boolean speakerPhone;
	public String myMediaTargetPath;
	/**
	 * Last runnable built by startMedia; running it again rebuilds and re-prepares a player for
	 * the same file.
	 */
	public Runnable myRestartMediaPlayer;
	public boolean myProxiSensorCancelled;
	public Context myContext = null;
	public boolean isPlaying;
	public AlertDialog myProxAlert = null;
	public UriDelivery myUriDelivery;
	public View myActivityFoundation;

	/**
	 * True once a focus-granted start has happened since the current file was last prepared;
	 * doMediaPreperation resets it to false.
	 */
	public boolean didPlay() {
		return myDidPlayState;
	}

	public ManageApiLevel myTurnOnScreen;
	public ManageApiLevel myTurnOffScreen;

	/**
	 * Any InteractionAreaCloseRequest delivered to this object, including the one the download
	 * dialog sends, closes the player.
	 */
	public void setupUriPackages() {
		myUriDelivery = new UriDelivery(this);

		myUriDelivery
				.result(UriPackage.InteractionAreaCloseRequest,
						new UriDelivery.Result() {
							public void result(Uri pakage,
											   Collection<Uri> myDestinations,
											   UriDelivery.Response.Status status) {
								close();
							}
						});

	}

	/**
	 * The screen objects read myContext and the wake lock only when invoked, so building them
	 * before setupPlayer supplies a context works.
	 */
	public PlayerUI() {
		setupUriPackages();
		myTurnOffScreen = turnOffScreen();
		myTurnOnScreen = turnOnScreen();
	}

	public void setupPlayer(final Context context, ImageButton btnplay,
							SeekBar progBar) {

		// Views are stored first because exePausedFeedback and the seek-bar listener below
		// dereference them.
		setInteractiveViews(btnplay, progBar);

		exePausedFeedback();
		mySensorService = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		myProximitySensor = mySensorService
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		changeAudioManagerToNormal();
		songProgressBar.setOnSeekBarChangeListener(this);
		myContext = context;

		// Reapplies the shared static choice; audio routing only changes here if something is
		// already playing.
		setSpeakerPhone(speakerPhone);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// CAN_PLAY toggles playback with icon feedback and NEEDS_DOWNLOAD shows a
				// confirmation dialog; other enum values take no action.
				switch (getPlayState()) {
					case CAN_PLAY:
						toggleAudioPlayPause(true);
						break;
					case NEEDS_DOWNLOAD: {

						AlertDialog dialog = new AlertDialog.Builder(context)
								.create();

						DialogInterface.OnClickListener o = new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:

										// Confirming closes this player area, asks the voicemail
										// list to refresh, then starts the download service.
										myUriDelivery
												.request(UriPackage.InteractionAreaCloseRequest,
														null).send();

										myUriDelivery.request(
												UriPackage.RefreshVoicemailList,
												null).send();


										VoicemailDownloadService.startDownloadService(context, "FOR_APP_FOREGROUND", false);
										break;
								}
							}
						};

						dialog.setButton(
								AlertDialog.BUTTON_POSITIVE,
								context.getResources().getString(
										android.R.string.ok), o);

						dialog.setMessage(context.getResources().getString(
								R.string.downloading_all));

						dialog.show();

					}
				}
			}
		});

	}

	public void close() {

		// killAudio releases only a prepared player, so one still preparing is released here;
		// after this mp is null, so every hasAudio() check fails until a new player is prepared.
		if (!killAudioWithFeedback() && mp != null) {
			mp.release();
		}
		mp = null;
		// Stops the 100 ms progress polling before the bar is reset to zero.
		mHandler.removeCallbacks(mUpdateTimeTask);
		songProgressBar.setProgress(0);
		if (mProximityWakeLock != null && mProximityWakeLock.isHeld())
			mProximityWakeLock.release();

		// Forced, so the sensor is dropped even while its wake lock holds the screen off.
		unregProximitySensor(true);
		changeAudioManagerToNormal();

	}

	private void exePausedFeedback() {
		btnPlay.setImageResource(R.drawable.ic_play_arrow_white_48dp);
	}

	private void exePlayFeedback() {
		btnPlay.setImageResource(R.drawable.ic_pause_white_48dp);
	}


	/**
	 * The player's stream type, the focus request and the volume reads all use this, so overriding
	 * it changes all three together.
	 */
	public int getVolumeStream() throws RuntimeException {
		return AudioManager.STREAM_VOICE_CALL;
	};

	public void addListener(PlayerUiEvent listener) {
		myPlayerEvents.add(listener);
	}

	/**
	 * List.remove drops only the first matching entry, so a listener added twice must be removed
	 * twice.
	 */
	public void removeListener(PlayerUiEvent... listeners) {
		for (PlayerUiEvent pe : listeners) {
			myPlayerEvents.remove(pe);
		}
	}

	/**
	 * Dispatch iterates the live list, so adding or removing listeners from inside onEvent changes
	 * the list mid-iteration.
	 */
	public void triggerListeners(MediaPlayer mp, Event event) {

		for (PlayerUiEvent listener : myPlayerEvents) {

			Collection<Event> hear = listener.getEvents();

			if (hear.contains(event)) {
				listener.onEvent(mp, event);
			}

		}
	}

	/**
	 * Same filtering, but each matching listener also receives src through onSetSource, after
	 * onEvent.
	 */
	public void triggerListeners(MediaPlayer mp, String src, Event event) {

		for (PlayerUiEvent listener : myPlayerEvents) {

			Collection<Event> hear = listener.getEvents();

			if (hear.contains(event)) {
				listener.onEvent(mp, event);
				listener.onSetSource(src);
			}

		}
	}

	/**
	 * Routing is applied now only when isPlaying is true, which includes a paused player past
	 * zero; otherwise playAudio applies it at the next start.
	 */
	public boolean setSpeakerPhone(boolean enable) {
		speakerPhone = enable;
		if (isPlaying()) {
			engageSpeakerSettings();
		}
		return speakerPhone;
	}

	public boolean toggleSpeakerPhone() {
		return setSpeakerPhone(!speakerPhone);
	}

	/**
	 * Speaker mode drops the proximity sensor, which stays only while its lock holds the screen
	 * off; earpiece mode registers it unless a Bluetooth headset is connected.
	 */
	public void engageSpeakerSettings() {
		if (speakerPhone) {
			unregProximitySensor(false);
			changeAudioManagerToNormal();
		} else {
			if (MyUtils.getBluetoothHeadsetConnected()) {
				unregProximitySensor(false);
			} else {
				regProximitySensor();
			}

		}

		setAudioManagerSpeaker(speakerPhone);
	}
	public void changeAudioManagerToNormal(){
	}

	/**
	 * With a Bluetooth headset and speaker off, audio goes to the headset over SCO; otherwise the
	 * speakerphone state follows enable.
	 */
	public void setAudioManagerSpeaker(boolean enable) {
		if (MyUtils.getBluetoothHeadsetConnected() & !enable) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setBluetoothScoOn(true);
			audioManager.startBluetoothSco();
			speakerPhone = false;
		} else {
			audioManager.setSpeakerphoneOn(enable);
			speakerPhone = enable;
		}
	}

	/**
	 * A paused player past zero counts as playing: paused at 3000 ms returns true, while one
	 * prepared and never started returns false.
	 */
	public boolean isPlaying() {
		return hasAudio() && (mp.isPlaying() || mp.getCurrentPosition() > 0);
	}

	public void onStart() {
	}

	/**
	 * Re-prepares the last file only when one was set and the proximity sensor is not registered.
	 */
	public void onRestart() {
		if (myMediaTargetPath != null && !myProxiSensorIsReg)
			startMedia(myMediaTargetPath);
	}

	public void onPause() {
	}

	/**
	 * While the proximity lock holds the screen dark, stopping leaves playback, focus and the
	 * sensor untouched, so listening at the ear continues.
	 */
	public void onStop() {

		if ( mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
			return;
		}

		pauseAudioWithFeedback();
		changeAudioManagerToNormal();
		restorePreviousVolumeIfVolume();
		audioManager.abandonAudioFocus(myAudioFocusChangeListener);
		unregProximitySensor(false);
	}

	/**
	 * Update timer on seekbar
	 * */
	public Runnable mUpdateTimeTask = new Runnable() {
		// Polls only while hasAudio holds; once that is false or a call throws, the chain ends and
		// updateProgressBar must restart it.
		public void run() {

			if (hasAudio()) {
				try {
					// Despite its name this holds the current position in milliseconds, matching
					// the duration used as the bar's maximum, e.g. 12500 of 60000.
					long totalDuration = mp.getCurrentPosition();

					// Updating progress bar
					int progress = (int) (totalDuration);
					songProgressBar.setProgress(progress);

					triggerListeners(mp, Event.PLAYBACK_PROGRESS);
					// Running this thread after 100 milliseconds
					mHandler.postDelayed(this, 100);
				} catch (Exception e) {
					mHandler.removeCallbacks(this);
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Removing first keeps a single polling chain even if this is called repeatedly.
	 */
	public void updateProgressBar() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

	/**
	 * When user starts moving the progress handler
	 * */
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * When user stops moving the progress handler
	 * */
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * When playback completes, notify listeners, close the player and
	 * prepare the same media again.
	 * */
	public void onCompletion(MediaPlayer arg0) {
		// After listeners hear FINISHED_PLAYBACK, close releases the player and startMedia
		// prepares myMediaTargetPath again, leaving it ready to replay from zero.
		if (hasAudio()) {
			triggerListeners(mp, Event.FINISHED_PLAYBACK);

			mp.setOnCompletionListener(null);
		}
		close();
		startMedia(myMediaTargetPath);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromTouch) {
		if (!hasAudio()) {
			return;
		}
		// Only user drags seek; the setProgress below re-enters with fromTouch false, so there is
		// no loop, and it snaps the thumb to the position the player reached.
		if (fromTouch) {
			try {
				mp.seekTo(progress);
				seekBar.setProgress(mp.getCurrentPosition());
			} catch (IllegalStateException e) {
				// A seek that fails on the player's state rebuilds it from the last started file.
				myRestartMediaPlayer.run();
			}
		}
	}

	private boolean proximityTurnedOffScreen() {
		return mProximityWakeLock != null && mProximityWakeLock.isHeld();
	}



	/**
	 * The path is stored after startMedia runs; onCompletion and onRestart reuse it.
	 */
	public void playSong(String filename) {

		startMedia(filename);
		myMediaTargetPath = filename;
		myProxiSensorCancelled = false;
	}

	/**
	 * The runnable is saved for reuse and also run at once on the calling thread. The button stays
	 * disabled until the prepared callback; if a step throws, the error is only printed and
	 * hasAudio stays false.
	 */
	private void startMedia(final String fn) {

		(myRestartMediaPlayer = new Runnable() {

			public void run() {

				try {
					setButtonsEnabled(false);
					// Releases any previous player, restores volume, abandons focus and drops the
					// sensor before the new player is built.
					killPlayer();

					mp = createMediaPlayer();
					mp.setDataSource(fn);

					mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						public void onPrepared(MediaPlayer player) {
							doMediaPreperation(player, fn);

						}
					});
					mp.prepareAsync();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).run();
	}

	@NonNull
	public MediaPlayer createMediaPlayer() {
		MediaPlayer mp = new MediaPlayer();
		mp.setAudioStreamType(PlayerUI.this.getVolumeStream());
		return mp;
	}

	public void setButtonsEnabled(boolean tf) {
		btnPlay.setEnabled(tf);

	}

	public void doMediaPreperation(MediaPlayer player, String src) {
		// A player released, closed or replaced while it was preparing no longer matches mp, and
		// that late callback is ignored here.
		if (mp == null || player != mp) {
			return;
		}
		mp.setOnCompletionListener(PlayerUI.this);

		exePausedFeedback();

		int totalDuration = player.getDuration();
		// The bar is scaled in milliseconds: the duration becomes the max and polling starts from
		// zero.
		songProgressBar.setMax(totalDuration);
		songProgressBar.setProgress(0);
		updateProgressBar();
		setButtonsEnabled(true);
		// A forced unregister followed by a conditional register resets the sensor. It ends up on
		// only for earpiece listening without a Bluetooth headset.
		unregProximitySensor(true);
		if (!isSpeakerPhone() && !MyUtils.getBluetoothHeadsetConnected()) {
			regProximitySensor();
		}

		triggerListeners(mp, src, Event.PREPAPRED);
		// Marked prepared after listeners are notified, so a listener calling hasAudio on
		// PREPAPRED still sees false.
		myMpIsPrepared = true;
		myDidPlayState = false;


	}

	/**
	 * A gain calls playAudioWithFeedback, which starts any prepared player that is not already
	 * playing.
	 */
	public AudioManager.OnAudioFocusChangeListener myAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					// Pause while focus is temporarily lost
					RemoteReporting.singleton().report(myContext, "pui_audiofocus_transient");
					pauseAudioWithFeedback();
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
					// Stop playback
					RemoteReporting.singleton().report(myContext, "pui_audiofocus_loss");
					cancelPlayback();
					break;

				case AudioManager.AUDIOFOCUS_GAIN:
					// Resume playback
					RemoteReporting.singleton().report(myContext, "pui_audiofocus_gain");
					playAudioWithFeedback();
					break;

			}
		}
	};

	/**
	 * Not used when this is used directly with a play button.
	 * Use when app is informed by other apps to stop playing.
	 * @return true if a cancellation was required..
     */
	public boolean cancelPlayback(){

		// Acts only on a player that is playing; a paused one returns false and keeps its
		// resources. The player is released but mp stays set, and hasAudio turns false through
		// myMpIsPrepared.
		if(!hasAudio()){
			return false;
		}

		try{


			if(mp.isPlaying()){
				mp.stop();
				mp.release();
				myMpIsPrepared = false;
				restorePreviousVolumeIfVolume();
				audioManager.abandonAudioFocus(myAudioFocusChangeListener);
				unregProximitySensor(true);
				return true;
			}
			else{
				return false;
			}


		}
		catch (IllegalStateException iex){
			iex.printStackTrace();
		}

		return false;
	}

	/**
	 * PREPAPRED fires before hasAudio turns true; PLAYBACK_PROGRESS fires about every 100 ms while
	 * prepared; PLAYBACK_BEGUN fires only after focus is granted.
	 */
	public enum Event {

		PREPAPRED, FINISHED_PLAYBACK, PLAYBACK_PROGRESS, PLAYBACK_BEGUN
	}

	/**
	 * getEvents is consulted on every dispatch, so its result can change between events.
	 */
	public interface PlayerUiEvent {

		public Collection<Event> getEvents();

		public void onSetSource(String media);

		public void onEvent(MediaPlayer player, Event what);

	}

	/**
	 * Supplies empty callbacks, so a subclass only has to name its events and override what it
	 * needs.
	 */
	public static abstract class SimplePlayerUiEvent implements PlayerUiEvent {
		public void onSetSource(String media) {

		}

		public void onEvent(MediaPlayer player, Event what) {
		}

		public abstract Collection<Event> getEvents();
	}

	public boolean audioIsPlaying() {
		return hasAudio() && mp.isPlaying();
	}

	/**
	 * Returns the state after the toggle: pausing returns false, and so does a start refused by
	 * audio focus. Without audio it does nothing and returns false.
	 */
	public boolean toggleAudioPlayPause(boolean withFeedback) {
		if (hasAudio()) {
			if (audioIsPlaying()) {

				if (withFeedback) {
					pauseAudioWithFeedback();
				} else {
					pauseAudio();
				}
			} else {

				if (withFeedback) {
					playAudioWithFeedback();
				} else {
					playAudio();
				}
			}
		}
		return audioIsPlaying();
	}

	/**
	 * Transient focus is requested on each start. The report prefers bluetooth over speaker, else
	 * play, and the volume is saved before start for the later restore comparison.
	 */
	public boolean playAudio() {
		if (!hasAudio()) {
			return false;
		}
		// no point in doing it all over if it's already play mode.
		if (mp.isPlaying()) {
			return false;
		}

		if (

				audioManager.requestAudioFocus(myAudioFocusChangeListener,
						getVolumeStream(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

				) {
			String method = "play";

			if (MyUtils.getBluetoothHeadsetConnected()) {
				method = "bluetooth";
			} else if (speakerPhone) {
				method = "speaker";
			}

			MyUtils.SendReport(myContext, "voicemail_checked", "method", method);

			storePreviousVolume();

			mp.start();
			myDidPlayState = true;
			// Applies routing and the proximity sensor for the current speaker choice now that
			// playback has begun.
			engageSpeakerSettings();

			triggerListeners(mp, Event.PLAYBACK_BEGUN);

			return true;
		} else {
			// When focus is refused, the user is told playback is blocked and false is returned.
			RemoteReporting.singleton().report(myContext, "pui_err_pop_focus_failed");
			new AlertDialog.Builder(myContext)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setMessage(
							R.string.ProcessBlockingPlayback)
					.setPositiveButton(android.R.string.ok, null).show();
		}

		return false;
	}

	public boolean playAudioWithFeedback() {
		if (playAudio()) {
			exePlayFeedback();
			return true;
		}
		return false;
	}

	/**
	 * Pausing keeps the position, so isPlaying still reports true afterwards when past zero.
	 */
	public boolean pauseAudio() {
		if (!hasAudio()) {
			return false;
		}
		if (mp.isPlaying()) {
			mp.pause();
			return true;
		}
		return false;
	}

	public boolean pauseAudioWithFeedback() {
		if (pauseAudio()) {
			exePausedFeedback();
			return true;
		}
		return false;
	}

	public boolean hasAudio() {
		return mp != null && myMpIsPrepared;
	}

	/**
	 * A paused player is not stopped, and the call returns false.
	 */
	public boolean stopAudio() {
		if (!hasAudio()) {
			return false;
		}

		if (audioIsPlaying()) {
			mp.stop();
			restorePreviousVolumeIfVolume();
			audioManager.abandonAudioFocus(myAudioFocusChangeListener);
			changeAudioManagerToNormal();

			return true;

		}

		return false;
	}

	public boolean stopAudioWithFeedback() {
		if (stopAudio()) {
			exePausedFeedback();
			return true;
		}

		return false;
	}

	/**
	 * Returns killAudio's result unchanged; close treats false as no prepared player having been
	 * released.
	 */
	public boolean killAudioWithFeedback() {
		return killAudio();

	}

	/**
	 * Returns true whenever hasAudio held on entry, even if stop threw.
	 */
	public boolean killAudio() {
		if (!hasAudio()) {
			return false;
		}
		try {
			mp.stop();
			mp.release();
			myMpIsPrepared = false;
			restorePreviousVolumeIfVolume();
			audioManager.abandonAudioFocus(myAudioFocusChangeListener);
			changeAudioManagerToNormal();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return true;
	}

	public void killPlayer() {

		try {
			if (mp != null) {
				// release is called whether or not the player finished preparing, and mp is
				// always nulled afterwards.
				mp.release();
				myMpIsPrepared = false;
			}

			mp = null;
			restorePreviousVolumeIfVolume();
			audioManager.abandonAudioFocus(myAudioFocusChangeListener);
			unregProximitySensor(true);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void setInteractiveViews(ImageButton btnPlay, SeekBar progressBar) {
		this.btnPlay = btnPlay;
		songProgressBar = progressBar;
	}


	public int getVolumeFromStream() {
		return audioManager.getStreamVolume(getVolumeStream());
	}

	public void storePreviousVolume() {

		setPreviousVolume(getVolumeFromStream());
	}

	/**
	 * Compares against the volume saved at the last start, or 0 if none was saved. Saved 5 with
	 * current 8 calls setVolumeForStream(5); equal values skip the call.
	 */
	public void restorePreviousVolumeIfVolume() {

		if (getPreviousVolume() != getVolumeFromStream()) {
			setVolumeForStream(getPreviousVolume());
		}
	}

	public void setVolumeForStream(int vol){
	}
	public @NonNull
	ManageApiLevel turnOffScreen() {
		return new ManageApiLevel() {

			@TargetApi(21)
			public boolean on21() {
				PowerManager pm = (PowerManager) myContext
						.getSystemService(Context.POWER_SERVICE);

				mProximityWakeLock = mProximityWakeLock != null ? mProximityWakeLock
						: pm.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK // wake lock proximity
								, "FP Voicemail Lock");

				if (!mProximityWakeLock.isHeld()) {
					mProximityWakeLock.setReferenceCounted(false);
					mProximityWakeLock.acquire();
				}

				return true;
			}

			public boolean fallback() {
				myActivityFoundation.setVisibility(View.VISIBLE);
				return true;
			}
		};
	}

	public @NonNull
	ManageApiLevel turnOnScreen() {
		// on21 releases the shared proximity lock if held, letting the screen come back on.
		return new ManageApiLevel() {

			@TargetApi(21)
			public boolean on21() {
				if (mProximityWakeLock != null) {
					if (mProximityWakeLock.isHeld()) {
						mProximityWakeLock.release();
					}
				}
				return true;

			}

			public boolean fallback() {
				myActivityFoundation.setVisibility(View.INVISIBLE);

				return true;
			}

		};
	}

	/**
	 * The flag keeps the listener from being registered twice; unregProximitySensor clears it.
	 */
	public void regProximitySensor() {
		if (!myProxiSensorIsReg) {
			mySensorService.registerListener(mySensorListener, myProximitySensor,
					SensorManager.SENSOR_DELAY_UI);
			myProxiSensorIsReg = true;
		}

	}

	/**
	 * Unforced calls leave the sensor on while its wake lock holds the screen off. Forced calls on
	 * a registered sensor release the lock, clear the flag and unregister.
	 */
	public void unregProximitySensor(boolean forced) {
		if (!myProxiSensorIsReg) {
			return;
		} else if (!forced
				&& mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
			// keep the sensor while the proximity lock holds the screen off
		} else {
			if (mProximityWakeLock != null) {
				mProximityWakeLock.release();
			}
			myProxiSensorIsReg = false;

			if (mySensorService == null) {
				return;
			}
			mySensorService.unregisterListener(mySensorListener);

		}
	}

	public PlayStates getPlayState() {
		return myPlayState;
	}

	public void setPlayState(PlayStates ps) {
		myPlayState = ps;
	}

	public SensorEventListener mySensorListener = new SensorEventListener() {
		public boolean myStartedByProx;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		// Readings are divided by the sensor's maximum range: 0 of 5 gives 0 (near) and 5 of 5
		// gives 1.0 (far). Values from 0.04 up to just below 0.5 change nothing.
		public void onSensorChanged(SensorEvent event) {
			float maxrange = ((SensorManager) myContext
					.getSystemService(Context.SENSOR_SERVICE))
					.getDefaultSensor(Sensor.TYPE_PROXIMITY).getMaximumRange();
			float val = (event.values[0] / (maxrange));
			// Near starts playback and runs myTurnOffScreen. myStartedByProx records whether this
			// reading actually started playback, so playback the user started is not paused when
			// the phone moves away.
			if (val < .04f && !myStartedByProx) {

				MyUtils.SendReport(myContext, "voicemail_checked", "method",
						"raise-to_listen");

				myStartedByProx = playAudioWithFeedback();

				myTurnOffScreen.doHighest();

			}

			// Far always runs myTurnOnScreen but pauses only playback the sensor itself started.
			if (val >= .5f) {
				myTurnOnScreen.doHighest();
				if (myStartedByProx) {
					pauseAudioWithFeedback();
					myStartedByProx = false;
				}
			}
		}

	};

	public boolean isSpeakerPhone() {
		return speakerPhone;
	}

	public int getPreviousVolume() {
		return myPreviousVolume;
	}

	public void setPreviousVolume(int previousVolume) {
		myPreviousVolume = previousVolume;
	}
}
