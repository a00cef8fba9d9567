/*
 * Gates app startup. A user who has finished setup is sent straight to a call, to the home screen
 * or to nothing. A user who has not is offered the default SMS role, then taken through a fixed
 * chain of runtime and special-access permission requests before the configuration service starts.
 * onCreate starts the API service, seeds shared state and takes the fast path when setup is
 * already complete. onResume re-registers the config and promo broadcast receivers and, while
 * setup is incomplete and no system permission dialog is pending, restarts the chain from the
 * first permission still missing. Each request method either asks for its own permission or hands
 * off to the next step, the two result callbacks advance the chain, and continueSetup ends every
 * path. Static flags shared across instances keep receivers, dialogs and pending requests from
 * being doubled, and the config receiver picks where the app goes once configuration reports back.
 */
package com.telvelix.phone.ui.login;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.requests.RefreshAuthRequest;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;
import com.telvelix.messaging.R;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.service.PromoSyncService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DateUtil;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.NewVoicemailReceiver;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Passed as the host activity to TelveLixApiService.addRequest and to BaseRequestListener in the
 * refresh flow.
 */
public class SplashActivity extends TelveLixApiActivity {

    /**
     * The most recently created SplashActivity, set in onCreate. The write-settings and
     * notification-policy dialogs start their settings screens through it, so those results arrive
     * at that instance.
     */
    public static SplashActivity instance;
    /**
     * API client taken from TelveLixApiService in onCreate. authWithRefreshToken calls through it,
     * so that method may only run after onCreate has assigned it.
     */
    public static TelveLix mAcl;
    /**
     * Freshness window in hours for hasStaleToken. A token with 24 or fewer hours left by
     * DateUtil's count is refreshed before configuration starts.
     */
    public static final Integer REFRESH_THRESHOLD = 24;
    /**
     * Number to dial once setup is complete, kept static so a new instance still sees it. It is
     * filled from the NUMBER extra of a RESET launch or from the intent data, then overwritten
     * with its SIP-formatted form.
     */
    public static String isWaitingToCallNumber = null;
    /**
     * Together with intentIsFromAppboy, this picks onResume's route when setup is complete. Both
     * true opens SipHome; intentIsFromAppboy alone only finishes. Both flags end false on either
     * of those paths.
     */
    public static boolean appboyOpenApp = true;
    public static boolean intentIsFromAppboy = false;
    /**
     * True from the moment a system permission request is sent until its result callback clears
     * it. While it is true, onResume does not restart the chain, because the system dialog itself
     * pauses and resumes this activity.
     */
    public static boolean permissionRequestVisible = false;
    /**
     * Keeps a second write-call-log explanation dialog from stacking on the first. It is cleared
     * in onCreate and by that dialog's Ok button.
     */
    public static boolean callLogExplanationDialogVisible = false;
    /**
     * Assigned in continueSetup, so it is null until setup begins. The promo receiver checks for
     * null before hiding it.
     */
    public ProgressBar mProgressBar;
    /**
     * Rebuilt on every setupPromoReceiver call. Any promo broadcast it receives finishes the
     * splash.
     */
    public BroadcastReceiver mPromoReceiver;
    /**
     * Rebuilt on every setupConfigReceiver call. It routes the app according to the ConfigResult
     * extra.
     */
    public BroadcastReceiver mConfigReceiver;
    /**
     * Static flags that let the setup methods skip a second registerReceiver call. A flag is
     * cleared only when unregisterReceiver succeeds in unregisterReceivers.
     */
    public static boolean promoReceiversRegistered = false;
    public static boolean configReceiverRegistered = false;

    /**
     * Reading of the stored PROMO_SYNC_STATE code in the config receiver: 1 maps to RUNNING, and
     * any other value or no value maps to WAITING.
     */
    public enum Status {
        WAITING, RUNNING
    }

    /**
     * Request codes linking each request to its branch in onRequestPermissionsResult or
     * onActivityResult. 60 and 70 are the codes this class gives to startActivityForResult for the
     * write-settings and notification-policy screens, and 90 is given to the SMS role request.
     */
    public final int MY_PERMISSIONS_GROUP_REQUEST_CONTACTS = 10;
    public final int MY_PERMISSIONS_GROUP_REQUEST_PHONE = 20;
    public final int MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE = 30;
    public final int MY_PERMISSIONS_GROUP_REQUEST_WRITE_CALL_LOGS = 40;
    public final int MY_PERMISSIONS_GROUP_REQUEST_READ_CALL_LOGS =50;
    public final int MY_PERMISSIONS_GROUP_REQUEST_WRITE_SETTINGS = 60;
    public final int MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS = 70;
    public final int MY_PERMISSIONS_GROUP_REQUEST_PROCESS_OUTGOING_CALLS = 80;
    public final int MY_SMS_ROLE_REQUEST_INTENT_ID = 90;

    /**
     * One rationale dialog per step. Each is rebuilt only when absent or not showing, and
     * continueRequestingPermissions dismisses the previous step's dialog as the chain advances,
     * then all of them at the end.
     */
    public AlertDialog contactRationaleDialog;
    public AlertDialog phoneRationaleDialog;
    public AlertDialog microphoneRationaleDialog;
    public AlertDialog writeCallLogsRationaleDialog;
    public AlertDialog readCallLogsRationaleDialog ;
    public AlertDialog settingsRationaleDialog;
    public AlertDialog volumeSettingsRationaleDialog;
    public AlertDialog processOutgoingCallsRationaleDialog;
    /**
     * Shared by every request method once its counter passes 3. It is rebuilt only when no copy is
     * showing, so repeated calls do not stack dialogs.
     */
    public AlertDialog settingsDialog;

    /**
     * Holds the explanation dialog built by requestWriteCallLogsPermission. Its callers here are
     * lifecycle and permission callbacks, which run on the main thread, so it is always read back
     * on that thread.
     */
    public final ThreadLocal<AlertDialog> writeCallLogExplanationDialog = new ThreadLocal<>();

    /**
     * When true on the set-up path of onCreate, the splash wakes the call machinery instead of
     * opening SipHome. It starts false.
     */
    public boolean incomingCall = false;

    /**
     * Set by an ACTION_CALL or ACTION_CALL_PRIVILEGED launch, or by the WAITING_TO_CALL extra of a
     * RESET launch. It decides whether onCreate places a call.
     */
    public boolean isWaitingToCall = false;

    /**
     * The single voicemail receiver registered on the application context. It is static so later
     * instances see it and do not register another.
     */
    private static NewVoicemailReceiver voicemailReceiver;

    /**
     * True only between an onCreate that found everything granted and the next onResume, which
     * resets it. In that window it stops continueRequestingPermissions from starting setup a
     * second time.
     */
    private boolean setupStartedInCreate = false;

    /**
     * Set when onCreate shows the native-dialer dialog. That path does not finish, so onResume
     * still runs, and this flag stops onResume from routing or finishing underneath the dialog.
     */
    private boolean nativeDialerDialogShown = false;

    /**
     * Computes the expiry as the creation time plus expiresIn through DateUtil.addTime, then
     * counts the hours from now to that expiry. A count of 24 or 10 returns true and 25 returns
     * false. Any negative count DateUtil may return is also at or below 24, so it returns true.
     */
    public static Boolean hasStaleToken(Long expiresIn, Long timeCreatedInMillis){
        // Falls back to the current time when the creation time is unknown
        Date dateCreated = new Date(System.currentTimeMillis());
        try {
            // A null timeCreatedInMillis fails unboxing here with a NullPointerException. The
            // catch swallows it, so the expiry is measured from the moment the method was called.
            dateCreated = new Date(timeCreatedInMillis);
        }catch (Exception e) {
        }

        Date expiryDate = DateUtil.addTime(dateCreated, expiresIn);
        Date currentDate = new Date(System.currentTimeMillis());

        // hours between now and the expiry date, compared against the refresh threshold
        long diff = DateUtil.getDateDiff(currentDate, expiryDate, TimeUnit.HOURS);
        return diff <= REFRESH_THRESHOLD ? true : false;
    }

    /**
     * Trades the stored refresh token for new tokens, then starts ConfigurationServiceV2 with
     * SOURCE=USER, the same start continueSetup makes for a fresh token. It is reached only from
     * continueSetup's API 29+ branch, which is why startForegroundService appears without a
     * version check under the NewApi suppression.
     */
    @SuppressLint("NewApi")
    public void authWithRefreshToken() {
        SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(this);
        TokenBasedRequest<OAuthToken> request = new RefreshAuthRequest(authTokenStorage.getRefreshToken());
        // The request is registered with the API service under this activity. Its header value is
        // then passed to the client call below.
        TelveLixApiService.instance.addRequest(request, this);

        // The refresh token is read again from storage for the request body, with grant type
        // refresh_token. Only onSuccess is overridden here, so every other outcome is handled by
        // BaseRequestListener.
        mAcl.authWithRefreshToken(request.getAuthHeaderValue(),
                authTokenStorage.getRefreshToken(), GrantType.refresh_token)
                .enqueue(new BaseRequestListener<OAuthToken>(this) {

                    @Override
                    public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {
                        // The counter work is queued before the body is inspected. It therefore
                        // runs on every success callback, whether or not new tokens came back.
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(SplashActivity.this, DataCounter.class),
                                "MessagingSplashActivity_AuthWithRefreshToken_success");

                        Log.i("RefreshAuthRequest.onRequestSuccess()");

                        // Tokens are replaced only when both the body and its token info exist.
                        // Otherwise the stored tokens stay, and configuration still starts below.
                        if (response.body() != null && response.body().getTokenInfo() != null) {
                            authTokenStorage.updateTokens(response.body().getTokenInfo());
                        }

                        SplashActivity.this.startForegroundService(new Intent(SplashActivity.this, ConfigurationServiceV2.class).
                                putExtra("SOURCE", "USER"));
                    }

                });
    }

    /**
     * Pre-Q offer to become the default SMS app, made only when both package names are known and
     * differ. It records the offer before the dialog appears, and the single Ok button opens the
     * system change-default screen for this package. It never continues the permission chain
     * itself; the onResume after the user returns decides again.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void checkDefaultSMSSetting() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        String ourPackage = getPackageName();
        String defaultPackage = null;
        try {
            // An exception here leaves defaultPackage null, and a null or empty default package
            // suppresses the dialog below.
            defaultPackage = Telephony.Sms.getDefaultSmsPackage(this);
        } catch (Exception e) {

        }
        if (!TextUtils.isEmpty(ourPackage) && !TextUtils.isEmpty(defaultPackage) && !defaultPackage.equals(ourPackage)) {
            // The flag is stored before the dialog shows. Only the Q branch of onResume reads it.
            DataStore.put(DataStore.Key.DEFAULT_SMS_SETTING_HAS_BEEN_OFFERED, true);
            IntentFilter phoneCallFilter = new IntentFilter();
            phoneCallFilter.addAction(Intent.ACTION_CALL);
            phoneCallFilter.addCategory(Intent.CATEGORY_DEFAULT);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the only way past the dialog is Ok, which leads to the system
            // screen.
            builder.setTitle(getString(R.string.set_messaging_as_default_dialog_title))
                    .setMessage(getString(R.string.set_messaging_as_default_dialog_text)).setCancelable(false)
                    .setPositiveButton(getString(R.string.ok),
                            (dialog, id) -> {
                                dialog.dismiss();
                                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                                intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, ourPackage);
                                startActivity(intent);
                            });
            builder.create().show();
        }
    }

    /**
     * Q and later version of the offer, asking for the SMS role through RoleManager instead of
     * comparing package names. The dialog shows only when a role manager exists and the role is
     * not held. The offer flag is stored first, so once the role screen returns, onResume finds
     * the flag set and goes on to the permission chain whatever the user chose.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private void checkDefaultSMSSettingForAndroidQ(){
        RoleManager roleManager = getSystemService(RoleManager.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (roleManager != null && !roleManager.isRoleHeld(RoleManager.ROLE_SMS)) {
                DataStore.put(DataStore.Key.DEFAULT_SMS_SETTING_HAS_BEEN_OFFERED, true);
                IntentFilter phoneCallFilter = new IntentFilter();
                phoneCallFilter.addAction(Intent.ACTION_CALL);
                phoneCallFilter.addCategory(Intent.CATEGORY_DEFAULT);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.set_messaging_as_default_dialog_title))
                        .setMessage(getString(R.string.set_messaging_as_default_dialog_text))
                        .setCancelable(false)
                        .setPositiveButton(
                                getString(R.string.ok),
                                (dialog, id) -> {
                                    dialog.dismiss();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        // onActivityResult has no branch for code 90. Progress
                                        // after the role screen comes from the onResume that
                                        // follows it.
                                        startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS), MY_SMS_ROLE_REQUEST_INTENT_ID);
                                    }
                                });
                builder.create().show();
            }
        }
    }

    /**
     * Finds the first missing item in this order: outgoing-call processing, contacts, phone state,
     * microphone, write call log, read call log, write settings, then notification policy access.
     * It starts that step and dismisses the rationale dialog left by the step before it. When
     * nothing is missing, it closes every rationale dialog and runs continueSetup. For example,
     * with contacts and phone state granted but the microphone missing, the phone dialog closes
     * and requestMicrophonePermission runs.
     */
    private void continueRequestingPermissions() {
        // Setup already started from onCreate, with everything granted; the chain would start it again.
        if (setupStartedInCreate) {
            return;
        }
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {
            requestProcessOutgoingCallsPermission();
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if(processOutgoingCallsRationaleDialog != null && processOutgoingCallsRationaleDialog.isShowing())
                processOutgoingCallsRationaleDialog.dismiss();
            requestContactPermission();
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if(contactRationaleDialog != null && contactRationaleDialog.isShowing())
                contactRationaleDialog.dismiss();
            requestPhonePermission();
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if(phoneRationaleDialog != null && phoneRationaleDialog.isShowing())
                phoneRationaleDialog.dismiss();
            requestMicrophonePermission();
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            if(microphoneRationaleDialog != null && microphoneRationaleDialog.isShowing())
                microphoneRationaleDialog.dismiss();
            requestWriteCallLogsPermission();
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            if(writeCallLogsRationaleDialog != null && writeCallLogsRationaleDialog.isShowing())
                writeCallLogsRationaleDialog.dismiss();
            requestReadCallLogsPermission();
        } else if (!MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {
            if(readCallLogsRationaleDialog != null && readCallLogsRationaleDialog.isShowing())
                readCallLogsRationaleDialog.dismiss();
            requestWriteSettingsPermission();
        } else if ( MyUtils.checkAccessNotificationPolicyPermissionActivityExists(FpopApp.getAppContext()) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNotificationManager != null &&
                !mNotificationManager.isNotificationPolicyAccessGranted() && !DeviceIdUtil.getDeviceName().contains("LG")    ) {
            // Reached only on M and later when the policy access settings activity exists, access
            // is not granted and the device name lacks the string checked above. Devices that fail
            // any of these checks fall through to the final branch and run setup without the
            // access.
            if(settingsRationaleDialog != null && settingsRationaleDialog.isShowing())
                settingsRationaleDialog.dismiss();
            requestDoNotDisturbPermission();
        } else {
            if(processOutgoingCallsRationaleDialog != null && processOutgoingCallsRationaleDialog.isShowing())
                processOutgoingCallsRationaleDialog.dismiss();
            if(phoneRationaleDialog != null && phoneRationaleDialog.isShowing())
                phoneRationaleDialog.dismiss();
            if(contactRationaleDialog != null && contactRationaleDialog.isShowing())
                contactRationaleDialog.dismiss();
            if(microphoneRationaleDialog != null && microphoneRationaleDialog.isShowing())
                microphoneRationaleDialog.dismiss();
            if(writeCallLogsRationaleDialog != null && writeCallLogsRationaleDialog.isShowing())
                writeCallLogsRationaleDialog.dismiss();
            if(readCallLogsRationaleDialog != null && readCallLogsRationaleDialog.isShowing())
                readCallLogsRationaleDialog.dismiss();
            if(settingsRationaleDialog != null && settingsRationaleDialog.isShowing())
                settingsRationaleDialog.dismiss();
            if(volumeSettingsRationaleDialog != null && volumeSettingsRationaleDialog.isShowing())
                volumeSettingsRationaleDialog.dismiss();
            // End of the chain, reached once every checked permission is granted or exempt.
            continueSetup();
        }
    }

    /**
     * Fades in the logo, shows the progress bar when the fade starts, and starts configuration by
     * API level. On 29 and later it checks the stored tokens first: no access token opens
     * LoginActivity and starts no service here, a stale token goes through authWithRefreshToken,
     * and a fresh one starts ConfigurationServiceV2. Levels 26 to 28 start ConfigurationService in
     * the foreground, and older levels start it normally, always with SOURCE=USER.
     */
    private void continueSetup(){
        ImageView logo = findViewById(com.telvelix.phone.R.id.logo);

        // Looked up here rather than in onCreate, so the field stays null until setup begins.
        mProgressBar = findViewById(R.id.progressBar1);

        Animation fadeIn = AnimationUtils.loadAnimation(this, com.telvelix.phone.R.anim.fadein);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Animation start!...");
                // The bar appears with the animation, not with the service start, and only the
                // promo receiver hides it again.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // no-op
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.i("Animation done...");
            }

        });
        logo.startAnimation(fadeIn);

        Log.i("Starting the config service from user launch");
        // Level 29 is Q. From 26 on, a service started from here must go through
        // startForegroundService, which is why the two lower branches differ.
        if(Build.VERSION.SDK_INT >= 29){
            SharedPreferencesAuthTokenStorage authTokenStorage =  new SharedPreferencesAuthTokenStorage(this);
            // A null access token means the user is not logged in. LoginActivity is started and
            // the splash is not finished here.
            if(authTokenStorage.getAccessToken() == null)
                startActivity( new Intent(this, LoginActivity.class));
            else if(hasStaleToken(authTokenStorage.getTokenExpiresIn(),authTokenStorage.getTimeCreated())){
                authWithRefreshToken();
            }else
                startForegroundService(new Intent(this, ConfigurationServiceV2.class).
                        putExtra("SOURCE", "USER"));
        }else if(Build.VERSION.SDK_INT >= 26)
            startForegroundService(new Intent(this, ConfigurationService.class).
                    putExtra("SOURCE", "USER"));
        else
            startService(new Intent(this, ConfigurationService.class).
                    putExtra("SOURCE", "USER"));
    }

    /**
     * Sends the user to the app's system details page once in-app requests have been refused too
     * often, naming the permission in the message. A new dialog is built only if none is showing,
     * so several counters passing their limit do not stack dialogs.
     */
    private void openSettingsDialog(String setting) {
            if(settingsDialog == null || !settingsDialog.isShowing()) {

                settingsDialog = new AlertDialog.Builder(this)
                        .setTitle("Permission Required")
                        .setMessage(getString(com.telvelix.vvm.R.string.app_info_permissions, setting))
                        .setPositiveButton(
                                getString(R.string.ok),
                                (dialog, id) -> {
                                    dialog.dismiss();
                                    // Nothing waits for a result from this screen. The chain moves
                                    // on only when a later onResume finds the permission granted.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The details page is chosen by app type: MESSAGING opens
                                    // com.telvelix.phone, OTT opens com.telvelix.ott, and any
                                    // other type opens com.unrealmobile.unreal.
                                    intent.setData(Uri.parse("package:" + ((FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) ? "com.telvelix.phone" : (FpopApp.appType.equals(FpopApp.AppType.OTT)) ? "com.telvelix.ott" : "com.unrealmobile.unreal")));
                                    startActivity(intent);
                                }).show();
            }


    }

    /**
     * Asks for READ_CONTACTS. If that is already granted, it goes to the phone step when phone
     * state is missing, and otherwise straight to continueSetup without checking later steps. A
     * stored counter chooses how to ask: counts 0 to 3 ask in-app and add one, so the fifth call
     * after four asks opens the settings dialog instead. When the system wants a rationale, the
     * request goes out only from the rationale's button; otherwise it is sent at once.
     */
    private void requestContactPermission() {
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Integer contactRequestCount = (Integer) DataStore.get(DataStore.Key.CONTACT_PERMISSION_COUNTER);
            // A missing counter counts as zero, so the first call asks in-app and stores 1.
            contactRequestCount = contactRequestCount != null ? contactRequestCount : 0;
            // With a stored count of 4, 4 > 3 opens the settings dialog and leaves the count
            // unchanged, so every later call does the same until the permission is granted.
            if ( contactRequestCount > 3) {
                openSettingsDialog("Contacts");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                // The count rises when the rationale is shown, before the user presses anything. A
                // dialog already on screen is kept, but the count still rises.
                DataStore.put(DataStore.Key.CONTACT_PERMISSION_COUNTER, contactRequestCount + 1);
                if(contactRationaleDialog == null  || !contactRationaleDialog.isShowing())
                    contactRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Contact Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                                dialog1.dismiss();
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_GROUP_REQUEST_CONTACTS);
                                // Set after the request is sent, so the pause and resume caused by
                                // the system dialog do not restart the chain.
                                permissionRequestVisible = true;
                            }).show();
            } else {
                DataStore.put(DataStore.Key.CONTACT_PERMISSION_COUNTER, contactRequestCount + 1);
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, MY_PERMISSIONS_GROUP_REQUEST_CONTACTS);
                permissionRequestVisible = true;
            }

        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            continueSetup();
        }
    }

    /**
     * Continues setup when notification policy access is already held, which can only be checked
     * on M and later. Otherwise a dialog is shown: Ok opens the policy access settings, and Not
     * now goes straight to continueSetup. The return from that screen arrives in onActivityResult
     * under code 70.
     */
    private void requestDoNotDisturbPermission() {
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        boolean canDoNotDisturb = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNotificationManager != null)
            canDoNotDisturb = mNotificationManager.isNotificationPolicyAccessGranted();

        if (canDoNotDisturb) {
            continueSetup();
        } else {
            if(volumeSettingsRationaleDialog == null || !volumeSettingsRationaleDialog.isShowing())
                volumeSettingsRationaleDialog = new AlertDialog.Builder(this)
                        .setTitle("Permission Request")
                        .setMessage("Please turn on Do Not Disturb Permission on the next screen so you can silence your incoming calls")
                        .setPositiveButton("Ok", (dialog, which) -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                                // Started through the static instance with code 70.
                                // onActivityResult dismisses this dialog and continues setup only
                                // if access was granted by then.
                                instance.startActivityForResult(intent , MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS);

                            }

                        })
                        .setNegativeButton("Not now", (dialog, which) -> continueSetup()).show();
        }
    }

    /**
     * Same counter scheme as the contacts step, for RECORD_AUDIO. Once it is granted, the next
     * stop is the write-call-log step, or continueSetup when that is granted too.
     */
    private void requestMicrophonePermission() {

        if (ContextCompat
                .checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {

            // Separate counter for the microphone, so refusals of other permissions do not bring
            // its settings dialog sooner.
            Integer microphoneRequestCount = (Integer) DataStore.get(DataStore.Key.MICROPHONE_PERMISSION_COUNTER);
            microphoneRequestCount = microphoneRequestCount != null ? microphoneRequestCount : 0;
            if ( microphoneRequestCount > 3) {
                openSettingsDialog("Microphone");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                DataStore.put(DataStore.Key.MICROPHONE_PERMISSION_COUNTER, microphoneRequestCount + 1);
                if(microphoneRationaleDialog == null || !microphoneRationaleDialog.isShowing())
                    microphoneRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Microphone Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                                dialog1.dismiss();
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                                        MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE);
                                permissionRequestVisible = true;
                            })
                            .show();
            } else {
                DataStore.put(DataStore.Key.MICROPHONE_PERMISSION_COUNTER, microphoneRequestCount + 1);
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                        MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE);
                permissionRequestVisible = true;
            }
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            requestWriteCallLogsPermission();
        } else  {
            continueSetup();
        }
    }

    /**
     * Same counter scheme for READ_PHONE_STATE. Once it is granted, the chain goes to the
     * microphone step, or to continueSetup when the microphone is granted too.
     */
    private void requestPhonePermission() {

        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

            // Counter for phone state only. It passes 3 after four in-app asks, and from then on
            // the settings dialog names Phone.
            Integer phoneRequestCount = (Integer) DataStore.get(DataStore.Key.PHONE_PERMISSION_COUNTER);
            phoneRequestCount = phoneRequestCount != null ? phoneRequestCount : 0;
            if ( phoneRequestCount > 3) {
                openSettingsDialog("Phone");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                DataStore.put(DataStore.Key.PHONE_PERMISSION_COUNTER, phoneRequestCount + 1);
                if(phoneRationaleDialog == null || !phoneRationaleDialog.isShowing())
                    phoneRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Phone Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                                dialog1.dismiss();
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                                        MY_PERMISSIONS_GROUP_REQUEST_PHONE);
                                permissionRequestVisible = true;
                            })
                            .show();
            } else {
                DataStore.put(DataStore.Key.PHONE_PERMISSION_COUNTER, phoneRequestCount + 1);
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                        MY_PERMISSIONS_GROUP_REQUEST_PHONE);
                permissionRequestVisible = true;
            }
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestMicrophonePermission();
        } else {
            continueSetup();
        }
    }

    /**
     * First step of the chain, using the same counter scheme for PROCESS_OUTGOING_CALLS. Once it
     * is granted, the chain goes to the contacts step, or to continueSetup when contacts are
     * granted too.
     */
    private void requestProcessOutgoingCallsPermission() {
        if (ContextCompat
                .checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED) {

            // Own counter for this permission. The settings dialog that follows four refusals
            // names Process Outgoing Calls.
            Integer processOutgoingCallsRequestCount = (Integer) DataStore.get(DataStore.Key.PROCESS_OUTGOING_CALLS_PERMISSION_COUNTER);
            processOutgoingCallsRequestCount = processOutgoingCallsRequestCount != null ? processOutgoingCallsRequestCount : 0;
            if ( processOutgoingCallsRequestCount > 3) {
                openSettingsDialog("Process Outgoing Calls");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.PROCESS_OUTGOING_CALLS)) {
                DataStore.put(DataStore.Key.PROCESS_OUTGOING_CALLS_PERMISSION_COUNTER, processOutgoingCallsRequestCount + 1);
                if(processOutgoingCallsRationaleDialog == null || !processOutgoingCallsRationaleDialog.isShowing())
                    processOutgoingCallsRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Process Outgoing Calls Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                                dialog1.dismiss();
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS},
                                        MY_PERMISSIONS_GROUP_REQUEST_PROCESS_OUTGOING_CALLS);
                                permissionRequestVisible = true;
                            })
                            .show();
            } else {
                DataStore.put(DataStore.Key.PROCESS_OUTGOING_CALLS_PERMISSION_COUNTER, processOutgoingCallsRequestCount + 1);
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS},
                        MY_PERMISSIONS_GROUP_REQUEST_PROCESS_OUTGOING_CALLS);
                permissionRequestVisible = true;
            }
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestContactPermission();
        } else  {
            continueSetup();
        }
    }

    /**
     * Same counter scheme for READ_CALL_LOG. Once it is granted, the chain goes to write settings
     * when that access is missing, and otherwise to continueSetup.
     */
    private void requestReadCallLogsPermission() {

        if (ContextCompat
                .checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {

            // Kept apart from the write-call-log counter, although both show Call Logs in the
            // settings dialog.
            Integer readCallLogRequestCount = (Integer) DataStore.get(DataStore.Key.READ_CALL_LOG_PERMISSION_COUNTER);
            readCallLogRequestCount = readCallLogRequestCount != null ? readCallLogRequestCount : 0;
            if ( readCallLogRequestCount > 3) {
                openSettingsDialog("Call Logs");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG)) {
                DataStore.put(DataStore.Key.READ_CALL_LOG_PERMISSION_COUNTER, readCallLogRequestCount + 1);
                if(readCallLogsRationaleDialog == null || !readCallLogsRationaleDialog.isShowing())
                    readCallLogsRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Read Call Logs Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                                dialog1.dismiss();
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG},
                                        MY_PERMISSIONS_GROUP_REQUEST_READ_CALL_LOGS);
                                permissionRequestVisible = true;
                            })
                            .show();
            } else {
                DataStore.put(DataStore.Key.READ_CALL_LOG_PERMISSION_COUNTER, readCallLogRequestCount + 1);
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALL_LOG},
                        MY_PERMISSIONS_GROUP_REQUEST_READ_CALL_LOGS);
                permissionRequestVisible = true;
            }
        } else if (!MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {
            requestWriteSettingsPermission();
        } else  {
            continueSetup();
        }
    }

    /**
     * Same counter scheme for WRITE_CALL_LOG, with one difference. Where the system wants no
     * rationale, an explanation dialog is shown first, and the request is sent only from its Ok
     * button. Once the permission is granted, the chain goes to the read-call-log step, or to
     * continueSetup when that is granted too.
     */
    private void requestWriteCallLogsPermission() {

        if (ContextCompat
                .checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {

            Integer writeCallLogRequestCount = (Integer) DataStore.get(DataStore.Key.WRITE_CALL_LOG_PERMISSION_COUNTER);
            writeCallLogRequestCount = writeCallLogRequestCount != null ? writeCallLogRequestCount : 0;
            if ( writeCallLogRequestCount > 3) {
                openSettingsDialog("Call Logs");
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALL_LOG)) {
                DataStore.put(DataStore.Key.WRITE_CALL_LOG_PERMISSION_COUNTER, writeCallLogRequestCount + 1);
                if(writeCallLogsRationaleDialog == null || !writeCallLogsRationaleDialog.isShowing())
                    writeCallLogsRationaleDialog = new AlertDialog.Builder(this)
                            .setTitle("Permission Request")
                            .setMessage("Need Write Call Logs Permission")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.yes, (dialog1, which) -> {
                                dialog1.dismiss();
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALL_LOG},
                                        MY_PERMISSIONS_GROUP_REQUEST_WRITE_CALL_LOGS);
                                permissionRequestVisible = true;
                            })
                            .show();
            } else {
                // The count rises when the explanation is built, even when a copy is already
                // showing and this new one is never displayed.
                DataStore.put(DataStore.Key.WRITE_CALL_LOG_PERMISSION_COUNTER, writeCallLogRequestCount + 1);
                // Explain the permission before requesting it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle("Call Logs Access Permission Request")
                        .setMessage("Please enable call log permission on next dialog. This " +
                                "permission is needed to be able to add the calls that are attempted " +
                                "from within this app into your call logs. The app will not work " +
                                "properly if this permission is not enabled.")
                        .setPositiveButton("Ok", (dialog, which) -> {
                            dialog.dismiss();

                            callLogExplanationDialogVisible = false;
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALL_LOG},
                            MY_PERMISSIONS_GROUP_REQUEST_WRITE_CALL_LOGS);
                            permissionRequestVisible = true;
                });

                // Each call stores a fresh dialog. A copy already on screen stays up, and only
                // this reference moves to the new one.
                writeCallLogExplanationDialog.set(builder.create());

                // The static flag allows one explanation on screen at a time. It is cleared by the
                // Ok button or in onCreate.
                if(!callLogExplanationDialogVisible && writeCallLogExplanationDialog.get() != null) {
                    writeCallLogExplanationDialog.get().show();
                    callLogExplanationDialogVisible = true;
                }
            }
        } else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            requestReadCallLogsPermission();
        } else {
            continueSetup();
        }
    }

    /**
     * Write settings is a special access that requestPermissions cannot grant, so the dialog opens
     * the manage-write-settings screen for this package instead. When the access is already held,
     * the chain moves to notification policy access under the same conditions the chain uses, or
     * to continueSetup. The rationale has only an Ok button.
     */
    private void requestWriteSettingsPermission() {
        boolean retVal = MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext());
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (retVal) {
            // Permission is granted by the user
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNotificationManager != null &&
                    !mNotificationManager.isNotificationPolicyAccessGranted()
                    && MyUtils.checkAccessNotificationPolicyPermissionActivityExists(FpopApp.getAppContext())
                    && !DeviceIdUtil.getDeviceName().contains("LG")) {

                requestDoNotDisturbPermission();

            } else {
                continueSetup();
            }
        } else {
            if(settingsRationaleDialog == null || !settingsRationaleDialog.isShowing())
                settingsRationaleDialog = new AlertDialog.Builder(this)
                        .setTitle("Permission Request")
                        .setMessage("Please turn on Write Settings Permission on the next screen so we can route your calls effectively.")
                        .setPositiveButton("Ok", (dialog, which) -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + FpopApp.getAppContext().getPackageName()));
                                // The result comes back to onActivityResult under code 60, which
                                // only closes this dialog. The chain moves on in the onResume that
                                // follows the settings screen, because this path never sets
                                // permissionRequestVisible.
                                instance.startActivityForResult(intent , MY_PERMISSIONS_GROUP_REQUEST_WRITE_SETTINGS);

                            }
                        })
                        .show();
        }

    }

    /**
     * Builds the receiver for telvelix.CONFIG_DATA_AVAILABLE and registers it unless the static
     * flag says one is already registered. On delivery it unregisters both receivers first, so no
     * further broadcast reaches this activity, and then routes by the result.
     */
    private void setupConfigReceiver() {
        Log.i("Setting up receiver...");
        // register BroadCastReceiver for config
        IntentFilter configIfilter = new IntentFilter("telvelix.CONFIG_DATA_AVAILABLE");
        mConfigReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("setupConfigReceiver.onReceive()");

                unregisterReceivers();

                // Get extra data included in the Intent
                String resultValue = intent.getStringExtra("ConfigResult");
                // An absent or empty ConfigResult extra counts as SUCCESS. Any other text must
                // exactly match a constant name, because Enum.valueOf throws otherwise.
                ConfigurationService.ConfigResult configResult = !TextUtils.isEmpty(resultValue)
                        ? ConfigurationService.ConfigResult.valueOf(resultValue)
                        : ConfigurationService.ConfigResult.SUCCESS;

                switch (configResult) {

                    // With a stored promo offer, the app goes to the HOME_GLOBAL action at once.
                    // Without one, it first checks whether a promo sync is already in progress.
                    case SUCCESS:
                        // promo offer is available?
                        PromoOffer promoOffer = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_DEFAULT);
                        if (promoOffer != null) {
                            startActivity(new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL")
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                            Intent.FLAG_ACTIVITY_NEW_TASK));
                            finish();
                        } else {
                            // any promo sync active?
                            Integer promoSyncState = (Integer) DataStore.get(DataStore.Key.PROMO_SYNC_STATE);
                            int promoSyncCode = promoSyncState != null ? promoSyncState : 0;
                            // A stored code of 1 gives RUNNING, and the splash finishes without
                            // opening anything. A code of 0 or 2, or no code, gives WAITING: a
                            // promo receiver is set up, PromoSyncService is queued and HOME_GLOBAL
                            // opens.
                            Status status = ((promoSyncCode == 1) ? Status.RUNNING : Status.WAITING);

                            if (status == Status.RUNNING) {
                                // we are running
                                Log.w("-- PromoSyncService already running.");
                                finish();
                            } else {
                                // we are waiting
                                // setup promo receiver
                                setupPromoReceiver();

                                // fetch promo info from server
                                Log.i("-- Starting PromoSyncService from SplashActivity");
                                PromoSyncService.enqueueWork(SplashActivity.this, new Intent(SplashActivity.this, PromoSyncService.class));

                                // Clear-top together with single-top reuses an existing home
                                // instance on top of the task instead of stacking a new one.
                                startActivity(new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL")
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                                                Intent.FLAG_ACTIVITY_NEW_TASK));
                                finish();
                            }
                        }
                        break;

                    // Both results end the splash with nothing opened here. Constants not listed
                    // fall out of the switch with no action, and the receivers stay unregistered.
                    case NEEDS_ACTIVATION:
                    case WRONG_APP:
                        finish();

                        break;
                }
            }

        };
        if(!configReceiverRegistered) {
            registerReceiver(mConfigReceiver, configIfilter);
        }
        configReceiverRegistered = true;
    }

    /**
     * Receive promo status update.
     */
    private void setupPromoReceiver() {

        Log.i("Setting up receiver...");
        // register BroadCastReceiver
        IntentFilter ifilter = new IntentFilter("telvelix.PROMO_DATA_AVAILABLE");
        // Any telvelix.PROMO_DATA_AVAILABLE broadcast, whatever its extras, hides the progress bar
        // if it exists, unregisters both receivers and finishes the splash.
        mPromoReceiver = new BroadcastReceiver() {


            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("setupPromoReceiver.onReceive()");

                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                }

                unregisterReceivers();

                finish();
            }

        };
        // Same flag pattern as the config receiver. A second call while registered replaces
        // mPromoReceiver without registering the new object.
        if(!promoReceiversRegistered) {
            registerReceiver(mPromoReceiver, ifilter);
        }
        promoReceiversRegistered = true;
    }

    /**
     * Each unregister is tried on its own, so a failure for the config receiver, such as one that
     * was never registered, does not stop the promo one. A failed attempt leaves its flag as it
     * was. It is called before re-registering in onResume and again in onPause, onStop and
     * onDestroy, so the receivers are live only between onResume and onPause.
     */
    private void unregisterReceivers() {
        try {
            Log.i("Un-registering config receiver.");
            unregisterReceiver(mConfigReceiver);
            configReceiverRegistered = false;
        } catch (Exception e) {
            // ignore
        }

        try {
            Log.i("Un-registering promo receiver.");
            unregisterReceiver(mPromoReceiver);
            promoReceiversRegistered = false;
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Handles the two settings screens the chain starts. For code 60, it only closes the
     * write-settings rationale once that access is held. For code 70, it closes the
     * notification-policy dialog and runs continueSetup once access is granted. Returns without a
     * grant do nothing here, and the onResume that follows evaluates the chain again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_WRITE_SETTINGS && MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext())) {
            Log.d("SplashActivity", "CODE_WRITE_SETTINGS_PERMISSION success");
            if(settingsRationaleDialog != null && settingsRationaleDialog.isShowing())
                settingsRationaleDialog.dismiss();
        }

        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if(requestCode == MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNotificationManager != null &&
                mNotificationManager.isNotificationPolicyAccessGranted()) {
            if(volumeSettingsRationaleDialog != null && volumeSettingsRationaleDialog.isShowing())
                volumeSettingsRationaleDialog.dismiss();
            continueSetup();
        }
    }

    /**
     * Clears the configuration service status, the V2 one on 29 and later, before leaving, undoing
     * the WAITING set in onCreate.
     */
    @Override
    public void onBackPressed() {
        if(Build.VERSION.SDK_INT >= 29){
            ConfigurationServiceV2.setStatus(null);
        }else
            ConfigurationService.setStatus(null);

        super.onBackPressed();
    }

    /**
     * Starts TelveLixApiService, marks configuration WAITING, registers the voicemail receiver
     * once, makes sure a GUID exists and reads how the app was launched. With setup complete it
     * routes at once and usually finishes before onResume can run. Otherwise it starts setup
     * itself only when every permission and notification policy access are already held, and
     * leaves everything else to onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SplashActivity.onCreate()");

        // start the service
        if (Build.VERSION.SDK_INT >= 26) {
            // Started before mAcl is read below, which takes the client from
            // TelveLixApiService.instance.
            startForegroundService(new Intent(this, TelveLixApiService.class));
        } else {
            startService(new Intent(this, TelveLixApiService.class));
        }

        if(Build.VERSION.SDK_INT >= 29){
            // The status goes to the same service that continueSetup will start: the V2 one on 29
            // and later, the original below that.
            ConfigurationServiceV2.setStatus(ConfigurationService.Status.WAITING);
        }else
            ConfigurationService.setStatus(ConfigurationService.Status.WAITING);

        // Reset on each creation, so a flag left true by an earlier instance cannot block the
        // explanation dialog.
        callLogExplanationDialogVisible = false;

        // A receiver object is created on every onCreate, but it is registered only when none is
        // stored yet.
        NewVoicemailReceiver receiver = new NewVoicemailReceiver();
        IntentFilter filter = new IntentFilter("com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED");
        // The receiver is registered once on the application context, so it outlives this activity and
        // is not removed in unregisterReceivers.
        if (voicemailReceiver == null) {
            getApplicationContext().registerReceiver(receiver, filter);
            voicemailReceiver = receiver;
        }

        // Set before layout and routing, so dialogs opened later through instance reach this
        // activity.
        SplashActivity.instance = this;
        setContentView(com.telvelix.phone.R.layout.splash_screen);

        // start ACL
        SplashActivity.mAcl = TelveLixApiService.instance.getService();

        RegistrationState registrationState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        Log.i( String.format("registrationState => %s", registrationState) );

        String action = getIntent().getAction();
        Log.i( String.format("action => %s", action) );

        // An ACTION_CALL launch marks a pending call. ACTION_CALL_PRIVILEGED also counts in the
        // call check below, even if a RESET extra later overwrites this flag.
        if (action != null && (action.equals(Intent.ACTION_CALL) || action.equals(Intent.ACTION_CALL_PRIVILEGED))) {
            Log.i("Setting isWaitingToCall => true");
            this.isWaitingToCall = true;
        }

        try {
            // Read from the longer-lived store. The cast expects a CharSequence, and any failure
            // here, the cast included, is only printed.
            CharSequence storedUuid = (CharSequence) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);

            if( StringUtils.isEmpty(storedUuid)) {
                // A random UUID's 36-character text loses its four hyphens, leaving 32 hex
                // characters.
                String uuid = UUID.randomUUID().toString().replace("-", "");
                Log.d("uuid", uuid );
                // Stored only when missing or empty, so an existing GUID is kept across launches.
                DataStore.put( DataStore.Key.GUID, uuid, true  );
            }
        } catch ( Exception ex ){
            ex.printStackTrace();
        }

        /*
         * set callee (if any)
         */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String newRegistrationState = extras.getString("REG_STATE");
            Log.i( String.format("registrationState from intent => %s", newRegistrationState) );

            // REG_STATE=RESET forces the setup path for this launch and deletes the stored state.
            // It also replaces the pending-call flag and number with the WAITING_TO_CALL and
            // NUMBER extras, which are false and null when absent.
            if (!TextUtils.isEmpty(newRegistrationState) && "RESET".equals(newRegistrationState)) {
                registrationState = null;
                DataStore.delete(DataStore.Key.REGISTRATION_STATE);
                isWaitingToCall = extras.getBoolean("WAITING_TO_CALL");
                isWaitingToCallNumber = extras.getString("NUMBER");

                Log.i( String.format("Writing: isWaitingToCall => %s, isWaitingToCallNumber => %s" , isWaitingToCall , isWaitingToCallNumber));
            }
        }

        // Only SETUP_COMPLETE counts. A null or any other state takes the setup branch.
        boolean setupIsComplete = (registrationState == RegistrationState.SETUP_COMPLETE);
        if (setupIsComplete) {
            Log.i("setup is NOT required");

            /*
             * Sync the promo offer only when none is stored yet.
             */
            PromoOffer promoOffer = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_DEFAULT);
            // Queued only when no offer is stored yet, so a launch that already has an offer skips
            // the sync.
            if (promoOffer == null) {
                // setup promo receiver
                setupPromoReceiver();

                // fetch promo info from server
                Log.i("-- Calling to start the promosync service from SplashActivity");
                PromoSyncService.enqueueWork(this, new Intent(this, PromoSyncService.class));
            }

            /*
             * place phone call
             */
            if (isWaitingToCall
                    || (action != null && action.equals(Intent.ACTION_CALL_PRIVILEGED))) {

                // With no number from the extras, the data URI is used whole, scheme included,
                // such as a tel: URI string, before SIP formatting.
                if(TextUtils.isEmpty(isWaitingToCallNumber) && getIntent().getData() != null){
                    isWaitingToCallNumber =  getIntent().getData().toString();
                }

                Log.i( String.format("Reading: isWaitingToCall => %s, isWaitingToCallNumber => %s" , isWaitingToCall , isWaitingToCallNumber));

                // Formatting uses CallsUtils.getCountry(), and the result overwrites the static
                // number.
                isWaitingToCallNumber = PhoneNumberFormatter.formatForSip(
                        isWaitingToCallNumber, CallsUtils.getCountry());


                // A number ending in the fixed suffix tested here gets the native-dialer-required
                // dialog instead of a call. The activity stays open until Ok finishes it.
                if (!TextUtils.isEmpty(isWaitingToCallNumber) && isWaitingToCallNumber.endsWith("12345678901234567890")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setMessage(getString(com.telvelix.phone.R.string.native_dialer_required_dialog_text))
                                    .setCancelable(false)
                                    .setPositiveButton(com.telvelix.messaging.R.string.ok,
                                            (dialog, id) -> {
                                                dialog.cancel();
                                                finish();
                                            });
                            builder.setTitle(com.telvelix.phone.R.string.native_dialer_required_dialog_title);
                            // Set before the dialog shows, so the onResume that follows this
                            // onCreate leaves it alone.
                            nativeDialerDialogShown = true;
                            builder.create().show();

                }else{
                    // Any other number, an empty one included, is passed to placeCall, and the
                    // splash finishes.
                    ServiceConnectionManager.placeCall(isWaitingToCallNumber,this ,true);
                    finish();
                }
            } else {
                // An incoming-call launch only marks the service as woken for a call and turns on
                // LinphoneManager iteration. No screen is opened here.
                if (incomingCall) {
                    ServiceConnectionManager.isWakingServiceForCall = true;
                    LinphoneManager.enableIteration(true);
                } else {
                    // Otherwise SipHome opens with clear-top, single-top and new-task flags.
                    Intent sipHomeIntent = new Intent(this, SipHome.class);
                    sipHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(sipHomeIntent);
                }
                // Because finish is called inside onCreate, onResume does not run for this
                // instance, so its SipHome start is not repeated.
                finish();
            }
        }
        else{
            Log.i("setup IS required");
            //Proceed to permission check
            NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            boolean readWriteSettingsAllowed = false;
            boolean canDoNotDisturb = false;


            // The shortcut requires every runtime permission in the chain plus write settings.
            if( ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(),Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(),Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED &&
                    MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()))
            {// Permission is granted by the user

                readWriteSettingsAllowed = true;
            }


            // Unlike the chain, the shortcut needs policy access itself, with no exemption for a
            // missing settings activity or the device-name check. Such devices, and anything below
            // M, go through onResume's chain instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNotificationManager != null &&
                    mNotificationManager.isNotificationPolicyAccessGranted())
            {// Permission is granted by the user

                canDoNotDisturb = true;
            }

            /*
             * check permission
             */
            if (readWriteSettingsAllowed && canDoNotDisturb) {
                // Records that setup began here, so the first onResume does not run the chain and
                // start setup again.
                setupStartedInCreate = true;
                continueSetup();
            }

        }

    }

    /**
     * Unregisters once more. After onPause and onStop this normally finds nothing, and the
     * resulting exceptions are swallowed.
     */
    @Override
    public void onDestroy() {
        Log.i("onDestroy()");
        unregisterReceivers();

        super.onDestroy();
    }

    /**
     * Because the receivers are dropped on pause, config or promo broadcasts sent while a system
     * dialog or settings screen covers the splash do not reach it.
     */
    @Override
    public void onPause() {
        Log.i("onPause()");
        super.onPause();

        unregisterReceivers();
    }

    /**
     * Advances the chain after a system permission dialog. Each known code clears
     * permissionRequestVisible, then a grant calls the next step and a denial calls the same step
     * again, which raises its counter until the settings dialog takes over. Empty result arrays,
     * as on a cancelled request, restart at the contacts step when anything is still missing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // If request is cancelled, the result arrays are empty.
        if (( permissions.length == 0 || grantResults.length == 0 )) {
            // When everything here is already held, an empty result runs nothing and leaves
            // permissionRequestVisible as it was.
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.PROCESS_OUTGOING_CALLS) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED ||
                    !MyUtils.checkWriteSettingsPermissionStatus(FpopApp.getAppContext()) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNotificationManager != null &&
                    !mNotificationManager.isNotificationPolicyAccessGranted() && MyUtils.checkAccessNotificationPolicyPermissionActivityExists(FpopApp.getAppContext()))) {

                // Cleared before the request, so that if contacts are already granted and no new
                // system dialog opens, onResume is not left blocked.
                permissionRequestVisible = false;
                requestContactPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_PROCESS_OUTGOING_CALLS) {
            permissionRequestVisible = false;
            // A result of {PERMISSION_GRANTED} moves on to contacts. {PERMISSION_DENIED}, or more
            // than one entry, retries this step.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //step 1.5 request contact permission
                requestContactPermission();
            }
            else {
                //redo permission process if result is denied
                requestProcessOutgoingCallsPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_CONTACTS) {
            permissionRequestVisible = false;
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //step 2 request phone permission
                requestPhonePermission();
            }
            else {
                //redo permission process if result is denied
                requestContactPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_PHONE) {
            permissionRequestVisible = false;
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //step 3 request microphone permission
                requestMicrophonePermission();
            }
            else {
                //redo permission process if result is denied
                requestPhonePermission();
            }
        } else if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_MICROPHONE) {
            permissionRequestVisible = false;
            if (grantResults.length == 1 && grantResults[0]  == PackageManager.PERMISSION_GRANTED) {
                //step 4 request write call logs permission
                requestWriteCallLogsPermission();
            }
            else {
                //redo permission process if result is denied
                requestMicrophonePermission();
            }
        } else if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_WRITE_CALL_LOGS ) {
            permissionRequestVisible = false;
            if (grantResults.length == 1 && grantResults[0]  == PackageManager.PERMISSION_GRANTED) {
                //step 4.5 request read call logs permission
                requestReadCallLogsPermission();
            } else {
                //redo permission process if result is denied
                requestWriteCallLogsPermission();

            }
        } else if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_READ_CALL_LOGS) {
            permissionRequestVisible = false;
            if (grantResults.length == 1 && grantResults[0]  == PackageManager.PERMISSION_GRANTED) {
                //step 5 request write settings permission
                requestWriteSettingsPermission();
            }
            else {
                //redo permission process if result is denied
                requestReadCallLogsPermission();
            }
        } else if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_WRITE_SETTINGS) {
            permissionRequestVisible = false;
            if (grantResults.length == 1 && grantResults[0]  == PackageManager.PERMISSION_GRANTED ) {
                // step 5.5 request notification policy access granted
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&  MyUtils.checkAccessNotificationPolicyPermissionActivityExists(FpopApp.getAppContext())
                        && !DeviceIdUtil.getDeviceName().contains("LG")
                )
                {
                    // Unlike the chain, policy access is not checked before this call.
                    // requestDoNotDisturbPermission itself continues setup when the access is
                    // already held.
                    requestDoNotDisturbPermission();
                }
                else {
                    //step 6 continue setup
                    continueSetup();
                }
            }
            else
            {
                //redo permission process if result is denied
                requestWriteSettingsPermission();
            }
        }
        else if (requestCode == MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS) {
            permissionRequestVisible = false;
            if (grantResults.length == 1 && grantResults[0]  == PackageManager.PERMISSION_GRANTED ) {
                //step 6 continue setup
                continueSetup();
            } else {
                //redo permission process if result is denied
                requestDoNotDisturbPermission();
            }
        }
    }

    /**
     * Drops any leftover receivers, registers fresh ones, then routes. With setup complete, it
     * opens or skips SipHome according to the intentIsFromAppboy flags and finishes. With setup
     * incomplete and no system dialog pending, it works out the country, may offer the default SMS
     * role in the US, and otherwise resumes the permission chain.
     */
    @Override
    public void onResume() {
        // Unregistering first clears the static flags when it succeeds, so the receiver objects
        // built below are actually registered instead of being skipped.
        unregisterReceivers();
        setupConfigReceiver();
        setupPromoReceiver();

        super.onResume();


        RegistrationState registrationState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        Log.i(String.format("Resuming, registrationState => %s" , registrationState != null? registrationState.name() : "null"));
        // With setup complete and no native dialer dialog up, the splash closes here. It opens SipHome except when
        // intentIsFromAppboy is set and appboyOpenApp is already false, and both flags end up
        // false on either Appboy path.
        if (nativeDialerDialogShown) {
            Log.i("Native dialer dialog is showing, waiting for the user.");
        } else if (registrationState == RegistrationState.SETUP_COMPLETE) {

            Log.i("Starting SipHome from SplashActivity#onResume()");
            if(intentIsFromAppboy && appboyOpenApp) {
                startActivity(new Intent(this, SipHome.class));
                appboyOpenApp = false;
                intentIsFromAppboy = false;
                finish();
            } else if(intentIsFromAppboy){
                appboyOpenApp = false;
                intentIsFromAppboy = false;
                finish();
            } else {
                startActivity(new Intent(this, SipHome.class));
                finish();
            }

        } else { //if setup is not complete
            Log.i("setup IS required");

            // onRequestPermissionsResult runs before this resume and may already have sent the
            // next request, setting the flag again. The check then keeps the chain from being
            // started twice.
            if(!permissionRequestVisible) {
                //check device country first then check for default sms etc
                String countryName = null;
                try {
                    // check usage of SIM.
                    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        // A SIM ISO of "US" or "us" becomes "us". A value that is missing or not
                        // two letters falls to the network ISO, which is not read on CDMA phones.
                        countryName = tm.getSimCountryIso();
                    }
                    if (countryName != null && countryName.length() == 2) {
                        countryName = countryName.toLowerCase(Locale.US);
                    } else if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                        String networkCountry = tm.getNetworkCountryIso();
                        if (networkCountry != null && networkCountry.length() == 2) {
                            countryName = networkCountry.toLowerCase(Locale.US);
                        } else {
                            countryName = null;
                        }
                    } else {
                        countryName = null;
                    }
                    // Last resort: the locale's country display name, in the locale's own
                    // language, is looked up with Country.getCountryFromName and its constant name
                    // is used. An unrecognised name or any other failure gives "US".
                    if (StringUtils.isEmpty(countryName) ) { //fallback to the locale's country
                        countryName = Country.getCountryFromName(this.getResources().getConfiguration().locale
                                .getDisplayCountry(getResources().getConfiguration().locale)).name();
                    }
                } catch (Country.UnrecognizedCountryNameException e) {
                    e.printStackTrace();
                    countryName = "US";
                } catch ( Exception e){
                    e.printStackTrace();
                    countryName = "US";
                }

                // Only US devices get the default SMS offer. Elsewhere the chain starts straight
                // away.
                if (countryName.equalsIgnoreCase("US")) {
                    /*
                     * Offer to set ourselves as the default messaging client when another app holds that role.
                     */
                    String ourPackage = this.getPackageName();
                    String defaultPackage = null;
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            defaultPackage = Telephony.Sms.getDefaultSmsPackage(this);
                        }
                    } catch (Exception e) {
                    }

                    // On Q+ the role check replaces the package comparison. When the role is not
                    // held and was not offered before, the offer dialog is shown and the permission
                    // chain does not start from this call.
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        RoleManager roleManager = getSystemService(RoleManager.class);
                        // Either the role is already held or the offer was already made, so on Q
                        // and later the dialog appears only once while the stored flag stays set.
                        if ((roleManager != null && roleManager.isRoleHeld(RoleManager.ROLE_SMS))
                                || Boolean.TRUE.equals(DataStore.get(DataStore.Key.DEFAULT_SMS_SETTING_HAS_BEEN_OFFERED))) {
                            continueRequestingPermissions();
                        } else {
                            checkDefaultSMSSettingForAndroidQ();
                        }
                    }else if (!TextUtils.isEmpty(ourPackage) && !TextUtils.isEmpty(defaultPackage) && !defaultPackage.equals(ourPackage)) {
                        // Before Q the offered flag is not read, so the dialog returns on every
                        // such resume while another package stays the default.
                        checkDefaultSMSSetting();
                    } else { //Prompt for other permission if the sms app is already set to ours.
                        continueRequestingPermissions();
                    }
                } else {
                    //if not in US, prompt for other permission
                    continueRequestingPermissions();
                }
            }
            // Reset after the chain decision, so only the first onResume after a fully granted
            // onCreate is skipped by continueRequestingPermissions.
            setupStartedInCreate = false;
        }

        // Logged on every path, including after finish.
        Log.i("Setup not complete, finish resume() without doing anything.");
    }

    /**
     * Last unregister point before the activity leaves view. After onPause it normally finds
     * nothing, and the failures are swallowed.
     */
    @Override
    public void onStop() {

        unregisterReceivers();
        super.onStop();
    }
}
