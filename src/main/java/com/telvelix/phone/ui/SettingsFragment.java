/*
 * Builds the app's settings screen from R.xml.preferences and connects each entry to
 * LinphonePreferences, DataStore flags, the server API, or a sub-screen opened through the host
 * activity. onAttach first caches the host as OpenFragmentListener and configures the voicemail
 * helper. onCreate then runs initSettings (which also captures mainScreen), setListeners and
 * hideSettings in that order; the last of these removes or relayouts entries based on app type,
 * plan, SIM network, device and OS level. Echo-canceller calibration starts from a preference
 * click, and its outcome returns through onEcCalibrationStatus, which updates the
 * echo-cancellation flag and installs a new click handler. The incoming-call choice is sent to the
 * server and mirrored into DataStore, and the activity is recreated when the call finishes.
 */
package com.telvelix.phone.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Network;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.requests.SetIncomingCallPrefRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphonePreferences;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.ui.prefs.SettingsActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.telvelix.vvm.VoicemailMenuProtocols;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.linphone.core.AuthInfo;
import org.linphone.core.AuthMethod;
import org.linphone.core.CallLog;
import org.linphone.core.CallStats;
import org.linphone.core.ChatMessage;
import org.linphone.core.ChatRoom;
import org.linphone.core.ConfiguringState;
import org.linphone.core.Content;
import org.linphone.core.Core;
import org.linphone.core.EcCalibratorStatus;
import org.linphone.core.Event;
import org.linphone.core.Friend;
import org.linphone.core.FriendList;
import org.linphone.core.GlobalState;
import org.linphone.core.InfoMessage;
import org.linphone.core.MediaEncryption;
import org.linphone.core.PresenceModel;
import org.linphone.core.ProxyConfig;
import org.linphone.core.PublishState;
import org.linphone.core.RegistrationState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.VersionUpdateCheckResult;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the echo-calibration listener handed to LinphoneManager; of the listener callbacks
 * declared below, only onEcCalibrationStatus has a body.
 */
public class SettingsFragment extends PreferencesListFragment implements LinphoneManager.EcCalibrationListener {
    public static final int WIZARD_INTENT = 1;
    public static final int CSV_IS_PICKED = 2;
    public static final String TAG = SettingsFragment.class.getName();
    /**
     * Request code sent with the notification-policy settings intent in
     * initDoNotDisturbPermission. The request is started from the activity, so the result arrives
     * in the activity's onActivityResult, not in this fragment.
     */
    public final int MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS = 50;
    /**
     * LinphonePreferences singleton, fetched in the constructor so every init method and listener
     * below can read and write the SIP settings through it.
     */
    public LinphonePreferences mPrefs;
    /**
     * Voicemail greeting helper. onAttach gives it its context, activity and file-provider
     * authority, and this must happen before the click handler from initVoicemailGreeting calls
     * it.
     */
    public VoicemailMenuProtocols menuProtocol = new VoicemailMenuProtocols();
    /**
     * Host activity cast in onAttach. The advanced, import/export and call-blocking entries call
     * it with SettingsActivity ids to swap in their sub-screens.
     */
    public OpenFragmentListener openFragmentListener;
    public Handler mHandler = new Handler();
    /**
     * Root screen, captured at the start of initSettings. hideSettings and initTransferNumber
     * remove children from it, so it must be set before either of them runs.
     */
    public PreferenceScreen mainScreen;

    /**
     * The host activity has to implement this contract, because onAttach casts the activity to it
     * unconditionally. A host without it makes that cast throw ClassCastException.
     */
    public interface OpenFragmentListener {
        void openFragment(int id);
    }

    /**
     * Hands the preferences XML resource to the base class, which builds the hierarchy that every
     * findPreference call in this fragment searches.
     */
    public SettingsFragment() {
        super(R.xml.preferences);
        mPrefs = LinphonePreferences.instance();
    }

    /**
     * Copies the two lists into the arrays that ListPreference expects. ListPreference pairs a
     * label with a value by index, so both lists must be built in the same order and length. For
     * example, entries[1] is shown for values[1], and choosing it stores values[1].
     */
    public static void setListPreferenceValues(ListPreference pref, List<CharSequence> entries, List<CharSequence> values) {
        CharSequence[] c_entries = new CharSequence[entries.size()];
        entries.toArray(c_entries);
        pref.setEntries(c_entries);

        CharSequence[] c_values = new CharSequence[values.size()];
        values.toArray(c_values);
        pref.setEntryValues(c_values);
    }

    /**
     * Attaches listeners entry by entry in screen order. mainScreen is read first because
     * initTransferNumber removes from it. An exception in any step skips every later step, since
     * onCreate wraps the whole sequence in one catch.
     */
    private void initSettings() {
        mainScreen = (PreferenceScreen) findPreference("main_pref_screen");

        initVoicemailGreeting();
        initBlockingCallsAndSMS();
        initImportAndExport();
        initIncomingCallPref();
        initDoNotDisturbPermission();
        initEchoCancellation();
        initEchoCancellerCalib();
        initDTMFOptions();
        initTransferNumber();
        initAdvancedSettings();
        initCurrentVersion();
    }

    /**
     * Chooses the category or screen variant from the runtime type. A key that resolves to null or
     * to another preference type is left untouched, because instanceof is false in both cases.
     */
    private void emptyAndHidePreference(int resId) {
        Preference pref = findPreference(getString(resId));

        if (pref instanceof PreferenceCategory) {
            emptyAndHidePreferenceCategory(resId);
        } else if (pref instanceof PreferenceScreen) {
            emptyAndHidePreferenceScreen(resId);
        }
    }

    /**
     * Removes every child of the nested screen and then passes the screen to hidePreference. Keys
     * that are missing or are not screens return early.
     */
    private void emptyAndHidePreferenceScreen(int resId) {
        Preference pref = findPreference(getString(resId));

        if (!(pref instanceof PreferenceScreen)) {
            return;
        }

        PreferenceScreen prefScreen = (PreferenceScreen) pref;
        prefScreen.removeAll();
        hidePreference(prefScreen);
    }

    /**
     * Category counterpart of the screen variant: it clears all children, then calls
     * hidePreference. Keys that are missing or are not categories are ignored.
     */
    private void emptyAndHidePreferenceCategory(int resId) {
        Preference pref = findPreference(getString(resId));

        if (!(pref instanceof PreferenceCategory)) {
            return;
        }

        PreferenceCategory prefCat = (PreferenceCategory) pref;
        prefCat.removeAll();
        hidePreference(prefCat);
    }

    /**
     * Unchecks the box before handing it to hidePreference. On a persistent preference, setChecked
     * also stores false, so the feature reads as off elsewhere. Keys that are not checkboxes are
     * ignored.
     */
    private void uncheckAndHidePreference(int resId) {
        Preference pref = findPreference(getString(resId));

        if (!(pref instanceof CheckBoxPreference)) {
            return;
        }

        CheckBoxPreference checkBoxPref = (CheckBoxPreference) pref;
        checkBoxPref.setChecked(false);
        hidePreference(checkBoxPref);
    }

    private void hidePreference(int resId) {
        hidePreference(findPreference(getString(resId)));
    }

    private void hidePreference(Preference pref) {
    }

    /**
     * Prunes the screen after all listeners are attached, using two mechanisms.
     * setLayoutResource(R.layout.hidden) keeps a preference in the tree, so findPreference still
     * returns it. removePreference takes it out of mainScreen.
     */
    private void hideSettings() {
        if (getResources().getBoolean(R.bool.hide_accounts)) {
            emptyAndHidePreference(R.string.pref_sipaccounts_key);
        }

        if (!getResources().getBoolean(R.bool.enable_linphone_friends)) {
            emptyAndHidePreference(R.string.pref_linphone_friend_key);
        }

        // Hide image server settings
        if (getResources().getBoolean(R.bool.disable_chat)) {
            // The layout is swapped rather than the entry removed, so later lookups of this key
            // still succeed.
            findPreference(getString(R.string.pref_image_sharing_server_key)).setLayoutResource(R.layout.hidden);
        }

        //the incoming call preference is only offered to MESSAGING and MY apps with premium voice or a GB sip config
        boolean tempPremiumVoice = DataStore.get(DataStore.Key.TEMP_HAS_PREMIUM_VOICE, false);
        boolean premiumVoice = DataStore.get(DataStore.Key.HAS_PREMIUM_VOICE_PLAN, false);
        SipConfig config = DataStore.get(DataStore.Key.SIP_CONFIG);

        Network network = DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER);

        // && binds tighter than ||, so this reads: not a MESSAGING or MY app, or (no temporary or
        // full premium voice and no GB SIP config). A MESSAGING app without premium voice skips
        // the branch if its config country is GB and enters it if the country is anything else. A
        // MY app with premium voice always skips it.
        if (!(FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.isMyType())
                || !(tempPremiumVoice || premiumVoice)
                && (config == null || !config.getCountry().equals(Country.GB))) {
            // Inside the hiding branch, a MY app on the ZOOM network keeps the entry visible but
            // disabled; every other case swaps its layout to hidden.
            if (FpopApp.appType.isMyType() && network == Network.ZOOM) {
                //should be disabled for MY Version.
                findPreference(getString(R.string.pref_incoming_call_key)).setEnabled(false);
            } else {
                findPreference(getString(R.string.pref_incoming_call_key)).setLayoutResource(R.layout.hidden);
            }
        } else {
            //reading the line number needs one of these permissions
            TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            // Any one of the three permissions is enough. If all three are missing, the return
            // ends hideSettings, so the call-blocking, do-not-disturb, video, SIM-network and
            // MY-app steps below are skipped for this screen.
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    ) {
                Log.e("Missing permission");
                return;
            }

            //hide the incoming call settings for numbers starting with one of these prefixes
            String phoneNumber = telephonyManager.getLine1Number();
            if (!TextUtils.isEmpty(phoneNumber)) {
                // The number is matched against the start of the raw string. A line number
                // "5331234567" matches the second prefix and hides both incoming-call entries.
                String[] hiddenPrefixes = { "500", "533", "544", "566", "577", "588" };
                for (String prefix : hiddenPrefixes) {
                    if (phoneNumber.startsWith(prefix)) {
                        findPreference(getString(R.string.incoming_call_preference_key)).setLayoutResource(R.layout.hidden);
                        findPreference(getString(R.string.pref_incoming_call_key)).setLayoutResource(R.layout.hidden);
                        // Stops at the first matching prefix, because both entries are already
                        // hidden by then.
                        break;
                    }
                }
            }
        }

        // The value is unboxed straight to boolean, so a missing flag throws here and ends
        // hideSettings through onCreate's catch. When the flag is true, a MY app loses the
        // call-blocking entry.
        boolean sendToVV = DataStore.get(DataStore.Key.USE_PV_FOR_INCOMING_CALLS);
        if (FpopApp.appType.isMyType() && sendToVV) {
            mainScreen.removePreference(findPreference(getString(R.string.call_blocking_pref_key)));
        }

        //hide do not disturb for lower versions
        if (Build.VERSION.SDK_INT >= 23 && MyUtils.checkAccessNotificationPolicyPermissionActivityExists(FpopApp.getAppContext())) {
            //disable do not disturb for LG devices other than the Nexus 5.
            if (!DeviceIdUtil.getDeviceName().contains("LG") || DeviceIdUtil.getDeviceName().contains("Nexus 5")) {
                //we do nothing.
            } else {
                mainScreen.removePreference(findPreference(getString(R.string.pref_do_not_disturb_key)));
            }
        } else {
            mainScreen.removePreference(findPreference(getString(R.string.pref_do_not_disturb_key)));
        }

        // Video calling is unchecked on every run, whatever the app type or plan.
        uncheckAndHidePreference(R.string.pref_video_enable_key);
        
        // A SIM provider of MASMOVILC hides call blocking by layout, while the MY-type branch
        // above removes it outright.
        if(DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER) != null && Network.MASMOVILC.equals(DataStore.get(DataStore.Key.TELVELIX_SIM_PROVIDER))){
            findPreference(getString(R.string.call_blocking_pref_key)).setLayoutResource(R.layout.hidden);
        }

        // MY apps lose the import/export and advanced entries, so the click handlers attached to
        // them in initSettings never fire.
        if(FpopApp.appType.isMyType()) {
            mainScreen.removePreference(findPreference(getString(R.string.import_export_sms_pref_key)));
            mainScreen.removePreference(findPreference(getString(R.string.pref_advanced_key)));
        }
    }

    /**
     * A stored listener rate of 0 is replaced with 300 seconds before it is shown. A missing rate
     * is left absent. The toggle mirrors the NOTIFICATION_LISTENER flag, which defaults to true,
     * and the rate field is editable only while the toggle is on.
     */
    private void initCallSettings() {
        CheckBoxPreference notifListenerToggle = (CheckBoxPreference) findPreference(getString(R.string.pref_notification_listener_invocation_key));
        EditTextPreference editTextPreference = (EditTextPreference) findPreference(getString(R.string.pref_notification_listener_rate_key));

        if (DataStore.get(DataStore.Key.NOTIFICATION_LISTENER_RATE) != null) {
            long listenerRate = DataStore.get(DataStore.Key.NOTIFICATION_LISTENER_RATE);
            if (listenerRate == 0) {
                DataStore.put(DataStore.Key.NOTIFICATION_LISTENER_RATE, 300L);
            }
        }

        editTextPreference.setSummary(String.valueOf(DataStore.get(DataStore.Key.NOTIFICATION_LISTENER_RATE)) + " sec.");

        if (DataStore.get(DataStore.Key.NOTIFICATION_LISTENER, true)) {
            notifListenerToggle.setChecked(true);
            editTextPreference.setEnabled(true);
        } else {
            notifListenerToggle.setChecked(false);
            editTextPreference.setEnabled(false);
        }
    }

    /**
     * Returning true marks the click as handled, so the framework takes no further action after
     * the sub-screen is requested.
     */
    private void initAdvancedSettings() {
        findPreference(getString(R.string.pref_advanced_key))
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {

                                openFragmentListener.openFragment(SettingsActivity.ADVANCED_SETTINGS);

                                return true;
                            }
                        });
    }

    /**
     * Shows the stored flag on the switch. On change, it writes the new flag, enables the
     * calibration entry only while cancellation is on, and reports the choice. Returning true lets
     * the switch keep its new state.
     */
    private void initEchoCancellation() {
        boolean enabled = mPrefs.isEchoCancellationEnabled();
        ((SwitchPreference) findPreference(getString(R.string.pref_echo_cancellation_key))).setChecked(enabled);

        findPreference(getString(R.string.pref_echo_cancellation_key)).setOnPreferenceChangeListener((preference, newValue) -> {
            mPrefs.setEchoCancellation((Boolean) newValue);

            findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setEnabled((Boolean) newValue);

            if ((Boolean) newValue) {
                FirebaseTracking.reportButtonClick(getActivity(), "echo_cancelation_enabled");
            } else {
                FirebaseTracking.reportButtonClick(getActivity(), "echo_cancelation_disabled");
            }
            return true;
        });

        // This runs after the switch has been set from the stored value. The stored value is
        // written back as read, so it matches the switch.
        LinphonePreferences.instance().setEchoCancellation(enabled);
    }

    /**
     * Posted to the UI thread. The summary starts as calibrated whatever happened before. A click
     * starts calibration with this fragment as the target, registers it as listener, and only then
     * shows "calibrating". If the start throws, the warning is logged and the summary stays as it
     * was. Every calibration click handler in this class locks on the fragment itself.
     */
    private void initEchoCancellerCalib() {
        getActivity().runOnUiThread(() -> {
            findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setSummary(R.string.ec_calibrated);
            findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setOnPreferenceClickListener(pref -> {
                synchronized (SettingsFragment.this) {
                    try {
                        LinphoneManager.getInstance().startEcCalibration(SettingsFragment.this);
                        LinphoneManager.getInstance().setEcCalibrationListener(SettingsFragment.this);
                        pref.setSummary(R.string.ec_calibrating);
                    } catch (Exception e) {
                        Log.w(TAG, e, "Cannot calibrate EC");
                    }
                }
                return true;
            });
        });

    }

    /**
     * The summary shows the version name. The click handler counts taps and does something on the
     * fifth tap and on every tap after it.
     */
    private void initCurrentVersion() {
        getActivity().runOnUiThread(() -> {
            findPreference(getString(R.string.pref_app_version_key)).setSummary(DeviceIdUtil.getAppVersionName(getActivity()));
            findPreference(getString(R.string.pref_app_version_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // The count lives in this listener object. A new listener is made each time
                // initCurrentVersion runs, so the count starts again from 0 after the fragment is
                // recreated.
                int clickCount = 0;

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Post-increment compares the old value. Taps one to four see 0 to 3 and do
                    // nothing; the fifth tap sees 4 and acts, as does each later tap.
                    if (clickCount++ >= 4) {
                        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            Log.e("Missing Required Permissions, returning to splashActivity.");
                            // Without READ_PHONE_STATE, the registration state goes back to
                            // INIT_ACCOUNT_DATA. The splash action is then started with
                            // single-top, new-task and clear-top, so an existing instance is
                            // reused and the activities above it are closed.
                            DataStore.put(DataStore.Key.REGISTRATION_STATE, com.telvelix.phone.setup.dao.RegistrationState.INIT_ACCOUNT_DATA);
                            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getActivity().startActivity(intent);
                        } else {
                            // With the permission held, the summary grows to two lines: the
                            // version, then the device serial.
                            findPreference(getString(R.string.pref_app_version_key)).setSummary(getString(R.string.current_version) + " " + DeviceIdUtil.getAppVersionName(getActivity()) + "\n" + (getString(R.string.serial_id)) + " " + DeviceIdUtil.getDeviceSerial());
                        }
                    }
                    return true;
                }
            });
        });


    }

    /**
     * get the current mediaencrypion and set label
     */
    private void initializeMediaEncryption(ListPreference mediaEncryptionPref) {
        // The none option always comes first, so it is index 0 in every list this method builds.
        List<CharSequence> entries = new ArrayList<CharSequence>();
        List<CharSequence> entryValues = new ArrayList<CharSequence>();

        entries.add(getString(R.string.media_encryption_none));
        entryValues.add(getString(R.string.pref_media_encryption_key_none));

        Core core = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        // Without a live core, or with security features disabled by the market flag, only the
        // none option is offered. The early return also skips the summary and default steps below.
        if (core == null || getResources().getBoolean(R.bool.disable_all_security_features_for_markets)) {
            setListPreferenceValues(mediaEncryptionPref, entries, entryValues);
            return;
        }

        boolean zrtpSupported = core.mediaEncryptionSupported(MediaEncryption.ZRTP);
        boolean srtpSupported = core.mediaEncryptionSupported(MediaEncryption.SRTP);
        // If neither SRTP nor ZRTP is supported, the entry is disabled and setListPreferenceValues
        // is not called, so the list keeps whatever the XML declares. The summary and default
        // below are still set.
        if (!srtpSupported && !zrtpSupported) {
            mediaEncryptionPref.setEnabled(false);
        } else {
            if (srtpSupported) {
                entries.add(getString(R.string.media_encryption_srtp));
                entryValues.add(getString(R.string.pref_media_encryption_key_srtp));
            }

            if (zrtpSupported) {
                entries.add(getString(R.string.media_encryption_zrtp));
                entryValues.add(getString(R.string.pref_media_encryption_key_zrtp));
            }

            setListPreferenceValues(mediaEncryptionPref, entries, entryValues);
        }
        // The summary is the enum's toString. The default key is chosen by comparing that text
        // with the display strings: a match with media_encryption_srtp gives the SRTP key, a match
        // with the ZRTP string gives the ZRTP key, and anything else keeps the none key.
        final Enum mediaEncryption = mPrefs.getMediaEncryption();
        mediaEncryptionPref.setSummary(mediaEncryption.toString());

        String defaultMediaEncryption = getString(R.string.pref_media_encryption_key_none);

        if (mediaEncryption.toString().equals(getString(R.string.media_encryption_srtp))) {
            defaultMediaEncryption = getString(R.string.pref_media_encryption_key_srtp);
        } else if (mediaEncryption.toString().equals(getString(R.string.media_encryption_zrtp))) {
            defaultMediaEncryption = getString(R.string.pref_media_encryption_key_zrtp);
        }

        mediaEncryptionPref.setDefaultValue(defaultMediaEncryption);
    }

    private void initDTMFOptions() {
        ListPreference dtmfPref = (ListPreference) findPreference(getString(R.string.dtmf_tones_pref_key));

        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        entries.add(getString(R.string.pref_sipinfo_dtmf));
        values.add(getString(R.string.pref_sipinfo_dtmf_key));
        entries.add(getString(R.string.pref_rfc2833_dtmf));
        values.add(getString(R.string.pref_rfc2833_dtmf_key));
        // Index 0 is SIP INFO and index 1 is RFC 2833, matching the order of the add calls.
        // setValueIndex below depends on this order.
        setListPreferenceValues(dtmfPref, entries, values);

        // With neither mode enabled, the list still shows RFC 2833 at index 1, but nothing is
        // written back to mPrefs.
        int index = 1;
        String defaultSummary = getString(R.string.pref_rfc2833_dtmf);
        String defaultDTMFKey = getString(R.string.pref_rfc2833_dtmf);

        // RFC 2833 is checked first, so it wins when both modes report true. The chosen mode is
        // written back to mPrefs.
        if (mPrefs.useRfc2833Dtmfs()) {
            index = 1;
            defaultSummary = getString(R.string.pref_rfc2833_dtmf);
            defaultDTMFKey = getString(R.string.pref_rfc2833_dtmf);
            mPrefs.sendDtmfsAsRfc2833(true);
        } else if (mPrefs.useSipInfoDtmfs()) {
            index = 0;
            defaultSummary = getString(R.string.pref_sipinfo_dtmf);
            defaultDTMFKey = getString(R.string.pref_sipinfo_dtmf);
            mPrefs.sendDTMFsAsSipInfo(true);
        }

        dtmfPref.setDefaultValue(defaultDTMFKey);
        dtmfPref.setValueIndex(index);
        dtmfPref.setSummary(defaultSummary);

        // Any value other than the RFC 2833 key is treated as SIP INFO. The value index and
        // summary are set to match, and true lets the framework persist newValue as well.
        findPreference(getString(R.string.dtmf_tones_pref_key)).setOnPreferenceChangeListener((preference, newValue) -> {
            String stringValue = newValue.toString();

            String summary = getString(R.string.pref_rfc2833_dtmf);
            String dtmfKey = getString(R.string.pref_rfc2833_dtmf);
            int preferenceIndex = 1;


            if (stringValue.equals(getString(R.string.pref_rfc2833_dtmf_key))) {
                summary = getString(R.string.pref_rfc2833_dtmf);
                dtmfKey = getString(R.string.pref_rfc2833_dtmf);
                preferenceIndex = 1;
                mPrefs.sendDtmfsAsRfc2833(true);
                FirebaseTracking.reportButtonClick(getActivity(), "dtmf_rfc2833_selected");

            } else {
                summary = getString(R.string.pref_sipinfo_dtmf);
                dtmfKey = getString(R.string.pref_sipinfo_dtmf);
                preferenceIndex = 0;
                mPrefs.sendDTMFsAsSipInfo(true);
                FirebaseTracking.reportButtonClick(getActivity(), "dtmf_sipinfo_selected");
            }

            dtmfPref.setDefaultValue(dtmfKey);
            dtmfPref.setValueIndex(preferenceIndex);
            dtmfPref.setSummary(summary);

            return true;
        });
    }

    private void initImportAndExport() {
        findPreference(getString(R.string.import_export_sms_pref_key))
                .setOnPreferenceClickListener(
                        preference -> {
                            openFragmentListener.openFragment(SettingsActivity.IMPORT_EXPORT_SMS);
                            return true;
                        });
    }

    private void initBlockingCallsAndSMS() {
        findPreference(getString(R.string.call_blocking_pref_key))
                .setOnPreferenceClickListener(
                        preference -> {
                            openFragmentListener.openFragment(SettingsActivity.CALL_BLOCKING);
                            return true;
                        });
    }

    /**
     * Only MY apps keep this entry. In other apps it is taken out of mainScreen, which
     * initSettings has already captured.
     */
    private void initTransferNumber() {
        Preference transferNumPref = findPreference(getString(R.string.transfer_number_pref_key));

        //only the MY app keeps this preference
        if (!FpopApp.appType.isMyType()) {
            mainScreen.removePreference(transferNumPref);
        } else {
            transferNumPref.setOnPreferenceClickListener(preference -> {
                FirebaseTracking.reportButtonClick(getActivity(), "transfer_num_tap");

                // Opens the web view with the MY_WEB_URL transfer page plus a fixed UTM query,
                // passed in the "path" extra. Returning false leaves the click unhandled, so the
                // framework's default click handling still runs.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                String url = getActivity().getResources().getString(R.string.MY_WEB_URL) + "/phone-numbers/transfer-number";
                String utm = "?utm_source=UNREAL&utm_medium=Android&utm_campaign=Settings&utm_term=Transfer_Number";
                url = url + utm;
                intent.putExtra("path", url);
                getActivity().startActivity(intent);

                return false;
            });
        }
    }

    /**
     * menuProtocol was given its context, activity and authority in onAttach, which runs before
     * onCreate reaches this point.
     */
    private void initVoicemailGreeting() {
        findPreference(getString(R.string.edit_voicemail_greeting_key))
                .setOnPreferenceClickListener(
                        new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                Log.d("edit voicemail clicked");
                                menuProtocol.NewGreetingProtocol();
                                return false;
                            }
                        });
    }

    /**
     * Index 0 routes calls through PV and index 1 through the app, matching the order of the add
     * calls. The row is preselected from the stored USE_PV_FOR_INCOMING_CALLS flag.
     */
    private void initIncomingCallPref() {
        ListPreference mPref = (ListPreference) findPreference(getString(R.string.pref_incoming_call_key));
        List<CharSequence> entries = new ArrayList<>();
        List<CharSequence> values = new ArrayList<>();
        entries.add(getString(R.string.use_pv_for_incoming_calls_description));
        values.add(getString(R.string.pref_use_pv_incoming_calls));
        entries.add(getString(R.string.use_app_for_incoming_calls_description));
        values.add(getString(R.string.pref_use_app_incoming_calls));
        setListPreferenceValues(mPref, entries, values);
        // Unboxed directly, so a missing flag throws and stops the remaining init steps through
        // onCreate's catch.
        boolean sendToVV = DataStore.get(DataStore.Key.USE_PV_FOR_INCOMING_CALLS);

        int index = 0;
        String summaryText = getString(R.string.use_PV_for_incoming_calls);
        String incomingCallText = getString(R.string.use_pv_for_incoming_calls_description);

        if (!sendToVV) {
            //PV is false
            index = 1;
            summaryText = getString(R.string.use_app_for_incoming_calls);
            incomingCallText = getString(R.string.use_app_for_incoming_calls_description);
        }

        mPref.setDefaultValue(incomingCallText);
        mPref.setValueIndex(index);
        mPref.setSummary(summaryText);

        // A change goes to the server first. DataStore is updated only in the callbacks, and each
        // callback recreates the activity so the list is rebuilt from the stored flag.
        findPreference(getString(R.string.pref_incoming_call_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String stringValue = newValue.toString();
                //if use app we want to set usePV to false...
                //if use PV we want to set usePV to true...
                TelveLix service = TelveLixApiService.instance.getService();
                SetIncomingCallPrefRequest request;
                // Only the exact use-app key sends usePV=false; any other value sends true.
                if (stringValue.equals(getString(R.string.pref_use_app_incoming_calls)))
                    request = new SetIncomingCallPrefRequest(false);
                else
                    request = new SetIncomingCallPrefRequest(true);


                // The access token is read from shared-preferences storage bound to the current
                // activity and sent with the requested flag.
                Call<Void> call = service.setIncomingCallPreference(new SharedPreferencesAuthTokenStorage(getActivity()).getAccessToken(), request.isUsePV());
                // The callbacks may run after the fragment is detached. They compare strings
                // through the application context and guard the fragment's getString with isAdded,
                // because getString throws once the fragment is no longer attached.
                call.enqueue(new BaseRequestListener<Void>(getActivity()) {

                    @Override
                    public void onFailure(@NotNull Call<Void> call, Throwable t) {
                        // The DataCounter work is queued on both outcomes, each with its own tag.
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(FpopApp.getAppContext(), DataCounter.class), "SettingsFragment_setIncomingCallPreference_failure");

                        if (stringValue.equals(FpopApp.getAppContext().getString(R.string.pref_use_app_incoming_calls))) {
                            Log.w("unable to set incoming call pref");
                            // On failure the flag stores the other choice, the one the server
                            // still holds.
                            DataStore.put(DataStore.Key.USE_PV_FOR_INCOMING_CALLS, true);
                            if (isAdded()) {
                                preference.setSummary(getString(R.string.use_PV_for_incoming_calls));
                            }
                        } else {
                            Log.w("unable to set incoming call pref");
                            DataStore.put(DataStore.Key.USE_PV_FOR_INCOMING_CALLS, false);
                            if (isAdded()) {
                                preference.setSummary(getString(R.string.use_app_for_incoming_calls));
                            }
                        }

                        // The activity is recreated so initIncomingCallPref runs again and the
                        // list matches the flag just stored.
                        if (getActivity() != null) {
                            getActivity().recreate();
                        }

                        // After the local rollback, the failure is passed on to
                        // BaseRequestListener.
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(FpopApp.getAppContext(), DataCounter.class), "SettingsFragment_setIncomingCallPreference_success");

                        if (stringValue.equals(FpopApp.getAppContext().getString(R.string.pref_use_app_incoming_calls))) {
                            //REPORT USE APP EVENT
                            FirebaseTracking.reportButtonClick(getActivity(), "incoming_call_app_selected");
                            Log.w("Incoming call pref set to use app");
                            DataStore.put(DataStore.Key.USE_PV_FOR_INCOMING_CALLS, false);
                            if (isAdded()) {
                                preference.setSummary(getString(R.string.use_app_for_incoming_calls));
                            }
                        } else {
                            //REPORT USE PREMIUM VOICE EVENT
                            FirebaseTracking.reportButtonClick(getActivity(), "incoming_call_pv_selected");
                            Log.w("Incoming call pref set to use PV");
                            DataStore.put(DataStore.Key.USE_PV_FOR_INCOMING_CALLS, true);
                            if (isAdded()) {
                                preference.setSummary(getString(R.string.use_PV_for_incoming_calls));
                            }
                        }

                        if (getActivity() != null) {
                            getActivity().recreate();
                        }
                    }
                });

                // Returning true lets the list show the new choice at once, before the server
                // answers; the stored flag may then change again in the callback.
                return true;
            }
        });
    }

    /**
     * A click shows an explanation dialog. Only its Ok button opens the system screen for
     * notification-policy access.
     */
    private void initDoNotDisturbPermission() {
        findPreference(getString(R.string.pref_do_not_disturb_key)).setOnPreferenceClickListener(preference -> {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.permission_request))
                    .setMessage(getString(R.string.do_not_distrub_perm_req_description))
                    .setPositiveButton("Ok", (dialog1, which) -> {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                        try {
                            // Started from the activity with request code 50. If no activity
                            // handles the settings action, the exception is caught and a toast is
                            // shown instead.
                            getActivity().startActivityForResult(intent, MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "No Activity found to handle intent.", Toast.LENGTH_LONG).show();
                        }
                    })
                    .show();
            return true;
        });
    }

    /**
     * initSettings must run first because it sets mainScreen, which hideSettings uses. Any
     * exception is only printed, and the screen is left partly set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("loaded-up2");
        try {
            initSettings();
            setListeners();
            hideSettings();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {

        setCallPreferencesListener();

    }

    private void setCallPreferencesListener() {

    }

    /**
     * Each listener writes the new value into mPrefs and returns true so the preference stores it
     * too. The text entries also show the new value as their summary. The casts expect Boolean
     * from checkboxes and String from text fields.
     */
    private void setAdvancedPreferencesListener() {
        findPreference(getString(R.string.pref_debug_key)).setOnPreferenceChangeListener((preference, newValue) -> {
            boolean value = (boolean) newValue;
            mPrefs.setDebugEnabled(value);
            return true;
        });

        findPreference(getString(R.string.pref_background_mode_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (boolean) newValue;
                mPrefs.setBackgroundModeEnabled(value);
                return true;
            }
        });

        findPreference(getString(R.string.pref_animation_enable_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (boolean) newValue;
                mPrefs.setAnimationsEnabled(value);
                return true;
            }
        });

        findPreference(getString(R.string.pref_autostart_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = (boolean) newValue;
                mPrefs.setAutoStart(value);
                return true;
            }
        });

        findPreference(getString(R.string.pref_image_sharing_server_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                mPrefs.setSharingPictureServerUrl(value);
                preference.setSummary(value);
                return true;
            }
        });

        findPreference(getString(R.string.pref_remote_provisioning_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                mPrefs.setRemoteProvisioningUrl(value);
                preference.setSummary(value);
                return true;
            }
        });

        findPreference(getString(R.string.pref_display_name_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                mPrefs.setDefaultDisplayName(value);
                preference.setSummary(value);
                return true;
            }
        });

        findPreference(getString(R.string.pref_user_name_key)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                String value = (String) newValue;
                mPrefs.setDefaultUsername(value);
                preference.setSummary(value);
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks the key up twice and gives the same text to both the default value and the summary.
     */
    private void setPreferenceDefaultValueAndSummary(int resId, String value) {
        findPreference(getString(resId)).setDefaultValue(value);
        findPreference(getString(resId)).setSummary(value);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Cast without a check; see the interface contract above.
        openFragmentListener = (OpenFragmentListener) activity;

        // The voicemail helper is configured here, before onCreate, so its greeting flow has a
        // context, an activity and the file-provider authority.
        menuProtocol.setContext(getContext());
        menuProtocol.setActivity(getActivity());
        String authority = getString(R.string.file_provider);
        menuProtocol.setAuthority(authority);
    }

    /**
     * Offers UDP and TCP always and TLS only when the market flag does not disable security
     * features. setListPreferenceValues keeps the labels and keys in the same order.
     */
    private void initializeTransportPreferences(ListPreference list) {
        List<CharSequence> entries = new ArrayList<CharSequence>();
        List<CharSequence> values = new ArrayList<CharSequence>();
        entries.add(getString(R.string.pref_transport_udp));
        values.add(getString(R.string.pref_transport_udp_key));
        entries.add(getString(R.string.pref_transport_tcp));
        values.add(getString(R.string.pref_transport_tcp_key));
        if (!getResources().getBoolean(R.bool.disable_all_security_features_for_markets)) {
            entries.add(getString(R.string.pref_transport_tls));
            values.add(getString(R.string.pref_transport_tls_key));
        }
        setListPreferenceValues(list, entries, values);
    }

    private void initNetworkSettings() {
        try {
            ListPreference mediaEncryption = (ListPreference) findPreference(getString(R.string.pref_media_encryption_key));
            initializeMediaEncryption(mediaEncryption);

            ((CheckBoxPreference) findPreference(getString(R.string.pref_wifi_only_key))).setChecked(mPrefs.isWifiOnlyEnabled());

            //ICE and UPnP exclude each other
            CheckBoxPreference ice = (CheckBoxPreference) findPreference(getString(R.string.pref_ice_enable_key));
            CheckBoxPreference upnp = (CheckBoxPreference) findPreference(getString(R.string.pref_upnp_enable_key));

            ice.setChecked(mPrefs.isIceEnabled());
            // ICE and UPnP exclude each other. If ICE is on, the UPnP box is disabled without
            // having its check state refreshed. Otherwise UPnP shows its stored state, and ICE is
            // disabled while UPnP is on.
            if (mPrefs.isIceEnabled()) {
                upnp.setEnabled(false);
            } else {
                upnp.setChecked(mPrefs.isUpnpEnabled());
                if (mPrefs.isUpnpEnabled()) ice.setEnabled(false);
            }

            CheckBoxPreference randomPort = (CheckBoxPreference) findPreference(getString(R.string.pref_transport_use_random_ports_key));
            randomPort.setChecked(mPrefs.isUsingRandomPort());
            Preference pref = findPreference(getString(R.string.pref_sip_port_key));
            // The SIP port field can be edited only when random ports are off.
            pref.setEnabled(!randomPort.isChecked());
            pref.setSummary(mPrefs.getSipPort());
            pref.setDefaultValue(mPrefs.getSipPort());

            Log.i("-- Dealing with a mobile connection");

            SipConfig sipConfig = DataStore.get(DataStore.Key.SIP_CONFIG);
            // A missing SIP_CONFIG throws here and skips every field after this point, because the
            // catch at the end covers the whole method.
            Object tempObject = sipConfig.getSetting(SipConfig.APP_SETTING.PREMIUM_VOICE_UPSELL_THRESHOLD);
            int threashold = 0;
            if (tempObject != null) {
                // The cast unboxes an Integer; a value of any other type throws and is caught
                // below.
                threashold = (int) tempObject;
            }
            // Both a missing setting and a stored 0 fall back to the resource default, so 0 can
            // never be shown as the threshold.
            if (threashold == 0) {//supply a default value
                threashold = getResources().getInteger(R.integer.weak_signal_threashold_upsell);
            }
            pref = findPreference(getString(R.string.pref_sip_port_threshold_key));
            pref.setEnabled(false);
            pref.setSummary("" + threashold);

            // The last stored signal strength is shown read-only, or "UNKNOWN" if none has been
            // stored.
            String value = DataStore.get(DataStore.Key.LAST_KNOWN_SIGNAL_STRENGTH);
            if (value == null) {
                value = "UNKNOWN";
            }
            pref = findPreference(getString(R.string.pref_sip_current_strength_key));
            pref.setEnabled(false);
            pref.setSummary(value);

            pref = findPreference(getString(R.string.pref_stun_server_key));
            pref.setSummary(mPrefs.getStunServer());
            pref.setDefaultValue(mPrefs.getStunServer());


            // The randomPort variable is reused for the push-notification and IPv6 checkboxes;
            // each is only set from mPrefs.
            randomPort = (CheckBoxPreference) findPreference(getString(R.string.pref_push_notification_key));
            randomPort.setChecked(mPrefs.isPushNotificationEnabled());


            randomPort = (CheckBoxPreference) findPreference(getString(R.string.pref_ipv6_key));
            randomPort.setChecked(mPrefs.isUsingIpv6());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEcCalibrationStatus(final EcCalibratorStatus status, final int delayMs) {
        Log.i("----------------- ecCalibrationStatus -----------------------");
        Log.i("----------------- status = " + status.toString());
        Log.i("----------------- status = " + status.toInt());

        // No echo turns cancellation off. This write happens before the activity check, so the
        // flag changes even when the fragment is detached.
        if (status == EcCalibratorStatus.DoneNoEcho) {
            LinphonePreferences.instance().setEchoCancellation(false);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setSummary(R.string.ec_calibrated);
                    findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference pref) {
                            synchronized (SettingsFragment.this) {
                                try {
                                    LinphoneManager.getInstance().startEcCalibration(SettingsFragment.this);
                                    LinphoneManager.getInstance().setEcCalibrationListener(SettingsFragment.this);
                                    pref.setSummary(R.string.ec_calibrating);
                                } catch (Exception e) {
                                    Log.w(TAG, e, "Cannot calibrate EC");
                                }
                            }
                            return true;
                        }
                    });
                });
            }
        } else if (status == EcCalibratorStatus.Done) {
            // Success turns cancellation on and shows the measured delay; a delayMs of 120 gives
            // the summary "Calibrated in 120ms". Both happen only while an activity is attached.
            if (getActivity() != null) {
                LinphonePreferences.instance().setEchoCancellation(true);
                getActivity().runOnUiThread(() -> {
                    findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setSummary("Calibrated in " + delayMs + "ms");
                    findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setOnPreferenceClickListener(preference -> {
                        synchronized (SettingsFragment.this) {
                            try {
                                LinphoneManager.getInstance().startEcCalibration(SettingsFragment.this);
                                LinphoneManager.getInstance().setEcCalibrationListener(SettingsFragment.this);
                                preference.setSummary(R.string.ec_calibrating);
                            } catch (Exception e) {
                                Log.w(TAG, e, "Cannot calibrate EC");
                            }
                        }
                        return true;
                    });
                });
            }
        } else if (status == EcCalibratorStatus.Failed) {
            // A failed calibration still turns cancellation on, shows the failure text, and lets
            // the user try again.
            if (getActivity() != null) {
                LinphonePreferences.instance().setEchoCancellation(true);
                getActivity().runOnUiThread(() -> {
                    findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setSummary(R.string.ec_calibration_failed);
                    findPreference(getString(R.string.pref_echo_canceller_calibration_key)).setOnPreferenceClickListener(preference -> {
                        synchronized (SettingsFragment.this) {
                            try {
                                LinphoneManager.getInstance().startEcCalibration(SettingsFragment.this);
                                LinphoneManager.getInstance().setEcCalibrationListener(SettingsFragment.this);
                                preference.setSummary(R.string.ec_calibrating);
                            } catch (Exception e) {
                                Log.w(TAG, e, "Cannot calibrate EC");
                            }
                        }
                        return true;
                    });
                });
            }
        }
    }

    /**
     * These overrides fill out the listener interface with empty bodies, so call, chat, presence,
     * registration and other core events are ignored by this fragment.
     */
    @Override
    public void onGlobalStateChanged(Core lc, GlobalState state, String message) {

    }

    @Override
    public void onCallStateChanged(Core core, org.linphone.core.Call call, org.linphone.core.Call.State state, String message) {

    }

    @Override
    public void onCallStatsUpdated(Core core, org.linphone.core.Call call, CallStats stats) {

    }

    @Override
    public void onCallEncryptionChanged(Core core, org.linphone.core.Call call, boolean mediaEncryptionEnabled, String mediaEncryptionAuthenticationToken) {

    }

    @Override
    public void onCallCreated(Core core, org.linphone.core.Call call) {

    }

    @Override
    public void onTransferStateChanged(Core core, org.linphone.core.Call call, org.linphone.core.Call.State state) {

    }

    @Override
    public void onRegistrationStateChanged(Core core, ProxyConfig proxy, RegistrationState regState, String message) {

    }

    @Override
    public void onCallLogUpdated(Core core, CallLog log) {

    }

    @Override
    public void onNotifyPresenceReceived(Core core, Friend friend) {

    }

    @Override
    public void onNetworkReachable(Core core, boolean reachable) {

    }

    @Override
    public void onNotifyPresenceReceivedForUriOrTel(Core core, Friend lf, String uriOrTel, PresenceModel presenceModel) {

    }

    @Override
    public void onMessageReceived(Core lc, ChatRoom cr, ChatMessage message) {

    }

    @Override
    public void onQrcodeFound(Core core, String url) {

    }

    @Override
    public void onLogCollectionUploadStateChanged(Core core, Core.LogCollectionUploadState state, String info) {

    }

    @Override
    public void onLogCollectionUploadProgressIndication(Core core, int progress, int total) {

    }

    @Override
    public void onFriendListCreated(Core core, FriendList list) {

    }

    @Override
    public void onFriendListRemoved(Core core, FriendList list) {

    }

    @Override
    public void onMessageReceivedUnableDecrypt(Core core, ChatRoom room, ChatMessage message) {

    }

    @Override
    public void onConfiguringStatus(Core core, ConfiguringState status, String message) {

    }

    @Override
    public void onAuthenticationRequested(Core core, AuthInfo authInfo, AuthMethod method) {

    }

    @Override
    public void onMessageSent(Core core, ChatRoom room, ChatMessage message) {

    }

    @Override
    public void onNotifyReceived(Core core, Event linphoneEvent, String notifiedEvent, Content body) {

    }

    @Override
    public void onSubscribeReceived(Core lc, Event linphoneEvent, String subscribeEvent, Content body) {

    }

    @Override
    public void onDtmfReceived(Core core, org.linphone.core.Call call, int dtmf) {

    }

    @Override
    public void onSubscriptionStateChanged(Core core, Event ev, SubscriptionState state) {

    }

    @Override
    public void onPublishStateChanged(Core core, Event ev, PublishState state) {

    }

    @Override
    public void onBuddyInfoUpdated(Core core, Friend friend) {

    }

    @Override
    public void onIsComposingReceived(Core core, ChatRoom room) {

    }

    @Override
    public void onNewSubscriptionRequested(Core core, Friend friend, String url) {

    }

    @Override
    public void onChatRoomRead(Core lc, ChatRoom cr) {

    }

    @Override
    public void onChatRoomSubjectChanged(Core core, ChatRoom cr) {

    }

    @Override
    public void onChatRoomStateChanged(Core core, ChatRoom cr, ChatRoom.State state) {

    }

    @Override
    public void onInfoReceived(Core core, org.linphone.core.Call call, InfoMessage infoMessage) {

    }

    @Override
    public void onChatRoomEphemeralMessageDeleted(Core core, ChatRoom room) {

    }

    @Override
    public void onVersionUpdateCheckResultReceived(Core core, VersionUpdateCheckResult result, String version, String url) {

    }

    @Override
    public void onReferReceived(Core core, String referTo) {

    }

    @Override
    public void onEcCalibrationAudioInit(Core core) {

    }

    @Override
    public void onEcCalibrationAudioUninit(Core core) {

    }

    /**
     * Also empty; calibration outcomes are handled only in onEcCalibrationStatus above.
     */
    @Override
    public void onEcCalibrationResult(Core core, EcCalibratorStatus status, int delayMs) {

    }

}
