/*
 * Records a voicemail greeting into one WAV file in the app's writable directory, lets the user
 * play it back, and uploads it as a Base64 string. onClick routes the record toggle, play, upload
 * and cancel buttons, and the flags mStartRecording and mStartPlaying flip on each start and stop
 * to choose what the next press does. While recording, a Timer runs ProgressTimerTask every 100 ms
 * to update the progress display and to stop the recording on the UI thread once 20 seconds have
 * passed. enableAllButtons enables or hides the controls according to which action last ran. The
 * upload reads the whole file into memory, encodes it and enqueues a Retrofit call whose callbacks
 * show a confirmation dialog or close the screen.
 */
package com.telvelix.vvm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.requests.StoreCustomVoiceMailGreeting;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.acl.BaseRequestListener;
import com.telvelix.vvm.network.RestWebService;
import com.telvelix.vvm.utils.FileUtil;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.RemoteReporting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Response;

/**
 * In this screen user gets access to different control like, start/stop recording a greeting message
 * And play previous recorded message.
 *
 */

public class NewMessageRecorder extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener
{
	public static final String LOG_TAG = "NewMessageRecorder";
	public static final String AUDIO_RECORDER_FILE = "newGreeting";
	public static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
	/**
	 * Flags passed to enableAllButtons to say which action just ran, or that nothing has been
	 * recorded yet; they only need distinct values.
	 */
	public static final int PLAY_BUTTON = 1;
	public static final int RECORD_BUTTON = 0;
	public static final int NO_RECORDING = 2;
	public MediaRecorder mRecorder = null;
	public MediaPlayer mPlayer = null;
	/**
	 * True when the next toggle press should begin recording; startRecording and stopRecording
	 * each flip it, so it must stay in step with the recorder.
	 */
	public boolean mStartRecording = true;
	/**
	 * True when the next play press should start playback; onClick flips it after each press and
	 * onCompletion resets it when playback ends by itself.
	 */
	public boolean mStartPlaying = true;
    public ProgressBar progressBar;
    public TextView progressText;
	public ToggleButton startStop_btn;
	public Button play_btn;
	public TextView upload_btn;
	public TextView cancel_btn;
	public TextView maxTimeText;
	public ImageView bulb;
	public LinearLayout recordingLayout;
	public ExtAudioRecorder extAudioRecorder;
	/**
	 * Wall-clock start of the current recording in milliseconds, which ProgressTimerTask subtracts
	 * from the current time.
	 */
	public long currentTime;
	public static final long MAX_RECORDING_TIME = 20 * 1000;	//twenty seconds
	/**
	 * Static, so it is shared by every instance of this activity; stopRecording cancels it and
	 * clears it to null.
	 */
	public static Timer timer;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		RemoteReporting.singleton().report(this, "");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.recorder_layout);
		startStop_btn = (ToggleButton) findViewById(R.id.start_btn);
		play_btn = (Button) findViewById(R.id.play_btn);
		upload_btn = (TextView) findViewById(R.id.upload_btn);
		cancel_btn  = (TextView) findViewById(R.id.cancel_btn);
		
		startStop_btn.setOnClickListener(this);
		play_btn.setOnClickListener(this);
		upload_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		
		bulb = (ImageView) findViewById(R.id.bulbImage);
		recordingLayout = (LinearLayout) findViewById(R.id.recordingLayout);
		
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
	    progressText = (TextView)findViewById(R.id.timerText);      
	    
	    maxTimeText = (TextView) findViewById(R.id.maxTimeText);
	    // Uses the same seconds:two-digit format as progressText, so the 20-second limit reads
	    // "20:00".
	    maxTimeText.setText("20:00");
	    
	    // Starting state: the toggle and cancel are usable, upload is gone and play is disabled,
	    // since nothing has been recorded on this screen yet.
	    enableAllButtons(true, NO_RECORDING);
    }
	
	/**
	 * Returns the absolute path of newGreeting.wav, creating the directory and the file when
	 * missing. It returns null after a dialog when storage is full or almost full, when the
	 * directory cannot be written, or when any exception occurs, and returns null without a dialog
	 * if the file is not writable. With checkSpace false both free-space checks are skipped.
	 */
	@SuppressLint("NewApi")
	private String getFilename(boolean checkSpace)
	{
		File audioStoreDir = FileUtil.getWriteableDir(this);
		try
		{
			// The full-storage check runs before the almost-full one, so a full device gets the
			// stronger message.
			if (checkSpace && FileUtil.hasNoFreeSpace(audioStoreDir))
			{
				MyUtils.showOKDialog(this, getString(R.string.memory_full_error_dialog_title), getString(R.string.memory_full_error_dialog_text));
				return null;
			}
			
			if (checkSpace && !FileUtil.hasEnoughFreeSpace(audioStoreDir))
			{
				MyUtils.showOKDialog(this, getString(R.string.memory_almost_full_dialog_title), getString(R.string.memory_almost_full_dialog_text));
				return null;
			}
				
			// The result of mkdir is ignored; the canWrite check below returns null if the
			// directory still cannot be written.
			audioStoreDir.mkdir();
			// The false owner-only argument makes the directory readable by all users, not only
			// this app.
			audioStoreDir.setReadable(true, false);
			
			if (!audioStoreDir.canWrite())
			{
				MyUtils.showOKDialog(this, getString(R.string.write_perm_error_dialog_title), getString(R.string.write_perm_error_dialog_text));
				return null;
			}
			// Get access to a temporary file.
			File tempFile = new File(audioStoreDir, AUDIO_RECORDER_FILE + AUDIO_RECORDER_FILE_EXT_WAV);
			if (!tempFile.exists())
			{
				// The file is created only on first use; later calls return the same path.
				tempFile.createNewFile();
				tempFile.setWritable(true);
			}
	
			// Failed for unknown reason.
			if (!tempFile.canWrite()) return null;
	
			return tempFile.getAbsolutePath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			MyUtils.showOKDialog(this, getString(R.string.general_error_dialog_title), getString(R.string.general_error_dialog_text));
			return null;
		}
	}
	
	/**
	 * Creates a new player on each call, plays the greeting file and registers this activity so
	 * onCompletion restores the buttons when playback ends. An IOException is logged and playback
	 * does not start.
	 */
	private void startPlaying()
	{
		try 
		{
			mPlayer = new MediaPlayer();
		}
		catch(Exception e)
		{
			Log.e("Caught Exception while playing.", e);
		}
		
		try {
			// onClick has already checked that this path is non-null before calling here.
			mPlayer.setDataSource(getFilename(false));
			mPlayer.prepare();
			mPlayer.start();
			mPlayer.setOnCompletionListener(this);
		} catch (IOException e) {
			Log.e(LOG_TAG, "Exception caught while setting pu player", e);
		}
	}

	/**
	 * Flips mStartRecording first, then gets an ExtAudioRecorder, points it at the greeting file,
	 * prepares and starts it, and schedules ProgressTimerTask with no delay and a 100 ms period.
	 */
	private void startRecording()
	{
		Log.i("Starting to record, getting instance of ExtAudioRecorder");
		mStartRecording = !mStartRecording;
		
		extAudioRecorder = ExtAudioRecorder.getInstance(false);
		
		Log.i("Setting output file, to "+getFilename(false));
		extAudioRecorder.setOutputFile(getFilename(false));
		
		Log.i("Prepare()");
		extAudioRecorder.prepare();
		
		Log.i("Start()");
		extAudioRecorder.start();
		
		timer = new Timer();
		// Set before scheduling because the first tick runs at once and subtracts this value.
		currentTime = new Date().getTime();
		timer.schedule(new ProgressTimerTask(), 0, 100);
		Log.i("Done with startRecording()");
	}
	
	private void stopPlaying()
	{
		// mPlayer may already be null, for example after onPause released it.
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}
	/**
	 * Flips mStartRecording back, cancels the timer so no more ticks are queued, stops and then
	 * releases the recorder, and restores the idle screen with play enabled and upload and cancel
	 * visible.
	 */
	private void stopRecording()
	{
		Log.i("Stop recording called...");
		mStartRecording = !mStartRecording;
		
		Log.i("Checking if timer is null...");
		if(timer != null )
		{
			Log.i("Timer was not null, calling cancel and setting to null");
			timer.cancel();
			timer = null;
		}
		
		Log.i("Calling stop on extAudioRecorder.");
		extAudioRecorder.stop();
		
		//	Once we call stop, we must call release!
		Log.i("Calling release on extAudioRecorder.");
		extAudioRecorder.release();
		// The toggle is unchecked here because this method also runs from the timer, not only from
		// a press of the toggle.
		startStop_btn.setChecked(false);
		Log.i("Turning bulb off.");
		bulb.setVisibility(View.INVISIBLE);
		Log.i("Hiding recording layout.");
		recordingLayout.setVisibility(View.GONE);
		Log.i("Enabling buttons.");
		enableAllButtons(true, RECORD_BUTTON);
	}
	
	
	/**
	 * state true enables or shows, and false disables or hides, the views tied to
	 * lastRecordedFlag, and any other flag changes nothing. For example, enableAllButtons(false,
	 * RECORD_BUTTON) during recording disables play and hides upload and cancel, but leaves the
	 * toggle enabled so the user can stop.
	 */
	private void enableAllButtons(boolean state, int lastRecordedFlag)
	{
		switch (lastRecordedFlag) 
		{
		case RECORD_BUTTON:
			play_btn.setEnabled(state);
			upload_btn.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
			cancel_btn.setVisibility(state ? View.VISIBLE : View.INVISIBLE);
			break;
			
		// During playback the toggle, upload and cancel are disabled, while play stays enabled so
		// it can act as stop.
		case PLAY_BUTTON:
			startStop_btn.setEnabled(state);
			upload_btn.setEnabled(state);
			cancel_btn.setEnabled(state);
			break; 
			
		case NO_RECORDING:
			startStop_btn.setEnabled(state);
			cancel_btn.setEnabled(state);
			cancel_btn.setVisibility(state ? View.VISIBLE : View.GONE);
			// Upload visibility is the opposite of state, so the call with true at startup hides
			// it.
			upload_btn.setVisibility(state ? View.GONE : View.VISIBLE);
			play_btn.setEnabled(!state);
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the Timer's own thread, so it only computes values there and posts every view
	 * change, and the stop, through runOnUiThread.
	 */
	public class ProgressTimerTask extends TimerTask 
	{
		private ProgressTimerTask()
		{
		}

		public void run() 
		{
			final long time = new Date().getTime() - currentTime;
			
			if(time < MAX_RECORDING_TIME)
			{
				double d = time;
				// Example: 7,250 ms elapsed gives 36.25 percent, which the int cast draws as 36.
				final double progress = ((d / MAX_RECORDING_TIME) * 100);

				final long seconds = (time / 1000);
				
				final long milliseconds = time % 1000;
				
				String stringSeconds = seconds+"";
				
				// Pads one-digit seconds, so 7 becomes "07".
				if (stringSeconds.length() < 2)
					stringSeconds = "0" + stringSeconds;
				
				
				final String sec = stringSeconds;
				
				// Appending "00" leaves at least three characters, so the first two can always be
				// taken: 250 ms gives "25" and 0 ms gives "00", and 7,250 ms reads "07:25".
				String miliStr = milliseconds + "00";
				
				final String mil = miliStr.substring(0,2);
				
				runOnUiThread(new Runnable()
				{
					public void run() 
					{
						progressBar.setProgress((int) progress);
						progressText.setText(sec+":"+mil);
					}
				});
			}
			else
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Log.i("Calling stopRecording");
						// Each tick past the limit posts another stop until the timer is
						// cancelled, so only a post that finds recording still running stops it.
						if (!mStartRecording)
						{
							stopRecording();
						}
					}
				});
				
			}
		}
	}	

	public void onClick(View v) 
	{
		if (v.getId() == R.id.start_btn)
		{
			// A null path means a dialog was shown or the file is not writable, so the press does
			// nothing further.
			if(getFilename(true)==null) return;
			
			if (mStartRecording)
			{
				startRecording();
				bulb.setVisibility(View.VISIBLE);
				bulb.invalidate();
				recordingLayout.setVisibility(View.VISIBLE);
				// Only the toggle stays usable while recording: play is disabled and upload and
				// cancel are hidden.
				enableAllButtons(false, RECORD_BUTTON);
			}
			else
			{
				Log.i("Stop button pressed...");
				MyUtils.SendReport(this,  "greeting_recorded");
				stopRecording();
			}
		}
		else if (v.getId() == R.id.play_btn)
		{		
			if(getFilename(false)==null) return;
			
			if (mStartPlaying)
			{
				enableAllButtons(false, PLAY_BUTTON);
				startPlaying();
				play_btn.setText(R.string.stop);
				play_btn.invalidate();
			}
			else
			{
				stopPlaying();
				enableAllButtons(true, PLAY_BUTTON);
				play_btn.setText(R.string.play);
				play_btn.invalidate();
			}
			// Flipped after either branch, so the next press does the opposite.
			mStartPlaying = !mStartPlaying;
		}
		else if (v.getId() == R.id.upload_btn)
		{
			MyUtils.SendReport(this, "greeting_recorded");
			String fileLocation = getFilename(false);
			if (fileLocation != null)
			{
				File file = new File(fileLocation);	
					
				MyUtils.showProgressBarDialog(this, getString(R.string.uploading));
				
				byte[] bytes = null;
				try 
				{
					Log.i("Starting to convert the wave file to byte array");
					InputStream is = new FileInputStream(file);
					long length = file.length();
					// The array is sized from the file length, so the whole WAV is held in memory
					// before encoding.
					bytes = new byte[(int)length];
					is.read(bytes, 0, (int)length);
					System.gc();
					is.close();
					Log.i("Completed to convert the wave file to byte array");

				} catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				
				Intent intent = new Intent(this, RestWebService.class);
				intent.putExtra("serviceCall", RestWebService.ServiceCall.VM_CUSTOM);
				
				Log.i("Starting to convert byte array to String and add to parameter");
				// Base64.DEFAULT breaks the encoded output into lines of 76 characters.
				String out = Base64.encodeToString(bytes, Base64.DEFAULT);
				
				if(out == null)
				{
					Log.e("Base64 Encoding failed!");
					throw new RuntimeException("Base64 Encoding failed!");
				}
				
				Log.i("Base64 string length: "+out.length());
				
				// The upload runs asynchronously, and its outcome arrives later in the call's
				// callbacks.
				storeCustomVmGreeting(out);
			}		
		}
		else if (v.getId() == R.id.cancel_btn)
		{
			finish();
		}
	}

    /**
     * MediaPlayer calls this when playback reaches the end; like a stop press, it resets the
     * button text and flag and re-enables the toggle, upload and cancel.
     */
    public void onCompletion(MediaPlayer player)
	{
		play_btn.setText(R.string.play);
		play_btn.invalidate();
		mStartPlaying = true;
		enableAllButtons(true, PLAY_BUTTON);
	}
    
    /**
     * Releases both media objects when the activity leaves the foreground and sets them to null,
     * so stopPlaying later finds nothing to release.
     */
    @Override
    public void onPause() 
    {
        super.onPause();
        if (mRecorder != null)
        {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }
    }
    	
    /**
     * Maps requestCode to RequestType and resultCode to RestWebService.RequestStatus by ordinal,
     * so both must be valid ordinals or values() indexing throws ArrayIndexOutOfBoundsException.
     * Success shows the saved dialog, a connection error or timeout shows the network message, and
     * any other status is reported with the request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Log.i("onActivityResult");
    	    	
    	// Closes the upload progress dialog before any result dialog appears.
    	MyUtils.closeProgressBarDialog();
    	RequestType requestType = RequestType.values()[requestCode];
        RestWebService.RequestStatus requestStatus = RestWebService.RequestStatus.values()[resultCode];
        
        Log.i("requestType: "+requestType.name());
        Log.i("requestStatus is: "+requestStatus.name());
        
        if (requestStatus == RestWebService.RequestStatus.SUCCESS)
        {
            switch (requestType)
            {
            case UPLOAD_COMPLETE:
            	Log.i("The upload is complete.");
				MyUtils.showOKDialog(this, getString(R.string.upload_complete), getString(R.string.message_saved));
				MyUtils.SendReport(this, "greeting_upload_success");
				// Finishes the activity only when the positive button closes this dialog.
				MyUtils.showOKDialog(this, getString(R.string.upload_complete), getString(R.string.message_saved), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							finish();
						}
					}
				});
                break;                
            }
        }
        else if (requestStatus == RestWebService.RequestStatus.CONNECTION_ERROR || requestStatus == RestWebService.RequestStatus.TIME_OUT_ERROR)
        {
        	MyUtils.showOKDialog(this, getString(R.string.connection_error_dialog_title), getResources().getString(R.string.network_connection_error));
        }
        else
        {
        	// For example, a failed UPLOAD_COMPLETE request is reported as greeting_upload_fail_0.
        	MyUtils.SendReport(this,  "greeting_upload_fail_"+requestCode);
        	MyUtils.showOKDialog(this, getString(R.string.error_dialog_title) + " - " + requestCode, getResources().getString(R.string.upload_error));
        }
    }
    
    /**
     * Request codes are the ordinals of these constants, so their order must not change.
     */
    public enum RequestType
    {
        UPLOAD_COMPLETE;
    }
    
    /**
     * Throws at once for a null greeting. Otherwise it reads the stored access token, wraps the
     * greeting in StoreCustomVoiceMailGreeting and enqueues the Retrofit call, which returns at
     * once and reports back later through the listener.
     */
    public void storeCustomVmGreeting(String greeting) 
    {
        if (greeting == null)
        {
            Log.e("vmGreeting is null!");
            throw new RuntimeException("vmGreeting is null!");
        }
        try
        {
            // The access token is read from shared preferences each time, so the upload uses the
            // latest stored token.
            SharedPreferencesAuthTokenStorage sharedPreferencesAuthTokenStorage = new SharedPreferencesAuthTokenStorage(getApplicationContext());
            String authenticationToken = sharedPreferencesAuthTokenStorage.getAccessToken();
            Call<Void> call = AclServicer.instance.getService().storeCustomVmGreeting(authenticationToken, new StoreCustomVoiceMailGreeting(greeting).getVmgreeting());
            call.enqueue(new BaseRequestListener<Void>(getApplicationContext())
            {
                @Override
                public void onSuccess(Call<Void> call, Response<Void> response)
                {
                    Log.i("VM Greeting stored successfully");
                    MyUtils.SendReport(NewMessageRecorder.this, "greeting_upload_success");
                    // The screen closes only when the positive button closes the confirmation, so
                    // the user sees it first.
                    MyUtils.showOKDialog(NewMessageRecorder.this, NewMessageRecorder.this.getString(R.string.upload_complete), NewMessageRecorder.this.getString(R.string.message_saved), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE)
                            {
                                NewMessageRecorder.this.finish();
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t)
                {
                    Log.i("VM Greeting store request failed");
                    t.printStackTrace();
                    Crashlytics.logException(t);
                    // On failure the screen closes after the error is sent to Crashlytics.
                    NewMessageRecorder.this.finish();
                }
            });
        }
        catch (Exception e)
        {
            // Any exception while building or enqueuing the call is logged and sent to
            // Crashlytics, and the screen closes.
            e.printStackTrace();
            Crashlytics.logException(e);
            finish();
        }
    }
}
