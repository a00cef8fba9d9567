/*
 * Builds and refreshes the account menu, shown either in a navigation drawer or in a separate
 * account tab. It draws from values cached in DataStore and then from a series of asynchronous API
 * calls. All state lives in static fields, so every method uses the activity, API client and views
 * of the most recently constructed helper, and a constructor must run before any other method.
 * setupMenu draws from cache, refreshes the auth token when needed, then calls makeAPICalls, whose
 * callbacks store their results and call displayMenu again. displayMenu picks the root view and
 * the add* section builders by app type, while onCreateSetup and onDestroy bracket the exchanger
 * subscriptions that addVPN uses.
 */
package com.telvelix.phone.ui.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.birbit.android.jobqueue.JobManager;
import com.crashlytics.android.Crashlytics;
import com.dinuscxj.progressbar.CircleProgressBar;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.BlockIncomingAnonymousCallPrefResponse;
import com.telvelix.acl2.model.BlockedNumberResponse;
import com.telvelix.acl2.model.BundlePlanInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.IncomingCallPrefResponse;
import com.telvelix.acl2.model.ListSmsResponse;
import com.telvelix.acl2.model.Network;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.Plan;
import com.telvelix.acl2.model.PlayStoreVersion;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.model.SmsMessage;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.model.UpdateType;
import com.telvelix.acl2.requests.ListSmsRequest;
import com.telvelix.acl2.requests.PhoneAccountInfoRequest;
import com.telvelix.acl2.requests.PhoneAccountInfoRequestV2;
import com.telvelix.acl2.requests.RefreshAuthRequest;
import com.telvelix.acl2.requests.SetIncomingCallPrefRequest;
import com.telvelix.acl2.requests.auth.TokenBasedRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.apilib.command.FetchAvailableAccountInfo;
import com.telvelix.phone.apilib.command.FetchPlans;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.db.DBAdapter;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.job.MarkSmsAsReadJob;
import com.telvelix.phone.models.CallerInfo;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.setup.database.PhonePlan;
import com.telvelix.phone.ui.MyTelveLix.MyTelveLixLauncher;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.login.ViralMessaging;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.ui.messages.ConversationsListFragment;
import com.telvelix.phone.ui.outgoingcall.PremiumCallActivity;
import com.telvelix.phone.ui.prefs.BlockedContactsManager;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DataUtils;
import com.telvelix.phone.utils.DateUtil;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.PremiumVoiceQualifier;
import com.telvelix.phone.utils.contacts.ContactsWrapper;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

import static com.telvelix.phone.FpopApp.AppType.FONUS;
import static com.telvelix.phone.FpopApp.AppType.MESSAGING;
import static com.telvelix.phone.FpopApp.AppType.OTT;
import static com.telvelix.phone.FpopApp.AppType.UNREAL;
import static com.telvelix.phone.FpopApp.AppType.VTELL;
import static com.telvelix.phone.utils.DataStore.Key.BLOCK_INCOMING_ANONYMOUS_CALLS_DISABLED;
import static com.telvelix.phone.utils.DataStore.Key.BRAND;
import static com.telvelix.phone.utils.DataStore.Key.TELVELIX_SIM_ICCID;
import static com.telvelix.phone.utils.DataStore.Key.TELVELIX_SIM_PROVIDER;
import static com.telvelix.phone.utils.DataStore.Key.GUID;
import static com.telvelix.phone.utils.DataStore.Key.HAS_PREMIUM_VOICE_PLAN;
import static com.telvelix.phone.utils.DataStore.Key.LAST_CHECK;
import static com.telvelix.phone.utils.DataStore.Key.PLAN_BUNDLE;
import static com.telvelix.phone.utils.DataStore.Key.REFERRER_STRING;
import static com.telvelix.phone.utils.DataStore.Key.STARTING_PHONE_CALL;
import static com.telvelix.phone.utils.DataStore.Key.TEMP_HAS_PREMIUM_VOICE;
import static com.telvelix.phone.utils.DataStore.Key.USE_PV_FOR_INCOMING_CALLS;
import static com.telvelix.phone.utils.NetworkUtils.TrackerName.APP_TRACKER;

/**
 * Has no instance state of its own. Both constructors write static fields, and every method is
 * static except toggleView and isOpen, which still act on the shared drawer fields.
 */
public class MenuDrawerHelper {
    /**
     * Set only by the two-argument constructor. The three-argument one leaves these as they were,
     * so drawer open and close calls depend on an earlier two-argument construction.
     */
    public static DrawerLayout mDrawerLayout;
    public static NavigationView mDrawerLeft;
    /**
     * Raw plan list from the last successful balance response. addPlans converts and groups it on
     * each render, and draws nothing while it is null or empty.
     */
    public static List<Plan> localPlans;
    public static TelveLix mTelveLixApi;
    /**
     * Root view that displayMenu fills for every app type except MESSAGING and OTT, which use the
     * drawer's menu_layout instead.
     */
    public static View myAccountMgmtTabView;
    /**
     * Context for every dialog, intent and resource string here. API callbacks that arrive later
     * use whatever activity this field points to at that moment.
     */
    public static Activity mParentActivity;
    /**
     * Measured in hours. hasStaleToken treats a token whose expiry is this close or closer as due
     * for refresh.
     */
    public static final Integer REFRESH_THRESHOLD = 24;

    /**
     * Fetched by name in onCreateSetup. The matching callbacks are enrolled in addVPN and handed
     * back to dismissOnChange in onDestroy.
     */
    public static DataExchanger entitlements;
    public static DataExchangerCallback entitlementsCallback;
    public static DataExchanger vpnInfo;
    public static DataExchangerCallback vpnActivation;
    /**
     * One-shot flag read by setupMenu below Android P. It is cleared before the dual-SIM dialog is
     * launched, so each setting of the flag yields one dialog.
     */
    public static boolean showDualSimDialog = false;
    /**
     * Assigned in setupMenu and used by syncAllCloudMessages to queue the mark-as-read job, so
     * setupMenu is expected to have run before a sync response is handled.
     */
    public static JobManager jobManager;

    /**
     * Snooze windows in milliseconds for the update dialogs in checkAppVersion. 12 * 60 * 60 *
     * 1000 = 43,200,000 ms for forced updates, and twice that for suggested ones.
     */
    public static final long TIME_BETWEEN_FORCE_UPDATE_NOTIFICATIONS = 12 * 60 * 60 * 1000;
    public static final long TIME_BETWEEN_SUGGEST_UPDATE_NOTIFICATIONS = 24 * 60 * 60 * 1000;

    /**
     * Rebuilt by each constructor from the activity. It supplies the access token for every API
     * call here and the refresh token that setupMenu uses.
     */
    public static SharedPreferencesAuthTokenStorage authTokenStorage;
    /**
     * Click action for the VPN row. It is a no-op until setVpnProtocol installs a real one, so
     * tapping the row earlier only reports the tap.
     */
    public static Runnable runVpn = () -> { };

    /**
     * Drawer-hosting constructor. It records the activity and API client, looks up the drawer and
     * its left panel, adds the shadow and widens the panel, then creates the token storage.
     */
    public MenuDrawerHelper(Activity mParentActivity, TelveLix mTelveLixApi) {
        MenuDrawerHelper.mParentActivity = mParentActivity;
        MenuDrawerHelper.mTelveLixApi = mTelveLixApi;

        mDrawerLayout = mParentActivity.findViewById(R.id.drawer_layout);
        mDrawerLeft = mParentActivity.findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Override default width
        DisplayMetrics metrics = MenuDrawerHelper.mParentActivity.getResources().getDisplayMetrics();
        // Divides before multiplying, so the width is 13/16 of the screen, rounded down in steps
        // of 16. A 1080 px wide screen gives 1080 / 16 = 67, then 67 * 13 = 871 px.
        int screenWidth = (metrics.widthPixels / 16) * 13;

        // Writes the width into the panel's existing layout params and sets them back, so the new
        // width takes effect.
        ViewGroup.LayoutParams params = mDrawerLeft.getLayoutParams();
        params.width = screenWidth;
        mDrawerLeft.setLayoutParams(params);

        authTokenStorage = new SharedPreferencesAuthTokenStorage(mParentActivity);
    }

    /**
     * Tab-hosting constructor. It records the activity, the API client and the account tab root
     * used by displayMenu, but leaves the drawer fields and width untouched.
     */
    public MenuDrawerHelper(Activity mParentActivity, TelveLix mTelveLixApi, View myAccountMgmtTabView) {
        MenuDrawerHelper.mParentActivity = mParentActivity;
        MenuDrawerHelper.mTelveLixApi = mTelveLixApi;
        MenuDrawerHelper.myAccountMgmtTabView = myAccountMgmtTabView;

        authTokenStorage = new SharedPreferencesAuthTokenStorage(mParentActivity);
    }

    /**
     * Must run before addVPN, which enrolls callbacks on these two exchangers. The name strings
     * are the keys DataExchangeCenter looks them up by, so they must stay identical to the names
     * used by any other code sharing them.
     */
    public static void onCreateSetup() {
        entitlements = DataExchangeCenter.singleton().getOrCreate("ENTITLEMENTS");
        vpnInfo = DataExchangeCenter.singleton().getOrCreate("VPN_STATEie");
    }

    /**
     * Caches the account, redraws the menu from that cache, then passes the same object to
     * FetchAvailableAccountInfo. The put comes first because displayMenu and its builders read
     * ACCOUNT_INFO back from DataStore rather than taking it as an argument.
     */
    public static void storeAccountInfo(AccountInfo accountInfo) {
        DataStore.put(DataStore.Key.ACCOUNT_INFO, accountInfo);

        displayMenu();

        FetchAvailableAccountInfo fetchAvailableAccountInfo = new FetchAvailableAccountInfo();
        fetchAvailableAccountInfo.setHelper(new AndroidCentralizedCommandHelper(mParentActivity));
        fetchAvailableAccountInfo.processAccountInfo(accountInfo);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void checkDefaultSMSSetting() {
        // Telephony.Sms.getDefaultSmsPackage exists only from KitKat, so older devices return
        // before reaching it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return;

        String currentPackage = mParentActivity.getPackageName();
        String defaultSmsPackage = null;
        // Any failure leaves defaultSmsPackage null, which makes the check below skip the dialog.
        try {
            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(mParentActivity);
        } catch(Exception ignored){}
        // Offers the switch only when another app is the default SMS handler. If this package
        // already is, or either name is empty, nothing is stored or shown.
        if (!TextUtils.isEmpty(currentPackage) && !TextUtils.isEmpty(defaultSmsPackage)
                && !defaultSmsPackage.equals(currentPackage)) {
            // Stored before the dialog is even created, so the offer counts as made even when the
            // dialog below is not shown. makeAPICalls reads this flag and does not call this
            // method again once it is set.
            DataStore.put(DataStore.Key.DEFAULT_SMS_SETTING_HAS_BEEN_OFFERED, true);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.CALL");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
            builder.setTitle(mParentActivity.getString(R.string.set_messaging_as_default_dialog_title))
                    .setMessage(mParentActivity.getString(R.string.set_messaging_as_default_dialog_text))
                    .setCancelable(false)
                    .setPositiveButton(mParentActivity.getString(R.string.ok), (dialog, id) -> {
                        dialog.cancel();
                        // OK closes the dialog and opens the system screen for changing the
                        // default SMS app, with this package named as the one to choose.
                        Intent intent = new Intent(android.provider.Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                        intent.putExtra(android.provider.Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, currentPackage);
                        mParentActivity.startActivity(intent);
                    });
            AlertDialog alert = builder.create();
            // Shows the dialog only while the activity's root view is on screen. Otherwise the
            // dialog is dropped, and there is no retry.
            if (mParentActivity.getWindow().getDecorView().getRootView().isShown()) {
                alert.show();
            }
        }
    }

    /**
     * Wires the edit links for one plan type. MAIN gets a listener on the edit-plan row that opens
     * the /plan page. GLOBAL and COUNTRY_SPECIFIC share one listener on the global row that opens
     * /international. Each click reports to Firebase and Analytics, closes the drawer, opens
     * WebViewActivity with the URL in the path extra and stores 0 under LAST_CHECK.
     */
    public static void addChangePlan(View view, final PhonePlan.VoicePlanType type) {
        LinearLayout editPlan = view.findViewById(R.id.edit_plan_layout);
        LinearLayout editGlobalPlan = view.findViewById(R.id.edit_global_plans_layout);
        TextView editGlobalPlanText = view.findViewById(R.id.add_edit_global_plans_text);
        // Set on every call, whatever the type, so after this runs the global row text always
        // reads as edit-or-add.
        editGlobalPlanText.setText(mParentActivity.getResources().getString(R.string.edit_or_add_global_plans));
        // Fetched once here and captured by the listeners below, rather than fetched on each
        // click.
        final Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, mParentActivity);
        switch (type) {
            case MAIN:
                editPlan.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "EDIT_MY_PLAN");
                    bundle.putString("item_action", "CLICK");
                    FirebaseTracking.reportButtonClick(mParentActivity, bundle);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("EDIT_MY_PLAN_HAMBURGER_MENU").setAction("EDIT_MY_PLAN_HAMBURGER_MENU_CLICK").build());
                    Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
                    // My-type apps tag the link with the Account campaign, others with Hamburger.
                    // For MESSAGING the path ends
                    // '/plan?utm_source=Messaging&utm_medium=Android&utm_campaign=Hamburger&utm_term=Edit_My_Plan',
                    // with the '?' coming from utmSource.
                    String utmPiece = FpopApp.appType.isMyType() ? "&utm_medium=Android&utm_campaign=Account&utm_term=Plan" : "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Edit_My_Plan";
                    myWebIntent.putExtra("path", mParentActivity.getResources().getString(R.string.MY_WEB_URL) + "/plan" + utmSource(FpopApp.appType) + utmPiece);
                    mDrawerLayout.closeDrawer(mDrawerLeft);
                    mParentActivity.startActivity(myWebIntent);
                    DataStore.put(LAST_CHECK, 0L);
                });
                break;
            case GLOBAL:
            case COUNTRY_SPECIFIC:
                editGlobalPlan.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "EDIT_OR_ADD_GLOBAL_PLAN");
                    bundle.putString("item_action", "CLICK");
                    FirebaseTracking.reportButtonClick(mParentActivity, bundle);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("EDIT_OR_ADD_GLOBAL_PLAN_HAMBURGER_MENU").setAction("EDIT_OR_ADD_GLOBAL_PLAN_HAMBURGER_MENU_CLICK").build());
                    Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
                    // Same pattern as the MAIN link, but fixed to the Hamburger campaign and the
                    // Add_Global_Plan term for every app type.
                    myWebIntent.putExtra("path", mParentActivity.getResources().getString(R.string.MY_WEB_URL)
                            + "/international" + utmSource(FpopApp.appType) + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Add_Global_Plan");
                    mDrawerLayout.closeDrawer(mDrawerLeft);
                    mParentActivity.startActivity(myWebIntent);
                    DataStore.put(LAST_CHECK, 0L);
                });
                break;
        }
    }

    /**
     * Fills the main plan card: the plan name, then minutes, texts and data rows, then days left.
     * A null plan draws nothing, and any null base value counts as 0, which hides that row.
     */
    public static void addPlan(View view, PhonePlan plan) {
        if(plan == null) return;
        String planName = plan.getName();
        long baseSeconds = (plan.getBaseSeconds() != null ? plan.getBaseSeconds() : 0);
        long baseSMS = (plan.getBaseSMS() != null ? plan.getBaseSMS() : 0);
        long baseData = (plan.getBaseData() != null ? plan.getBaseData() : 0);

        // Both are cached objects read at render time, and either may be null before the first
        // responses arrive.
        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        BundlePlanInfo planBundleInfo = DataStore.get(PLAN_BUNDLE);

        TextView planTV = view.findViewById(R.id.plan_tv);
        // The bundle name replaces the plan name only when three things hold: the account marks
        // the current plan as a bundle, a bundle is cached under PLAN_BUNDLE, and its name is
        // non-empty.
        if(accountInfo != null && planBundleInfo != null && accountInfo.getIsCurrentPlanBundle()) {
            planTV.setText(!TextUtils.isEmpty(planBundleInfo.getName()) ? planBundleInfo.getName() : planName);
        } else {
            planTV.setText(planName);
        }

        //Minutes
        TextView minutesTitleTV = view.findViewById(R.id.minutes_left_title);
        TextView minutesTV = view.findViewById(R.id.minutes_left_tv);
        ProgressBar minutesProgressBar = view.findViewById(R.id.minutes_left_progress_bar);

        // A row is shown only when the plan includes some of that allowance. Unlimited plans show
        // the unlimited label with a full bar.
        if (baseSeconds > 0) {
            minutesTitleTV.setVisibility(View.VISIBLE);
            minutesTV.setVisibility(View.VISIBLE);
            minutesProgressBar.setVisibility(View.VISIBLE);

            if (plan.isUnlimitedVoice()) {
                minutesTV.setText(mParentActivity.getString(R.string.unlimited));
                minutesProgressBar.setProgress(100);
            } else {
                // Seconds become whole minutes by integer division. 6000 s gives 100 minutes, so
                // 35 remaining reads '35 of 100' and the bar is 100 * 35 / 100 = 35, which falls
                // in the yellow band.
                int minutesBase = (int) (plan.getBaseSeconds() / 60);
                minutesTV.setText(String.format("%d %s %d", plan.getRemainingMinutes(), mParentActivity.getResources().getString(R.string.of), minutesBase));
                int minutesProgress = (int) (100 * plan.getRemainingMinutes() / minutesBase);
                minutesProgressBar.setProgress(minutesProgress);
                // The brand colour is set first, then replaced by red at 20% or below or by yellow
                // at 50% or below. Reordering these calls would let the brand colour hide the
                // warning colours.
                if(FpopApp.appType.isMyType()) {
                    minutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_teal));
                } else {
                    minutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_green));
                }
                if (minutesProgress <= 20) {
                    minutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_red));
                } else if (minutesProgress <= 50){
                    minutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_yellow));
                }
            }
        } else {
            minutesTitleTV.setVisibility(View.GONE);
            minutesTV.setVisibility(View.GONE);
            minutesProgressBar.setVisibility(View.GONE);
        }

        // Texts
        TextView textsTitleTV = view.findViewById(R.id.texts_left_title);
        TextView textsTV = view.findViewById(R.id.text_left_tv);
        ProgressBar textsProgressBar = view.findViewById(R.id.texts_left_progress_bar);
        if (baseSMS > 0) {
            textsTitleTV.setVisibility(View.VISIBLE);
            textsTV.setVisibility(View.VISIBLE);
            textsProgressBar.setVisibility(View.VISIBLE);
            if (plan.isUnlimitedSMS()) {
                textsTV.setText(mParentActivity.getString(R.string.unlimited));
                textsProgressBar.setProgress(100);
            } else {
                textsTV.setText(String.format("%d %s %d", plan.getRemainingSMS(), mParentActivity.getResources().getString(R.string.of), baseSMS));
                // Multiplying by 100 before dividing keeps small ratios. 80 texts left of 500
                // gives 100 * 80 / 500 = 16 (red), whereas 80 / 500 alone would truncate to 0.
                int textsProgress = (int) (100 * plan.getRemainingSMS() / baseSMS);
                textsProgressBar.setProgress(textsProgress);
                if(FpopApp.appType.isMyType()) {
                    textsProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_teal));
                } else {
                    textsProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_green));
                }
                if (textsProgress <= 20) {
                    textsProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_red));
                } else if (textsProgress <= 50){
                    textsProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_yellow));
                }
            }
        } else {
            textsTitleTV.setVisibility(View.GONE);
            textsTV.setVisibility(View.GONE);
            textsProgressBar.setVisibility(View.GONE);
        }

        // Data
        if (accountInfo == null){
            Log.w("Account Data is null, cannot add daysUntilBillingDate to menu.");
            return;
        }
        TextView dataTitleTV = view.findViewById(R.id.data_left_title) ;
        TextView dataTV = view.findViewById(R.id.data_left_tv);
        ProgressBar dataProgressBar = view.findViewById(R.id.data_left_progress_bar);
        if (baseData > 0) {
            dataTitleTV.setVisibility(View.VISIBLE);
            dataTV.setVisibility(View.VISIBLE);
            dataProgressBar.setVisibility(View.VISIBLE);
            if (plan.isUnlimitedData()) {
                dataTV.setText(mParentActivity.getString(R.string.unlimited));
                dataProgressBar.setProgress(100);
            } else {
                // Data count up and down is in bytes
                dataTV.setText(DataUtils.getFormattedFileSize(plan.getRemainingData()) + " " + mParentActivity.getResources().getString(R.string.of) + " " + DataUtils.getFormattedFileSize(baseData));
                // Remaining and base data are both byte counts. 2 GiB left of 8 GiB gives 100 * 2
                // / 8 = 25, shown in yellow.
                int dataProgress = (int) (100 * plan.getRemainingData() / baseData);
                dataProgressBar.setProgress(dataProgress);
                if(FpopApp.appType.isMyType()) {
                    dataProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_teal));
                } else {
                    dataProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_green));
                }
                if (dataProgress <= 20) {
                    dataProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_red));
                } else if (dataProgress <= 50){
                    dataProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_yellow));
                }
            }
        } else {
            dataTitleTV.setVisibility(View.GONE);
            dataTV.setVisibility(View.GONE);
            dataProgressBar.setVisibility(View.GONE);
        }

        // Days Left
        TextView daysLeftTitleTV = view.findViewById(R.id.days_left_title);
        TextView daysLeftTV = view.findViewById(R.id.days_left_tv);
        ProgressBar daysLeftProgressBar = view.findViewById(R.id.days_left_progress_bar);

        // A missing value becomes -1, which fails the check below and hides the days row.
        Integer daysUntilBillingDate =  accountInfo.getDaysUntilBillingDate();
        if (daysUntilBillingDate == null){
            daysUntilBillingDate = -1;
        }

        // The days row is updated only for plans with a text allowance. Otherwise its views are
        // left untouched.
        if (baseSMS > 0) {
            // Needs both a known day count and cached bundle info, because the bundle's period
            // sets the length of the bar.
            if (daysUntilBillingDate > -1 && planBundleInfo != null) {
                daysLeftTitleTV.setVisibility(View.VISIBLE);
                daysLeftTV.setVisibility(View.VISIBLE);
                daysLeftProgressBar.setVisibility(View.VISIBLE);
                daysLeftTV.setText(String.format("%s %s", daysUntilBillingDate, mParentActivity.getResources().getString(R.string.days_left_short)));

                int daysProgress = 0;
                int daysInPlan = 0;
                // Maps the billing period to a nominal day count. An unlisted period keeps 0 and
                // draws an empty bar.
                switch (planBundleInfo.getPeriod()) {
                    case MONTHLY:
                    case SIXTYDAY:
                        daysInPlan = 30;
                        break;
                    case THREEMONTH:
                        daysInPlan = 90;
                        break;
                    case SIXMONTH:
                        daysInPlan = 182;
                        break;
                    case YEARLY:
                        daysInPlan = 365;
                        break;
                    case TWOYEAR:
                        daysInPlan = 730;
                        break;
                    default:
                        break;
                }
                if (daysInPlan > 0) {
                    // Integer percentage of the period still to run. 12 days left of a 30-day
                    // period gives 100 * 12 / 30 = 40, and 200 days left of a yearly one gives 54.
                    daysProgress = 100 * daysUntilBillingDate / daysInPlan;
                    daysLeftProgressBar.setProgress(daysProgress);
                } else {
                    daysLeftProgressBar.setProgress(0);
                }
            } else {
                daysLeftTitleTV.setVisibility(View.GONE);
                daysLeftTV.setVisibility(View.GONE);
                daysLeftProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets up the services row. Every path that wires listeners points them at the /services page.
     * Accounts that qualify for or hold the premium voice entitlement also get an expandable
     * drop-down with a premium voice entry.
     */
    public static void addServices(View view, PhonePlan plan) {
        final RelativeLayout servicesMainLayout = view.findViewById(R.id.services_main_layout);
        final ImageView servicesDropDown = view.findViewById(R.id.services_dropdown_arrow);
        LinearLayout downArrowLayout = view.findViewById(R.id.services_details_layout);
        final TextView servicesText = view.findViewById(R.id.services_tv);
        final ImageView servicesImage = view.findViewById(R.id.services_image_view);

        // Shared by several views below. Besides opening the page, it stores 0 under LAST_CHECK
        // and closes the drawer after starting the activity.
        OnClickListener onAvailableServicesListener = v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AVAILABLE_SERVICES");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
            tracker.send(new HitBuilders.EventBuilder().setCategory("AVAILABLE_SERVICES_HAMBURGER_MENU").setAction("AVAILABLE_SERVICES_HAMBURGER_MENU_CLICK").build());
            Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
            // Inline copy of the utmSource mapping, so adding an app type means updating both
            // places.
            String dynamicURL = mParentActivity.getString(R.string.MY_WEB_URL) + "/services" + (FpopApp.appType.equals(MESSAGING) ? "?utm_source=Messaging" : FpopApp.appType.equals(OTT) ? "?utm_source=OTT" : FpopApp.appType.equals(UNREAL) ? "?utm_source=UNREAL" : FpopApp.appType.equals(VTELL) ? "?utm_source=VTELL" : FpopApp.appType.equals(FONUS) ? "?utm_source=FONUS" : "");
            dynamicURL += FpopApp.appType.isMyType() ? "&utm_medium=Android&utm_campaign=Account&utm_term=Services" : "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Available_Services";
            myWebIntent.putExtra("path", dynamicURL);
            mParentActivity.startActivity(myWebIntent);
            DataStore.put(DataStore.Key.LAST_CHECK, 0L);
            // Close drawer menu when opening web view
            mDrawerLayout.closeDrawer(mDrawerLeft);
        };

        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        Network network = DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
        // Without account or provider data, or for the three listed Network values, the whole row
        // just links to the website and the drop-down is hidden.
        if (accountInfo == null || network == null || ImmutableList.of(Network.ZOOM, Network.FOGG, Network.MASMOVILC).contains(network)) {
            Log.w("Cannot add services");
            servicesMainLayout.setOnClickListener(onAvailableServicesListener);
            servicesText.setOnClickListener(onAvailableServicesListener);
            servicesImage.setOnClickListener(onAvailableServicesListener);
            servicesDropDown.setVisibility(View.GONE);
            downArrowLayout.setVisibility(View.GONE);
            return;
        }

        // With no plan, or a plan without a text allowance, the method stops here, so none of the
        // premium voice views are wired on this pass.
        long baseSMS = plan == null || plan.getBaseSMS() == null ? 0 : plan.getBaseSMS();
        boolean hasPremiumVoice = accountInfo.getEntitlements().contains(Entitlement.PREMIUM_VOICE);
        if (baseSMS <= 0) {
            return;
        }
        TextView pvText = view.findViewById(R.id.premium_voice_tv);
        ImageView pvImage = view.findViewById(R.id.premium_voice_image_view);
        TextView addServicesText = view.findViewById(R.id.add_edit_services_text);
        ImageView addServicesAdd = view.findViewById(R.id.add_edit_services_image);
        TextView pvStatus = view.findViewById(R.id.pv_status);

        // Qualifying accounts, and ones already holding the entitlement, get a drop-down. Both the
        // arrow and the row toggle the details panel and flip the arrow icon.
        if(PremiumVoiceQualifier.qualifies() || hasPremiumVoice) { // account qualifies for PV or current number is PV
            servicesDropDown.setVisibility(View.VISIBLE);
            OnClickListener onDropDownClick = v -> {
                if(downArrowLayout.getVisibility() == View.VISIBLE) {
                    downArrowLayout.setVisibility(View.GONE);
                    servicesDropDown.setImageResource(R.drawable.ic_arrow_drop_down);
                }
                else {
                    downArrowLayout.setVisibility(View.VISIBLE);
                    servicesDropDown.setImageResource(R.drawable.ic_arrow_drop_up);
                }
            };
            servicesDropDown.setOnClickListener(onDropDownClick);
            servicesMainLayout.setOnClickListener(onDropDownClick);

            // Holders start collapsed with the status label visible. The add-services entries
            // inside open the services page.
            if(hasPremiumVoice) {
                servicesDropDown.setVisibility(View.VISIBLE);
                servicesDropDown.setImageResource(R.drawable.ic_arrow_drop_down);
                downArrowLayout.setVisibility(View.GONE);
                pvText.setText(R.string.premium_voice);
                pvStatus.setVisibility(View.VISIBLE);

                addServicesAdd.setOnClickListener(onAvailableServicesListener);
                addServicesText.setOnClickListener(onAvailableServicesListener);
            }
            else {
                servicesDropDown.setVisibility(View.VISIBLE);
                servicesDropDown.setImageResource(R.drawable.ic_arrow_drop_up);
                downArrowLayout.setVisibility(View.VISIBLE);
                pvText.setText(R.string.get_pv);
                pvStatus.setVisibility(View.GONE);
                final Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
                OnClickListener onAddPV = v -> {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE");
                    bundle.putString("item_action", "CLICK");
                    FirebaseTracking.reportButtonClick(mParentActivity, bundle);
                    tracker.send(new HitBuilders.EventBuilder().setCategory("PREMIUM_VOICE_HAMBURGER_MENU").setAction("PREMIUM_VOICE_HAMBURGER_MENU_CLICK").build());
                    Log.i("-- User is selecting PV");
                    Intent premiumCallIntent = new Intent(mParentActivity, PremiumCallActivity.class);
                    premiumCallIntent.putExtra("phoneNumber", "");
                    mParentActivity.startActivity(premiumCallIntent);

                    // Close drawer menu when opening premium call page
                    mDrawerLayout.closeDrawer(mDrawerLeft);
                };
                pvText.setOnClickListener(onAddPV);
                pvImage.setOnClickListener(onAddPV);

                addServicesAdd.setOnClickListener(onAvailableServicesListener);
                addServicesText.setOnClickListener(onAvailableServicesListener);
            }
        } else { // account does not qualify for PV and user does not have it
            Log.w("Does not qualify for PV, hiding drop down and directing user to website");
            servicesMainLayout.setOnClickListener(onAvailableServicesListener);
            servicesText.setOnClickListener(onAvailableServicesListener);
            servicesImage.setOnClickListener(onAvailableServicesListener);
            servicesDropDown.setVisibility(View.GONE);
            downArrowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the global plan section for one plan. addPlans calls it once per global plan and every
     * call writes the same views, so with several global plans the last one's name and minutes
     * stay on screen. For one Network value the section and its divider are hidden instead.
     */
    public static void addGlobalPlan(View view, final PhonePlan plan) {
        RelativeLayout mainLayout = view.findViewById(R.id.global_plans_main_layout);
        if(DataStore.get(TELVELIX_SIM_PROVIDER)!= null) {
            // Compares the stored provider with the single Network value for which global plans
            // are not offered. That value hides the section and divider, then returns.
            if(Network.MASMOVILC.equals(DataStore.get(TELVELIX_SIM_PROVIDER))) {
                View divider = view.findViewById(R.id.global_plans_divider);
                mainLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                return;
            }
        }

        final ImageView dropDownArrow = view.findViewById(R.id.global_plans_dropdown_arrow);
        final LinearLayout detailsLayout = view.findViewById(R.id.global_plans_details_layout);
        LinearLayout minutesLayout = view.findViewById(R.id.global_plans_minutes_layout);

        TextView detailsTV = view.findViewById(R.id.add_edit_global_plans_text);
        detailsTV.setText(mParentActivity.getResources().getString(R.string.edit_or_add_global_plans));
        // Made visible before the checks, so a section hidden by an earlier render reappears. It
        // is hidden again below if the plan has no voice seconds.
        minutesLayout.setVisibility(View.VISIBLE);

        // Toggles the details panel and flips the arrow icon. It is set on both the arrow and the
        // row.
        OnClickListener onMainClick = v -> {
            if(detailsLayout.getVisibility() == View.VISIBLE) {
                detailsLayout.setVisibility(View.GONE);
                dropDownArrow.setImageResource(R.drawable.ic_arrow_drop_down);
            }
            else {
                detailsLayout.setVisibility(View.VISIBLE);
                dropDownArrow.setImageResource(R.drawable.ic_arrow_drop_up);
            }
        };
        dropDownArrow.setOnClickListener(onMainClick);
        mainLayout.setOnClickListener(onMainClick);

        TextView globalPlanNameTV= view.findViewById(R.id.global_plan_name);
        TextView globalMinutesTV = view.findViewById(R.id.global_minutes_left_tv) ;
        ProgressBar globalMinutesProgressBar = view.findViewById(R.id.global_minutes_left_progress_bar);

        long globalBaseSeconds = plan.getBaseSeconds()==null?0:plan.getBaseSeconds();
        if (globalBaseSeconds > 0) {
            globalPlanNameTV.setText(plan.getName());
            if (plan.isUnlimitedVoice()){
                globalMinutesTV.setText(mParentActivity.getString(R.string.unlimited));
                globalMinutesProgressBar.setProgress(100);
            } else {
                // Same whole-minute arithmetic as addPlan. 3000 s gives 50 minutes, so 10
                // remaining reads '10 of 50' and the bar is 20, which is red. Unlike addPlan, the
                // base colour here is always green.
                int minutesBase = (int) (globalBaseSeconds / 60);
                globalMinutesTV.setText(String.format("%d %s %d", plan.getRemainingMinutes(), mParentActivity.getResources().getString(R.string.of), minutesBase));
                int minutesProgress = (int) (100 * plan.getRemainingMinutes() / minutesBase);
                globalMinutesProgressBar.setProgress(minutesProgress);
                globalMinutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_green));
                if (minutesProgress <= 20) {
                    globalMinutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_red));
                } else if (minutesProgress <= 50){
                    globalMinutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_yellow));
                }
            }
        } else {
            minutesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Country-specific twin of addGlobalPlan. It uses the same provider check and the same shared
     * row, arrow and details panel, but its own name, minutes and bar views. Each call overwrites
     * the same views, so the last country plan is the one that stays shown.
     */
    public static void addCountrySpecificPlan(View view, final PhonePlan plan) {
        RelativeLayout mainLayout = view.findViewById(R.id.global_plans_main_layout);
        if(DataStore.get(TELVELIX_SIM_PROVIDER)!= null) {
            if(Network.MASMOVILC.equals(DataStore.get(TELVELIX_SIM_PROVIDER))) {
                View divider = view.findViewById(R.id.global_plans_divider);
                mainLayout.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                return;
            }
        }

        final ImageView dropDownArrow = view.findViewById(R.id.global_plans_dropdown_arrow);
        final LinearLayout detailsLayout = view.findViewById(R.id.global_plans_details_layout);
        LinearLayout minutesLayout = view.findViewById(R.id.country_specific_plans_minutes_layout);

        TextView detailsTV = view.findViewById(R.id.add_edit_global_plans_text);
        detailsTV.setText(mParentActivity.getResources().getString(R.string.edit_or_add_global_plans));
        minutesLayout.setVisibility(View.VISIBLE);

        OnClickListener onMainClick = v -> {
            if(detailsLayout.getVisibility() == View.VISIBLE) {
                detailsLayout.setVisibility(View.GONE);
                dropDownArrow.setImageResource(R.drawable.ic_arrow_drop_down);
            }
            else {
                detailsLayout.setVisibility(View.VISIBLE);
                dropDownArrow.setImageResource(R.drawable.ic_arrow_drop_up);
            }
        };
        // Replaces any toggle listener that addGlobalPlan set on the same arrow and row. Both
        // toggle the same panel, so the behaviour is unchanged.
        dropDownArrow.setOnClickListener(onMainClick);
        mainLayout.setOnClickListener(onMainClick);

        TextView countrySpecificPlanNameTV= view.findViewById(R.id.country_specific_plan_name);
        TextView countrySpecificMinutesTV = view.findViewById(R.id.country_specific_minutes_left_tv) ;
        ProgressBar countrySpecificMinutesProgressBar = view.findViewById(R.id.country_specific_minutes_left_progress_bar);

        long globalBaseSeconds = plan.getBaseSeconds()==null?0:plan.getBaseSeconds();
        if (globalBaseSeconds > 0) {
            countrySpecificPlanNameTV.setText(plan.getName());
            if (plan.isUnlimitedVoice()){
                countrySpecificMinutesTV.setText(mParentActivity.getString(R.string.unlimited));
                countrySpecificMinutesProgressBar.setProgress(100);
            } else {
                int minutesBase = (int) (globalBaseSeconds / 60);
                countrySpecificMinutesTV.setText(String.format("%d %s %d", plan.getRemainingMinutes(), mParentActivity.getResources().getString(R.string.of), minutesBase));
                // For example, 1200 s gives 20 minutes, so 5 remaining reads '5 of 20' and gives
                // 25, which is yellow.
                int minutesProgress = (int) (100 * plan.getRemainingMinutes() / minutesBase);
                countrySpecificMinutesProgressBar.setProgress(minutesProgress);
                countrySpecificMinutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_green));
                if (minutesProgress <= 20) {
                    countrySpecificMinutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_red));
                } else if (minutesProgress <= 50){
                    countrySpecificMinutesProgressBar.setProgressDrawable(mParentActivity.getResources().getDrawable(R.drawable.progress_bar_yellow));
                }
            }
        } else {
            minutesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used instead of the global and country builders when the account has neither kind of plan.
     * It labels the row as add-a-plan, hides both minutes layouts, makes the row toggle the
     * details panel and points the inner row at the international plan URL.
     */
    public static void addAddInternationalPlan(View view) {
        // Same provider exclusion as the global builders, but without their null pre-check; equals
        // on the enum constant simply returns false for a null stored value.
        if(Network.MASMOVILC.equals(DataStore.get(TELVELIX_SIM_PROVIDER))) {
            RelativeLayout mainLayout = view.findViewById(R.id.global_plans_main_layout);
            View divider = view.findViewById(R.id.global_plans_divider);
            mainLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
            return;
        }

        RelativeLayout mainLayout = view.findViewById(R.id.global_plans_main_layout);
        LinearLayout globalPlansLayout = view.findViewById(R.id.edit_global_plans_layout);
        final ImageView dropDownArrow = view.findViewById(R.id.global_plans_dropdown_arrow);
        final LinearLayout detailsLayout = view.findViewById(R.id.global_plans_details_layout);
        LinearLayout minutesLayout = view.findViewById(R.id.global_plans_minutes_layout);
        LinearLayout countrySpecificPlansMinutesLayout = view.findViewById(R.id.country_specific_plans_minutes_layout);

        TextView detailsTV = view.findViewById(R.id.add_edit_global_plans_text);
        detailsTV.setText(mParentActivity.getResources().getString(R.string.add_global_plan));
        minutesLayout.setVisibility(View.GONE);
        countrySpecificPlansMinutesLayout.setVisibility(View.GONE);

        OnClickListener onMainClick = v -> {
            if(detailsLayout.getVisibility() == View.VISIBLE) {
                detailsLayout.setVisibility(View.GONE);
                dropDownArrow.setImageResource(R.drawable.ic_arrow_drop_down);
            }
            else {
                detailsLayout.setVisibility(View.VISIBLE);
                dropDownArrow.setImageResource(R.drawable.ic_arrow_drop_up);
            }
        };
        dropDownArrow.setOnClickListener(onMainClick);
        mainLayout.setOnClickListener(onMainClick);

        final Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
        // In this case this is the only listener on the edit row, because addPlans skips
        // addChangePlan(GLOBAL) when there are no global or country plans.
        globalPlansLayout.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "ADD_GLOBAL_PLAN");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            tracker.send(new HitBuilders.EventBuilder().setCategory("ADD_GLOBAL_PLAN_HAMBURGER_MENU").setAction("ADD_GLOBAL_PLAN_HAMBURGER_MENU_CLICK").build());
            Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
            myWebIntent.putExtra("path", mParentActivity.getResources().getString(R.string.acct_international_plan_url)
                    + utmSource(FpopApp.appType) + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Add_Global_Plan");
            mDrawerLayout.closeDrawer(mDrawerLeft);
            mParentActivity.startActivity(myWebIntent);
            DataStore.put(LAST_CHECK, 0L);
        });
    }

    /**
     * Wires the tutorials row, image and text to one listener. It reports the click and starts the
     * tutorials screen through an implicit action with FROM_MENU set; the drawer is not closed
     * here.
     */
    public static void addTutorial(View view) {
        RelativeLayout tutorialsMainLayout = view.findViewById(R.id.tutorials_layout);
        ImageView tutorialsImageView = view.findViewById(R.id.tutorials_image_view);
        TextView tutorialsTextView = view.findViewById(R.id.tutorials_tv);

        final Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
        OnClickListener onTutorialsClickListener = v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "TUTORIAL");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            tracker.send(new HitBuilders.EventBuilder().setCategory("TUTORIAL_HAMBURGER_MENU")
                    .setAction("TUTORIAL_HAMBURGER_MENU_CLICK").build());
            Intent tutorialsItem = new Intent("com.telvelix.TUTORIALS");
            tutorialsItem.putExtra("FROM_MENU", true);
            tutorialsItem.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mParentActivity.startActivity(tutorialsItem);
        };
        tutorialsMainLayout.setOnClickListener(onTutorialsClickListener);
        tutorialsImageView.setOnClickListener(onTutorialsClickListener);
        tutorialsTextView.setOnClickListener(onTutorialsClickListener);
    }

    /**
     * Wires the diagnostics row, image and text to open the app through MyTelveLixLauncher. The
     * drawer is closed first only for non-My app types.
     */
    public static void addMyTelveLix(View view) {
        RelativeLayout myTelveLixLayout = view.findViewById(R.id.diagnostics_layout);
        ImageView myTelveLixImageView = view.findViewById(R.id.diagnostics_image_view);
        TextView myTelveLixTextView = view.findViewById(R.id.diagnostics_tv);

        OnClickListener onMyTelveLixClickListener = v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DIAGNOSTICS");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
            tracker.send(new HitBuilders.EventBuilder().setCategory("DIAGNOSTICS_HAMBURGER_MENU").setAction("DIAGNOSTICS_HAMBURGER_MENU_CLICK").build());
            if(!FpopApp.appType.isMyType()) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
            new MyTelveLixLauncher(mParentActivity).launchVoicemailApp();
        };

        myTelveLixLayout.setOnClickListener(onMyTelveLixClickListener);
        myTelveLixImageView.setOnClickListener(onMyTelveLixClickListener);
        myTelveLixTextView.setOnClickListener(onMyTelveLixClickListener);
    }

    /**
     * Subscribes to the entitlement and VPN-state exchangers, fires them if they already hold
     * valid data, and makes the VPN row run runVpn on tap. onCreateSetup must have created the
     * exchangers first.
     */
    public static void addVPN(View view) {

        RelativeLayout vpnMainLayout = view.findViewById(R.id.vpn_layout);
        ImageView vpnImageView = view.findViewById(R.id.vpn_iv);
        TextView vpnTextView = view.findViewById(R.id.vpn_tv);
        String activationLabel = mParentActivity.getString(R.string.ready);
        String onLabel = mParentActivity.getString(R.string.on);
        String toggleLabel = mParentActivity.getString(R.string.disable);

        // The stored callback is passed back in and the returned one is kept, so the field always
        // holds what onDestroy later hands to dismissOnChange.
        entitlementsCallback = entitlements.enrollIfNotFound(entitlementsCallback, callback -> {
            try {
                List<String> featureCloudChanges = callback.getNew().getTypedArray(String.class, "ENTITLEMENTS");
                String[] features = {"VPN", "CHILD_SERVICES", "ADBLOCK", "PRIVATE_WIFI"};
                for(String feature: features) {
                    if(featureCloudChanges.contains(feature)) {
                        return;
                    }
                }
            } catch(Exception ignored){}
        });
        vpnActivation = vpnInfo.enrollIfNotFound(vpnActivation, callback -> {
            try {
                Integer protocolState = callback.getNew().getJson().getInt("VPN_STATEie");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        // Called after both enrollments, so any delivery these triggers cause reaches the
        // callbacks just registered.
        entitlements.triggerIfValid();
        vpnInfo.triggerIfValid();

        OnClickListener onVpnEnableClickListener = v -> {
            FirebaseTracking.reportButtonClick(mParentActivity, "vpn_tapped");
            runVpn.run();
        };
        vpnMainLayout.setOnClickListener(onVpnEnableClickListener);
        vpnImageView.setOnClickListener(onVpnEnableClickListener);
        vpnTextView.setOnClickListener(onVpnEnableClickListener);
    }

    /**
     * My-type variant of the plan and services links. The plan row, image and text open /plan, and
     * the services row, image and text open /services, both tagged with the Hamburger campaign.
     * Neither link closes the drawer, and only the services link stores 0 under LAST_CHECK.
     */
    public static void addPlanAndServicesLinksForMy(View view) {
        RelativeLayout planMainLayout = view.findViewById(R.id.plan_layout);
        ImageView editPlanImageView = view.findViewById(R.id.edit_plan_image);
        TextView editPlanTextView = view.findViewById(R.id.edit_plan_button);

        final Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
        OnClickListener onPlanClickListener = v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "EDIT_MY_PLAN");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            tracker.send(new HitBuilders.EventBuilder().setCategory("EDIT_MY_PLAN_HAMBURGER_MENU").setAction("EDIT_MY_PLAN_HAMBURGER_MENU_CLICK").build());
            Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
            myWebIntent.putExtra("path", mParentActivity.getResources().getString(R.string.MY_WEB_URL)
                    + "/plan" + utmSource(FpopApp.appType) + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Edit_My_Plan");
            Log.d("test_tag", " link "+myWebIntent.getStringExtra("path"));
            mParentActivity.startActivity(myWebIntent);
        };
        planMainLayout.setOnClickListener(onPlanClickListener);
        editPlanImageView.setOnClickListener(onPlanClickListener);
        editPlanTextView.setOnClickListener(onPlanClickListener);

        RelativeLayout servicesLayout = view.findViewById(R.id.services_main_layout);
        ImageView servicesImageView = view.findViewById(R.id.services_image_view);
        TextView servicesTextView = view.findViewById(R.id.services_tv);
        OnClickListener onAvailableServicesListener = v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "AVAILABLE_SERVICES");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, mParentActivity)
                    .send(new HitBuilders.EventBuilder().setCategory("AVAILABLE_SERVICES_HAMBURGER_MENU")
                            .setAction("AVAILABLE_SERVICES_HAMBURGER_MENU_CLICK").build());
            Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
            myWebIntent.putExtra("path", mParentActivity.getString(R.string.MY_WEB_URL)
                    + "/services" + utmSource(FpopApp.appType) + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Available_Services");
            mParentActivity.startActivity(myWebIntent);
            DataStore.put(DataStore.Key.LAST_CHECK, 0L);
        };
        servicesLayout.setOnClickListener(onAvailableServicesListener);
        servicesImageView.setOnClickListener(onAvailableServicesListener);
        servicesTextView.setOnClickListener(onAvailableServicesListener);
    }

    /**
     * Shows who is signed in and their phone number. It needs both cached account info and SIP
     * config; without either it logs and leaves the views unchanged.
     */
    public static void addUserNameAndNumber(View view) {
        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);

        if(accountInfo == null) {
            Log.w("accountInfo not set yet.");
            return;
        }

        SipConfig sipConfig = DataStore.get(DataStore.Key.SIP_CONFIG);

        if(sipConfig == null) {
            Log.w("sipConfig not set yet.");
            return;
        }

        TextView emailText = view.findViewById(R.id.email_tv);

        // My types greet by local hour: 2 to 11 is morning, 12 to 16 is afternoon, and every other
        // hour is evening. So at 1 am the user sees the evening greeting.
        if(FpopApp.appType.isMyType()) {
            String greeting = "Good evening, ";
            Calendar c = Calendar.getInstance();
            int timeOfDay = c.get(Calendar.HOUR_OF_DAY);

            if (timeOfDay >= 2 && timeOfDay < 12){
                greeting = "Good morning, ";
            }else if (timeOfDay >= 12 && timeOfDay < 17){
                greeting = "Good afternoon, ";
            }
            // The full name is used only when first and last name are both present; otherwise the
            // email follows the greeting.
            if(TextUtils.isEmpty(accountInfo.getFirstName()) || TextUtils.isEmpty(accountInfo.getLastName())) {
                emailText.setText(greeting + accountInfo.getEmail());
            } else {
                emailText.setText(greeting + accountInfo.getFirstName() + " " + accountInfo.getLastName());
            }
        } else {
            emailText.setText(accountInfo.getEmail());
        }

        TextView phoneNumberText = view.findViewById(R.id.phone_number_tv);
        String phoneNumber = accountInfo.getPhoneNumber();
        // Without a number, the registration state is deleted and a dialog pointing to the phone
        // number page is launched. The method returns before any change-number link is wired.
        if (TextUtils.isEmpty(phoneNumber)) {
            Log.w("Missing phone number");
            DataStore.delete(DataStore.Key.REGISTRATION_STATE);
            Intent intent = new Intent(mParentActivity, DialogActivity.class)
                    .putExtra(DialogActivity.DialogType.class.getName(), "SHOW_DIALOG_WITH_WEB_VIEW_AND_911")
                    .putExtra("TITLE", mParentActivity.getString(R.string.phone_number_required))
                    .putExtra("MESSAGE", mParentActivity.getString(R.string.visit_order_phone_number_page_dialog_text))
                    .putExtra("LINK", "/mobile/webapi/acct_choose_phone_number")
                    .putExtra("BUTTON", mParentActivity.getString(R.string.visit_order_phone_number_page_dialog_button))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mParentActivity.startActivity(intent);
            return;
        } else {
            // Formatted for display using the SIP config's country.
            phoneNumberText.setText(PhoneNumberFormatter.formatForUI(phoneNumber, sipConfig.getCountry()));
        }

        // The change_number id is an ImageView in the My layout and a TextView in the other, so
        // each branch looks it up with its own type.
        if(FpopApp.appType.isMyType()) {
            ImageView changeNumberView = view.findViewById(R.id.change_number);
            changeNumberView.setOnClickListener(v -> {
                FirebaseTracking.reportButtonClick(mParentActivity, "transfer_num_tap");
                Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
                myWebIntent.putExtra("path", mParentActivity.getResources().getString(R.string.MY_WEB_URL)
                        + "/phone-numbers/transfer-number?utm_source=UNREAL&utm_medium=Android&utm_campaign=Account&utm_term=Transfer_Number");
                mParentActivity.startActivity(myWebIntent);
            });
        } else {
            TextView changeNumberText = view.findViewById(R.id.change_number);
            // The change-number link is hidden when the SIP country is ES; otherwise it opens the
            // get-new-number page.
            if(sipConfig.getCountry() != null && sipConfig.getCountry().equals(Country.ES)){
                changeNumberText.setVisibility(View.GONE);
            } else {
                changeNumberText.setOnClickListener(v -> {
                    FirebaseTracking.reportButtonClick(mParentActivity, "change_num_tap");
                    Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
                    myWebIntent.putExtra("path", mParentActivity.getResources().getString(R.string.MY_WEB_URL)
                            + "/phone-numbers/get-new-number" + utmSource(FpopApp.appType) + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Change_Number");
                    mParentActivity.startActivity(myWebIntent);
                });
            }
        }
    }

    /**
     * Sorts the cached raw plans into a main plan, an optional data plan, and lists of global and
     * country-specific plans, then calls the section builders for the app type. Returns without
     * drawing when no plans are cached.
     */
    public static void addPlans(View view) {
        if(localPlans == null || localPlans.isEmpty()) {
            return;
        }
        PhonePlan currentMainPlan = null;
        PhonePlan currentDataPlan = null;
        ArrayList<PhonePlan> globalPlans = new ArrayList<>();
        ArrayList<PhonePlan> countrySpecificPlans = new ArrayList<>();

        for(Plan plan: localPlans) {
            PhonePlan phonePlan = PhonePlan.fromAclPlan(plan);
            // Data plans are not shown on their own. They are held so their numbers can be copied
            // into a MAIN plan that comes after them in the list; a MAIN plan listed before the
            // data plan keeps its own data fields.
            if(phonePlan.getPlanType() == PhonePlan.PlanType.DATA_PLAN) {
                currentDataPlan = phonePlan;
                continue;
            }

            PhonePlan.VoicePlanType type = phonePlan.getVoicePlanType();
            if(type != null) {
                switch(type) {
                    case MAIN:
                        // Whenever the server reports remaining premium minutes, they are stored
                        // and the temporary count is reset to 0.
                        if(phonePlan.getRemainingPremiumMinutes() != null) {
                            DataStore.put(DataStore.Key.PREMIUM_VOICE_MINUTES, phonePlan.getRemainingPremiumMinutes());
                            DataStore.put(DataStore.Key.TEMP_PREMIUM_VOICE_MINUTES, 0L);
                        }

                        if(currentDataPlan != null) {
                            // A data plan with the sku 'plan-ott-zero' is not merged. Instead the
                            // main plan's base data is cleared, which addPlan reads as 0 and so
                            // hides the data row.
                            if(!currentDataPlan.getSku().equals("plan-ott-zero")) {
                                phonePlan.setUnlimitedData(currentDataPlan.isUnlimitedData());
                                phonePlan.setRemainingData(currentDataPlan.getRemainingData());
                                phonePlan.setBaseData(currentDataPlan.getBaseData());
                            }
                            else
                                phonePlan.setBaseData(null);
                        }
                        // If several MAIN plans are returned, the last one is the one drawn.
                        currentMainPlan = phonePlan;
                        break;
                    case GLOBAL:
                        globalPlans.add(phonePlan);
                        break;
                    case COUNTRY_SPECIFIC:
                        countrySpecificPlans.add(phonePlan);
                        break;
                }
            }
        }

        // Non-My apps build the full card in this order: main plan, its edit link, then either the
        // add-international row or every global and country plan followed by their shared edit
        // link, and finally services. My apps use the circular data view and the two web links.
        if(!FpopApp.appType.isMyType()) {
            addPlan(view, currentMainPlan);
            addChangePlan(view, PhonePlan.VoicePlanType.MAIN);
            if(globalPlans.size() == 0 && countrySpecificPlans.size() == 0) {
                addAddInternationalPlan(view);
            } else {
                for(PhonePlan plan: globalPlans) {
                    addGlobalPlan(view, plan);
                }
                for(PhonePlan plan: countrySpecificPlans) {
                    addCountrySpecificPlan(view, plan);
                }
                addChangePlan(view, PhonePlan.VoicePlanType.GLOBAL);
            }
            addServices(view, currentMainPlan);
        } else {
            addPlanForMy(view, currentMainPlan);
            addPlanAndServicesLinksForMy(view);
        }
    }

    /**
     * Shows the shop entry only for US accounts and hides the row and divider for every other
     * country. It needs account info and SIP config; without either the row is left as it was.
     */
    public static void addFreedomShop(View view) {
        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        if (accountInfo == null) {
            Log.w("accountInfo not set yet.");
            return;
        }

        SipConfig sipConfig = DataStore.get(DataStore.Key.SIP_CONFIG);
        if (sipConfig == null) {
            Log.w("sipConfig not set yet.");
            return;
        }

        if (accountInfo.getCountry() == Country.US) {
            RelativeLayout freedomShopLayout = view.findViewById(R.id.freedomshop_layout);
            ImageView freedomShopImageView = view.findViewById(R.id.freedomshop_image_view);
            TextView freedomShopTextView = view.findViewById(R.id.freedomshop_tv);
            final Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);

            OnClickListener onFreedomShopClickListener = v -> {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "FREEDOMSHOP");
                bundle.putString("item_action", "CLICK");
                FirebaseTracking.reportButtonClick(mParentActivity, bundle);
                FirebaseTracking.reportButtonClick(mParentActivity, "shop_menu_tap");
                tracker.send(new HitBuilders.EventBuilder().setCategory("FREEDOMSHOP_HAMBURGER_MENU").setAction("FREEDOMSHOP_HAMBURGER_MENU_CLICK").build());
                // The link carries the current access token as a query parameter, read at click
                // time. It is opened with ACTION_VIEW, so whichever app handles the URL receives
                // it, not WebViewActivity.
                String freedomShopURI = mParentActivity.getResources().getString(R.string.freedomshop_url)
                        + utmSource(FpopApp.appType) + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=FreedomShop"
                        + String.format("&accessToken=%s", authTokenStorage.getAccessToken());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(freedomShopURI));
                mDrawerLayout.closeDrawer(mDrawerLeft);
                mParentActivity.startActivity(intent);
            };

            freedomShopLayout.setOnClickListener(onFreedomShopClickListener);
            freedomShopImageView.setOnClickListener(onFreedomShopClickListener);
            freedomShopTextView.setOnClickListener(onFreedomShopClickListener);
        } else {
            RelativeLayout freedomShopLayout = view.findViewById(R.id.freedomshop_layout);
            View freedomShopDivider = view.findViewById(R.id.freedomshop_divider);
            freedomShopLayout.setVisibility(View.GONE);
            freedomShopDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the bottom action's icon and label by app type: MESSAGING and My types show sync, the
     * rest show log out. One click handler is wired to both the image and the text.
     */
    public static void addRefreshConfig(View view) {
        final ImageView refreshImageView = view.findViewById(R.id.refresh_account_image);
        final TextView refreshTextView = view.findViewById(R.id.refresh_account_text);
        if(FpopApp.appType.equals(MESSAGING)) {
            refreshImageView.setImageResource(R.drawable.refresh_icon);
            refreshTextView.setText(mParentActivity.getString(R.string.sync_now));
        } else if (FpopApp.appType.isMyType()) {
            refreshImageView.setImageResource(R.drawable.refresh_icon_black);
            refreshTextView.setText(mParentActivity.getString(R.string.sync_now));
        } else {
            refreshImageView.setImageResource(R.drawable.ott_logout);
            refreshTextView.setText(mParentActivity.getString(R.string.log_out));
        }

        // On tap, this empties the API response cache, closes the drawer for non-My types and
        // clears stored tokens below Android P or for OTT. MESSAGING and My types then clear data
        // and finish the activity; other types are asked what to do with stored SMS.
        OnClickListener onRefreshClickListener = v -> {
            final Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
            try {
                // A cache IOException is only printed, and the rest of the flow still runs.
                TelveLixApiService.instance.getCache().evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(!FpopApp.appType.isMyType()) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P || FpopApp.appType.equals(OTT)) {
                // Overwrites the stored tokens with null and zero values. On Android P and above
                // the tokens are kept, except for OTT.
                authTokenStorage.updateTokens(new TokenInfo(null, null, 0, null));
            }
            Log.i("----- Successfully log out of the ACL");
            if(FpopApp.appType.equals(MESSAGING) || FpopApp.appType.isMyType()) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SYNC_ACCOUNT_DATA");
                bundle.putString("item_action", "CLICK");
                FirebaseTracking.reportButtonClick(mParentActivity, bundle);
                tracker.send(new HitBuilders.EventBuilder().setCategory("SYNC_ACCOUNT_DATA_HAMBURGER_MENU")
                        .setAction("SYNC_ACCOUNT_DATA_HAMBURGER_MENU_CLICK").build());
                // Chooses the data-clearing routine by SDK level; finish then closes the activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    PrefsTelveLixUpdate.clearData(mParentActivity.getApplicationContext(), false, true);
                }else{
                    PrefsTelveLixUpdate.clearDataForAndroidQ(mParentActivity.getApplicationContext(), false, true, false);
                }
                mParentActivity.finish();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "OTT_LOGOUT");
                bundle.putString("item_action", "CLICK");
                FirebaseTracking.reportButtonClick(mParentActivity, bundle);
                tracker.send(new HitBuilders.EventBuilder().setCategory("OTT_LOGOUT_HAMBURGER_MENU").setAction("OTT_LOGOUT_HAMBURGER_MENU_CLICK").build());
                displayClearSMSDialog();
            }
        };
        refreshImageView.setOnClickListener(onRefreshClickListener);
        refreshTextView.setOnClickListener(onRefreshClickListener);
    }

    /**
     * Wires the settings image and text to start the settings screen through an implicit action.
     * For non-My types the drawer is closed afterwards.
     */
    public static void addSettings(View view) {
        final ImageView settingsImageView = view.findViewById(R.id.settings_image_view);
        final TextView settingsTextView = view.findViewById(R.id.settings_text);

        OnClickListener onSettingsClickListener = v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SETTINGS");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
            tracker.send(new HitBuilders.EventBuilder().setCategory("SETTINGS_HAMBURGER_MENU").setAction("SETTINGS_CLICK").build());
            Intent i = new Intent("com.telvelix.SETTINGS");
            mParentActivity.startActivity(i);
            if(!FpopApp.appType.isMyType()) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
        };
        settingsImageView.setOnClickListener(onSettingsClickListener);
        settingsTextView.setOnClickListener(onSettingsClickListener);
    }

    public static void addFAQ(View view) {
        final ImageView faqImageView = view.findViewById(R.id.self_help_image_view);
        final TextView faqTextView = view.findViewById(R.id.self_help_tv);
        final Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);

        OnClickListener onFAQIconClickListener = v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SELF_HELP");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            tracker.send(new HitBuilders.EventBuilder().setCategory("FAQ_HAMBURGER_MENU").setAction("FAQ_HAMBURGER_MENU_CLICK").build());
            Intent faqIntent = new Intent(mParentActivity, WebViewActivity.class);
            // MESSAGING and OTT have their own source tag, and every other app type gets the third
            // one. My types then add the Account campaign and the rest add the Hamburger one.
            String dynamicURL = mParentActivity.getResources().getString(R.string.faq_url) + (FpopApp.appType.equals(MESSAGING) ? "?utm_source=Messaging" : FpopApp.appType.equals(OTT) ? "?utm_source=OTT" : "?utm_source=UNREAL");
            dynamicURL += (FpopApp.appType.isMyType()) ? "&utm_medium=Android&utm_campaign=Account&utm_term=Help" : "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Self_Help";
            faqIntent.putExtra("path", dynamicURL);
            if(!FpopApp.appType.isMyType()) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
            mParentActivity.startActivity(faqIntent);
        };
        faqImageView.setOnClickListener(onFAQIconClickListener);
        faqTextView.setOnClickListener(onFAQIconClickListener);
    }

    /**
     * Wires one share entry whose view and target depend on the app type. My types use
     * share_layout to open the earn-share web page; others use share_my_number_layout to open
     * ViralMessaging. Both listeners are built, but only one is attached.
     */
    public static void addShareMyNumber(View view) {
        View shareMyNumLayout;
        if(FpopApp.appType.isMyType()) {
            shareMyNumLayout = view.findViewById(R.id.share_layout);
        } else {
            shareMyNumLayout = view.findViewById(R.id.share_my_number_layout);
        }

        OnClickListener onShareMyNumberClickListener = v -> {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "HAMBURGER_MENU");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "SHARE_MY_NUMBER");
            bundle.putString("item_action", "CLICK");
            FirebaseTracking.reportButtonClick(mParentActivity, bundle);
            Tracker tracker = NetworkUtils.getTracker(APP_TRACKER, mParentActivity);
            tracker.send(new HitBuilders.EventBuilder().setCategory("SHARE_MY_NUMBER_HAMBURGER_MENU").setAction("SHARE_MY_NUMBER_MENU_CLICK").build());
            Intent viralIntent = new Intent(mParentActivity, ViralMessaging.class);
            mParentActivity.startActivity(viralIntent);
            if(!FpopApp.appType.isMyType()) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
        };

        OnClickListener onShareToEarnClickListener = v -> {
            FirebaseTracking.reportButtonClick(mParentActivity, "earn&share_tapped");
            String link = mParentActivity.getResources().getString(R.string.MY_WEB_URL) +
                    "/earn-share?utm_source=" + "UNREAL" +
                    "&utm_medium=Android&utm_campaign=Account&utm_term=Earn_Share";
            Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
            myWebIntent.putExtra("path", link);
            if(!FpopApp.appType.isMyType()) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            }
            mParentActivity.startActivity(myWebIntent);
        };

        if(FpopApp.appType.isMyType()) {
            shareMyNumLayout.setOnClickListener(onShareToEarnClickListener);
        } else {
            shareMyNumLayout.setOnClickListener(onShareMyNumberClickListener);
        }
    }

    /**
     * With a non-empty permission name the drawer is only ever opened, never closed. With an empty
     * or null one, each call toggles it. Opening always runs setupMenu first, so the content is
     * refreshed before the drawer slides in.
     */
    public void toggleView (String permissionToRequestOnBlackoutScreen){
        if (!TextUtils.isEmpty(permissionToRequestOnBlackoutScreen)) {
            if (!mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
                setupMenu();
                mDrawerLayout.openDrawer(mDrawerLeft);
            }
        } else {
            if(mDrawerLayout.isDrawerOpen(mDrawerLeft)) {
                mDrawerLayout.closeDrawer(mDrawerLeft);
            } else {
                setupMenu();
                mDrawerLayout.openDrawer(mDrawerLeft);
            }
        }
    }

    public boolean isOpen() {
        return mDrawerLayout.isDrawerOpen(mDrawerLeft);
    }

    /**
     * Entry point for a full refresh. It draws from cache, records the premium voice flags,
     * refreshes the auth token when it is near expiry on Android P and above, then calls
     * makeAPICalls. Below P it may also show the one-time dual-SIM dialog.
     */
    public static void setupMenu() {
        // Returns at once while the STARTING_PHONE_CALL flag is true.
        if ((Boolean) DataStore.get(STARTING_PHONE_CALL)) {
            return;
        }
        // Drawn from cache before any network work, so the menu is populated straight away.
        displayMenu();

        jobManager = FpopApp.getInstance().getJobManager();

        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        // Without cached account info nothing below runs, so this method makes no API calls until
        // the account is known.
        if(accountInfo == null) {
            Log.w("accountInfo not set yet.");
            return;
        }

        // The temporary premium flag is reset only when the real entitlement is present.
        if(accountInfo.getEntitlements().contains(Entitlement.PREMIUM_VOICE)) {
            DataStore.put(HAS_PREMIUM_VOICE_PLAN, true);
            DataStore.put(TEMP_HAS_PREMIUM_VOICE, false);
        } else {
            DataStore.put(HAS_PREMIUM_VOICE_PLAN, false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and above, a token expiring within REFRESH_THRESHOLD hours is refreshed
            // first, and makeAPICalls runs from the success callback so the refreshed token is
            // used. If the refresh fails, only BaseRequestListener's failure handling runs, and
            // makeAPICalls is not reached on this path.
            if (hasStaleToken(authTokenStorage.getTokenExpiresIn(), authTokenStorage.getTimeCreated())) { // refresh auth
                TokenBasedRequest<OAuthToken> request = new RefreshAuthRequest(authTokenStorage.getRefreshToken());
                TelveLixApiService.instance.addRequest(request, mParentActivity);
                mTelveLixApi.authWithRefreshToken(
                        request.getAuthHeaderValue(),
                        authTokenStorage.getRefreshToken(),
                        GrantType.refresh_token
                ).enqueue(new BaseRequestListener<OAuthToken>(mParentActivity) {
                    @Override
                    public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {
                        // Each API callback here reports itself to DataCounter, with a tag naming
                        // the call and its outcome.
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_AuthWithRefreshToken_success");
                        Log.i("MenuDrawerHelper - RefreshAuthRequest.onRequestSuccess()");
                        OAuthToken token = response.body();
                        TokenInfo tokenInfo = token != null ? token.getTokenInfo() : null;
                        // Tokens are replaced only when the body carries token info. Otherwise the
                        // old ones stay, and the API calls still go ahead.
                        if(tokenInfo != null) {
                            authTokenStorage.updateTokens(response.body().getTokenInfo());
                        }
                        makeAPICalls();
                    }
                });
            } else {
                makeAPICalls();
            }
        } else {
            makeAPICalls();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && showDualSimDialog) {
            showDualSimDialog = false;
            // Picks one of two messages, depending on whether the device ICCID equals the stored
            // app SIM ICCID. A null device ICCID takes the second branch.
            if(DeviceIdUtil.getDeviceICCID(mParentActivity) != null &&
                    DeviceIdUtil.getDeviceICCID(mParentActivity).equals(DataStore.get(TELVELIX_SIM_ICCID))) {// The app's SIM is already the default
                Intent intent = new Intent(mParentActivity, DialogActivity.class)
                        .putExtra(DialogActivity.DialogType.class.getName(), "DUAL_SIM_SWITCH_PREFERRED_CALL_SIM")
                        .putExtra("Message", mParentActivity.getString(R.string.dual_sim_settings_make_nonfp_sim_default))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mParentActivity.startActivity(intent);
            } else { // Another SIM is the default
                Intent intent = new Intent(mParentActivity, DialogActivity.class)
                        .putExtra(DialogActivity.DialogType.class.getName(), "DUAL_SIM_SWITCH_PREFERRED_CALL_SIM")
                        .putExtra("Message", mParentActivity.getString(R.string.dual_sim_settings_make_fp_sim_default))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mParentActivity.startActivity(intent);
            }
        }
    }

    /**
     * Treats the token as stale when its expiry is REFRESH_THRESHOLD hours or less from now.
     * Expiry is timeCreated plus tokenExpiresIn, via DateUtil.addTime. An expiry 10 hours away
     * gives a difference of 10 and returns true; one 30 hours away returns false.
     */
    public static Boolean hasStaleToken(Long tokenExpiresIn, Long timeCreated) {
        Date dateModified = new Date();
        try {
            // A null timeCreated throws on unboxing. The exception is swallowed, and the current
            // time is used as the creation time.
            dateModified = new Date(timeCreated);
        } catch(Exception ignored){}
        Date expiryDate = DateUtil.addTime (dateModified, tokenExpiresIn);
        long dateDiffInHours = DateUtil.getDateDiff(new Date(System.currentTimeMillis()), expiryDate, TimeUnit.HOURS); // finds difference between two dates
        return dateDiffInHours <= REFRESH_THRESHOLD;
    }

    /**
     * Returns true when the thread URI query gives no cursor or an empty one. The cursor is closed
     * either way.
     */
    public static boolean isThreadsEmpty() {
        Cursor threadsCursor = mParentActivity.getContentResolver().query(SipMessage.THREAD_URI, null, null, null, null);
        boolean hasThreads = threadsCursor != null ? threadsCursor.moveToFirst() : false;
        if (threadsCursor != null) {
            threadsCursor.close();
        }
        return !hasThreads;
    }

    /**
     * Starts every refresh request at once, and none waits for another, so their callbacks can
     * arrive in any order; each stores its own result before redrawing. The account snapshot read
     * first decides only whether the bundle plan is fetched.
     */
    public static void makeAPICalls() {
        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);

        // Refreshes account info first, by the route that suits the SDK level and SIM count. Its
        // response arrives asynchronously and may come after the requests below.
        updateAccountInfoForSpecificSim();

        mTelveLixApi.balance(true ,300, authTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<List<Plan>>(mParentActivity) {
            @Override
            public void onFailure(@NotNull Call<List<Plan>> call, Throwable throwable) {
                DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_balance_failure");
                throwable.printStackTrace();
                try {
                    // Shows the connection-terminated dialog only when the cause of the failure's
                    // cause is an SSLPeerUnverifiedException. The try keeps any error raised while
                    // inspecting or launching inside this callback.
                    if (throwable.getCause() != null && throwable.getCause().getCause() instanceof SSLPeerUnverifiedException) {
                        Intent intent = new Intent(mParentActivity, DialogActivity.class)
                                .putExtra(DialogActivity.DialogType.class.getName(), "CONNECTION_TERMINATED")
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        mParentActivity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onSuccess(Call<List<Plan>> call, Response<List<Plan>> response) {
                DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_balance_success");
                // Logs whether the response came from the HTTP cache or the network, as read from
                // the raw response.
                Log.i("Balance Cached response?", String.valueOf(response.raw().cacheResponse() != null));
                Log.i("Balance Network response?", String.valueOf(response.raw().networkResponse() != null));
                Log.i("------------------------ BalanceRequest onRequestSuccess()");
                // Replaces the cached plans with the body as it is. A null body leaves addPlans
                // with nothing to draw.
                localPlans = response.body();

                displayMenu();
                checkAppVersion();
                boolean defaultSMSSettingOffered = DataStore.get(DataStore.Key.DEFAULT_SMS_SETTING_HAS_BEEN_OFFERED, false);
                Network network = DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
                // Offers the default-SMS switch at most once. It is offered only when the calling
                // UI is not showing and the app is either MESSAGING or a My type on one specific
                // Network value.
                if (!SipHome.showCallingAppUI && !defaultSMSSettingOffered &&
                        (FpopApp.appType.equals(MESSAGING)||(FpopApp.appType.isMyType() && network == Network.ZOOM))) {
                    checkDefaultSMSSetting();
                }
                try {
                    if (response.body() != null) {
                        // Errors in plan post-processing are printed and swallowed, so the
                        // dormant-account check below still runs.
                        new FetchPlans().processPlans(response.body());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
                // A dormant account gets a dialog with an empty link, the drawer is closed when it
                // exists, and the menu is drawn again.
                if (accountInfo != null &&(accountInfo.isDormant())) {
                    Intent intent = new Intent(mParentActivity, DialogActivity.class)
                            .putExtra(DialogActivity.DialogType.class.getName(), "SHOW_DIALOG_WITH_WEB_VIEW")
                            .putExtra("TITLE", mParentActivity.getString(R.string.dormant_account_title))
                            .putExtra("MESSAGE", mParentActivity.getString(R.string.dormant_account_message))
                            .putExtra("LINK", "")
                            .putExtra("BUTTON", mParentActivity.getString(R.string.dormant_account_button))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mParentActivity.startActivity(intent);
                    if(mDrawerLayout != null && mDrawerLeft != null) {
                        mDrawerLayout.closeDrawer(mDrawerLeft);
                    }
                    MenuDrawerHelper.displayMenu();
                }
            }
        });

        if( !FpopApp.appType.isMyType()){
            // Fetched only for non-My apps. The first two arguments follow
            // BlockedContactsManager.listHasChanged: true and 86400 normally, false and 0 after a
            // local change. The flag is cleared once a response arrives.
            mTelveLixApi.getCallBlockedList(!BlockedContactsManager.listHasChanged, BlockedContactsManager.listHasChanged?0:86400, authTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<BlockedNumberResponse>(mParentActivity) {
                @Override
                public void onSuccess(Call<BlockedNumberResponse> call, Response<BlockedNumberResponse> response) {
                    DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_BlockedNumberResponse_success");
                    Log.i("Blocked call Cached response?", String.valueOf(response.raw().cacheResponse() != null));
                    Log.i("Blocked call Network response?", String.valueOf(response.raw().networkResponse() != null));
                    BlockedContactsManager.listHasChanged = false;
                    // A null body is treated as an empty server list.
                    List<String> blockedContactList = response.body() != null ? response.body().getBlockedNumbers() : Lists.<String>newArrayList();
                    List<String> localBlockedList = Lists.newArrayList();

                    // Opens the writable blocked-contacts database once and uses it for the read
                    // and for any inserts or deletes below.
                    DBAdapter.DatabaseHelper helper = new DBAdapter.DatabaseHelper(FpopApp.getAppContext());
                    SQLiteDatabase db = helper.getWritableDatabase();
                    // Reads every locally stored blocked number in the server's format, so the two
                    // lists can be compared directly.
                    Cursor query = db.rawQuery("SELECT * FROM blockedcontacts",null);
                    try {
                        if(query.moveToFirst()) {
                            do {
                                localBlockedList.add(query.getString(query.getColumnIndex("server_format")));
                            } while(query.moveToNext());
                        }
                    } finally {
                        if(query != null) {
                            try {
                                query.close();
                            } catch (Throwable ignored) { }
                        }
                    }
                    // There are four cases. If both lists are empty, or hold the same entries
                    // ignoring order and duplicates, the table is left alone. If the server has
                    // entries and the table is empty, all server entries are inserted. If both are
                    // non-empty but differ, they are reconciled both ways. A non-empty table with
                    // an empty server list matches no case and stays unchanged.
                    if( blockedContactList.isEmpty() && localBlockedList.isEmpty() ){
                        Log.i("No contacts blocked locally or on server");
                    } else if( blockedContactList.containsAll(localBlockedList) && (localBlockedList.containsAll(blockedContactList))){
                        Log.i("local and server Blocked contacts list match");
                    } else if (blockedContactList.size() > 0 && localBlockedList.size() == 0) {
                        //case to sync the server list into an empty local database
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        for (int i = 0; i < blockedContactList.size(); i++) {
                            try {
                                // Server entries are digits without a plus. Adding one lets
                                // libphonenumber parse with no default region, so '15551234567'
                                // becomes a number whose national part is 5551234567.
                                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse("+" + blockedContactList.get(i), "");
                                ContactsWrapper contactsWrapper = ContactsWrapper.getInstance();
                                // Looks up the national number in the device contacts. A match
                                // stores the contact's name and digits; no match stores the server
                                // string as the name and the national number as the number.
                                Cursor cursor = contactsWrapper.getFilteredContactsPhones(mParentActivity, phoneNumber.getNationalNumber() + "");
                                if (cursor.moveToFirst()) {

                                    Log.i("Contact display name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                                    Log.i("Contact number", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                    String displayName = cursor
                                            .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                    String number = cursor
                                            .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(mParentActivity,
                                            phoneNumber.getNationalNumber() + "", CallsUtils.getCountry());
                                    ContentValues values = new ContentValues();
                                    // Strips formatting characters, so '+1 (555) 123-4567' is
                                    // stored as '15551234567'.
                                    String parsedNumber = number.replace("+", "");
                                    parsedNumber = parsedNumber.replace("-", "");
                                    parsedNumber = parsedNumber.replace(" ", "");
                                    parsedNumber = parsedNumber.replace("(", "");
                                    parsedNumber = parsedNumber.replace(")", "");
                                    // When CallerInfo has nothing for the number, the contact's
                                    // raw number is stored as the display name instead of the
                                    // contact's name.
                                    if (callerInfo != null) {
                                        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, displayName);
                                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, parsedNumber);
                                    } else {
                                        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, number);
                                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, parsedNumber);
                                    }
                                    // server_format keeps the exact server string, which is what
                                    // later comparisons read back.
                                    values.put("server_format", blockedContactList.get(i));
                                    db.insert("blockedcontacts", null, values);

                                }else{
                                    ContentValues values = new ContentValues();
                                    values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, blockedContactList.get(i));
                                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber.getNationalNumber());
                                    values.put("server_format", blockedContactList.get(i));
                                    db.insert("blockedcontacts", null, values);
                                }
                            } catch (NumberParseException e) {
                                // An unparseable entry is skipped, and the loop continues with the
                                // next one.
                                System.err.println("NumberParseException was thrown: " + e.toString());
                            }
                        }
                    } else if (blockedContactList.size() > 0) {
                        //case to sync local and server databases which each have at least one entry, but which lists differ
                        Collections.sort(blockedContactList);
                        Collections.sort(localBlockedList);

                        int local = localBlockedList.size();
                        // Local entries missing from the server list are removed first. Server
                        // entries missing locally are then added, using the same contact lookup as
                        // the empty-table case.
                        for (int i = 0; i < local; i++) {
                            if (!blockedContactList.contains(localBlockedList.get(i))) {
                                // Remove from local
                                db.delete("blockedcontacts", "data1 LIKE ?", new String[]{localBlockedList.get(i)});
                            }
                        }
                        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                        for (int i = 0; i < blockedContactList.size(); i++) {
                            if (!localBlockedList.contains(blockedContactList.get(i))) {
                                try {
                                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse("+" + blockedContactList.get(i), "");
                                    ContactsWrapper contactsWrapper = ContactsWrapper.getInstance();

                                    Cursor cursor = contactsWrapper.getFilteredContactsPhones(mParentActivity, phoneNumber.getNationalNumber() + "");

                                    if (cursor.moveToFirst()) {
                                        Log.i("Contact display name", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
                                        Log.i("Contact number", cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                        String displayName = cursor
                                                .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        String number = cursor
                                                .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                        CallerInfo callerInfo = CallerInfo.getCallerInfoFromSipUri(mParentActivity,
                                                phoneNumber.getNationalNumber() + "", CallsUtils.getCountry());
                                        ContentValues values = new ContentValues();
                                        String parsedNumber = number.replace("+", "");
                                        parsedNumber = parsedNumber.replace("-", "");
                                        parsedNumber = parsedNumber.replace(" ", "");
                                        parsedNumber = parsedNumber.replace("(", "");
                                        parsedNumber = parsedNumber.replace(")", "");
                                        if (callerInfo != null) {
                                            values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, displayName);
                                            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, parsedNumber);
                                        } else {
                                            values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, number);
                                            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, parsedNumber);
                                        }
                                        values.put("server_format", blockedContactList.get(i));
                                        db.insert("blockedcontacts", null, values);

                                    } else {
                                        ContentValues values = new ContentValues();
                                        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, blockedContactList.get(i));
                                        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber.getNationalNumber());
                                        values.put("server_format", blockedContactList.get(i));
                                        db.insert("blockedcontacts", null, values);
                                    }
                                } catch (NumberParseException e) {
                                    System.err.println("NumberParseException was thrown: " + e.toString());
                                }
                            }
                        }
                    }
                }
            });
        }

        // Fetched for all app types. A failure stores true for USE_PV_FOR_INCOMING_CALLS as a
        // default; a success stores the server value, with a null body read as false.
        mTelveLixApi.getIncomingCallPref(authTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<IncomingCallPrefResponse>(mParentActivity) {
            @Override
            public void onFailure(@NotNull Call<IncomingCallPrefResponse> call, Throwable throwable) {
                DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_IncomingCallPrefResponse_failure");
                throwable.printStackTrace();
                DataStore.put(USE_PV_FOR_INCOMING_CALLS, true);
                Log.w("Could not initialize Incoming Call Pref from server. set to true for default");
            }

            @Override
            public void onSuccess(Call<IncomingCallPrefResponse> call, Response<IncomingCallPrefResponse> response) {
                DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_IncomingCallPrefResponse_success");
                DataStore.put(USE_PV_FOR_INCOMING_CALLS, (response.body() != null && response.body().isUsePV()));
                Network network = DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
                // On Android M and above, My types are asked to exempt the app from battery
                // optimisation when on one Network value or when the preference is now false.
                // dozeModeOptimizationRequest itself limits how often the user is asked.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && FpopApp.appType.isMyType() && (network == Network.ZOOM || !DataStore.<Boolean>get(USE_PV_FOR_INCOMING_CALLS))) {
                    dozeModeOptimizationRequest();
                }
                // For My types on that Network value, a server preference of true is switched to
                // false at once through setIncomingCallPrefRequest.
                if(response.body() != null && FpopApp.appType.isMyType() && network == Network.ZOOM && response.body().isUsePV()) {
                    setIncomingCallPrefRequest();
                }
                Log.w("Incoming Call Pref set from server");
                displayMenu();
            }
        });
        if( !FpopApp.appType.isMyType() ){
            // Non-My apps also fetch the anonymous-call setting. A failure and a null body both
            // store true.
            mTelveLixApi.getIncomingAnonymousCallPref(authTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<BlockIncomingAnonymousCallPrefResponse>(mParentActivity) {
                @Override
                public void onFailure(@NotNull Call<BlockIncomingAnonymousCallPrefResponse> call, Throwable throwable) {
                    DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class), "MenuDrawerHelper_BlockIncomingAnonymousCallPrefResponse_failure");
                    throwable.printStackTrace();
                    DataStore.put(BLOCK_INCOMING_ANONYMOUS_CALLS_DISABLED, true);
                    Log.w("Could not initialize Blocking incoming anonymous calls disabled from server. set to true for default");
                }

                @Override
                public void onSuccess(Call<BlockIncomingAnonymousCallPrefResponse> call, Response<BlockIncomingAnonymousCallPrefResponse> response) {
                    DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class), "MenuDrawerHelper_BlockIncomingAnonymousCallPrefResponse_success");
                    DataStore.put(BLOCK_INCOMING_ANONYMOUS_CALLS_DISABLED, response.body() == null || response.body().isIncomingAnonymousCallsDisabled());
                    Log.w("Block incoming anonymous calls disabled set from server");
                    displayMenu();
                }
            });
        }

        // The bundle is fetched only when the snapshot taken at the start marks the current plan
        // as a bundle. Its result, possibly null, goes to PLAN_BUNDLE. Every outcome redraws, and
        // the else branch redraws at once.
        if(accountInfo != null && accountInfo.getIsCurrentPlanBundle()) {
            mTelveLixApi.getCurrentBundlePlan(authTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<BundlePlanInfo>(mParentActivity) {
                @Override
                public void onFailure(@NotNull Call<BundlePlanInfo> call, Throwable throwable) {
                    DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class), "MenuDrawerHelper_BundlePlanInfo_failure");
                    displayMenu();
                }
                @Override
                public void onSuccess(Call<BundlePlanInfo> call, Response<BundlePlanInfo> response) {
                    DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_BundlePlanInfo_success");
                    DataStore.put(DataStore.Key.PLAN_BUNDLE, response.body());
                    Log.i("Plan Bundle Name", (response.body() != null ? response.body().getName() : null));
                    displayMenu();
                }
            });
        } else {
            displayMenu();
        }
    }

    /**
     * Asks the server for the latest version info and may show a forced or a suggested update
     * dialog. Both append the feature list and honour a remind-me-later choice, for 12 hours when
     * forced and 24 when suggested. Only the suggested dialog can be skipped for a version.
     */
    public static void checkAppVersion() {
        mTelveLixApi.getPlayStoreVersion(authTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<PlayStoreVersion>(mParentActivity) {
            @Override
            public void onSuccess(Call<PlayStoreVersion> call, Response<PlayStoreVersion> response) {
                DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_PlayStoreVersion_success");
                final PlayStoreVersion version = response.body();
                if(version != null) {
                    Log.i("updateType = " + version.getUpdateType());

                    List<String> featureList = version.getFeatures();
                    String featureString = mParentActivity.getString(R.string.new_features);
                    StringBuilder featureStringBuilder = new StringBuilder(featureString);
                    // Each feature becomes a new line starting with '- ' under the heading: the
                    // heading, then '- A', then '- B'.
                    if(featureList != null && featureList.size() > 0) {
                        for (int i = 0; i < featureList.size(); i++) {
                            featureStringBuilder.append("\n- ").append(featureList.get(i));
                        }
                    }
                    if(version.getUpdateType() == UpdateType.FORCE) {
                        String skippedVersion = DataStore.get(DataStore.Key.REMIND_ME_LATER_VERSION);
                        // The snooze applies only to the exact version the user deferred, compared
                        // case-sensitively here. If the user deferred at time T, a check at T plus
                        // 11 hours returns silently and one at T plus 13 hours shows the dialog
                        // again. A missing date counts as 0, so that window has long passed.
                        if (!TextUtils.isEmpty(skippedVersion) && skippedVersion.equals(version.getVersion())) {
                            Long time = DataStore.get(DataStore.Key.REMIND_ME_LATER_DATE);
                            long dateTime = time != null ? time : 0;
                            long benchmark = dateTime + TIME_BETWEEN_FORCE_UPDATE_NOTIFICATIONS;
                            if(System.currentTimeMillis() < benchmark) {
                                Log.i("** There is an update, but user requested to be reminded later.");
                                return;
                            }
                        }
                        AlertDialog.Builder majorUpdateDialogBuilder = new AlertDialog.Builder(mParentActivity);
                        StringBuilder updateMessageBuilder = new StringBuilder(mParentActivity.getString(R.string.major_update_dialog_text));
                        if (featureList != null && featureList.size() > 0) {
                            updateMessageBuilder.append("\n\n").append(featureStringBuilder);
                        }
                        majorUpdateDialogBuilder.setMessage(updateMessageBuilder.toString())
                                .setCancelable(true)
                                .setNeutralButton(mParentActivity.getString(R.string.remind_me_later), (dialog, which) -> {
                                    DataStore.put(DataStore.Key.REMIND_ME_LATER_VERSION, version.getVersion());
                                    DataStore.put(DataStore.Key.REMIND_ME_LATER_DATE, System.currentTimeMillis());
                                    dialog.cancel();
                                })
                                .setPositiveButton(mParentActivity.getString(R.string.update), (dialog, which) -> {
                                    // Picks the store link by app type. The type with an empty
                                    // case leaves url null, which is only logged. The activity
                                    // finishes either way.
                                    String url = null;
                                    switch (FpopApp.appType){
                                        case MESSAGING:
                                            url = mParentActivity.getString(R.string.messaging_app_download_url);
                                            break;
                                        case OTT:
                                            url = mParentActivity.getString(R.string.ott_app_download_url);
                                            break;
                                        case UNREAL:
                                            url = mParentActivity.getString(R.string.unreal_app_download_url);
                                            break;
                                        case FONUS:
                                            break;
                                        case VTELL:
                                            url = mParentActivity.getString(R.string.vtell_app_download_url);
                                            break;
                                    }
                                    if(url != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        mParentActivity.startActivity(intent);
                                    }
                                    else {
                                        Log.w("No play store app link for appType " + FpopApp.appType);
                                    }
                                    dialog.cancel();
                                    mParentActivity.finish();
                                });
                        majorUpdateDialogBuilder.setTitle(mParentActivity.getString(R.string.major_update_dialog_title));
                        AlertDialog majorUpdateDialog = majorUpdateDialogBuilder.create();
                        majorUpdateDialog.show();
                    } else if(version.getUpdateType() == UpdateType.SUGGEST){
                        String skippedVersion = DataStore.get(DataStore.Key.SKIPPED_VERSION);
                        // A version the user chose to skip is never offered again; the comparison
                        // ignores case.
                        if (!TextUtils.isEmpty(skippedVersion) && skippedVersion.equalsIgnoreCase(version.getVersion())) {
                            Log.i("** There is an update, but user requested NOT to be reminded");
                            return;
                        }
                        skippedVersion = DataStore.get(DataStore.Key.REMIND_ME_LATER_VERSION);
                        if (!TextUtils.isEmpty(skippedVersion) && skippedVersion.equalsIgnoreCase(version.getVersion())) {
                            Long time = DataStore.get(DataStore.Key.REMIND_ME_LATER_DATE);
                            long dateTime = time != null ? time : 0;
                            long benchmark = dateTime + TIME_BETWEEN_SUGGEST_UPDATE_NOTIFICATIONS;
                            if(System.currentTimeMillis() < benchmark) {
                                Log.i("** There is an update, but user requested to be reminded later.");
                                return;
                            }
                        }
                        AlertDialog.Builder minorUpdateDialogBuilder = new AlertDialog.Builder(mParentActivity);
                        StringBuilder updateMessageBuilder = new StringBuilder(mParentActivity.getString(R.string.minor_update_dialog_text));
                        if(featureList != null && featureList.size() > 0) {
                            updateMessageBuilder.append("\n\n").append(featureStringBuilder);
                        }
                        minorUpdateDialogBuilder.setMessage(updateMessageBuilder.toString())
                                .setCancelable(true)
                                .setNegativeButton(mParentActivity.getString(R.string.skip), (dialog, which) -> {
                                    DataStore.put(DataStore.Key.SKIPPED_VERSION, version.getVersion());
                                    dialog.cancel();
                                })
                                .setNeutralButton(mParentActivity.getString(R.string.remind_me_later), (dialog, which) -> {
                                    DataStore.put(DataStore.Key.REMIND_ME_LATER_VERSION, version.getVersion());
                                    DataStore.put(DataStore.Key.REMIND_ME_LATER_DATE, System.currentTimeMillis());
                                    dialog.cancel();
                                })
                                .setPositiveButton(mParentActivity.getString(R.string.update), (dialog, which) -> {
                                    // MESSAGING and OTT share one link, one type gets its own
                                    // link, one type gets none, and every other type gets the last
                                    // link.
                                    String url = FpopApp.appType.equals(MESSAGING) || FpopApp.appType.equals(OTT) ? mParentActivity.getString(R.string.messaging_app_download_url) :
                                            FpopApp.appType.equals(VTELL) ? mParentActivity.getString(R.string.vtell_app_download_url) :
                                            FpopApp.appType.equals(FONUS) ? null :
                                            mParentActivity.getString(R.string.unreal_app_download_url);
                                    if (url != null) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        mParentActivity.startActivity(intent);
                                    } else {
                                        Log.w("No play store app link for appType " + FpopApp.appType);
                                    }
                                    dialog.cancel();
                                    mParentActivity.finish();
                                });
                        minorUpdateDialogBuilder.setTitle(mParentActivity.getString(R.string.minor_update_dialog_title));
                        AlertDialog minorUpdateDialog = minorUpdateDialogBuilder.create();
                        minorUpdateDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Fetches account info for this device and routes the result. A changed or missing phone
     * number opens a dialog, two status codes send the app back to the splash flow with a new
     * registration state, and otherwise the info is stored and drawn. It then sets analytics user
     * properties and may start a cloud message sync before drawing the menu.
     */
    public static void updateAccountInfo() {
        PhoneAccountInfoRequest request = new PhoneAccountInfoRequest(mParentActivity);

        if(mTelveLixApi == null) {
            // Falls back to the shared service when no client was passed to a constructor.
            mTelveLixApi = TelveLixApiService.instance.getService();
        }
        // The first two arguments depend on the app type: true and 300 for non-My apps, false and
        // 0 for My apps.
        mTelveLixApi.getPhoneAccountInfo(!FpopApp.appType.isMyType(),
                FpopApp.appType.isMyType() ? 0 : 300, authTokenStorage.getAccessToken(),
                request.getDeviceId(), request.getDeviceSid(), request.getPhoneRadioType()).enqueue(
                new BaseRequestListener<AccountInfo>(mParentActivity) {
                    @Override
                    public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                        DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_AccountInfo_success");
                        // A missing MIGRATED_DEVICE value counts as false.
                        boolean migratedDevice = DataStore.get(DataStore.Key.MIGRATED_DEVICE) != null ? (boolean) DataStore.get(DataStore.Key.MIGRATED_DEVICE) : false;
                        Log.i("Account info Cached response?", String.valueOf(response.raw().cacheResponse() != null));
                        Log.i("Account info Network response?", String.valueOf(response.raw().networkResponse() != null));
                        AccountInfo accountInfo = response.body();
                        if (accountInfo != null && accountInfo.getPhoneNumber() != null) {
                            // A number different from the one already cached opens the
                            // number-changed dialog and leaves the cached account untouched.
                            if (DataStore.get(DataStore.Key.ACCOUNT_INFO) != null && ((AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO)).getPhoneNumber() != null && !accountInfo.getPhoneNumber().equals(((AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO)).getPhoneNumber())) {
                                Log.i("-- displaying No Active Phone Dialog");
                                Intent numberChanged = new Intent(mParentActivity, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), "NUMBER_CHANGED");
                                if (mParentActivity == null)
                                    numberChanged.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mParentActivity.startActivity(numberChanged);
                            } else {
                                // Status 502 takes effect only once per device. MIGRATED_DEVICE is
                                // set here, so later responses with the same code fall through to
                                // storing the info.
                                if (accountInfo.getAccountStatusAndMessage() != null && accountInfo.getAccountStatusAndMessage().getCode() == 502 && !migratedDevice) {
                                    DataStore.put(DataStore.Key.MIGRATED_DEVICE, true);
                                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                                    Intent migratedDeviceIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH")
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mParentActivity.startActivity(migratedDeviceIntent);
                                } else if (accountInfo.getAccountStatusAndMessage() != null && accountInfo.getAccountStatusAndMessage().getCode() == 501) {
                                    FirebaseTracking.reportButtonClick(mParentActivity, "push_token_expired");
                                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                                    Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH")
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mParentActivity.startActivity(intent);
                                } else {
                                    storeAccountInfo(accountInfo);
                                }
                            }
                        } else {
                            Log.i("-- displaying No Active Phone Dialog");
                            Intent noActivePhone = new Intent(mParentActivity, DialogActivity.class)
                                    .putExtra(DialogActivity.DialogType.class.getName(), "NO_ACTIVE_PHONE")
                                    .putExtra("TITLE", mParentActivity.getResources().getString(R.string.phone_number_required))
                                    .putExtra("LINK", "/mobile/webapi/acct_choose_phone_number");
                            if (mParentActivity == null)
                                noActivePhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mParentActivity.startActivity(noActivePhone);

                        }
                        // Firebase analytics is created lazily, the first time it is needed here.
                        if (FpopApp.mFirebaseAnalytics == null) {
                            FirebaseApp.initializeApp(FpopApp.getAppContext());
                            FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mParentActivity);
                        }
                        // A null body stops after a redraw, so no analytics properties are set and
                        // no sync is attempted.
                        if (accountInfo == null) {
                            displayMenu();
                            return;
                        }
                        FpopApp.mFirebaseAnalytics.setUserId(accountInfo.getAccountId());
                        if (FpopApp.appType.equals(MESSAGING) || FpopApp.appType.isMyType()) {
                            if (FpopApp.appType.equals(MESSAGING)) {
                                FpopApp.mFirebaseAnalytics.setUserProperty("MMS", accountInfo.getEntitlements().contains(Entitlement.MMS) ? "true" : "false");
                                FpopApp.mFirebaseAnalytics.setUserProperty("Premium_Voice", accountInfo.getEntitlements().contains(Entitlement.PREMIUM_VOICE) ? "true" : "false");
                                FpopApp.mFirebaseAnalytics.setUserProperty("Voicemail", accountInfo.getEntitlements().contains(Entitlement.VOICEMAIL) ? "true" : "false");
                            }
                            FpopApp.mFirebaseAnalytics.setUserProperty("Plan", accountInfo.getVoiceplan() == null ? "" : accountInfo.getVoiceplan().getName());
                            FpopApp.mFirebaseAnalytics.setUserProperty("BU", accountInfo.getUseType() + "_" + accountInfo.getCountry());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                final SubscriptionManager subscriptionManager = SubscriptionManager.from(mParentActivity);
                                // Without READ_PHONE_STATE the callback returns here. That skips
                                // the GUID and referrer properties, the options menu refresh, the
                                // message sync and the final redraw.
                                if (ContextCompat.checkSelfPermission(mParentActivity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    Log.e("Permission READ_PHONE_STATE not granted");
                                    return;
                                }
                                List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                                if(list != null && list.size() > 1)
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "true");
                                else
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                            } else {
                                FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                            }
                        }
                        // GUID and referrer come from the longer-lived store and are set for every
                        // app type.
                        FpopApp.mFirebaseAnalytics.setUserProperty("GUID", DataStore.getFromLongerSavedDataStore(GUID));
                        FpopApp.mFirebaseAnalytics.setUserProperty("referrer", DataStore.getFromLongerSavedDataStore(REFERRER_STRING));
                        mParentActivity.invalidateOptionsMenu();
                        SipConfig sipConfig = DataStore.get(DataStore.Key.SIP_CONFIG);
                        // Cloud messages are synced only when the SIP config lists the MESSAGES
                        // handle, the country is not ES, at least one local thread exists, and the
                        // app is not a My type on one Network value.
                        if (sipConfig != null && sipConfig.getClientHandles() != null && sipConfig.getClientHandles().size() > 0
                                && sipConfig.getCountry() != Country.ES && sipConfig.getClientHandles().contains(SipConfig.CLIENT_HANDLES.MESSAGES)) {
                            Network network = DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
                            if (!isThreadsEmpty() && !(FpopApp.appType.isMyType() && network == Network.SPRINT)) {
                                syncAllCloudMessages();
                            }
                        }
                        displayMenu();
                    }

                    @Override
                    public void onFailure(@NotNull Call<AccountInfo> call, Throwable throwable) {
                        DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_AccountInfo_failure");
                        Log.e("AccoutInfoUpdateService", "AccountInfoUpdate Failed: " + throwable.getCause());
                        displayMenu();
                    }
                });
    }

    /**
     * Android Q and above variant, keyed by the stored GUID instead of device identifiers. It
     * follows updateAccountInfo but has no 502 branch, also stores the provider network and brand,
     * and sets the dual-SIM property for every app type.
     */
    public static void updateAccountInfoForAndroidQ() {
        PhoneAccountInfoRequestV2 request = new PhoneAccountInfoRequestV2(mParentActivity, DataStore.getFromLongerSavedDataStore(GUID));

        if(mTelveLixApi == null) {
            mTelveLixApi = TelveLixApiService.instance.getService();
        }
        mTelveLixApi.getPhoneAccountInfoV2(!FpopApp.appType.isMyType(),
                FpopApp.appType.isMyType() ? 0 : 300, authTokenStorage.getAccessToken(),
                request.getGUID()).enqueue(
                new BaseRequestListener<AccountInfo>(mParentActivity) {
                    @Override
                    public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                        DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_AccountInfo_success");
                        Log.i("Account info Cached response?", String.valueOf(response.raw().cacheResponse() != null));
                        Log.i("Account info Network response?", String.valueOf(response.raw().networkResponse() != null));
                        AccountInfo accountInfo = response.body();
                        if (accountInfo != null && accountInfo.getPhoneNumber() != null) {
                            if (DataStore.get(DataStore.Key.ACCOUNT_INFO) != null && ((AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO)).getPhoneNumber() != null && !accountInfo.getPhoneNumber().equals(((AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO)).getPhoneNumber())) {
                                Log.i("-- displaying No Active Phone Dialog");
                                Intent numberChanged = new Intent(mParentActivity, DialogActivity.class)
                                        .putExtra(DialogActivity.DialogType.class.getName(), "NUMBER_CHANGED");
                                if (mParentActivity == null)
                                    numberChanged.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mParentActivity.startActivity(numberChanged);
                            } else {
                                if (accountInfo.getAccountStatusAndMessage() != null && accountInfo.getAccountStatusAndMessage().getCode() == 501) {
                                    FirebaseTracking.reportButtonClick(mParentActivity, "push_token_expired");
                                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                                    Intent i = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH")
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mParentActivity.startActivity(i);
                                } else {
                                    // storeAccountInfo redraws before the provider and brand are
                                    // stored, so that first redraw sees the previous provider. The
                                    // redraw at the end of this callback sees the new one.
                                    storeAccountInfo(accountInfo);
                                    DataStore.put(TELVELIX_SIM_PROVIDER, accountInfo.getNetwork());
                                    DataStore.put(BRAND, accountInfo.getBrand());
                                }
                            }
                        } else {
                            Log.i("-- displaying No Active Phone Dialog");
                            Intent noActivePhone = new Intent(mParentActivity, DialogActivity.class)
                                    .putExtra(DialogActivity.DialogType.class.getName(), "NO_ACTIVE_PHONE")
                                    .putExtra("TITLE", mParentActivity.getResources().getString(R.string.phone_number_required))
                                    .putExtra("LINK", "/mobile/webapi/acct_choose_phone_number");
                            if (mParentActivity == null)
                                noActivePhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mParentActivity.startActivity(noActivePhone);

                        }
                        if (FpopApp.mFirebaseAnalytics == null) {
                            FirebaseApp.initializeApp(FpopApp.getAppContext());
                            FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mParentActivity);
                        }
                        // A null body skips the analytics block but still reaches the GUID and
                        // referrer properties and the final redraw.
                        if(accountInfo != null) {
                            FpopApp.mFirebaseAnalytics.setUserId(accountInfo.getAccountId());
                            if (FpopApp.appType.equals(MESSAGING) || FpopApp.appType.isMyType()) {
                                if (FpopApp.appType.equals(MESSAGING)) {
                                    FpopApp.mFirebaseAnalytics.setUserProperty("MMS", accountInfo.getEntitlements().contains(Entitlement.MMS) ? "true" : "false");
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Premium_Voice", accountInfo.getEntitlements().contains(Entitlement.PREMIUM_VOICE) ? "true" : "false");
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Voicemail", accountInfo.getEntitlements().contains(Entitlement.VOICEMAIL) ? "true" : "false");
                                }
                                FpopApp.mFirebaseAnalytics.setUserProperty("Plan", accountInfo.getVoiceplan() == null ? "" : accountInfo.getVoiceplan().getName());
                                FpopApp.mFirebaseAnalytics.setUserProperty("BU", accountInfo.getUseType() + "_" + accountInfo.getCountry());
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                                final SubscriptionManager subscriptionManager = SubscriptionManager.from(mParentActivity);
                                if (ContextCompat.checkSelfPermission(mParentActivity.getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                    Log.e("Permission READ_PHONE_STATE not granted");
                                    // Without READ_PHONE_STATE the callback returns here, skipping
                                    // everything after it.
                                    return;
                                }
                                List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                                if(list != null && list.size() > 1)
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "true");
                                else
                                    FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                            } else {
                                FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                            }
                        }
                        FpopApp.mFirebaseAnalytics.setUserProperty("GUID", DataStore.getFromLongerSavedDataStore(GUID));
                        FpopApp.mFirebaseAnalytics.setUserProperty("referrer", DataStore.getFromLongerSavedDataStore(REFERRER_STRING));
                        mParentActivity.invalidateOptionsMenu();
                        SipConfig sipConfig = DataStore.get(DataStore.Key.SIP_CONFIG);
                        if (sipConfig != null && sipConfig.getClientHandles() != null && sipConfig.getClientHandles().size() > 0
                                && sipConfig.getCountry() != Country.ES && sipConfig.getClientHandles().contains(SipConfig.CLIENT_HANDLES.MESSAGES)) {
                            Network network = DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
                            if (!isThreadsEmpty() && !(FpopApp.appType.isMyType() && network == Network.SPRINT)) {
                                syncAllCloudMessages();
                            }
                        }
                        displayMenu();
                    }

                    @Override
                    public void onFailure(@NotNull Call<AccountInfo> call, Throwable throwable) {
                        DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_AccountInfo_failure");
                        Log.e("AccoutInfoUpdateService", "AccountInfoUpdate Failed: " + throwable.getCause());
                        displayMenu();
                    }
                });
    }

    /**
     * Chooses how to refresh account info. Q and above use the GUID route. From Lollipop MR1 to P,
     * a device with more than one active subscription asks for the account of the stored SIM
     * ICCID. All other cases use updateAccountInfo.
     */
    public static void updateAccountInfoForSpecificSim() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            updateAccountInfoForAndroidQ();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            final SubscriptionManager subscriptionManager = SubscriptionManager.from(mParentActivity);
            // Without READ_PHONE_STATE, no account refresh is started at all on these versions.
            if (ContextCompat.checkSelfPermission(mParentActivity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission READ_PHONE_STATE not granted");
                return;
            }
            List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
            if(list != null && list.size() > 1) {
                String iccid = "";
                try {
                    // Keeps only digits and dots, so '8901 2345-67' becomes '8901234567'. A null
                    // stored ICCID throws; the exception is printed and updateAccountInfo runs
                    // instead.
                    iccid = ((String) DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID)).replaceAll("[^\\d.]", "");
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                    updateAccountInfo();
                }
                // An empty result, including the one left by the null case, also falls back to
                // updateAccountInfo.
                if(TextUtils.isEmpty(iccid))
                    updateAccountInfo();
                else {
                    // Builds the request from the stored ICCID. The response handling below
                    // mirrors updateAccountInfo.
                    PhoneAccountInfoRequest request = new PhoneAccountInfoRequest(mParentActivity, iccid);
                    mTelveLixApi.getPhoneAccountInfo(!FpopApp.appType.equals(UNREAL),
                            FpopApp.appType.isMyType() ? 0 : 300, authTokenStorage.getAccessToken(),
                            request.getDeviceId(), request.getDeviceSid(), request.getPhoneRadioType()).enqueue(
                            new BaseRequestListener<AccountInfo>(mParentActivity) {
                                @Override
                                public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                                    DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_AccountInfoForSpecificSim_success");
                                    boolean migratedDevice = DataStore.get(DataStore.Key.MIGRATED_DEVICE);
                                    if (response.body() != null && response.body().getPhoneNumber() != null) {
                                        if (DataStore.get(DataStore.Key.ACCOUNT_INFO) != null && ((AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO)).getPhoneNumber() != null && !response.body().getPhoneNumber().equals(((AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO)).getPhoneNumber())) {
                                            Log.i("-- displaying No Active Phone Dialog");
                                            Intent numberChanged = new Intent(mParentActivity, DialogActivity.class)
                                                    .putExtra(DialogActivity.DialogType.class.getName(), "NUMBER_CHANGED");
                                            if (mParentActivity == null)
                                                numberChanged.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            mParentActivity.startActivity(numberChanged);
                                        } else {
                                            if (response.body().getAccountStatusAndMessage() != null && response.body().getAccountStatusAndMessage().getCode() == 502 && !migratedDevice) {
                                                DataStore.put(DataStore.Key.MIGRATED_DEVICE, true);
                                                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                                                Intent migratedDeviceIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH")
                                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                mParentActivity.startActivity(migratedDeviceIntent);
                                            } else if (response.body().getAccountStatusAndMessage() != null && response.body().getAccountStatusAndMessage().getCode() == 501) {
                                                FirebaseTracking.reportButtonClick(mParentActivity, "push_token_expired");
                                                DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.REGISTERING_GOOGLE_PUSH);
                                                Intent i = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH")
                                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                mParentActivity.startActivity(i);
                                            } else {
                                                storeAccountInfo(response.body());
                                            }
                                        }
                                    } else {
                                        Log.i("-- displaying No Active Phone Dialog");
                                        Intent noActivePhone = new Intent(mParentActivity, DialogActivity.class)
                                                .putExtra(DialogActivity.DialogType.class.getName(), "NO_ACTIVE_PHONE")
                                                .putExtra("TITLE", mParentActivity.getResources().getString(R.string.phone_number_required))
                                                .putExtra("LINK", "/mobile/webapi/acct_choose_phone_number");
                                        if (mParentActivity == null)
                                            noActivePhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        mParentActivity.startActivity(noActivePhone);
                                    }
                                    if (FpopApp.mFirebaseAnalytics == null) {
                                        FirebaseApp.initializeApp(FpopApp.getAppContext());
                                        FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(mParentActivity);
                                    }

                                    if (response.body() == null) {
                                        displayMenu();
                                        return;
                                    }
                                    FpopApp.mFirebaseAnalytics.setUserId(response.body().getAccountId());
                                    if (FpopApp.appType.equals(MESSAGING) || FpopApp.appType.isMyType()) {
                                        if (FpopApp.appType.equals(MESSAGING)) {
                                            FpopApp.mFirebaseAnalytics.setUserProperty("MMS", response.body().getEntitlements().contains(Entitlement.MMS) ? "true" : "false");
                                            FpopApp.mFirebaseAnalytics.setUserProperty("Premium_Voice", response.body().getEntitlements().contains(Entitlement.PREMIUM_VOICE) ? "true" : "false");
                                            FpopApp.mFirebaseAnalytics.setUserProperty("Voicemail", response.body().getEntitlements().contains(Entitlement.VOICEMAIL) ? "true" : "false");
                                        }
                                        FpopApp.mFirebaseAnalytics.setUserProperty("Plan", response.body().getVoiceplan() == null ? "" : response.body().getVoiceplan().getName());
                                        FpopApp.mFirebaseAnalytics.setUserProperty("BU", response.body().getUseType() + "_" + response.body().getCountry());
                                        final SubscriptionManager subscriptionManager = SubscriptionManager.from(mParentActivity);
                                        if (ContextCompat.checkSelfPermission(mParentActivity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                                            Log.e("Permission READ_PHONE_STATE not granted");
                                            return;
                                        }
                                        List<SubscriptionInfo> list = subscriptionManager.getActiveSubscriptionInfoList();
                                        if (list != null && list.size() > 1)
                                            FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "true");
                                        else
                                            FpopApp.mFirebaseAnalytics.setUserProperty("Dual_Sim", "false");
                                    }
                                    FpopApp.mFirebaseAnalytics.setUserProperty("GUID", DataStore.getFromLongerSavedDataStore(GUID));
                                    FpopApp.mFirebaseAnalytics.setUserProperty("referrer", DataStore.getFromLongerSavedDataStore(REFERRER_STRING));
                                    mParentActivity.invalidateOptionsMenu();
                                    SipConfig sipConfig = DataStore.get(DataStore.Key.SIP_CONFIG);
                                    if (sipConfig != null && sipConfig.getClientHandles() != null && sipConfig.getClientHandles().size() > 0
                                            && sipConfig.getCountry() != Country.ES && sipConfig.getClientHandles().contains(SipConfig.CLIENT_HANDLES.MESSAGES)) {
                                        Network network = DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);
                                        if (isThreadsEmpty() && !(FpopApp.appType.isMyType() && network == Network.SPRINT)) {
                                            syncAllCloudMessages();
                                        }
                                    }
                                    displayMenu();
                                }

                                @Override
                                public void onFailure(@NotNull Call<AccountInfo> call, Throwable throwable) {
                                    DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_AccountInfoForSpecificSim_failure");
                                    Log.e("AccoutInfoUpdateService", "AccountInfoUpdate Failed: " + throwable.getCause());
                                }
                            });
                }
            } else
                updateAccountInfo();
        }
        else {
            updateAccountInfo();
        }
    }

    /**
     * Asks the user at most twice to exempt the app from battery optimisation, and never once it
     * is already exempt. The first request comes at once; the second only once 7 days have passed
     * since the first. A first prompt at time T allows the second from T plus 604,800,000 ms.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void dozeModeOptimizationRequest() {
        String packageName = mParentActivity.getPackageName();
        PowerManager pm = (PowerManager) mParentActivity.getSystemService(Context.POWER_SERVICE);
        int dozeModeRequestCounter = DataStore.get(DataStore.Key.DOZE_MODE_REQUEST_COUNTER);
        if (!pm.isIgnoringBatteryOptimizations(packageName) && dozeModeRequestCounter < 2) {
            if (dozeModeRequestCounter == 0) {
                makeRequest(dozeModeRequestCounter);
            } else if (dozeModeRequestCounter == 1) {
                long dozeModeRequestDate = DataStore.get(DataStore.Key.DOZE_MODE_REQUEST_DATE);
                long nextRequestDate = dozeModeRequestDate + TimeUnit.DAYS.toMillis(7);
                if (nextRequestDate <= System.currentTimeMillis()) { // 7 days after the initial dozeModeRequest date
                    makeRequest(dozeModeRequestCounter);
                }
            }
        }
    }

    /**
     * Counts and timestamps the prompt before showing it, so a dismissed dialog still uses up one
     * of the two attempts. OK opens the system exemption request for this package. Any failure is
     * printed and sent to Crashlytics.
     */
    public static void makeRequest(int dozeModeRequestCounter) {
        try {
            final Intent intent = new Intent();
            String packageName = mParentActivity.getPackageName();
            DataStore.put(DataStore.Key.DOZE_MODE_REQUEST_COUNTER, dozeModeRequestCounter + 1);
            DataStore.put(DataStore.Key.DOZE_MODE_REQUEST_DATE, System.currentTimeMillis());
            new AlertDialog.Builder(mParentActivity)
                    .setTitle(mParentActivity.getString(R.string.doze_mode_optimization_dialog_title))
                    .setMessage(mParentActivity.getString(R.string.doze_mode_optimization_dialog_text))
                    .setPositiveButton("Ok", (arg0, arg1) -> {
                        try {
                            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + packageName));
                            mParentActivity.startActivity(intent);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Imports the last 90 days of cloud SMS, once per MESSAGES_CLOUD_SYNCED flag. The flag is set
     * before the request, so overlapping calls do not start a second import, and it is reset on
     * failure so a later call retries. Unread incoming messages with an id are then queued to be
     * marked as read.
     */
    public static void syncAllCloudMessages() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -90);
        Date startDate = c.getTime();
        // The window runs from 90 days before now up to now, both taken from the device clock.
        Date endDate = Calendar.getInstance().getTime();
        final List<String> telvelixMessageIDForReceipt = new ArrayList<>();
        final AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);

        if (!((boolean) DataStore.get(DataStore.Key.MESSAGES_CLOUD_SYNCED))) {
            DataStore.put(DataStore.Key.MESSAGES_CLOUD_SYNCED, true);
            ListSmsRequest request;
            request = new ListSmsRequest(
                    startDate, endDate, true, false, true, accountInfo != null ? accountInfo.getPhoneNumber() : ""
            );

            mTelveLixApi.listSms(authTokenStorage.getAccessToken(), request.getStartDate(), request.getEndDate(),
                    request.isIncludeOutgoing(), request.isIncludeDeleted(), request.isIncludeRead(), request.getPhoneNumber()).enqueue(
                    new BaseRequestListener<ListSmsResponse>(mParentActivity) {
                        @Override
                        public void onSuccess(Call<ListSmsResponse> call, Response<ListSmsResponse> response) {
                            DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_ListSmsResponse_success");
                            List<SmsMessage> smsList = response.body().getMessages();
                            // Walks the list from the last element to the first. A sender that
                            // matches the account number once '+' is removed, such as
                            // '+15551234567' against '15551234567', is stored as outgoing.
                            // Everything else is stored as incoming, and unread incoming messages
                            // with an id are collected.
                            for (int j = smsList.size() - 1; j >= 0; j--) {
                                SmsMessage sms = smsList.get(j);
                                if (accountInfo != null && sms.getFrom().replace("+", "").equals(accountInfo.getPhoneNumber())) {
                                    MessageDBHelper.insertOutgoingMessage(mParentActivity, sms);
                                } else {
                                    MessageDBHelper.insertIncomingMessage(mParentActivity, sms, false);
                                    if (!sms.isRead() && !TextUtils.isEmpty(sms.getId()))
                                        telvelixMessageIDForReceipt.add(sms.getId());
                                }
                            }
                            // The progress bar is hidden once all messages are stored, before the
                            // read receipts are queued.
                            ConversationsListFragment.hideProgressBar();
                            if (telvelixMessageIDForReceipt.size() > 0) {
                                // Uses the job manager that setupMenu assigned.
                                jobManager.addJobInBackground(new MarkSmsAsReadJob(telvelixMessageIDForReceipt));
                            }
                        }
                        @Override
                        public void onFailure(@NotNull Call<ListSmsResponse> call, Throwable throwable) {
                            DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_ListSmsResponse_failure");
                            super.onFailure(call, throwable);
                            DataStore.put(DataStore.Key.MESSAGES_CLOUD_SYNCED, false);
                            Log.i("Failed to get messages from server");
                        }
                    }
            );
        } else {
            // When the import has already run, this only hides the progress bar.
            ConversationsListFragment.hideProgressBar();
        }
    }

    /**
     * Asks whether to keep or delete stored SMS before clearing data. The first clearData argument
     * is true only for delete-all, and both choices finish the activity.
     */
    public static void displayClearSMSDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
        builder.setMessage(R.string.delete_or_save_sms)
                .setCancelable(true)
                .setNegativeButton(R.string.save_all, (dialog, id) -> {
                    PrefsTelveLixUpdate
                            .clearData(mParentActivity.getApplicationContext(), false, true);
                    mParentActivity.finish();
                    dialog.cancel();
                })
                .setPositiveButton(R.string.delete_all, (dialog, id) -> {
                    PrefsTelveLixUpdate
                            .clearData(mParentActivity.getApplicationContext(), true, true);
                    mParentActivity.finish();
                    dialog.cancel();
                });
        AlertDialog confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Renders every section from cached data. A pending REFRESH_AFTER_VVM_INSTALL flag instead
     * clears data once and finishes the activity. MESSAGING and OTT draw into the drawer's
     * menu_layout and the other types into the account tab view. My types get four sections and
     * other types the full list, with the voicemail row always hidden and tutorials shown only for
     * MESSAGING.
     */
    public static void displayMenu() {
        Log.d("test_tag", " MenuDrawerHelper - displayMenu()");
        // The flag is cleared before clearing data, so each setting of the flag causes one reset.
        if (DataStore.get(DataStore.Key.REFRESH_AFTER_VVM_INSTALL, false)) {
            DataStore.put(DataStore.Key.REFRESH_AFTER_VVM_INSTALL, false);
            PrefsTelveLixUpdate
                    .clearData(mParentActivity.getApplicationContext(), false, true);
            mParentActivity.finish();
            return;
        }
        View inflatedView;
        if(FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.equals(FpopApp.AppType.OTT))
            inflatedView = mDrawerLeft.findViewById(R.id.menu_layout);
        else
            inflatedView = myAccountMgmtTabView;

        if(FpopApp.appType.isMyType()) {
            addUserNameAndNumber(inflatedView);
            addPlans(inflatedView);
            addRefreshConfig(inflatedView);
            addSettings(inflatedView);
        } else {
            if (DataStore.get(DataStore.Key.REFRESH_AFTER_VVM_INSTALL, false)) {
                DataStore.put(DataStore.Key.REFRESH_AFTER_VVM_INSTALL, false);
                PrefsTelveLixUpdate
                        .clearData(mParentActivity.getApplicationContext(), false, true);
                mParentActivity.finish();
                return;
            }
            addUserNameAndNumber(inflatedView);
            addPlans(inflatedView);
            addFreedomShop(inflatedView);
            inflatedView.findViewById(R.id.voicemail_layout).setVisibility(View.GONE);
            inflatedView.findViewById(R.id.voicemail_divider).setVisibility(View.GONE);
            addFAQ(inflatedView);
            addMyTelveLix(inflatedView);
            addRefreshConfig(inflatedView);
            addSettings(inflatedView);
            addShareMyNumber(inflatedView);
            if (FpopApp.appType.equals(MESSAGING)) addTutorial(inflatedView);
            else inflatedView.findViewById(R.id.tutorials_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Installs the action the VPN row runs. Rows wired earlier pick it up as well, because their
     * listener reads the field at tap time.
     */
    public static void setVpnProtocol(Runnable runnable) {
        runVpn = runnable;
    }

    /**
     * Same as setupMenu: a full redraw and refresh.
     */
    public static void invalidate() {
        setupMenu();
    }

    /**
     * Returns the opening of the query string for the current global app type, such as
     * '?utm_source=OTT' for OTT. Types not listed get an empty string. Callers append
     * '&utm_medium=...' directly after it.
     */
    public static String utmSource(FpopApp.AppType appType) {
        return FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ? "?utm_source=Messaging" : FpopApp.appType.equals(FpopApp.AppType.OTT) ? "?utm_source=OTT" : FpopApp.appType.equals(FpopApp.AppType.UNREAL) ? "?utm_source=UNREAL" : FpopApp.appType.equals(FpopApp.AppType.VTELL) ? "?utm_source=VTELL" : FpopApp.appType.equals(FpopApp.AppType.FONUS) ? "?utm_source=FONUS" : "";
    }

    /**
     * Fills the My-type data card: used and remaining data, and a circular bar that flips between
     * 'left' and 'used' on tap. It also shows the days until billing, the billing date and a usage
     * link. It needs both a plan and cached account info.
     */
    public static void addPlanForMy(View view, PhonePlan plan) {
        AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        if(plan == null || accountInfo == null) {
            return;
        }
        FrameLayout frameLayout = view.findViewById(R.id.translucent_white_frame);
        frameLayout.setVisibility(View.GONE);

        Long baseData = plan.getBaseData();

        TextView monthlyDataAllotment = view.findViewById(R.id.monthly_data_allotment);
        TextView dataUsed = view.findViewById(R.id.data_used);
        // Used data is base minus remaining, both in bytes.
        dataUsed.setText(DataUtils.getFormattedFileSize(baseData - plan.getRemainingData()));
        Log.d("test_tag", " base data: "+baseData+" remaining data: "+plan.getRemainingData());
        if(FpopApp.appType == FpopApp.AppType.FONUS) {
            TextView dataUsedUnit = view.findViewById(R.id.data_used_units);
            String dataUsedString = DataUtils.getFormattedFileSize(baseData - plan.getRemainingData());
            // This type shows the number and unit in separate views, split at the space in the
            // formatted size, so '1.5 GB' becomes '1.5' and 'GB'.
            dataUsed.setText(dataUsedString.split(" ")[0]);
            dataUsedUnit.setText(dataUsedString.split(" ")[1]);
        }
        else {
            TextView monthlyLteDataAllotment = view.findViewById(R.id.monthly_lte_data_allotment);
            monthlyDataAllotment.setText(DataUtils.getFormattedFileSize(plan.getRemainingData()));
            monthlyLteDataAllotment.setText(DataUtils.getFormattedFileSize(baseData));
            dataUsed.setText(DataUtils.getFormattedFileSize(baseData - plan.getRemainingData()));
        }

        final CircleProgressBar progressBar = view.findViewById(R.id.data_left_progress_bar);
        // Percentage of data left: 3 GiB of 12 GiB gives 100 * 3 / 12 = 25.
        progressBar.setProgress((int) (100 * plan.getRemainingData() / baseData));

        // Data count up and down is in bytes
        progressBar.setProgressTextFormatPattern(DataUtils.getFormattedFileSize(plan.getRemainingData()) + "\nleft");
        progressBar.setOnClickListener(v -> {
            // The app type's accent colour, used when flipping back to the 'left' label.
            int color = R.color.fp_blue;
            switch(FpopApp.appType) {
                case MESSAGING:
                case OTT:
                    color = R.color.fp_blue;
                    break;
                case FONUS:
                    color = R.color.fonus_red;
                    break;
                case VTELL:
                    color = R.color.vtell_red;
                    break;
                case UNREAL:
                    color = R.color.unreal_teal;
                    break;
            }
            // The current text colour records which label is showing. If it is one of the three
            // accent colours, 'left' is showing and the tap switches to 'used' in brand orange.
            // Any other colour switches back to 'left' in the type's accent.
            if(progressBar.getProgressTextColor() == mParentActivity.getResources().getColor(R.color.unreal_teal) ||
                    progressBar.getProgressTextColor() == mParentActivity.getResources().getColor(R.color.vtell_red) ||
                    progressBar.getProgressTextColor() == mParentActivity.getResources().getColor(R.color.fonus_red)
                    ) {
                progressBar.setProgressTextFormatPattern(DataUtils.getFormattedFileSize(baseData - plan.getRemainingData()) + "\nused");
                progressBar.setProgressTextColor(mParentActivity.getResources().getColor(R.color.brand_orange));
            } else {
                progressBar.setProgressTextFormatPattern(DataUtils.getFormattedFileSize(plan.getRemainingData()) + "\nleft");
                progressBar.setProgressTextColor(mParentActivity.getResources().getColor(color));
            }
        });

        TextView daysLeftTV = view.findViewById(R.id.days_remaining_TV);
        // Shows the raw day count; the same number drives the billing date below.
        daysLeftTV.setText(String.valueOf(accountInfo.getDaysUntilBillingDate()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd");
        Calendar calendar = Calendar.getInstance();
        // The billing date is today plus the days left, formatted as the abbreviated month and the
        // two-digit day of the date that many days from now.
        calendar.add(Calendar.DATE, accountInfo.getDaysUntilBillingDate());
        Date date = calendar.getTime();
        String billingDate = dateFormat.format(date);
        TextView billingDateTV = view.findViewById(R.id.billing_date_TV);
        billingDateTV.setText(billingDate);

        final Button viewDetailsBtn = view.findViewById(R.id.view_details_btn);
        // Opens the /usage page, tagged with the Account campaign.
        viewDetailsBtn.setOnClickListener(v -> {
            FirebaseTracking.reportButtonClick(mParentActivity, "usage_tapped");
            Intent myWebIntent = new Intent(mParentActivity, WebViewActivity.class);
            String link = mParentActivity.getResources().getString(R.string.MY_WEB_URL) + "/usage"
                    + utmSource(FpopApp.appType) + "&utm_medium=Android&utm_campaign=Account&utm_term=View_Usage";
            myWebIntent.putExtra("path", link);
            mParentActivity.startActivity(myWebIntent);
        });
    }

    /**
     * Detaches the two callbacks that addVPN added. The exchangers and callbacks themselves stay
     * in the static fields.
     */
    public static void onDestroy() {
        if(entitlements != null) {
            entitlements.dismissOnChange(entitlementsCallback);
        }
        if(vpnInfo != null) {
            vpnInfo.dismissOnChange(vpnActivation);
        }
    }

    /**
     * Tells the server to stop using premium voice for incoming calls and mirrors the result
     * locally. On success it stores false and reports the switch with the account's phone number;
     * on failure it stores true before the base failure handling runs.
     */
    public static void setIncomingCallPrefRequest() {
        SetIncomingCallPrefRequest request = new SetIncomingCallPrefRequest(false);
        mTelveLixApi.setIncomingCallPreference(authTokenStorage.getAccessToken(), request.isUsePV()).enqueue(
                new BaseRequestListener<Void>(mParentActivity) {
                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                        DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_SetIncomingCallPrefRequest_success");
                        String phoneNumber = ((AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO)).getPhoneNumber();
                        Bundle bundle = new Bundle();
                        bundle.putString("number", phoneNumber);
                        FirebaseTracking.reportButtonClick(mParentActivity, "incoming_call_switched_to_voip", bundle);
                        Log.w("Incoming call pref set to use app");
                        DataStore.put(DataStore.Key.USE_PV_FOR_INCOMING_CALLS, false);
                    }

                    @Override
                    public void onFailure(@NotNull Call<Void> call, Throwable throwable) {
                        DataCounter.enqueueWork(mParentActivity, new Intent(mParentActivity, DataCounter.class),"MenuDrawerHelper_SetIncomingCallPrefRequest_failure");
                        Log.w("unable to set incoming call pref");
                        DataStore.put(DataStore.Key.USE_PV_FOR_INCOMING_CALLS, true);
                        super.onFailure(call, throwable);
                    }
                }
        );
    }
}
