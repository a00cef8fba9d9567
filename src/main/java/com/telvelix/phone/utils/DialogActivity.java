/*
 * Shows one modal dialog per launch of a transparent activity, chosen by the DialogType name
 * passed in the launching intent's extras. onCreate reads that name and falls back to
 * GENERAL_ERROR when it is missing or unknown. It then picks one display method, passing along
 * extras such as TITLE, MESSAGE, BUTTON, LINK or a phone number. Each dialog's buttons close the
 * dialog and usually call finish(), often after starting another screen, a call, a browser page or
 * a service, or after writing DataStore entries. The static progressBarDialog is shared across
 * launches, so one launch can show a progress spinner and a later launch can dismiss it.
 */
package com.telvelix.phone.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.BasicAccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.phone.EnhancedNotification;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.SimStateListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.setup.domain.AndroidUser;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.login.LoginActivity;
import com.telvelix.phone.ui.login.PhoneNumberSelectionActivity;
import com.telvelix.phone.ui.login.ViralMessaging;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.ui.messages.MMSPaywallActivity;
import com.telvelix.phone.ui.outgoingcall.PremiumCallActivity;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity exists only to host dialogs over a transparent layout. Callers put
 * DialogType.name() under the key DialogType.class.getName() and add the extras the chosen case
 * reads. Every AlertDialog built here is non-cancelable except the two update prompts. A dialog
 * therefore ends only through its buttons, and that is where finish() is called.
 */
@SuppressWarnings({"HardCodedStringLiteral", "ResultOfMethodCallIgnored"})
public class DialogActivity extends Activity {
    // Static, so it outlives the activity instance that created it. PROGRESS_BAR stores a new
    // spinner here, and later launches with PROGRESS_BAR_CLOSE, NO_CONNECTION, TURN_OFF_WIFI,
    // OUT_OF_MINUTES, TURN_OFF_WIFI_OUT_OF_MINUTES, SHOW_PV_DIALOG or WEAK_SIGNAL dismiss it.
    // Nothing shown here sets it back to null. Later launches therefore dismiss the same object
    // again, which is why those calls sit in try blocks.
    public static ProgressDialog progressBarDialog;
    // Read from the application context when the instance is built, so it holds the localized
    // fallback text. GENERAL_ERROR replaces it with the MESSAGE extra only when that extra is
    // non-empty.
    public String message = FpopApp.getAppContext().getString(R.string.unidentified_error);

    // Same as showDialogUsingWebView, except the second button opens the messaging screen
    // addressed to 911 instead of just closing. The positive button opens WebViewActivity on the
    // given link with resetAndRestart=true. The message TextView is looked up on the dialog that
    // show() returns, because its views only exist once it is shown.
    private void showDialogUsingWebViewAnd911(String title, String message, final String link, String buttonValue) {
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonValue, (dialog, id) -> {
                    // The dialog is cancelled before the web screen starts, and finish()
                    // afterwards removes this transparent host so it does not remain in the back
                    // stack.
                    dialog.cancel();
                    Intent intent2 = new Intent(DialogActivity.this, WebViewActivity.class);
                    intent2.putExtra("path", link);
                    intent2.putExtra("resetAndRestart", true);
                    startActivity(intent2);
                    finish();
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), (dialog, id) -> {
                    // Stores 0 under LAST_CHECK before opening the messaging screen. Every
                    // emergency-messaging button in this class does this same reset first.
                    DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                    // Implicit intent resolved by action name. NEW_TASK is set, and the extras
                    // prefill sender 911 with an empty body.
                    Intent intent1 = new Intent("com.telvelix.phone.phone.action.MESSAGES").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("sender", "911");
                    intent1.putExtra("body", "");
                    startActivity(intent1);
                    dialog.cancel();
                    finish();
                }).show().findViewById(android.R.id.message);

        // Centers the message text. The movement method below makes any link spans in the message
        // clickable, but only when some activity can VIEW the app's base web address (PROTOCOL +
        // "://" + WEB_URL).
        text.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Two-button prompt. The positive button opens WebViewActivity on the link, with the path and
    // resetAndRestart extras, and closes this activity. The cancel button only closes. The message
    // is passed as a plain String, unlike the variants that run it through Html.fromHtml.
    private void showDialogUsingWebView(String title, String message, final String link, String buttonValue) {
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonValue, (dialog, id) -> {
                    dialog.cancel();
                    Intent intent2 = new Intent(DialogActivity.this, WebViewActivity.class);
                    intent2.putExtra("path", link);
                    intent2.putExtra("resetAndRestart", true);
                    startActivity(intent2);
                    finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, id) -> {
                    dialog.cancel();
                    finish();
                }).show().findViewById(android.R.id.message);

        text.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Builds an ACTION_VIEW intent for the parsed string and asks the PackageManager for a
    // matching activity with no flags. Returns true when one resolves. Every dialog here uses it
    // only to decide whether to attach LinkMovementMethod to the message text.
    public boolean isUriAvailable(Context context, String uriString){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));

        // resolveActivity returns null when nothing handles the intent, so the check never starts
        // the intent; it only tests for a handler.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    // Three actions, placed by AlertDialog button slots. button1Value goes on the negative slot
    // and opens emergency messaging. button2Value goes on the neutral slot and restarts the app.
    // button3Value goes on the positive slot and opens the activation page built by getURL() in an
    // external viewer. The message is parsed as HTML, so tags in the MESSAGE extra are rendered.
    private void showDialogWith3Button(String title, String message, String button1Value,
                                       String button2Value, String button3Value) {
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setNegativeButton(button1Value, (dialog, id) -> {
                    Log.i("Launching 911 call...");
                    DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                    Intent intent1 = new Intent("com.telvelix.phone.phone.action.MESSAGES").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("sender", "911");
                    intent1.putExtra("body", "");
                    startActivity(intent1);

                    dialog.cancel();
                    finish();
                })
                .setNeutralButton(button2Value, (dialog, id) -> {
                    // forceRestartApp() calls finish() itself, so this handler needs no separate
                    // finish.
                    Log.i("Forcing restart of the app.");
                    dialog.cancel();
                    forceRestartApp();
                })
                .setPositiveButton(button3Value, (dialog, id) -> {
                    Log.i("Launching AccountActivationActivity...");
                    // getURL() returns a StringBuilder; it is turned into a string here and parsed
                    // into the VIEW intent's data.
                    String url = getURL().toString();
                    Intent accountActivationIntent = new Intent(Intent.ACTION_VIEW);
                    accountActivationIntent.setData(Uri.parse(url));
                    startActivity(accountActivationIntent);
                    dialog.cancel();
                    finish();
                }).show().findViewById(android.R.id.message);

        text.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // The positive button's behaviour depends on its own label. If the label equals the localized
    // "ok" string (ignoring case), it only closes. Any other label restarts the app. For example,
    // a BUTTON extra equal to the "ok" text just dismisses, while "Retry" goes through
    // forceRestartApp(). The negative button is always the emergency-messaging action.
    private void showDialogWith2Buttons(String title, String message, final String buttonValue) {
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(buttonValue, (dialog, id) -> {
                    // The label is compared with the string resource at click time, so the
                    // comparison follows the current locale's "ok" text.
                    if (buttonValue.equalsIgnoreCase(getResources().getString(R.string.ok))) {
                        dialog.cancel();
                        finish();
                    } else {
                        dialog.cancel();
                        forceRestartApp();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), (dialog, id) -> {
                    DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                    Intent intent1 = new Intent("com.telvelix.phone.phone.action.MESSAGES").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("sender", "911");
                    intent1.putExtra("body", "");
                    startActivity(intent1);

                    dialog.cancel();
                    finish();
                }).show().findViewById(android.R.id.message);

        text.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Informs a dual-SIM user and then places the call directly. The view comes from
    // dual_sim_tips_dialog, whose checkbox lets the user turn the tip off. OK saves that choice,
    // then starts ACTION_CALL for "tel:" + number through the application context.
    private void displayDualSimCantMakeCallDialog(String number) {
        View cbLayout = getLayoutInflater().inflate(R.layout.dual_sim_tips_dialog, null);
        final CheckBox neverShowDialogCb;
        neverShowDialogCb = cbLayout.findViewById(R.id.never_show_dual_sim_tips_cb);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(cbLayout)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    dialog.cancel();
                    // Only a checked box writes DONT_SHOW_DUAL_SIM_TIPS_DIALOG_ON_CALL_OUT. An
                    // unchecked box leaves any earlier value untouched rather than setting false.
                    if (neverShowDialogCb.isChecked()) {
                        DataStore.put(DataStore.Key.DONT_SHOW_DUAL_SIM_TIPS_DIALOG_ON_CALL_OUT, true);
                    }
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + number));
                    // getApplicationContext() returns the Application, not an Activity, so this
                    // adds NEW_TASK. Starting an activity from a non-activity context requires
                    // that flag.
                    if (!(getApplicationContext() instanceof Activity)) {
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // ACTION_CALL needs CALL_PHONE at runtime. When it is not granted the handler
                    // logs and returns before starting the call. That return also skips finish(),
                    // so this transparent activity stays in place.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Log.e("Need missing Permission CALL_PHONE");
                        return;
                    }
                    getApplicationContext().startActivity(callIntent);
                    finish();
                });
        alertDialogBuilder.setTitle(getString(R.string.dual_sim_tips_dialog_title));
        alertDialogBuilder.create().show();
    }

    // The parameter called title is used as the dialog message. The visible title is always
    // dual_sim_tips_dialog_title. The single OK button only closes, so the user has to change the
    // calling SIM elsewhere.
    private void displaySwitchCallingSimDialog(String title){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(title)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),(dialog, id) -> {
                    dialog.cancel();
                    finish();
                });
        alertDialogBuilder.setTitle(getString(R.string.dual_sim_tips_dialog_title));
        alertDialogBuilder.create().show();
    }

    // Tells the user the connection was terminated. OK sends them to the home screen of the
    // running app type with EXIT=true and CLEAR_TOP. MESSAGING uses the SipHome class directly,
    // and OTT, UNREAL, VTELL and FONUS use their HOME_GLOBAL action strings. This handler never
    // calls finish(). An app type outside those five starts nothing and leaves this activity open.
    private void displayConnectionTerminatedDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(R.string.connection_terminated_dialog_text)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),(dialog, id) -> {
                    dialog.cancel();
                    if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                        // CLEAR_TOP removes the activities above an existing SipHome in its task.
                        // The EXIT extra is read by the receiving screen.
                        Intent intent = new Intent(getApplicationContext(), SipHome.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    } else if (FpopApp.appType.equals(FpopApp.AppType.OTT)) {
                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    } else if (FpopApp.appType.equals(FpopApp.AppType.UNREAL)) {
                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    } else if (FpopApp.appType.equals(FpopApp.AppType.VTELL)) {
                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_VTELL").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    }else if (FpopApp.appType.equals(FpopApp.AppType.FONUS)) {
                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_FONUS").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("EXIT", true);
                        startActivity(intent);
                    }
                });
        alertDialogBuilder.setTitle(R.string.connection_terminated_dialog_title);
        alertDialogBuilder.create().show();
    }

    // Shown for SHOW_MISSING_GSM_PHONE_NUMBER_DIALOG. Retry relaunches the app through
    // forceRestartApp(), so the whole startup path runs again. Dismiss just closes this activity.
    private void showDialogForGSMMissingPhoneNumber(){
        final TextView messageText = new AlertDialog.Builder(DialogActivity.this)
            .setTitle(getString(R.string.phone_number_required))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(getResources().getString(R.string.gsm_missing_number_dialog_text))
            .setCancelable(false)
            .setPositiveButton(getResources().getString(R.string.retry), (dialog, id) -> {
                dialog.cancel();
                forceRestartApp();
            })
            .setNegativeButton(getResources().getString(R.string.dismiss), (dialog, id) -> {
                dialog.cancel();
                finish();
            }).show().findViewById(android.R.id.message);

        messageText.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Used at boot when no internet is available. The positive button (the wait label) starts the
    // configuration service with SOURCE=BOOT. The negative button (exit) closes this activity and
    // shows the launcher's home screen through ACTION_MAIN with CATEGORY_HOME.
    private void buildAndShowDialogBoot(String title, String message, String act, String negativeButton) {
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(act, (dialog, id) -> {
                    // Uses the application context because this activity finishes right after the
                    // service starts.
                    Context context = FpopApp.getAppContext();
                    // Picks the service by API level. On API 29 and up, ConfigurationServiceV2
                    // starts as a foreground service. On API 26 to 28, ConfigurationService starts
                    // as a foreground service. Below 26, ConfigurationService starts with plain
                    // startService. A service started with startForegroundService must promote
                    // itself to the foreground shortly after starting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        context.startForegroundService(new Intent(context, ConfigurationServiceV2.class).putExtra("SOURCE", "BOOT"));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(new Intent(context, ConfigurationService.class).putExtra("SOURCE", "BOOT"));
                    } else {
                        context.startService(new Intent(context, ConfigurationService.class).putExtra("SOURCE", "BOOT"));
                    }
                    dialog.cancel();
                    finish();
                })
                .setNegativeButton(negativeButton, (dialog, id) -> {
                    dialog.cancel();
                    finish();

                    // finish() only schedules the teardown, so the home intent below still starts
                    // after it.
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }).show().findViewById(android.R.id.message);

        text.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Generic titled alert whose positive-button behaviour depends on its label, as in
    // showDialogWith2Buttons. GENERAL_ERROR passes the "ok" text, so the button only closes.
    // INTERNET_CONNECTION_REQUIRED passes the "retry" text, so the same button restarts the app
    // through forceRestartApp(). The negative button always opens emergency messaging.
    private void buildAndShowDialog(String title, String message, String act) {
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
            .setTitle(title)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage(Html.fromHtml(message))
            .setCancelable(false)
            .setPositiveButton(act, (dialog, id) -> {
                if (act.equalsIgnoreCase(getResources().getString(R.string.ok))) {
                    dialog.cancel();
                    finish();
                } else {
                    dialog.cancel();
                    forceRestartApp();
                }
            })
            .setNegativeButton(getResources().getString(R.string.emergency_text), (dialog, id) -> {
                DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                Intent intent1 = new Intent("com.telvelix.phone.phone.action.MESSAGES").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("sender", "911");
                intent1.putExtra("body", "");
                startActivity(intent1);
                dialog.cancel();
                finish();
            }).show().findViewById(android.R.id.message);

        text.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Asks the PackageManager for this package's launch intent and starts it with CLEAR_TOP. The
    // existing launcher activity in the task is then brought forward with everything above it
    // removed. When the package has no launcher entry, the intent is null and the method only
    // finishes this activity.
    private void forceRestartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        if (mStartActivity != null) {
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(mStartActivity);
        }
        finish();
    }

    // Builds the account activation page URL with device and tracking parameters.
    private StringBuilder getURL() {
        // The email is read only when READ_CONTACTS is granted. Otherwise it stays null, and the
        // &email parameter is left out at the end.
        String email = null;
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            email = new AndroidUser(this).getEmail();
        }
        String utmSource;
        // Apps for which isMyType() is true put their enum name into utm_source. All others use a
        // fixed source value. Both forms start with '&' because they are always appended after
        // utm_campaign.
        if (FpopApp.appType.isMyType()) {
            utmSource = "&utm_source=" + FpopApp.appType.name() + "&utm_medium=mobileactivate";
        } else {
            utmSource = "&utm_source=sampleco&utm_medium=mobileactivate";
        }
        // Locator may return null; the zipCode parameter is added only when a value came back.
        String zipCode = new Locator().getZipCode(this);
        StringBuilder url = new StringBuilder(getApplicationContext().getString(R.string.PROTOCOL));
        url.append("://");
        url.append(getApplicationContext().getString(R.string.WEB_URL));
        url.append("/activate");
        // The query string is chosen in this order. More than one active subscription (API 22 and
        // up) sends only utm_campaign. A CDMA device sends macId set to the device id. A GSM
        // device sends macId set to the ICCID when one is available. Anything else sends only
        // utm_campaign. Because the multi-SIM test comes first, a dual-SIM device never sends
        // macId, whatever its radio type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                && SubscriptionManager.from(this).getActiveSubscriptionInfoList() != null
                && SubscriptionManager.from(this).getActiveSubscriptionInfoList().size() > 1) {
            url.append("?utm_campaign=");
            url.append(DeviceIdUtil.getAppVersionName(this));
            url.append(utmSource);
        } else if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_CDMA) {
            // The first parameter opens with '?' and every later one with '&'. So a CDMA device
            // with id D and version V yields "/activate?macId=D&utm_campaign=V" followed by the
            // utm_source and utm_medium pair.
            url.append("?macId=");
            url.append(DeviceIdUtil.getDeviceId(this));
            url.append("&utm_campaign=");
            url.append(DeviceIdUtil.getAppVersionName(this));
            url.append(utmSource);
        } else if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_GSM) {
            String deviceICCID = DeviceIdUtil.getDeviceICCID(this);
            // A null ICCID drops macId, and utm_campaign then becomes the first parameter with its
            // '?' prefix.
            if (deviceICCID != null) {
                url.append("?macId=");
                url.append(deviceICCID);
                url.append("&utm_campaign=");
            } else {
                url.append("?utm_campaign=");
            }
            url.append(DeviceIdUtil.getAppVersionName(this));
            url.append(utmSource);
        } else {
            url.append("?utm_campaign=");
            url.append(DeviceIdUtil.getAppVersionName(this));
            url.append(utmSource);
        }
        // zipCode and email are appended last, after the utm parameters, in that order. The values
        // are appended as they are, without encoding.
        if (zipCode != null) {
            url.append("&zipCode=");
            url.append(zipCode);
        }
        if (email != null) {
            url.append("&email=");
            url.append(email);
        }
        return url;
    }

    // Convenience overload: an OK-only dialog that does not clear app data.
    private void displayOKDialog(int title, int message) {
        displayOKDialog(title, message, false);
    }

    // OK-only dialog built from string resource ids. When updateAppData is true, OK runs
    // PrefsTelveLixUpdate.clearData before closing; only READY_TO_MAKE_CALL passes true. Passing
    // R.string.blank as the title leaves the dialog untitled. The check compares resource ids, not
    // text.
    private void displayOKDialog(final int title, int message, final boolean updateAppData) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, whichButton) -> {
                    // The data is cleared before dialog.cancel() and finish(), so it completes
                    // within the click handler, before the activity finishes.
                    if (updateAppData) {
                        //noinspection ConstantConditions
                        PrefsTelveLixUpdate.clearData(DialogActivity.this, false, true);
                    }
                    dialog.cancel();
                    finish();
                });
        if (title != R.string.blank) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.create().show();
    }

    // Completion notice after a sign-up. OK goes to ViralMessaging when inSignup is true.
    // Otherwise it goes to the home screen of the current app type, in a fresh task.
    private void displayOTTGlobalPromoSignUpComplete(String title, String message, final boolean inSignup) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, whichButton) -> {
                    if (inSignup) {
                        Intent intent = new Intent(DialogActivity.this, ViralMessaging.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } else {
                        String homeAction;
                        // Only OTT, UNREAL, VTELL and FONUS have a home action here. Any other
                        // type, MESSAGING included, reaches the default case and throws from the
                        // click handler before the dialog is cancelled.
                        switch (FpopApp.appType) {
                            case OTT:
                                homeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL_OTT";
                                break;
                            case UNREAL:
                                homeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL";
                                break;
                            case VTELL:
                                homeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL_VTELL";
                                break;
                            case FONUS:
                                homeAction = "com.telvelix.phone.ui.action.HOME_GLOBAL_FONUS";
                                break;
                            default:
                                throw new RuntimeException("Cannot determine action for " + FpopApp.appType);
                        }
                        //noinspection Range
                        startActivity(new Intent(homeAction).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    }
                    dialog.cancel();
                    finish();
                });
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.create().show();
    }

    // Upsell shown when the user lacks MMS entitlement. The view comes from mms_offer_dialog with
    // its send button hidden. "Try" opens MMSPaywallActivity and "end" just closes. Any exception
    // while building the dialog is printed and swallowed; the activity then stays open with no
    // dialog.
    private void displayMMSOption() {
        try {
            Log.i("No MMS entitlement, display upsell dialog");

            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.mms_offer_dialog, null);

            Button tryBtn = view.findViewById(R.id.try_btn);
            Button sendBtn = view.findViewById(R.id.send_btn);
            Button endBtn = view.findViewById(R.id.end_btn);

            sendBtn.setVisibility(View.GONE);

            tryBtn.setOnClickListener(v -> {
                dialog.cancel();
                Intent intent = new Intent(this, MMSPaywallActivity.class);
                startActivity(intent);
                finish();
            });

            endBtn.setOnClickListener(v -> {
                dialog.cancel();
                finish();
            });
            dialog.setContentView(view);
            dialog.setTitle(getResources().getString(R.string.mms_option_dialog_title));
            dialog.setCancelable(false);
            // The window background is set to transparent first and then replaced by the dialog_bg
            // drawable, so the rounded drawable is what shows. getWindow() is checked because it
            // can return null.
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Weak-signal upsell for a premium-voice call to phoneNumber. It has three buttons. "Try"
    // opens PremiumCallActivity with the number. "Call" places the ordinary call through
    // ServiceConnectionManager.call. "End" closes. Each button, and the initial display, reports
    // to FirebaseTracking and to the analytics Tracker.
    private void displayPremiumCallOption(final String phoneNumber){
        Log.i("Signal is weak, display week signal dialog");
        // The Tracker is fetched outside the try block, so a failure there is not swallowed like
        // failures while building the dialog.
        Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        try {
            final Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.premium_voice_offer_dialog, null);

            Button tryBtn = view.findViewById(R.id.try_btn);
            Button callBtn = view.findViewById(R.id.call_btn);
            Button endBtn = view.findViewById(R.id.end_btn);
            final CheckBox neverShow = view.findViewById(R.id.never_show_cb);

            tryBtn.setOnClickListener(v -> {
                dialog.cancel();
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                // The same Firebase bundle shape (category PREMIUM_VOICE, item
                // PREMIUM_VOICE_POPUP) is reused for every event of this dialog. Only item_action
                // and the button-click event name change between events.
                bundle.putString("item_action", "TRYPREMIUM");
                FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle);
                FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_dlg_incall_try_tap", DialogActivity.this, "PV_Upsell_Dialog");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("PREMIUM_VOICE").setAction("PV_POP_TRYPREMIUM").build());
                Intent intent = new Intent(this, PremiumCallActivity.class);
                // The number goes only to PremiumCallActivity. The regular-call path reads no
                // number and leaves the call to ServiceConnectionManager.
                intent.putExtra("phoneNumber", phoneNumber);
                startActivity(intent);
                finish();
            });

            callBtn.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                bundle.putString("item_action", "REGULARCALL");
                FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle);
                FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_dlg_incall_regularcall_tap",  DialogActivity.this, "PV_Upsell_Dialog");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("PREMIUM_VOICE").setAction("PV_POP_REGULARCALL").build());
                // When "never show" is checked, a NEVERDISPLAYAGAIN event is sent in addition to
                // the REGULARCALL event. HIDE_PV_DIALOG is then set to an absolute expiry time in
                // epoch milliseconds, not a duration. For example, with
                // upsell_notification_hide_days at 7 it stores now + 604,800,000 ms.
                if (neverShow.isChecked()) {
                    Bundle bundle1 = new Bundle();
                    bundle1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                    bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                    bundle1.putString("item_action", "NEVERDISPLAYAGAIN");
                    FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle1);
                    FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_dlg_incall_neverask_check",  DialogActivity.this, "PV_Upsell_Dialog");
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("PREMIUM_VOICE").setAction("PV_POP_NEVERDISPLAYAGAIN").build());
                    int hideDays = getResources().getInteger(R.integer.upsell_notification_hide_days);
                    DataStore.put(DataStore.Key.HIDE_PV_DIALOG, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(hideDays));
                }
                dialog.cancel();
                Log.i("Placing call anyway...");
                ServiceConnectionManager.call(this);
                finish();
            });

            endBtn.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                bundle.putString("item_action", "END");
                FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle);
                FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_dlg_incall_endcall_tap",  DialogActivity.this, "PV_Upsell_Dialog");
                mTracker.send(new HitBuilders.EventBuilder().setCategory("PREMIUM_VOICE").setAction("PV_POP_END").build());
                // The end button stores the same HIDE_PV_DIALOG expiry. Here it writes the value
                // before reporting, and it sends only the Firebase never-display events.
                if (neverShow.isChecked()) {
                    int hideDays = getResources().getInteger(R.integer.upsell_notification_hide_days);
                    DataStore.put(DataStore.Key.HIDE_PV_DIALOG, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(hideDays));
                    Bundle bundle1 = new Bundle();
                    bundle1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                    bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                    bundle1.putString("item_action", "NEVERDISPLAYAGAIN");
                    FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle1);
                    FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_dlg_incall_neverask_check",  DialogActivity.this, "PV_Upsell_Dialog");
                }
                dialog.cancel();
                finish();
            });
            dialog.setContentView(view);
            // The title is HTML-styled, bold and colored, through Html.fromHtml, so the string is
            // wrapped in markup before being set.
            dialog.setTitle(Html.fromHtml("<b><font color=#00b7f1>" + getResources().getString(R.string.weak_network_connection) + "</font></b>"));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            }
            dialog.show();
            // The DISPLAY events are sent only after show() returns, so a failure building the
            // dialog reports nothing.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
            bundle.putString("item_action", "DISPLAY");
            FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle);
            FirebaseTracking.reportButtonClick(getApplicationContext(), "pv_dlg_incall_display",  DialogActivity.this, "PV_Upsell_Dialog");
            mTracker.setScreenName("PREMIUM_VOICE_PV_POP_DISPLAY");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the popup for a tapped enhanced notification. The nested bundle supplies nine string
    // fields, each keyed by a NotificationFields constant's toString(). They are passed in order
    // to the EnhancedNotification constructor together with true. Accept and cancel both save the
    // notification in DataStore under its own store name, then report the choice. Accept also
    // opens urlAccept in a viewer.
    private void displayEnhancedNotificationDialog(Bundle extras) {
        Log.i("User clicked on enhanced notification.... display the popup dialog.");
        String title = extras.getString(EnhancedNotification.NotificationFields.TITLE.toString());
        String description = extras.getString(EnhancedNotification.NotificationFields.DESCRIPTION.toString());
        String shortDescription = extras.getString(EnhancedNotification.NotificationFields.SHORT_DESCRIPTION.toString());
        String lblAccept = extras.getString(EnhancedNotification.NotificationFields.ACCEPT_BUTTON_LABEL.toString());
        String urlAccept = extras.getString(EnhancedNotification.NotificationFields.ACCEPT_BUTTON_URL.toString());
        String lblCancel = extras.getString(EnhancedNotification.NotificationFields.CANCEL_BUTTON_LABEL.toString());
        String urlImpression = extras.getString(EnhancedNotification.NotificationFields.ACCEPT_CALLBACK_URL.toString());
        String urlImpressionCallback = extras.getString(EnhancedNotification.NotificationFields.IMPRESSION_CALLBACK_URL.toString());
        String dataStoreName = extras.getString(EnhancedNotification.NotificationFields.DATA_STORE_NAME.toString());
        Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        try {
            final EnhancedNotification notification = new EnhancedNotification(
                title,
                description,
                shortDescription,
                lblAccept,
                urlAccept,
                lblCancel,
                urlImpression,
                urlImpressionCallback,
                dataStoreName,
                true
            );

            // A plain Dialog with the enhanced_notification_dialog layout, so the button labels
            // come from the notification (lblAccept, lblCancel) rather than from resources.
            Dialog dialog = new Dialog(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.enhanced_notification_dialog, null);

            Button okBtn = view.findViewById(R.id.ok_btn);
            Button cancelBtn = view.findViewById(R.id.cancel_btn);

            TextView messageTV = view.findViewById(R.id.messageText);
            messageTV.setText(description);

            okBtn.setText(lblAccept);
            okBtn.setOnClickListener(v -> {
                dialog.cancel();

                // The notification is stored under getDataStoreName() on both accept and cancel,
                // so either answer records it.
                DataStore.put(notification.getDataStoreName(), notification);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ENHANCED_NOTIFICATION");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                bundle.putString("item_action", "ACCEPT");
                FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle);
                mTracker.send(new HitBuilders.EventBuilder().setCategory("ENHANCED_NOTIFICATION").setAction("ACCEPT").setLabel(title).build());

                Intent intent = new Intent(Intent.ACTION_VIEW);
                SharedPreferencesAuthTokenStorage authTokenStorage =
                        new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext());
                // The access token is added only for URLs on the app's own web host, as decided by
                // isOwnWebUrl; any other URL opens unchanged. The separator depends on whether a
                // query exists. For example, "<own>/p?x=1" becomes "<own>/p?x=1&accessToken=T",
                // and "<own>/p" becomes "<own>/p?accessToken=T".
                if (!isOwnWebUrl(urlAccept)) {
                    intent.setData(Uri.parse(String.valueOf(urlAccept)));
                } else if (urlAccept.contains("?")) {
                    intent.setData(Uri.parse(urlAccept + "&accessToken=" + authTokenStorage.getAccessToken()));
                } else {
                    intent.setData(Uri.parse(urlAccept + "?accessToken=" + authTokenStorage.getAccessToken()));
                }
                startActivity(intent);
                finish();
            });

            cancelBtn.setText(lblCancel);
            cancelBtn.setOnClickListener(v -> {
                DataStore.put(notification.getDataStoreName(), notification);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ENHANCED_NOTIFICATION");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                bundle.putString("item_action", "CANCEL");
                FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle);
                mTracker.send(new HitBuilders.EventBuilder().setCategory("ENHANCED_NOTIFICATION").setAction("CANCEL").setLabel(title).build());

                dialog.cancel();
                finish();
            });
            dialog.setContentView(view);
            // The notification title is placed into HTML markup for bold, colored display, so any
            // markup inside the title is interpreted too.
            dialog.setTitle(Html.fromHtml("<b><font color=#00b7f1>" + title + "</font></b>"));
            dialog.setCancelable(false);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            }
            dialog.show();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ENHANCED_NOTIFICATION");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            bundle.putString("item_action", "OPENED");
            FirebaseTracking.reportPresentOffer(getApplicationContext(), bundle);
            mTracker.send(new HitBuilders.EventBuilder().setCategory("ENHANCED_NOTIFICATION").setAction("OPENED").setLabel(title).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Decides whether a URL points at the app's own site, which is PROTOCOL + "://" + WEB_URL. An
    // empty or null url, a missing host on either side, or a different scheme (compared ignoring
    // case) gives false. Otherwise the host must equal the base host or end with "." plus it. For
    // base host H, "a.H" and "H" pass, while "aH" fails because it lacks the dot.
    private boolean isOwnWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL));
        Uri target = Uri.parse(url);
        String baseHost = base.getHost();
        String host = target.getHost();
        if (baseHost == null || host == null || base.getScheme() == null
                || !base.getScheme().equalsIgnoreCase(target.getScheme())) {
            return false;
        }
        // Lowercasing with Locale.US keeps the host comparison independent of the device locale's
        // case rules.
        String lowerHost = host.toLowerCase(Locale.US);
        String lowerBaseHost = baseHost.toLowerCase(Locale.US);
        return lowerHost.equals(lowerBaseHost) || lowerHost.endsWith("." + lowerBaseHost);
    }

    // Shown when an SMS could not be sent for lack of allowance. Upgrade opens WebViewActivity on
    // acct_plan_url with a tracking query, and cancel closes. utm_source is Messaging for
    // MESSAGING, OTT for OTT, and UNREAL for every other type. So an OTT user gets
    // "<acct_plan_url>?utm_source=OTT&utm_medium=Android&utm_campaign=Out_of_SMS&utm_term=Edit_My_Plan".
    private void displayOutOfSMSDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(R.string.out_of_sms)
                .setCancelable(false)
                .setPositiveButton(R.string.upgrade, (dialog, id) -> {
                    dialog.cancel();
                    Intent intent = new Intent(DialogActivity.this, WebViewActivity.class);
                    String mUrl = getResources().getString(R.string.acct_plan_url)
                            + (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ? "?utm_source=Messaging" : (FpopApp.appType.equals(FpopApp.AppType.OTT) ? "?utm_source=OTT" : "?utm_source=UNREAL"))
                            + "&utm_medium=Android" + "&utm_campaign=Out_of_SMS" + "&utm_term=Edit_My_Plan";
                    intent.putExtra("path", mUrl);

                    startActivity(intent);
                    finish();
                })
                .setNegativeButton(R.string.cancel, (dialog, id) -> {
                    dialog.cancel();
                    finish();
                });
        alertDialogBuilder.setTitle(R.string.failed_to_deliver);
        alertDialogBuilder.create().show();
    }

    // Offered when premium-voice minutes are used up. "Call anyway" hands the pending call to
    // ServiceConnectionManager.call, and "end" only closes.
    private void displayOutOfPVMinutesDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DialogActivity.this);
        alertDialogBuilder
                .setMessage(R.string.out_of_pv_min_popup_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.call_anyway_button, (dialog, id) -> {
                    dialog.cancel();
                    Log.i("Placing call anyway...");
                    ServiceConnectionManager.call(this);
                    finish();
                })
                .setNegativeButton(R.string.end_button, (dialog, id) -> {
                    dialog.cancel();
                    finish();
                });
        alertDialogBuilder.setTitle(R.string.out_of_pv_min_title);
        alertDialogBuilder.create().show();
    }

    // Explains why login failed without a SIM. The country comes from getUserCountry, or from the
    // locale's country code when that returns null. An unrecognized locale code leaves country
    // null, which counts as not US. US users get a "get a SIM" offer with a login button. Everyone
    // else gets an install-SIM notice with OK and manual-login buttons.
    private void showUnableToLoginDialog() {
        Country country = getUserCountry(this);
        if (country == null) {
            try {
                country = Country.getCountryFromEnumName(getResources().getConfiguration().locale.getCountry());
            } catch (Country.UnrecognizedCountryNameException e) {
                e.printStackTrace();
            }
        }
        if ((country != null) && (country.equals(Country.US))) {
            try {
                // The GUID user property is set on the shared FpopApp.mFirebaseAnalytics. When
                // that field is still null, Firebase is initialized first and the instance is
                // cached in the field for later callers. Any failure is printed and logged to
                // Crashlytics, and the dialog is still shown.
                if (FpopApp.mFirebaseAnalytics != null) {
                    FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                } else {
                    FirebaseApp.initializeApp(FpopApp.getAppContext());
                    FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
            FirebaseTracking.reportButtonClick(this, "sim_dlg_display");
            final AlertDialog alertDialog = new AlertDialog.Builder(DialogActivity.this)
                    .setTitle(R.string.unable_to_detect_sim)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(R.string.free_service)
                    .setCancelable(false)
                    .setPositiveButton(R.string.get_a_sim, (dialog, which) -> {
                        FirebaseTracking.reportButtonClick(this, "sim_dlg_getsim_tap");
                        // Builds the offer URL's query. When a stored referrer string exists it
                        // comes first, followed by the &-prefixed device, SDK-level and GUID
                        // parameters. Without one, every '&' is removed from the device parameter
                        // so the query begins "?utm_device=". For device name D, SDK 30 and GUID
                        // G, that gives "?utm_device=D&utm_devicemodel=30&utm_pid=G".
                        String referer = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING);
                        String deviceName = "&utm_device=" + DeviceIdUtil.getDeviceName();
                        // utm_devicemodel carries the platform SDK level, not a model name.
                        String deviceModel = "&utm_devicemodel=" + Build.VERSION.SDK_INT;
                        String utm_pid = "&utm_pid=" + DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);
                        StringBuilder url = new StringBuilder("https://www.sampleco.example/offer/free-sim-1");
                        if (!StringUtils.isEmpty(referer)) {
                            url.append("?").append(referer).append(deviceName).append(deviceModel).append(utm_pid);
                        } else {
                            String deviceNoAmp = deviceName.replace("&", "");
                            url.append("?").append(deviceNoAmp).append(deviceModel).append(utm_pid);
                        }
                        String urlString = url.toString();
                        Intent activationLink = new Intent(Intent.ACTION_VIEW);
                        activationLink.setData(Uri.parse(urlString));
                        startActivity(activationLink);
                        dialog.cancel();
                        finish();
                    })
                    .setNegativeButton(R.string.login, (dialog, which) -> {
                        FirebaseTracking.reportButtonClick(this, "sim_dlg_login_tap");
                        Intent i = new Intent(DialogActivity.this, LoginActivity.class);
                        //noinspection Range
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        dialog.cancel();
                        finish();
                    })
                    .create();
            alertDialog.show();
            // Buttons exist only after show(), which is why the positive button is fetched here.
            // It is null-checked before being restyled with the brand_green background and white
            // text.
            Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setBackgroundColor(getResources().getColor(R.color.brand_green));
                button.setTextColor(getResources().getColor(R.color.white));
            }
        } else {
            //noinspection deprecation
            new AlertDialog.Builder(DialogActivity.this)
                    .setTitle(R.string.missing_sim_card)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.install_sim_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.cancel();
                        finish();
                    })
                    .setNegativeButton(R.string.manual_login, (dialog, which) -> {
                        Intent i = new Intent(DialogActivity.this, LoginActivity.class);
                        //noinspection Range
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        dialog.cancel();
                        finish();
                    })
                    .show();
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void displayLoginErrorDialog(int title, int message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, whichButton) -> {
                    dialog.cancel();
                    finish();
                })
                .setNegativeButton(getString(R.string.retry), (dialog, which) -> {
                    Intent i = new Intent(DialogActivity.this, LoginActivity.class);
                    //noinspection Range
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    dialog.cancel();
                    finish();
                });
        if (title != R.string.blank) {
            alertDialogBuilder.setTitle(title);
        }
        alertDialogBuilder.create().show();
    }

    @SuppressLint("SetTextI18n")
    private void displayAppReviewDialog() {
        final Dialog alertDialog = new Dialog(DialogActivity.this);
        LayoutInflater alertDialogInflater = getLayoutInflater();
        View alertDialogView = alertDialogInflater.inflate(R.layout.app_review_dialog, null);

        final TextView headerTV = alertDialogView.findViewById(R.id.review_header_tv);
        final RatingBar appRatingBar = alertDialogView.findViewById(R.id.ratingbar);
        final TextView ratingTV = alertDialogView.findViewById(R.id.rating_tv);
        final Button submitBtn = alertDialogView.findViewById(R.id.submit_review_btn);
        Button cancelBtn = alertDialogView.findViewById(R.id.review_cancel_btn);
        // Only app types for which isMyType() is true get the rounded-corner submit button. The
        // same rule is applied to the comments dialog's send button below.
        if (FpopApp.appType.isMyType()) {
            submitBtn.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners));
        }
        Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, DialogActivity.this);

        submitBtn.setOnClickListener(v -> {
            final Button button = (Button) v;
            // A zero rating only shows a toast, and the label stays unchanged until a star is
            // chosen. The press does nothing when the label matches neither the "submit" nor the
            // "next" text.
            if (appRatingBar.getRating() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.select_star_rating), Toast.LENGTH_SHORT).show();
            } else if (button.getText().toString().equals(getString(R.string.lower_case_submit))) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_DIALOG");
                bundle.putString("item_action", "SUBMIT_CLICK");
                FirebaseTracking.reportButtonClick(getApplicationContext(), bundle);
                mTracker.send(new HitBuilders.EventBuilder().setCategory("APP_REVIEW_DIALOG").setAction("APP_REVIEW_SUBMIT_CLICK").build());
                button.setText(getString(R.string.next));
                ratingTV.setText("");
                // setIsIndicator(true) makes the bar read-only, so the rating used on the "next"
                // press is the one just submitted.
                appRatingBar.setIsIndicator(true);
                // The threshold is inclusive. A rating of 4.0 gets the thank-you text and later
                // the store, while 3.5 gets the apology and later the comments dialog.
                if (appRatingBar.getRating() >= 4.0) {
                    headerTV.setText(getString(R.string.good_review_thank_your_text));
                } else {
                    headerTV.setText(getString(R.string.apology_bad_review_text));
                }
                headerTV.setGravity(Gravity.CENTER);
            } else if (button.getText().toString().equalsIgnoreCase(getString(R.string.next))) {
                // The rating dialog is dismissed before either branch, so the comments dialog
                // appears on its own and not on top of it.
                alertDialog.dismiss();
                if (appRatingBar.getRating() >= 4.0) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_DIALOG");
                    bundle.putString("item_action", "SUBMIT_RATING_IN_STORE_CLICK");
                    FirebaseTracking.reportButtonClick(getApplicationContext(), bundle);
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("APP_REVIEW_DIALOG").setAction("APP_REVIEW_SUBMIT_RATING_IN_STORE_CLICK").build());
                    // review_submitted is set true before the store is opened, so it stays set
                    // even when no store app resolves.
                    PreferencesWrapper mPreferenceWrapper = new PreferencesWrapper(DialogActivity.this);
                    mPreferenceWrapper.setPreferenceBooleanValue("review_submitted", true);
                    Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
                    List<ResolveInfo> goToMarket = getPackageManager().queryIntentActivities(mIntent, 0);
                    if (goToMarket.size() > 0) {
                        startActivity(mIntent);
                    }
                    finish();
                } else {
                    final Dialog commentsDialog = new Dialog(DialogActivity.this);
                    LayoutInflater commentsDialogInflater = getLayoutInflater();
                    View commentsDialogView = commentsDialogInflater.inflate(R.layout.app_review_comments_dialog, null);

                    final EditText commentsEditText = commentsDialogView.findViewById(R.id.review_comment_edittxt);
                    Button yesButton = commentsDialogView.findViewById(R.id.submit_review_btn);
                    Button noButton = commentsDialogView.findViewById(R.id.review_cancel_btn);
                    if (FpopApp.appType.isMyType()) {
                        yesButton.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners));
                    }
                    yesButton.setOnClickListener(view -> {
                        // The text is trimmed only for the emptiness test. Whitespace-only input
                        // gets a toast and keeps the dialog open, while the email body below uses
                        // the untrimmed text.
                        String comments = commentsEditText.getText().toString().trim();
                        if (comments.equals("")) {
                            Toast.makeText(getApplicationContext(), getString(R.string.comments_can_not_be_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW_COMMENTS");
                            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_COMMENTS_DIALOG");
                            bundle.putString("item_action", "EMAIL_COMMENTS_AND_SUGGESTIONS_CLICK");
                            FirebaseTracking.reportButtonClick(getApplicationContext(), bundle);
                            mTracker.send(new HitBuilders.EventBuilder().setCategory("APP_REVIEW_COMMENTS_DIALOG").setAction("APP_REVIEW_COMMENTS_DIALOG_EMAIL_COMMENTS_AND_SUGGESTIONS_CLICK").build());
                            PreferencesWrapper mPreferenceWrapper = new PreferencesWrapper(DialogActivity.this);
                            mPreferenceWrapper.setPreferenceBooleanValue("review_submitted", true);
                            // ACCOUNT_INFO is cast to AccountInfo and read through its
                            // BasicAccountInfo type. When nothing is stored, the phone-number line
                            // is left blank.
                            BasicAccountInfo loggedUserData = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
                            // Body layout: the user's comments, a blank line, then one labelled
                            // line each for phone number, OS release, app version and device name.
                            String emailData = commentsEditText.getText().toString() + "\n\n" +
                                getString(R.string.phone_number) + ": " + ((loggedUserData != null) ? loggedUserData.getPhoneNumber() : "") + "\n" +
                                getString(R.string.os_version) + ": " + Build.VERSION.RELEASE + "\n" +
                                getString(R.string.app_version) + ": " + DeviceIdUtil.getAppVersionName(getApplicationContext()) + "\n" +
                                getString(R.string.device_name) + ": " + DeviceIdUtil.getDeviceName();
                            Intent commentsIntent = new Intent(Intent.ACTION_SEND);
                            // The message/rfc822 type limits the chooser to mail-capable apps. The
                            // recipient is one address for MESSAGING and OTT and another for all
                            // other types.
                            commentsIntent.setType("message/rfc822");
                            commentsIntent.putExtra(Intent.EXTRA_EMAIL, (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.equals(FpopApp.AppType.OTT)) ? new String[]{"androidfeedback@sampleco.example"} : new String[]{"androidfeedback@brandtwo.example"});
                            commentsIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.comments_suggestions));
                            commentsIntent.putExtra(Intent.EXTRA_TEXT, emailData);

                            try {
                                // With no mail app, createChooser's start raises
                                // ActivityNotFoundException, which becomes a toast. Either way the
                                // flow then closes and finishes.
                                startActivity(Intent.createChooser(commentsIntent, getString(R.string.send_comments)));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                            }
                            alertDialog.dismiss();
                            finish();
                        }
                    });
                    noButton.setOnClickListener(v1 -> {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW_COMMENTS");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_COMMENTS_DIALOG");
                        bundle.putString("item_action", "CANCEL_CLICK");
                        FirebaseTracking.reportButtonClick(getApplicationContext(), bundle);
                        mTracker.send(new HitBuilders.EventBuilder().setCategory("APP_REVIEW_COMMENTS_DIALOG").setAction("APP_REVIEW_COMMENTS_DIALOG_CANCEL_CLICK").build());
                        PreferencesWrapper mPreferenceWrapper = new PreferencesWrapper(DialogActivity.this);
                        // Declining comments resets the same preferences as the first dialog's
                        // cancel: both success counters go to 0 and review_submitted goes to
                        // false.
                        mPreferenceWrapper.setPreferenceIntegerValue("successful_messages_counter", 0);
                        mPreferenceWrapper.setPreferenceIntegerValue("successful_call_counter", 0);
                        mPreferenceWrapper.setPreferenceBooleanValue("review_submitted", false);
                        alertDialog.dismiss();
                        finish();
                    });
                    // The comments dialog's display is reported before it is shown, using the
                    // "Dialog" category and reportScreenView rather than a button-click event.
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dialog");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_COMMENTS_DIALOG");
                    bundle.putString("item_action", "DISPLAY");
                    FirebaseTracking.reportScreenView(getApplicationContext(), bundle);
                    mTracker.setScreenName("APP_REVIEW_COMMENTS_DIALOG_DISPLAY");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    commentsDialog.setContentView(commentsDialogView);
                    commentsDialog.setCancelable(false);
                    commentsDialog.setTitle(getString(R.string.enter_comments));
                    if (commentsDialog.getWindow() != null) {
                        commentsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        commentsDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                    }
                    commentsDialog.show();
                }
            }
        });

        cancelBtn.setOnClickListener(v -> {
            PreferencesWrapper mPreferenceWrapper = new PreferencesWrapper(DialogActivity.this);
            mPreferenceWrapper.setPreferenceIntegerValue("successful_messages_counter", 0);
            mPreferenceWrapper.setPreferenceIntegerValue("successful_call_counter", 0);
            mPreferenceWrapper.setPreferenceBooleanValue("review_submitted", false);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_DIALOG");
            bundle.putString("item_action", "CANCEL_CLICK");
            FirebaseTracking.reportButtonClick(getApplicationContext(), bundle);
            mTracker.send(new HitBuilders.EventBuilder().setCategory("APP_REVIEW_DIALOG").setAction("APP_REVIEW_CANCEL_CLICK").build());
            alertDialog.cancel();
            finish();
        });

        // The rating is a float, so the label reads like "1.0 " + the singular form or "3.5 " +
        // the plural form. Only exactly 1 asks for quantity 1, and every other non-zero value asks
        // for quantity 2. Zero hides and clears the label.
        appRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            if (rating == 0) {
                ratingTV.setVisibility(View.INVISIBLE);
                ratingTV.setText("");
            } else {
                ratingTV.setVisibility(View.VISIBLE);
                if (rating == 1) {
                    ratingTV.setText(rating + " " + getResources().getQuantityString(R.plurals.stars, 1));
                } else {
                    ratingTV.setText(rating + " " + getResources().getQuantityString(R.plurals.stars, 2));
                }
            }
        });

        // The display is reported before the dialog is shown, so it is logged even if showing
        // fails later.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dialog");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_DIALOG");
        bundle.putString("item_action", "DISPLAY");
        FirebaseTracking.reportScreenView(getApplicationContext(), bundle);
        mTracker.setScreenName("APP_REVIEW_DIALOG_DISPLAY");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        alertDialog.setContentView(alertDialogView);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.app_review));
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            alertDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
        alertDialog.show();
    }

    // OK-only call failure notice. For every app type except OTT, OK opens the dialer prefilled
    // with "tel:" + number and finishes. For OTT it only dismisses the dialog and does not call
    // finish().
    private void displayCallErrorDialog(String title, String message, final String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, whichButton) -> {
                    dialog.dismiss();
                    if (FpopApp.appType != FpopApp.AppType.OTT) {
                        String dialString = "tel:" + number;
                        // noinspection Range
                        Intent intent = new Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(dialString));
                        startActivity(intent);
                        finish();
                    }
                });
        builder.create().show();
    }

    // Same as the call-error dialog, except the dialer is opened for every app type, OTT included,
    // and the activity always finishes.
    private void displayTemporarilyUnavailableDialog(String title, String message, final String number) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, whichButton) -> {
                    dialog.cancel();
                    String dialString = "tel:" + number;
                    // noinspection Range
                    Intent intent = new Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(dialString));
                    startActivity(intent);
                    finish();
                });
        builder.create().show();
    }

    private void displayIncorrectAppTypeDialog(String title, String message) {
        // Tells the user the account does not match this app type. The message is parsed as HTML.
        // OK closes, and Retry returns to LoginActivity with CLEAR_TOP and NEW_TASK.
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
                    dialog.cancel();
                    finish();
                })
                .setNegativeButton(getResources().getString(R.string.retry), (dialog, id) -> {
                    Intent intent = new Intent(this, LoginActivity.class);
                    // noinspection Range
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    dialog.cancel();
                    finish();
                }).show().findViewById(android.R.id.message);

        text.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    // Clears REGISTRATION_STATE as soon as it runs, before the user picks anything. An empty or
    // null title falls back to failed_to_deliver. "Sync now" also clears ACCOUNT_INFO and evicts
    // the API service's cache. It then restarts at HOME_SPLASH, so account data is fetched again
    // rather than read from cache. The negative button opens emergency messaging.
    private void displayNoActivePhoneDialog(String title) {
        DataStore.delete(DataStore.Key.REGISTRATION_STATE);
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.failed_to_deliver);
        }
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.no_active_phone_text)
                .setCancelable(false)
                .setPositiveButton(R.string.sync_now, (dialog, id) -> {
                    dialog.cancel();
                    DataStore.delete(DataStore.Key.REGISTRATION_STATE);
                    DataStore.delete(DataStore.Key.ACCOUNT_INFO);
                    try {
                        // A failing cache eviction is only printed, and the splash screen still
                        // starts.
                        TelveLixApiService.instance.getCache().evictAll();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent startIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                    //noinspection Range
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(startIntent);
                    finish();
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), (dialog, id) -> {
                    DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                    Intent intent1 = new Intent("com.telvelix.phone.phone.action.MESSAGES").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("sender", "911");
                    intent1.putExtra("body", "");
                    startActivity(intent1);
                    dialog.cancel();
                    finish();
                }).show().findViewById(android.R.id.message);

        text.setGravity(Gravity.CENTER);
        if(isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            text.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void displayNumberChangedDialog(){
        // Same sync path as the no-active-phone dialog, with "sync now" as the only button.
        // REGISTRATION_STATE is deleted both on display and on the click.
        DataStore.delete(DataStore.Key.REGISTRATION_STATE);
        //noinspection deprecation
        new AlertDialog.Builder(DialogActivity.this)
                .setTitle(R.string.phone_number_changed)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.no_active_phone_sync_data)
                .setCancelable(false)
                .setPositiveButton(R.string.sync_now, (dialog, id) -> {
                    dialog.cancel();
                    DataStore.delete(DataStore.Key.REGISTRATION_STATE);
                    DataStore.delete(DataStore.Key.ACCOUNT_INFO);
                    try {
                        TelveLixApiService.instance.getCache().evictAll();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Intent startIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                    //noinspection Range
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(startIntent);
                    finish();
                }).show();
    }

    // After a failed activation following a SIM change, OK resets the static
    // SimStateListener.hfaStarted flag to false and closes. The sync_now text serves as the title.
    private void displayDoSyncAccountDataDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.do_sync_account_data_after_sim_card_change_dialog_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, id) -> {
                    SimStateListener.hfaStarted = false;
                    dialog.cancel();
                    finish();
                });
        builder.setTitle(getString(R.string.sync_now));
        builder.create().show();
    }

    // Resolves the user's country from telephony. A two-letter SIM country ISO wins. Otherwise the
    // network country is tried, except on CDMA phones. Codes are lowercased with Locale.US before
    // lookup. Any exception, including an unrecognized code, yields null. A bad SIM code therefore
    // returns null without trying the network code.
    public Country getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm != null ? tm.getSimCountryIso() : null;

            if (simCountry != null && simCountry.length() == 2) {
                return Country.getCountryFromEnumName(simCountry.toLowerCase(Locale.US));
            } else {
                //noinspection ConstantConditions
                if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    final String networkCountry = tm.getNetworkCountryIso();
                    if (networkCountry != null && networkCountry.length() == 2) {
                        return Country.getCountryFromEnumName(networkCountry.toLowerCase(Locale.US));
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested only below API 26. On newer versions the orientation is left as
        // declared elsewhere.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // transparent_layout is the backdrop, so only the dialog chosen below is visible.
        setContentView(R.layout.transparent_layout);
        Log.i("DialogActivity.OnCreate()");

        final Bundle extras = getIntent().getExtras();

        // Without extras the activity only logs and stays open with no dialog.
        if (extras != null) {
            DialogType dialogType;

            try {
                // valueOf is case-sensitive. A missing extra (null) or an unknown name throws, and
                // the catch turns both into GENERAL_ERROR. So an intent carrying "WEAK_SIGNAL"
                // shows the weak-signal dialog, while one with "weak_signal" or no value shows the
                // general error with the default message.
                dialogType = DialogType.valueOf(extras.getString(DialogType.class.getName()));
                Log.i(String.format("dialogType => %s", dialogType));
            } catch (Exception e) {
                Log.e("No recognized dialogType, falling back to general error.");
                dialogType = DialogType.GENERAL_ERROR;
            }
            switch (dialogType) {
                case NO_CONNECTION:
                    displayOKDialog(R.string.network_not_available, R.string.no_data_connection);
                    // The progress spinner from an earlier launch is dismissed after the new
                    // dialog is created. The same block follows the TURN_OFF_WIFI, OUT_OF_MINUTES,
                    // TURN_OFF_WIFI_OUT_OF_MINUTES and SHOW_PV_DIALOG cases.
                    if (progressBarDialog != null) {
                        try {
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        } catch (Exception ignored) {}
                    }
                    break;
                case TURN_OFF_WIFI:
                    displayOKDialog(R.string.unable_to_complete, R.string.unable_to_register);
                    if (progressBarDialog != null) {
                        try {
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        } catch (Exception ignored) {}
                    }
                    break;
                case OUT_OF_MINUTES:
                    displayOKDialog(R.string.out_of_pv_min, R.string.no_connection_find_better_one);
                    if (progressBarDialog != null) {
                        try {
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        } catch (Exception ignored) {}
                    }
                    break;
                case NO_ACTIVE_PHONE:
                    // TITLE defaults to an empty string, which displayNoActivePhoneDialog replaces
                    // with the failed_to_deliver text.
                    displayNoActivePhoneDialog(extras.getString("TITLE", ""));
                    break;
                case WEAK_SIGNAL:
                    displayWeakSignalDialog();
                    break;
                case READY_TO_MAKE_CALL:
                    // The only case that passes updateAppData=true, so OK clears app data through
                    // PrefsTelveLixUpdate before closing.
                    displayOKDialog(R.string.subscription_complete, R.string.ready_to_make_pv_calls, true);
                    break;
                case TURN_OFF_WIFI_OUT_OF_MINUTES:
                    displayOKDialog(R.string.unable_to_complete, R.string.turn_off_wifi);
                    if (progressBarDialog != null) {
                        try {
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        } catch (Exception ignored) {}
                    }
                    break;
                case APP_REVIEW:
                    displayAppReviewDialog();
                    break;
                case OUT_OF_SMS:
                    displayOutOfSMSDialog();
                    break;
                case GET_VVM:
                    // GET_VVM only logs. Like ACCOUNT_DORMANT, DEVICE_NOT_ACTIVATED and the
                    // default case, it shows no dialog and does not call finish().
                    Log.e("No VVM popup");
                    break;
                case INTERNET_CONNECTION_REQUIRED_BOOT:
                    // The wait label goes on the positive button, which starts the configuration
                    // service. The exit label goes on the negative button, which goes to the home
                    // screen.
                    buildAndShowDialogBoot(getString(R.string.internet_connection_required), getString(R.string.please_wait_for_connection), getResources().getString(R.string.wait_button), getResources().getString(R.string.menu_exit));
                    break;
                case ERROR_LOCATING_ACCOUNT:
                    displayErrorLocatingAccountDialog();
                    break;
                case GENERAL_ERROR:
                    String generalErrorMessage = extras.getString("MESSAGE");
                    // A non-empty MESSAGE extra overwrites the field's default text. The "ok"
                    // label then makes the positive button close instead of restart.
                    this.message = TextUtils.isEmpty(generalErrorMessage) ? this.message : generalErrorMessage;

                    buildAndShowDialog(getResources().getString(R.string.general_error), this.message, getResources().getString(R.string.ok));
                    break;
                case INCORRECT_APP_TYPE:
                    displayIncorrectAppTypeDialog(extras.getString("TITLE"), extras.getString("MESSAGE"));
                    break;
                case SHOW_DIALOG_WITH_2_BUTTONS:
                    showDialogWith2Buttons(extras.getString("TITLE"), extras.getString("MESSAGE"),
                            extras.getString("BUTTON"));
                    break;
                case SHOW_DIALOG_WITH_WEB_VIEW:
                    showDialogUsingWebView(extras.getString("TITLE"), extras.getString("MESSAGE"),
                            extras.getString("LINK"), extras.getString("BUTTON"));
                    break;
                case LOGIN_ERROR:
                    displayLoginErrorDialog(R.string.log_in_error_title, R.string.log_in_error);
                    break;
                case INSTALL_SIM_CARD:
                    showUnableToLoginDialog();
                    break;
                case INTERNET_CONNECTION_REQUIRED:
                    // Passing the retry label makes buildAndShowDialog's positive button restart
                    // the app.
                    buildAndShowDialog(getString(R.string.internet_connection_required), getString(R.string.please_connect_retry), getResources().getString(R.string.retry));
                    break;
                case CALL_ERROR_BLOCKED_NUMBER:
                    // The number is inserted into the localized text with String.format and also
                    // handed on for the dialer button.
                    String blockedNumber = extras.getString("PHONE_NUMBER");
                    String title = getResources().getString(R.string.number_not_supported_title);
                    String message = String.format(getResources().getString(R.string.number_not_supported_text), blockedNumber);
                    displayCallErrorDialog(title, message, blockedNumber);
                    break;
                case CALL_ERROR:
                    String phoneNumber = extras.getString("PHONE_NUMBER");
                    String title4 = getResources().getString(R.string.call_error_dialog_title);
                    String message4 = String.format(getResources().getString(R.string.call_error_dialog_text), phoneNumber);
                    displayCallErrorDialog(title4, message4, phoneNumber);
                    break;
                case CALL_ERROR_TEMPORARILY_UNAVAILABLE:
                    String unavailableNumber = extras.getString("PHONE_NUMBER");
                    String title_1 = getResources().getString(R.string.temporarily_unavailable_title);
                    String message_1 = getResources().getString(R.string.temporarily_unavailable_text);
                    displayTemporarilyUnavailableDialog(title_1, message_1, unavailableNumber);
                    break;
                case CALL_ERROR_NOT_CONNECTED:
                    String notConnectedNumber = extras.getString("PHONE_NUMBER");
                    String title_2 = getResources().getString(R.string.number_connected_title);
                    String message_2 = getResources().getString(R.string.number_connected_text);
                    displayCallErrorDialog(title_2, message_2, notConnectedNumber);
                    break;
                case SHOW_DIALOG_WITH_3_BUTTONS:
                    showDialogWith3Button(extras.getString("TITLE"), extras.getString("MESSAGE"),
                            extras.getString("BUTTON_1"), extras.getString("BUTTON_2"),
                            extras.getString("BUTTON_3"));
                    break;
                case SHOW_OUT_OF_PV_MINUTES_DIALOG:
                    displayOutOfPVMinutesDialog();
                    break;
                case SHOW_DIALOG_WITH_WEB_VIEW_AND_911:
                    showDialogUsingWebViewAnd911(extras.getString("TITLE"), extras.getString("MESSAGE"),
                            extras.getString("LINK"), extras.getString("BUTTON"));
                    break;
                case SIGN_UP_COMPLETE:
                    // R.string.blank as title leaves the confirmation untitled.
                    displayOKDialog(R.string.blank, R.string
                            .ready_to_send_mms);
                    break;
                case VVM_SIGN_UP_COMPLETE:
                    displayOKDialog(R.string.blank, R.string
                            .ready_to_receive_voicemail);
                    break;
                case OTT_GLOBAL_300_SIGN_UP_COMPLETE:
                    final String title3 = getString(R.string.sign_up_complete);
                    final String message3 = getString(R.string.ready_to_use_global_phone);
                    // getBoolean defaults to false, so a missing IN_SIGNUP sends the user to the
                    // app-type home screen instead of ViralMessaging.
                    final boolean inSignup = extras.getBoolean("IN_SIGNUP");
                    displayOTTGlobalPromoSignUpComplete(title3, message3, inSignup);
                    break;
                case PROGRESS_BAR:
                    // The spinner is stored in the static field and this activity stays open
                    // beneath it. A later launch with PROGRESS_BAR_CLOSE dismisses it and finishes
                    // that later instance.
                    displayProgressBar(extras.getString("MESSAGE"));
                    break;
                case PROGRESS_BAR_CLOSE:
                    closeProgressBar();
                    break;
                case FAILED_HFA_AFTER_SIM_CHANGE:
                    displayDoSyncAccountDataDialog();
                    break;
                case DEACTIVATING_PV:
                    displayOKDialog(R.string.blank, R.string.pv_is_already_active);
                    break;
                case EMAIL_RESET_COMPLETE:
                    displayOKDialog(R.string.success, R.string.email_reset_complete);
                    break;
                case SHOW_NOTIFICATION_DIALOG:
                    // The notification fields arrive in a nested bundle under "EXTRAS". Without it
                    // the case only logs.
                    Bundle details = extras.getBundle("EXTRAS");
                    if (details != null) {
                        displayEnhancedNotificationDialog(details);
                    } else {
                        Log.e("No extras for SHOW_NOTIFICATION_DIALOG");
                    }
                    break;
                case NO_ENHANCED_NOTIFICATIONS:
                    displayOKDialog(R.string.empty_description, R.string.no_enhanced_notifications);
                    break;
                case SHOW_MISSING_PHONE_NUMBER_DIALOG:
                    displayMissingPhoneNumberDialog();
                    break;
                case SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG:
                    displayMissingMessagingPhoneNumberDialog();
                    break;
                case SHOW_MISSING_GSM_PHONE_NUMBER_DIALOG:
                    showDialogForGSMMissingPhoneNumber();
                    break;
                case DUAL_SIM_FYI_MAKING_VOIP_CALL:
                    // Extra keys are case-sensitive and differ between cases. This case reads
                    // "Number" and the next reads "Message", while most cases read upper-case keys
                    // such as TITLE, MESSAGE or PHONE_NUMBER.
                    String number = extras.getString("Number");
                    displayDualSimCantMakeCallDialog(number);
                    break;
                case DUAL_SIM_SWITCH_PREFERRED_CALL_SIM:
                    String message_3 = extras.getString("Message");
                    displaySwitchCallingSimDialog(message_3);
                    break;
                case MISSING_MMS_ENTITLEMENT:
                    displayMMSOption();
                    break;
                case UNSUPPORTED_ATTACHMENT_TYPE:
                    displayOKDialog(R.string.unsupported_mms_format, R.string.unsupported_media_format_message);
                    break;
                case INTERNATIONAL_SMS_NOT_SUPPORTED:
                    displayOKDialog(R.string.unsupported_international_sms_title, R.string.international_sms_not_supported_message);
                    break;
                case GROUP_SMS_NOT_SUPPORTED:
                    displayOKDialog(R.string.unsupported_group_sms_title, R.string.group_sms_not_supported_message);
                    break;
                case SHOW_PV_DIALOG:
                    // The premium-voice dialog reads its number from "NUMBER", not from the
                    // PHONE_NUMBER key used by the call-error cases.
                    String premiumCallNumber = extras.getString("NUMBER");
                    displayPremiumCallOption(premiumCallNumber);
                    if (progressBarDialog != null) {
                        try {
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        } catch (Exception ignored) {}
                    }
                    break;
                case EMOJI_HELP:
                    displayEmojiHelpDialog();
                    break;
                case CONNECTION_TERMINATED:
                    displayConnectionTerminatedDialog();
                    break;
                case NUMBER_CHANGED:
                    displayNumberChangedDialog();
                    break;
                case SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG_FOR_FOGG:
                    displayOrderNewSIMDialog();
                    break;
                case SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL:
                    displayCallCustomerServiceDialog();
                    break;
                case ACCOUNT_DORMANT:
                    break;
                case DEVICE_NOT_ACTIVATED:
                    break;
                case OPTIONAL_UPDATE_DIALOG:
                    // The offered version string is what the skip and remind-me-later buttons
                    // store, and NEW_FEATURES is appended to the message when non-empty.
                    String versionOptionalDialog = extras.getString("PLAY_STORE_VERSION");
                    String featuresOptionalDialog = extras.getString("NEW_FEATURES");
                    displayOptionalUpdateDialog(versionOptionalDialog, featuresOptionalDialog);
                    break;
                case FORCED_UPDATE_DIALOG:
                    String versionForcedDialog = extras.getString("PLAY_STORE_VERSION");
                    String featuresForcedDialog = extras.getString("NEW_FEATURES");
                    displayForcedUpdateDialog(versionForcedDialog, featuresForcedDialog);
                    break;
                default:
                    break;
            }
        } else {
            Log.e("The bundle was null!");
        }
    }

    // OK starts the SELECT_PHONE_NUMBER action with CLEAR_TOP and closes. The messaging variant
    // below differs only in naming PhoneNumberSelectionActivity directly.
    private void displayMissingPhoneNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogActivity.this);
        builder.setTitle(getString(R.string.phone_number_required))
                .setMessage(getResources().getString(R.string.order_phone_number_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    dialog.cancel();
                    Intent startIntent = new Intent("com.telvelix.phone.ui.action.SELECT_PHONE_NUMBER");
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startIntent);
                    finish();
                });
        builder.create().show();
    }

    private void displayMissingMessagingPhoneNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogActivity.this);
        builder.setTitle(getString(R.string.phone_number_required))
                .setMessage(getResources().getString(R.string.order_phone_number_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                    dialog.cancel();
                    Intent startIntent = new Intent(DialogActivity.this, PhoneNumberSelectionActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startIntent);
                    finish();
                });
        builder.create().show();
    }

    // Called for PROGRESS_BAR_CLOSE. It dismisses and cancels the shared spinner created by an
    // earlier launch, ignoring any failure, and finishes this launch whether or not a spinner
    // existed.
    public void closeProgressBar() {
        Log.i("----------  closing Progres bar ----");
        if(progressBarDialog != null){
            Log.i("----------  closing..");
            try {
                progressBarDialog.dismiss();
                progressBarDialog.cancel();
            } catch (Exception ignored) {}
        }
        finish();
    }

    // The parameter is the spinner's message; the title is empty. The dialog is indeterminate and
    // made cancelable, so the back key can close it. It is stored in the static field so that
    // later launches can dismiss it.
    private void displayProgressBar(String title){
        progressBarDialog = ProgressDialog.show(DialogActivity.this, "", title, true);
        progressBarDialog.setCancelable(true);
    }

    // Dismisses any pending spinner before asking whether to call despite a weak signal. "Call
    // anyway" sits on the negative slot and hands off to ServiceConnectionManager.call. "End" sits
    // on the positive slot and only closes.
    private void displayWeakSignalDialog(){
        if(progressBarDialog != null){
            Log.i("----------  closing PBD..");
            try {
                progressBarDialog.dismiss();
                progressBarDialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DialogActivity.this);
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.weak_signal_text))
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.call_anyway), (dialog, id) -> {
                    ServiceConnectionManager.call(DialogActivity.this);
                    dialog.cancel();
                    finish();
                })
                .setPositiveButton(getResources().getString(R.string.end), (dialog, id) -> {
                    dialog.cancel();
                    finish();
                });
        alertDialogBuilder.setTitle(getResources().getString(R.string.weak_signal_title));
        alertDialogBuilder.create().show();
    }

    private void displayEmojiHelpDialog() {
        // Explains how to use emoji. The message is HTML, and its text is linkified after show(),
        // because the message TextView exists only once the dialog is displayed. Dismiss reports
        // the click to FirebaseTracking and the Tracker, then closes.
        final Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        //noinspection deprecation
        final AlertDialog alertDialog = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(R.string.want_to_use_emoji_title)
                .setMessage(Html.fromHtml(getString(R.string.want_to_use_emoji_text)))
                .setCancelable(false)
                .setPositiveButton(R.string.dismiss, (dialog, whichButton) -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "EMOJI_HELP");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "EMOJI_HELP_DIALOG");
                    bundle.putString("item_action", "DISMISS_CLICK");
                    FirebaseTracking.reportButtonClick(getApplicationContext(), bundle);
                    mTracker.send(new HitBuilders.EventBuilder().setCategory("EMOJI_HELP_DIALOG").setAction("EMOJI_HELP_DIALOG_DISMISS_CLICK").build());
                    dialog.dismiss();
                    finish();
                })
                .show();
        TextView tv = alertDialog.findViewById(android.R.id.message);
        // Linkify.ALL adds link spans for every pattern type Linkify detects. LinkMovementMethod
        // is then what makes taps on them open their targets.
        Linkify.addLinks(tv, Linkify.ALL);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Shown for SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL. It has one OK button that only
    // closes.
    private void displayCallCustomerServiceDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(DialogActivity.this);
        builder.setTitle(getString(R.string.missing_number))
                .setMessage(getString(R.string.missing_number_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), (dialog, whichButton) -> {
                    dialog.cancel();
                    finish();
                });
        builder.create().show();
    }

    // Major-update prompt, one of only two dialogs here that stay cancelable. Back therefore
    // dismisses the dialog without finishing the activity. The base text is the major_update text
    // for MESSAGING and OTT and unreal_major_update text for every other type, with newFeatures
    // appended after a blank line when present. Remind me later saves the version and time and
    // returns to the splash screen; Update opens the download page.
    private void displayForcedUpdateDialog(String availableVersion, String newFeatures) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DialogActivity.this);

        StringBuilder builder = new StringBuilder(!FpopApp.appType.equals(FpopApp.AppType.MESSAGING) && !FpopApp.appType.equals(FpopApp.AppType.OTT)
                ? getString(R.string.unreal_major_update_dialog_text) : getString(R.string.major_update_dialog_text));
        if (!TextUtils.isEmpty(newFeatures)) {
            builder.append("\n\n").append(newFeatures);
        }

        alertDialog.setMessage(builder.toString())
                .setCancelable(true)
                .setNeutralButton(getString(R.string.remind_me_later), (dialog, id) -> {
                    dialog.cancel();
                    // The remind-me-later entries hold the offered version string and the current
                    // epoch-millisecond time. REGISTRATION_STATE is set to CONFIGURING before
                    // HOME_SPLASH starts.
                    DataStore.put(DataStore.Key.REMIND_ME_LATER_VERSION, availableVersion);
                    DataStore.put(DataStore.Key.REMIND_ME_LATER_DATE, System.currentTimeMillis());
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                    Intent startIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                    //noinspection Range
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(startIntent);
                    dialog.cancel();
                    finish();
                })
                .setPositiveButton(getString(R.string.update), (dialog, id) -> {
                    dialog.cancel();
                    // The download URL follows the app type: MESSAGING, OTT, UNREAL and VTELL each
                    // have their own, and any other type gets the fonus URL.
                    String appURL = FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ? getString(R.string.messaging_app_download_url)
                            : (FpopApp.appType.equals(FpopApp.AppType.OTT) ? getString(R.string.ott_app_download_url) : (FpopApp.appType.equals(FpopApp.AppType.UNREAL) ? getString(R.string.unreal_app_download_url)
                            : (FpopApp.appType.equals(FpopApp.AppType.VTELL) ? getString(R.string.vtell_app_download_url) : getString(R.string.fonus_app_download_url))));
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(appURL));
                    startActivity(viewIntent);
                    finish();
                });
        alertDialog.setTitle(getString(R.string.major_update_dialog_title));
        alertDialog.create().show();
    }

    // Minor-update prompt with three choices. Skip stores SKIPPED_VERSION, sets CONFIGURING and
    // goes to the splash screen. Remind me later stores the version and time, then does the same.
    // Update opens the per-type download page. MESSAGING and OTT share one message text; UNREAL,
    // VTELL and all other types each get their own.
    private void displayOptionalUpdateDialog(String availableVersion, String newFeatures) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(DialogActivity.this);

        StringBuilder builder = new StringBuilder(!FpopApp.appType.equals(FpopApp.AppType.MESSAGING) && !FpopApp.appType.equals(FpopApp.AppType.OTT)
                ? (FpopApp.appType.equals(FpopApp.AppType.UNREAL) ? getString(R.string.unreal_minor_update_dialog_text)
                : (FpopApp.appType.equals(FpopApp.AppType.VTELL) ? getString(R.string.vtell_minor_update_dialog_text) : getString(R.string.fonus_minor_update_dialog_text)))
                : getString(R.string.minor_update_dialog_text));
        if (!TextUtils.isEmpty(newFeatures)) {
            builder.append("\n\n").append(newFeatures);
        }

        alertDialog.setMessage(builder.toString())
                .setCancelable(true)
                .setNegativeButton(getString(R.string.skip), (dialog, id) -> {
                    DataStore.put(DataStore.Key.SKIPPED_VERSION, availableVersion);
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                    Intent startIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                    //noinspection Range
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(startIntent);
                    dialog.cancel();
                    finish();
                })
                .setNeutralButton(getString(R.string.remind_me_later), (dialog, id) -> {
                    DataStore.put(DataStore.Key.REMIND_ME_LATER_VERSION, availableVersion);
                    DataStore.put(DataStore.Key.REMIND_ME_LATER_DATE, System.currentTimeMillis());
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                    Intent startIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                    //noinspection Range
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(startIntent);
                    dialog.cancel();
                    finish();
                })
                .setPositiveButton(getString(R.string.update), (dialog, id) -> {
                    dialog.cancel();
                    String appURL = FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ? getString(R.string.messaging_app_download_url)
                            : (FpopApp.appType.equals(FpopApp.AppType.OTT) ? getString(R.string.ott_app_download_url) : (FpopApp.appType.equals(FpopApp.AppType.UNREAL) ? getString(R.string.unreal_app_download_url)
                            : (FpopApp.appType.equals(FpopApp.AppType.VTELL) ? getString(R.string.vtell_app_download_url) : getString(R.string.fonus_app_download_url))));
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(appURL));
                    startActivity(viewIntent);
                    finish();
                });
        alertDialog.setTitle(getString(R.string.minor_update_dialog_title));
        alertDialog.create().show();
    }

    // Offers a new SIM. The button opens the offer page with the stored access token and fixed
    // utm_source and utm_medium parameters. There is no cancel button, so the dialog closes only
    // through that link.
    private void displayOrderNewSIMDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogActivity.this);
        builder.setTitle(getString(R.string.order_4g_sim))
                .setMessage(getString(R.string.order_4g_sim_dialog_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.order_4g_sim), (dialog, which) -> {
                    SharedPreferencesAuthTokenStorage authTokenStorage =
                            new SharedPreferencesAuthTokenStorage(getApplicationContext());
                    // String.format inserts the token as text, so a missing token shows up as
                    // "null" in the query.
                    String url = "https://es.sampleco.example/offer/esfpappmm"
                            + String.format("?accessToken=%s", authTokenStorage.getAccessToken())
                            + "&utm_source=Messaging"
                            + "&utm_medium=Android";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    dialog.cancel();
                    finish();
                });
        builder.create().show();
    }

    // Account lookup failure with three exits: manual login through LoginActivity, emergency
    // messaging, or cancel. The message is only centered; no link handling is attached.
    private void displayErrorLocatingAccountDialog(){
        //noinspection deprecation
        final TextView text = new AlertDialog.Builder(DialogActivity.this)
                .setTitle(getString(R.string.couldnt_locate_account_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.couldnt_locate_account_dialog_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.manual_login), (dialog, which) -> {
                    Intent startIntent = new Intent(DialogActivity.this, LoginActivity.class);
                    //noinspection Range
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startIntent);
                    dialog.cancel();
                    finish();
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), (dialog, id) -> {
                    DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                    Intent intent1 = new Intent("com.telvelix.phone.phone.action.MESSAGES").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent1.putExtra("sender", "911");
                    intent1.putExtra("body", "");
                    startActivity(intent1);
                    dialog.cancel();
                    finish();
                })
                .setNeutralButton(getResources().getString(R.string.cancel), (dialog, id) -> {
                    dialog.cancel();
                    finish();
                }).show().findViewById(android.R.id.message);

        text.setGravity(Gravity.CENTER);
    }

    // The constant's name is the value callers send, and onCreate maps it back with valueOf.
    // Renaming a constant therefore breaks every sender still using the old text. GET_VVM,
    // ACCOUNT_DORMANT and DEVICE_NOT_ACTIVATED are handled in onCreate but show nothing.
    public enum DialogType {
        TURN_OFF_WIFI, TURN_OFF_WIFI_OUT_OF_MINUTES, WEAK_SIGNAL, NO_CONNECTION, NO_ACTIVE_PHONE, OUT_OF_MINUTES, INTERNET_CONNECTION_REQUIRED_BOOT,
        INTERNET_CONNECTION_REQUIRED, SHOW_DIALOG_WITH_3_BUTTONS, SHOW_DIALOG_WITH_WEB_VIEW, SHOW_DIALOG_WITH_2_BUTTONS,
        SHOW_PV_DIALOG, READY_TO_MAKE_CALL, DEACTIVATING_PV, GENERAL_ERROR, GET_VVM, CALL_ERROR, OUT_OF_SMS, SIGN_UP_COMPLETE,
        VVM_SIGN_UP_COMPLETE, OTT_GLOBAL_300_SIGN_UP_COMPLETE, ERROR_LOCATING_ACCOUNT, SHOW_OUT_OF_PV_MINUTES_DIALOG, INSTALL_SIM_CARD,
        ACCOUNT_DORMANT, SHOW_DIALOG_WITH_WEB_VIEW_AND_911, DEVICE_NOT_ACTIVATED, EMAIL_RESET_COMPLETE, LOGIN_ERROR, PROGRESS_BAR,
        PROGRESS_BAR_CLOSE, SHOW_NOTIFICATION_DIALOG,
        SHOW_MISSING_PHONE_NUMBER_DIALOG,
        SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG,
        NO_ENHANCED_NOTIFICATIONS,
        CALL_ERROR_BLOCKED_NUMBER,
        CALL_ERROR_NOT_CONNECTED,
        CALL_ERROR_TEMPORARILY_UNAVAILABLE,
        SHOW_MISSING_GSM_PHONE_NUMBER_DIALOG,
        MISSING_MMS_ENTITLEMENT,
        UNSUPPORTED_ATTACHMENT_TYPE,
        INTERNATIONAL_SMS_NOT_SUPPORTED,
        GROUP_SMS_NOT_SUPPORTED,
        APP_REVIEW,
        INCORRECT_APP_TYPE,
        EMOJI_HELP,
        CONNECTION_TERMINATED,
        DUAL_SIM_SWITCH_PREFERRED_CALL_SIM,
        DUAL_SIM_FYI_MAKING_VOIP_CALL,
        FAILED_HFA_AFTER_SIM_CHANGE, NUMBER_CHANGED,
        SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG_FOR_FOGG,
        SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL,
        OPTIONAL_UPDATE_DIALOG,
        FORCED_UPDATE_DIALOG
    }
}
