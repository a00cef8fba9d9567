/*
 * Reacts to SIM state broadcasts. CDMA devices are ignored. Every state other than READY is only
 * logged, and READY matters only in the messaging app. There, a missing phone-state permission
 * sends the user back to setup. Otherwise the SIM's ICCID is compared with the stored one. A
 * changed SIM schedules a delayed job on the main looper that evicts the API cache, blanks the
 * stored tokens and clears app data. The static hfaStarted flag, shared by every broadcast, keeps
 * one job pending at a time.
 */
package com.telvelix.phone;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.Log;

import java.io.IOException;

public class SimStateListener extends BroadcastReceiver {

    /**
     * Set when the delayed clean-up is scheduled and cleared only after it succeeds, so repeated
     * READY broadcasts meanwhile schedule nothing. It is static and not persisted, so each new
     * process starts with false.
     */
    public static boolean hfaStarted = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The phone type is checked before the SIM state is read, so a CDMA device gets no state
        // handling at all.
        if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_CDMA) {
            Log.i("SimStateListener","Sim State changed, but CDMA device. returning...");
            return;
        }

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // The switch has no default, so states not listed below, such as NOT_READY, are neither
        // logged nor handled.
        int simState = telephonyManager.getSimState();

        switch (simState) {
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Log.i("SimStateListener","Sim State unknown");
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                Log.i("SimStateListener","Sim State absent");
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                Log.i("SimStateListener","Sim State pin required");
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                Log.i("SimStateListener","Sim State puk required");
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                Log.i("SimStateListener","Sim State network locked");
                break;
            case TelephonyManager.SIM_STATE_READY:
                //only relevant for the messaging app
                if(!FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                    break;
                }
                Log.i("SimStateListener","Sim State ready");
                // Without READ_PHONE_STATE the flow resets registration to CONFIGURING and
                // relaunches the splash action. FLAG_ACTIVITY_NEW_TASK is required because a
                // receiver's context is not an Activity.
                if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("Missing Required Permissions, returning to splashActivity.");
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                    Intent restartIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(restartIntent);
                    return;
                }

                // There are three outcomes. A null ICCID is only logged. An ICCID equal to the
                // stored one means the same SIM. Anything else counts as a changed SIM, including
                // the case where no ICCID was stored yet.
                if(DeviceIdUtil.getDeviceICCID(context) == null) {
                    Log.i("SimStateListener","Device ICCID = " + DeviceIdUtil.getDeviceICCID(context));
                } else if (DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID) != null && DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID).equals(DeviceIdUtil.getDeviceICCID(context))) {
                    // DataStore ICCID == SIM ICCID
                    Log.i("SimStateListener", "Number did not change");
                } else {
                    // DataStore ICCID != SIM ICCID
                    Log.i("SimStateListener", "Number changed.");
                    Log.i("SimStateListener", "DataStore ICCID = " + DataStore.get(DataStore.Key.TELVELIX_SIM_ICCID));
                    Log.i("SimStateListener", "Device ICCID = " + DeviceIdUtil.getDeviceICCID(context));

                    // If a clean-up is already pending, a changed SIM reported by another
                    // broadcast is ignored.
                    if(!hfaStarted) {
                        Log.i("SimStateListener", "Starting HFA.");
                        hfaStarted = true;

                        // The work is posted to the main looper with a 50000 ms (50 s) delay, so
                        // onReceive returns at once. The receiver's context is captured and used
                        // when the job runs.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A failed cache eviction is only printed; the token and data
                                    // clearing below still run.
                                    TelveLixApiService.instance.getCache().evictAll();
                                } catch (IOException ioException) {
                                    ioException.printStackTrace();
                                }

                                try {
                                    SharedPreferencesAuthTokenStorage authStorage = new SharedPreferencesAuthTokenStorage(context);
                                    // A TokenInfo with null fields and zero overwrites the saved
                                    // tokens, which the log below reports as a logout.
                                    authStorage.updateTokens(new TokenInfo(null, null, 0, null));
                                    Log.i("SimStateListener", "----- Successfully log out of the ACL");

                                    if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                                        PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), false, true);
                                        // Resetting the flag only after the data has been cleared
                                        // lets a later SIM change start a new round.
                                        hfaStarted = false;
                                    }
                                } catch (Exception error) {
                                    error.printStackTrace();
                                    Log.i("SimStateListener", "----- Failed log out of the ACL");
                                    Intent dialogActivity = new Intent(context, DialogActivity.class);
                                    dialogActivity.putExtra(DialogActivity.DialogType.class.getName(),
                                            "FAILED_HFA_AFTER_SIM_CHANGE").setFlags
                                            (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(dialogActivity);
                                }
                            }
                        }, 50000);
                    }
                }
                break;
        }
    }
}
