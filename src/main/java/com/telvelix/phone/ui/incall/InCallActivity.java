/*
 * Drives the call screen for a VoIP call handled by the Linphone Core, from ringing through
 * hang-up. onCreate builds a CoreListenerStub that onResume re-registers and onDestroy removes. On
 * each call state change it records the call, then branches. An error picks a DialogActivity
 * message and hangs up; End or Released writes the call log and hangs up; a remote update is
 * accepted now or after a countdown; any other state posts a UI refresh. Button presses from the
 * answer controls and call cards arrive in onTrigger, which maps integer action codes to answer,
 * decline, hang-up, mute, speaker, Bluetooth, info and home actions. Static fields (instance,
 * inCallCard, callsInfo, notificationManager) are shared by the listener, the grid adapter and the
 * refresh runnable, and the proximity sensor is switched on or off to follow the audio route and
 * speaker state.
 */
package com.telvelix.phone.ui.incall;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.telvelix.phone.BluetoothManager;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphonePreferences;
import com.telvelix.phone.LinphoneService;
import com.telvelix.phone.LinphoneSimpleListener;
import com.telvelix.phone.LinphoneUtils;
import com.telvelix.phone.PlanBalanceUpdater;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.utils.AudioRoutingHelper;
import com.telvelix.phone.utils.CallLogHelper;
import com.telvelix.phone.utils.Connectivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.PreferencesWrapper;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.telvelix.phone.widgets.IOnLeftRightChoice;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.linphone.core.Call;
import org.linphone.core.CallParams;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

/**
 * @Purpose : Activity for answer,speaker,mute etc
 */
public class InCallActivity extends FragmentActivity implements AudioRoutingHelper.RouteSwitch,IOnLeftRightChoice,
														IOnCallActionTrigger, LinphoneSimpleListener.LinphoneOnRegistrationStateChangedListener
{
    /**
     * Set in onCreate and again in onResume, cleared in onDestroy; other code reads it through
     * instance() and isInstanciated().
     */
    public static InCallActivity instance;
    public boolean isSpeakerEnabled = false;
    public InCallAnswerControls inCallAnswerControls;
    /**
     * Holds the card most recently bound by CallsAdapter.getView, so state updates from the
     * listener and onResume reach only that one card.
     */
    public static InCallCard inCallCard;
    public CallsAdapter activeCallsAdapter;
    public Timer quitTimer;
    /**
     * The call from the latest onCallStateChanged, written before any branch runs so that
     * UpdateUIFromCallRunnable reads the call that triggered it.
     */
    public static Call callsInfo;
    public AlertDialog infoDialog;
    public AlertDialog settingsDialog;
    public AlertDialog contactRationaleDialog;
    public AlertDialog microphoneRationaleDialog;
    public Runnable mControls;
    /**
     * Can be set to null after a delayed post and in onDestroy, so the Bluetooth toggle in
     * onTrigger recreates it when needed.
     */
    public Handler mHandler = new Handler();
    public Handler mControlsHandler = new Handler();
    /**
     * CountDownTimer reads this as milliseconds, so 30 * 1000 gives a 30-second wait before an
     * unanswered video request is accepted without video.
     */
    public static final int SECONDS_BEFORE_DENYING_CALL_UPDATE = 30 * 1000;
    /**
     * The pending countdown for a remote update; acceptCallUpdate cancels it so a manual accept
     * does not trigger a second accept when it runs out.
     */
    public CountDownTimer timer;
    public CoreListenerStub mListener;
    /**
     * Assigned in onCreate and used by the call listener for missed-call notices and by
     * onRegistrationStateChanged.
     */
    public static StatusBarNotificationManager notificationManager;
    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult only acts on the
     * microphone code.
     */
    public final int MY_PERMISSIONS_GROUP_REQUEST_CONTACTS = 10;
    public final int MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE = 30;

    /**
     * Answers the given call, enabling low bandwidth mode on slow connections
     */
	private void answer(Call call) {
		Log.i("-- answer() --");
		
		// Returns without answering when the core manager is gone, so the caller gets no feedback
		// in that case.
		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc == null){
			return;
		}
		
		// Params are derived from the incoming call itself, so only the bandwidth flag below
		// differs from the core's defaults for that call.
		CallParams params = lc.createCallParams(call);

		// The connection is checked through the service's application context, which means
		// LinphoneService must already be running here.
		if (!LinphoneUtils.isHighBandwidthConnection(LinphoneService.instance().getApplicationContext())) {
			params.enableLowBandwidth(true);
			Log.i("Low bandwidth enabled in call params");
		}

		// A failed accept leaves the call ringing and only shows a long toast.
		if (!LinphoneManager.getInstance().acceptCallWithParams(call, params)) {
			Toast.makeText(this, R.string.couldnt_accept_call, Toast.LENGTH_LONG).show();
		}

	}

    /**
     * Declines by terminating all calls
     */
	private void decline() {

		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc == null){
			return;
		}
		
        // Every call is terminated, not only the ringing one, since this method takes no call to
        // target.
        lc.terminateAllCalls();
    }

    /**
     * Accept call update requested by remote party
     */
    @SuppressLint("NewApi")
    final void acceptCallUpdate(boolean acceptVideo) {

        // Cancelled first so that a countdown started for this update cannot fire its own accept
        // after this one.
        if (timer != null) {
            timer.cancel();
        }
        
        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if(lc == null){
        	return;
        }

        Call call = lc.getCurrentCall();
        if (call == null) {
            return;
        }
        // The call's current params are the base, so with acceptVideo false the update is accepted
        // with the media already in use.
        CallParams params = call.getCurrentParams();
        if (acceptVideo) {
        	params.enableVideo(true);
        	
        	// Capture and display are switched on at core level, so they also stay on for later
        	// calls until something turns them off.
        	LinphoneManager.getLc().enableVideoCapture(true);
        	LinphoneManager.getLc().enableVideoDisplay(true);
        }
        
        // Any exception from the core is printed and not rethrown, leaving the remote update
        // unanswered.
        try{
        	lc.acceptCallUpdate(call, params);
        }catch(Exception e){
        	e.printStackTrace();
        }
        
    }

    /**
     * Get the current instance
     * @return instance of InCallActivity, or null
     */
    public static InCallActivity instance() {
        return instance;
    }

    /**
     * Check if instance is not null
     * @return true if instanciated
     */
    public static boolean isInstanciated() {
        return instance != null;
    }
    /**
     * Open App Settings
     * @param permissionGroup
     */
    private void openSettingsDialog(String permissionGroup) {
        // Skips building a second dialog while one is still on screen.
        if ((settingsDialog == null || !settingsDialog.isShowing())) {
            // The message comes from a string resource of another R class, formatted with the
            // permission group name such as "Contacts".
            settingsDialog = new AlertDialog.Builder(InCallActivity.this)
                    .setTitle("Permission Required")
                    .setMessage(getString(com.telvelix.acl2.R.string.app_info_permissions, permissionGroup))

                    .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        String packageName;

                        // The package id for the settings page is chosen by app type; a type with
                        // no case throws from inside the button click.
                        switch (FpopApp.appType) {
                            case MESSAGING:
                                packageName = "com.telvelix.phone";
                                break;
                            case OTT:
                                packageName = "com.telvelix.ott";
                                break;
                            case UNREAL:
                                packageName = "com.unrealmobile.unreal";
                                break;
                            case VTELL:
                                packageName = "com.glotell.vtell";
                                break;
                            case FONUS:
                                packageName = "me.fonus";
                                break;
                            case UNIT_TEST:
                                packageName = "org.robolectric.default";
                                break;
                            default:
                                throw new RuntimeException("Package name not specified for " + FpopApp.appType);
                        }
                        // A "package:" URI with the settings action opens that package's app
                        // details page, where the user can grant the permission by hand.
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivity(intent);
                    })
                    .show();
        }
    }
    /**
     * Pauses the given call if it is running (or removes it from the conference), otherwise resumes a paused call
     * @param currentActiveCall
     */
    public static void pauseOrResumeCall(Call currentActiveCall) {
		// Static so it can be called without an activity; it does nothing when the core is gone.
		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc == null){
			return;
		}
        Call call = currentActiveCall;
        // A running call is taken out of a conference if one is active, otherwise it is put on
        // hold.
        if (LinphoneUtils.isCallRunning(call)) {
            // If in a conference, remove from conference, else pause the call
            if (lc.isInConference()) {
                lc.removeFromConference(call);
                // With one call or none left in the conference, the core leaves the conference
                // too.
                if (lc.getConferenceSize() <= 1) {
                    // if only 1 call or less remains in the conference, leave the conference
                    lc.leaveConference();
                }

            } else {
                lc.pauseCall(call);
            }
        } else {
            // For a call that is not running, this only resumes when the choice is clear. With one
            // paused call it resumes that call if it is the given call or none was given; with one
            // paused call that differs from a given non-null call nothing happens. With two or
            // more paused calls, a null call resumes nothing.
            List<Call> pausedCalls = LinphoneUtils.getCallsInState(lc, Arrays.asList(Call.State.Paused));
            if (pausedCalls.size() == 1) {
                Call c = pausedCalls.get(0);
                if (c.equals(call)) {
                    // Only 1 call paused and it's the one desired.  resume it
                    lc.resumeCall(c);
                } else if (call == null) {
                    // Only 1 call paused and no desired, resume it anyway
                    lc.resumeCall(c);
                }
            } else {
                // Multiple Calls Paused.  We must have selected which one we want
                if (call != null) {
                    // There are multiple calls paused, resume the desired one
                    lc.resumeCall(call);
                }
            }
        }
    }
    /**
     * Set app level behavior for checking contact permission
     */
    private void requestContactPermission() {
        // Does nothing when READ_CONTACTS is already granted, and the counter is left unchanged.
        Context context = FpopApp.getAppContext();
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // The counter is incremented on each request below. Starting from 0 it takes the
            // values 1 to 4, so from the fifth call on (counter 4, above 3) the user is sent to
            // app settings instead of the system prompt.
            int counter = (int) DataStore.get(DataStore.Key.CONTACT_PERMISSION_COUNTER);
            if (counter > 3) {
                openSettingsDialog("Contacts");
            } else {
                // When the system says to show a rationale, a non-cancelable dialog goes first and
                // its only button triggers the request; otherwise the request goes straight out.
                if (ActivityCompat.shouldShowRequestPermissionRationale(InCallActivity.this, Manifest.permission.READ_CONTACTS)) {
                    DataStore.put(DataStore.Key.CONTACT_PERMISSION_COUNTER, counter + 1);
                    if (contactRationaleDialog == null || !contactRationaleDialog.isShowing()) {
                        contactRationaleDialog = new AlertDialog.Builder(InCallActivity.this)
                                .setTitle("Permission Request")
                                .setMessage("Need Contact Permission")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(InCallActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_GROUP_REQUEST_CONTACTS);
                                })
                                .show();
                    }
                } else {
                    DataStore.put(DataStore.Key.CONTACT_PERMISSION_COUNTER, counter + 1);
                    ActivityCompat.requestPermissions(InCallActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_GROUP_REQUEST_CONTACTS);
                }
            }
        }

    }
    /**
     * Set app level behavior for checking Microphone permission
     */
    private void requestMicrophonePermission(){
        // Same flow as the contacts request, for RECORD_AUDIO.
        Context context = FpopApp.getAppContext();
        int permissionState = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // A missing stored counter counts as 0, so the first requests still reach the system
            // prompt.
            Integer counter = (Integer) DataStore.get(DataStore.Key.MICROPHONE_PERMISSION_COUNTER);
            if (counter == null) {
                counter = 0;
            }
            // After four recorded requests the counter is above 3 and the settings dialog replaces
            // the system prompt; onRequestPermissionsResult re-calls this method on denial, so
            // repeated denials reach this point.
            if (counter > 3) {
                openSettingsDialog("Microphone");
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(InCallActivity.this, Manifest.permission.RECORD_AUDIO)) {
                    DataStore.put(DataStore.Key.MICROPHONE_PERMISSION_COUNTER, counter + 1);
                    if (microphoneRationaleDialog == null || !microphoneRationaleDialog.isShowing()) {
                        microphoneRationaleDialog = new AlertDialog.Builder(InCallActivity.this)
                                .setTitle("Permission Request")
                                .setMessage("Need Microphone Permission")
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                                    dialog.dismiss();
                                    ActivityCompat.requestPermissions(InCallActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE);
                                })
                                .show();
                    }
                } else {
                    DataStore.put(DataStore.Key.MICROPHONE_PERMISSION_COUNTER, counter + 1);
                    ActivityCompat.requestPermissions(InCallActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE);
                }
            }
        }

    }
    /**
     * Hangs up all calls, stops Bluetooth and speaker feedback,
     * refreshes the plan balance and closes this activity.
     */
    public void hangUp() {
        try {
            Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.terminateAllCalls();  // Final hang up
            }

            // Cleared so the service connection code no longer treats the service as woken for a
            // call.
            ServiceConnectionManager.isWakingServiceForCall = false;
            // Removes call notifications; the null second argument is passed straight to the
            // notification manager.
            StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, InCallActivity.this).cancelCalls(InCallActivity.this, null);

            // Stop Bluetooth and Speaker
            BluetoothManager.getInstance().stopBluetooth();
            BluetoothManager.getInstance().disableBluetoothSCO();
            // Speaker state is reset on InCallCard's static fields. NoClassDefFoundError is an
            // Error, not an Exception, so it needs its own catch.
            try {
                InCallCard.speakerOn = false;
                if(InCallCard.mySpeakerFeedback!=null){
                    InCallCard.mySpeakerFeedback.Off();
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Refresh the plan balance
            Log.i("Starting PlanBalanceUpdater from InCallActivity");
            // Queues a balance refresh on every hang-up, whatever the call outcome.
            PlanBalanceUpdater.enqueueWork(FpopApp.getAppContext(), new Intent(InCallActivity.this, PlanBalanceUpdater.class));

            // Runs only if nothing above threw; an exception skips finish and is just printed.
            finish();  // <-- This finishes ... this activity
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sets up the screen, the core listener, the controls and the calls grid, then reads the
     * current call state, routes audio and sends an analytics screen view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced only below API 26.
        if (Build.VERSION.SDK_INT < 26) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Set before any listener or adapter work so that static lookups find this activity.
        instance = this;
        Log.i("-- onCreate() --");

        // Lets the call screen show over the lock screen and keeps the display awake.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.in_call_main);

        // Lets this activity receive key events, so onKeyDown can handle volume and back keys.
        takeKeyEvents(true);

        mListener = new CoreListenerStub(){
            @Override
            public void onCallStateChanged(final Core core, final Call call, Call.State state, String message) {
                Log.i("--  onCallStateChange() - state is: " + state.toInt());
                // callsInfo is written on every state change, before the branches, for
                // UpdateUIFromCallRunnable to read.
                callsInfo = call;
                // Only when no calls remain: a missed call, or an incoming call with aborted
                // status, gets a missed-call notification.
                if (core!=null && core.getCallsNb()==0) {
                    Log.i("--  missed call count is = " + core.getMissedCallsCount());
                    if (call.getCallLog().getStatus() == Call.Status.Missed
                            || (call.getDir() == Call.Dir.Incoming && call.getCallLog().getStatus() == Call.Status.Aborted)) {
                        notificationManager.showNotificationForMissedCall();
                    }
                }
                // On error, show a dialog matching the failure, then hang up.
                if (state == Call.State.Error) {
                    try {
                        Log.i("----- call info phrase           = " + call.getErrorInfo().getPhrase());
                        Log.i("----- call info details          = " + call.getErrorInfo().getSubErrorInfo());
                        Log.i("----- call info protocol code    = " + call.getErrorInfo().getProtocolCode());
                        Log.i("----- call info reason           = " + call.getErrorInfo().getReason());

                        // The number shown in the error dialog comes from the caller for incoming
                        // calls and the callee for outgoing ones; a null username falls back to
                        // the callee, then to "Unknown".
                        String phoneNumber = "Unknown";
                        if (call.getDir() == Call.Dir.Incoming) {
                            phoneNumber = call.getCallLog().getFromAddress().getUsername();
                        } else {
                            phoneNumber = call.getCallLog().getToAddress().getUsername();
                        }
                        if (phoneNumber == null) {
                            if (call.getCallLog() != null && call.getCallLog().getToAddress() != null) {
                                phoneNumber = call.getCallLog().getToAddress().getUsername();
                            } else {
                                phoneNumber = "Unknown";
                            }
                        }
                        Log.e(String.format("Error Making Call to %s; Message => %s", phoneNumber, message));
                        // Reports an event named from the SIP code, e.g. a 404 failure gives
                        // "call_err_pop_404".
                        FirebaseTracking.reportButtonClick(getBaseContext(), "call_err_pop_" + call.getErrorInfo().getProtocolCode());

                        // Check if the callee blocked the call: the Q.850 cause 16 comes in the
                        // reply's Reason header, which is the sub error info.
                        if (call.getErrorInfo().getProtocolCode() == 404 &&
                                call.getErrorInfo().getPhrase().contains("Not Found") &&
                                call.getErrorInfo().getSubErrorInfo() != null &&
                                call.getErrorInfo().getSubErrorInfo().getProtocolCode() == 16) {
                            // The blocked-number dialog needs SIP 404 with "Not Found" in the
                            // phrase and a sub error whose code is 16. A 404 with any other sub
                            // error falls through to the later checks and, failing them, to the
                            // generic dialog.
                            startActivity(new Intent(getBaseContext(), DialogActivity.class)
                                    .putExtra(DialogActivity.DialogType.class.getName(), "CALL_ERROR_BLOCKED_NUMBER")
                                    .putExtra("PHONE_NUMBER", phoneNumber));
                            // Check if the destination number is not reachable.
                        } else if (call.getErrorInfo().getProtocolCode() == 503 &&
                                call.getErrorInfo().getPhrase().contains("I/O error") &&
                                TextUtils.isEmpty(call.getErrorInfo().getSubErrorInfo().toString())) {
                            startActivity(new Intent(getBaseContext(), DialogActivity.class)
                                    .putExtra(DialogActivity.DialogType.class.getName(), "CALL_ERROR_NOT_CONNECTED")
                                    .putExtra("PHONE_NUMBER", phoneNumber));
                            // Check if the destination is temporarily unavailable.
                        } else if (call.getErrorInfo().getProtocolCode() == 480 &&
                                call.getErrorInfo().getPhrase().contains("Temporarily Unavailable") &&
                                call.getErrorInfo().getReason().toString().equals("TemporarilyUnavailable")) {
                            startActivity(new Intent(getBaseContext(), DialogActivity.class)
                                    .putExtra(DialogActivity.DialogType.class.getName(), "CALL_ERROR_TEMPORARILY_UNAVAILABLE")
                                    .putExtra("PHONE_NUMBER", phoneNumber));
                        } else {
                            startActivity(new Intent(getBaseContext(), DialogActivity.class)
                                    .putExtra(DialogActivity.DialogType.class.getName(), "CALL_ERROR")
                                    .putExtra("PHONE_NUMBER", phoneNumber));
                        }
                    } catch (Exception e) {
                        Log.e("Exception thrown while handling call error. ", e);
                    }
                    // Runs after the try block, so calls are ended even if building the dialog
                    // threw.
                    hangUp();
                } else if (state == Call.State.End || state == Call.State.Released) {
                    // When we hang up, the call ends and released ends the activity
                    Log.i("--  Call Ended");

                    // Save the Call for History
                    ContentValues values = CallLogHelper.getContentValues(FpopApp.getAppContext(), call);
                    if (values != null) {
                        getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
                    }

                    /************************ Review Section **************************/
                PreferencesWrapper prefsWrapper = new PreferencesWrapper(getBaseContext());
                // The counter goes up by one each time this branch runs, whatever the call's
                // status.
                prefsWrapper.setPreferenceIntegerValue("successful_call_counter", prefsWrapper.getPreferenceIntegerValue("successful_call_counter") + 1);
                    Log.i("InCallActivity:APP REVIEW-------SUCCESSFUL_CALL_COUNTER = ", prefsWrapper.getPreferenceIntegerValue("successful_call_counter").toString());
                    Log.i("InCallActivity:APP REVIEW-------REVIEW_SUBMITTED = ", prefsWrapper.getPreferenceBooleanValue("review_submitted").toString());
                    Log.i("InCallActivity:APP REVIEW-------ASK_FOR_REVIEW_AGAIN = ", prefsWrapper.getPreferenceBooleanValue("ask_for_review_again").toString());
                    /******************************************************************/

                    hangUp();
                    InCallActivity.this.finish();

				}else if (state == Call.State.UpdatedByRemote) {
                    // Without video support, accept the update without video.
                    if (! LinphonePreferences.instance().isVideoEnabled()) {
                        acceptCallUpdate(false);
                        return;
                    }
                    // remoteWantsVideo is the remote's requested video and callHasVideo is the
                    // video already in the current call.
                    boolean remoteWantsVideo = call.getRemoteParams().videoEnabled();
                    boolean callHasVideo = call.getCurrentParams().videoEnabled();
                    boolean autoAcceptCameraPolicy = LinphonePreferences.instance().shouldAutomaticallyAcceptVideoRequests();
                    if (core != null) {
                        if (remoteWantsVideo && !callHasVideo && !autoAcceptCameraPolicy && !core.isInConference()) {
                            // Run on the UI thread so the CountDownTimer is built on the main
                            // thread, whose Looper it uses for its callbacks.
                            runOnUiThread(() -> {
                                // Once the timer runs out, accept the update without video (the call stays up)
                                timer = new CountDownTimer(SECONDS_BEFORE_DENYING_CALL_UPDATE, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        acceptCallUpdate(false);
                                    }
                                };
                                timer.start();
                            });
                        }
                    }
                	
                }else{
               		// Any other state refreshes the UI, posted to the main thread since the views
               		// are touched there.
               		Log.i("--  requesting to update UI from call runnable");
               		runOnUiThread(new UpdateUIFromCallRunnable());
				}
            }

            @Override
            public void onMessageReceived(Core lc, ChatRoom cr, final ChatMessage message) {

            }

            @Override
            public void onCallEncryptionChanged(Core core, Call call, boolean b, String s) {
            }
        };

        // The answer controls report presses to onTrigger through this activity.
        inCallAnswerControls = (InCallAnswerControls)findViewById(R.id.inCallAnswerControls);
        InCallInfoGrid activeCallsGrid = (InCallInfoGrid)findViewById(R.id.activeCallsGrid);

        inCallAnswerControls.setOnTriggerListener(this);

        // Created only once per activity object; the grid pulls calls from the core through it.
        if (activeCallsAdapter == null) {
            activeCallsAdapter = new CallsAdapter();
        }
        activeCallsGrid.setAdapter(activeCallsAdapter);

        if (quitTimer == null) {
            quitTimer = new Timer("Quit-timer");
        }
        // Fills the static manager the listener uses; it must be set before the first state
        // callback arrives.
        notificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, InCallActivity.this);

		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

        // Sets the controls from the current call so the screen is right before any state callback
        // arrives.
        if (lc != null) {
            Call call = lc.getCurrentCall();
            if (call != null) {
                Call.State state = call.getState();
				inCallAnswerControls.setCallState(state);
            }
			// Raises microphone gain by 10 dB only for one exact device name string.
			if ( DeviceIdUtil.getDeviceName().equals("kyocera C6730")){
				lc.setMicGainDb(10.0f);
			}
        }

        // Route audio to an available Bluetooth headset, retrying once after a short delay.
        if (BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
            BluetoothManager.getInstance().routeAudioToBluetooth();
            if (mHandler == null) {
                mHandler = new Handler();
            }
            mHandler.postDelayed(() -> BluetoothManager.getInstance().routeAudioToBluetooth(), 500 );
            mHandler = null;
        }
        // Prevent screen from timing out during an active call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Sends one screen-view hit to Google Analytics for this screen.
        Tracker t = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, InCallActivity.this);
        t.setScreenName("InCallViewScreen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
        // Registers for route changes, which arrive in onRouteSwitch to switch the proximity
        // sensor.
        AudioRoutingHelper.singleton().enrollRouteSwitchListener(this);
    }
    public void setSpeakerEnabled(boolean enabled) {
        isSpeakerEnabled = enabled;
    }

    @Override
    public void onDestroy() {
        // Removes pending control callbacks before the handlers are dropped so none run on a
        // destroyed activity.
        if (mControlsHandler != null && mControls != null) {
            mControlsHandler.removeCallbacks(mControls);
        }
        mControls = null;
        mControlsHandler = null;
        mHandler = null;
        
        // Clears the shared card's call so it no longer shows this call.
        if(inCallCard!=null){
        	inCallCard.setCallState(null);
        }
        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null) {
            // The listener is removed from the core so state callbacks stop reaching this
            // destroyed activity.
            lc.removeListener(mListener);
        }
        instance = null;
        super.onDestroy();

        // Runs after super.onDestroy and releases the proximity sensor and LinphoneManager
        // listener whatever state the lock is in.
        LinphoneManager.stopProximitySensorForActivity(this);
        LinphoneManager.removeListener(this);

    }

    /**
     * Short-circuit order: volume keys first, then back-to-home, and only unhandled keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return LinphoneUtils.onKeyVolumeAdjust(keyCode) ||
                LinphoneUtils.onKeyBackGoHome(this, keyCode, event) ||
                super.onKeyDown(keyCode, event);
    }
    
    /**
     * Without a core or an active call, any choice hangs up; with a call, 1 hangs up, 0 only logs
     * and other values do nothing.
     */
    @Override
	public void onLeftRightChoice(int choice) {
    	Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
    	
    	if (lc == null || !LinphoneManager.isInstantiated() || !lc.inCall()) {
    		
            hangUp();
    		
    	} else {
            switch (choice) {
                case 1:
                	Log.d("We clear the call");
                    hangUp();
                    break;
                case 0:
	            	Log.d("We unlock");
                    break;
            }
    	}
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes pending control callbacks; unlike onDestroy the handler itself is kept.
        if (mControlsHandler != null && mControls != null) {
            mControlsHandler.removeCallbacks(mControls);
        }
        mControls = null;

        // Unless the proximity lock is engaged, release the proximity sensor
        if(!LinphoneManager.isProximityLockEngaged()) {
            LinphoneManager.stopProximitySensorForActivity(this);
            LinphoneManager.removeListener(this);
        }

    }

    /**
     * Only a successful registration restarts the notification service side; other states are
     * ignored and exceptions are printed.
     */
    @Override
    public void onRegistrationStateChanged(ProxyConfig cfg, RegistrationState state, String smessage) {
        if (RegistrationState.Ok == state) {
            try {
                notificationManager.onServiceCreate();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the microphone request is handled: a grant does nothing and a denial asks again, which
     * raises the stored counter toward the settings dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Check Microphone Permission
        if (permissions.length != 0 && grantResults.length != 0 && requestCode == MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                requestMicrophonePermission();
            }
        }
    }

    /**
     * Re-registers the core listener, shows the call notification and updates
     * the proximity sensor and call card for the current call
     */
    @Override
    public void onResume() {
        Log.i("---- onResume() ---");
        super.onResume();

        Log.i("-- listener is removed and added");

        // Removing before adding keeps the listener from being registered twice when onResume runs
        // repeatedly.
        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        
        if (lc != null) {
            lc.removeListener(mListener);
            lc.addListener(mListener);
        }
        LinphoneManager.addListener(this);
        
        instance = this;

        Log.i("--  ready to set the notification");
        // This local manager hides the static field; the static one set in onCreate stays
        // unchanged.
        StatusBarNotificationManager notificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, InCallActivity.this);
        // With no calls the activity finishes, but the method goes on running the checks below.
        if (lc !=null && lc.getCalls().length>0) {
            Log.i(" LinphoneCore  and call available, setting notification.");
            notificationManager.showNotificationForCall(lc.getCalls()[0]);
        }else{
			finish();
        }
        Log.i("--  calling super");

        // A core with no active call hangs up; if the device is also offline, a no-connection
        // dialog opens as a new task.
        if(lc!=null && !lc.inCall()){
            Log.i("Not incall,  hangup.");
            hangUp();
            if(!Connectivity.isConnected(InCallActivity.this)) {
                Intent intent = new Intent(InCallActivity.this, DialogActivity.class);
                intent.putExtra(DialogActivity.DialogType.class.getName(), "NO_CONNECTION").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        Call call = null;
		if (lc != null) {
			call = lc.getCurrentCall();
		}

        if (call == null) {
            Log.e("call = null, return.");
            return;
        }

        Call.State state = call.getState();

        Log.i("-- got the state = "+state.toString());

        // A ringing incoming call never uses the proximity sensor; for other states it is started
        // only while the speaker is off.
        if (state == Call.State.IncomingReceived) {
            // Always remove the proximity sensor
            LinphoneManager.stopProximitySensorForActivity(this);
        } else if (!LinphoneManager.isSpeakerEnabled()) {
            // If not in any special state, if speaker is not enabled make sure to enable proximity sensor
            LinphoneManager.startProximitySensorForActivity(this);
        }

        if (inCallCard != null) {
        	inCallCard.setCallState(call);
		}
    }

    /**
     * Ear routing starts the proximity sensor, loudspeaker and Bluetooth stop it, whatever the
     * byUser flag says.
     */
    @Override
    public void onRouteSwitch(AudioRoutingHelper helper, AudioRoutingHelper.RouteMethod method, boolean byUser) {
        switch (method) {
            case EAR:
                LinphoneManager.startProximitySensorForActivity(this);
                break;
            case LOUD:
                LinphoneManager.stopProximitySensorForActivity(this);
                break;
            case BLUETOOTH:
                LinphoneManager.stopProximitySensorForActivity(this);
                break;
        }
    }


    /**
     * Speaker and mic states are saved under "Speaker" and "Mic" only while the core exists.
     */
    @Override
    public void onSaveInstanceState(@NotNull Bundle outState) {
		Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
		if (lc != null) {
			outState.putBoolean("Speaker", LinphoneManager.isSpeakerEnabled());
			outState.putBoolean("Mic", lc.micEnabled());
		}

        super.onSaveInstanceState(outState);
    }

    /**
     * Takes action codes from the answer controls and call cards. Any exception inside is logged
     * and not rethrown.
     */
    @Override
    public void onTrigger(int action, Call call) {
        Log.i("onTrigger()..");
        // These actions need a call to act on
        if (action != 2 && action != 4 && action != 3 && action != 1 && action != 11 && action != 12
                && action != 16 && action != 17 && action != 18 && action != 14 && action != 15
                && action != 19 && action != 20 && action != 23 || call != null) {
			try {
				Intent intent = null;
				Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

				switch(action) {
					case 1:
					case 4:
						Log.i("InCallActivity.onTrigger()","TERMINATE_CALL");
						hangUp();
						break;
					// Declines only when the core is in a call; otherwise it falls back to a full
					// hang-up.
					case 3:
						if (lc != null && LinphoneManager.isInstantiated() && lc.inCall()) {
							decline();
						} else {
							hangUp();
						}
						break;
					// Answers only when the core is in a call, then checks the microphone
					// permission so a missing grant is requested right after answering.
					case 2:
						if ((lc != null) && LinphoneManager.isInstantiated() && lc.inCall()) {
							LinphoneManager.startProximitySensorForActivity(this);
							answer(call);
							InCallCard.setButtonsEnabled(true);
						} else {
							hangUp();
						}
						if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
								Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
							Log.e("Missing Required Permissions while on call, displaying info dialog.");
							requestMicrophonePermission();
						}
						break;
					// Codes 5 and 6 both toggle the mic, so the same code mutes and unmutes.
					case 5:
					case 6:
						if (lc != null && lc.micEnabled()) {
							lc.enableMic(false);
						} else if (lc != null) {
							lc.enableMic(true);
						}
						break;
					case 12:
						InCallActivity.pauseOrResumeCall(call);
						break;
					// After the speaker change the sensor follows the speaker state the manager
					// reports, not the requested one.
					case 9:
						if (lc != null) {
							LinphoneManager.enableSpeaker(true);
							if (LinphoneManager.isSpeakerEnabled()) {
								LinphoneManager.stopProximitySensorForActivity(this);
							} else {
								LinphoneManager.startProximitySensorForActivity(this);
							}
						}
						break;
					case 10:
						if (lc != null) {
							LinphoneManager.enableSpeaker(false);
							if (LinphoneManager.isSpeakerEnabled()) {
								LinphoneManager.stopProximitySensorForActivity(this);
							} else {
								LinphoneManager.startProximitySensorForActivity(this);
							}
						}break;
				// Codes 7 and 8 toggle Bluetooth: off Bluetooth it routes there and retries after
				// 500 ms; on Bluetooth it drops SCO and moves audio to the receiver.
				case 7:
				case 8:
					if (!BluetoothManager.getInstance().isUsingBluetoothAudioRoute()) {
						BluetoothManager.getInstance().routeAudioToBluetooth();
						if (mHandler == null) {
							mHandler = new Handler();
						}
						mHandler.postDelayed(() -> {
							Log.i("-----------------  Trying to set Bluetooth from a handler");
							BluetoothManager.getInstance().routeAudioToBluetooth();
						}, 500);
						mHandler = null;
					} else {
						BluetoothManager.getInstance().disableBluetoothSCO();
						LinphoneManager.getInstance().routeAudioToReceiver();
					}
					break;
					// Any open info dialog is dismissed first so only one is shown.
					case 11:
						if (infoDialog != null) {
							infoDialog.dismiss();
						}
						SpannableStringBuilder msg = new SpannableStringBuilder();
						AlertDialog.Builder builder = new AlertDialog.Builder(this);

						msg.append(getResources().getString(R.string.detailed_call_dialog_start));
						// The start date is in seconds and is converted to milliseconds for Date;
						// 1 000 seconds becomes 1 000 000 ms. The raw seconds value is also added
						// as the timestamp line.
						msg.append(String.valueOf(new Date(TimeUnit.SECONDS.toMillis(call.getCallLog().getStartDate()))));
						msg.append("\n");
						msg.append(getString(R.string.detailed_call_dialog_from));
						msg.append(call.getCallLog().getFromAddress().asString());
						msg.append("\n");
						msg.append(getString(R.string.detailed_call_dialog_to));
						msg.append(call.getCallLog().getToAddress().asString());
						msg.append("\n");
						msg.append(getString(R.string.detailed_call_dialog_direction));
						msg.append(call.getCallLog().getDir().toString());
						msg.append("\n");
					msg.append(getString(R.string.detailed_call_dialog_timestamp));
					msg.append(String.valueOf(call.getCallLog().getStartDate()));
					msg.append("\n");
						// The small text style spans the whole message; the "empty" text is
						// appended only when nothing was built.
						TextAppearanceSpan highlightSpanStatus = new TextAppearanceSpan(this, android.R.style.TextAppearance_Small);
						if (!TextUtils.isEmpty(msg)) {
							msg.setSpan(highlightSpanStatus, 0, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							msg.append("empty");
						}
						infoDialog = builder.setIcon(android.R.drawable.ic_dialog_info)
								.setMessage(msg)
								.setNeutralButton(R.string.ok,null)
								.create();
						infoDialog.show();
						break;
					// Goes to the home screen for the app type. The messaging type starts its
					// intent directly and leaves intent null, so the flagged start below is
					// skipped. An unmatched type throws, and the outer catch logs it.
					case 23:
						switch (FpopApp.appType) {
							case MESSAGING:
								Log.i("--------- going to HOME_GLOBAL (Messaging) -----------");
								startActivity(new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL"));
								break;
							case OTT:
								Log.i("--------- going to OTT SipHome -----------");
								intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT");
								break;
							case UNREAL:
								Log.i("--------- going to UNREAL SipHome -----------");
								intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL");
								break;
							case VTELL:
								Log.i("--------- going to VTELL SipHome -----------");
								intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_VTELL");
								break;
							case FONUS:
								Log.i("--------- going to FONUS SipHome -----------");
								intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_FONUS");
								break;
							default:
								throw new RuntimeException("");
						}
						if (intent != null) {
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
						break;
					default:
						break;
				}

			} catch (Exception e) {
	        	Log.e("Was not able to call service method",e);
	        }
        }else {
            Log.e("Try to do an action on a null call !!!");
        }
    }

    /**
     * Adapter for the Calls grid
     */
	public class CallsAdapter extends BaseAdapter {

        private CallsAdapter() {
        }

        @Override
		public int getCount() {
			Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc == null) {
				return 0;
			}
			return lc.getCalls().length;
		}

        @Override
		public Object getItem(int position) {
			Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			if (lc == null || lc.getCalls().length == 0){
				return null;
			}
			return lc.getCalls()[position];
		}

        @Override
		public long getItemId(int position) {
			return 0;
		}

        @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
            if (v == null) {
				v = new InCallCard(InCallActivity.this, null);
            }

			if (v instanceof InCallCard) {
				inCallCard = (InCallCard) v;
				inCallCard.setOnTriggerListener(InCallActivity.this);
				Call call = (Call) getItem(position);
				inCallCard.setCallState(call);
			}

            return v;
        }
    }
    /**
     * Refreshes the answer controls and call card with the latest call state
     */
    public class UpdateUIFromCallRunnable implements Runnable{
        private UpdateUIFromCallRunnable() {
        }

        @Override
        public void run() {
        	Call call = callsInfo;
            inCallAnswerControls.setCallState(call.getState());
			if (inCallCard != null) {
				inCallCard.setCallState(call);
			}
        }
    }

}
