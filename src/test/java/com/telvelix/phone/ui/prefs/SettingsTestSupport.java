package com.telvelix.phone.ui.prefs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.acl2.requests.SipConfigRequestV2;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.stubserver.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared steps of the settings tests: a logged-in, configured account on the stand-in server. */
public final class SettingsTestSupport {
    public static final String NUMBER = "15551230007";
    public static final String GUID = "guid-settings-test";

    private SettingsTestSupport() {
    }

    /** Logs in and stores what the configuration service stores at the end of setup. */
    public static AccountInfo configuredAccount(Application app) throws Exception {
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(NUMBER, "sam@example.com", "secret7", "Sam", "Ray", "plus");
        LoginPasswordAuthRequest login = new LoginPasswordAuthRequest(app, NUMBER, "secret7");
        TelveLixApiService.instance.addRequest(login, app);
        login.loadDataFromNetwork();
        String token = new SharedPreferencesAuthTokenStorage(app).getAccessToken();
        SipConfigRequestV2 request = new SipConfigRequestV2(app, GUID);
        TelveLixApiService.instance.addRequest(request, app);
        SipConfig config = request.loadData(token).execute().body();
        assertNotNull(config);
        AccountInfo info = TelveLixApiService.instance.getService().getPhoneAccountInfoV2(false, 0, token, GUID).execute().body();
        assertNotNull(info);
        DataStore.put(DataStore.Key.SIP_CONFIG, config);
        DataStore.put(DataStore.Key.ACCOUNT_INFO, info);
        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
        DataStore.put(DataStore.Key.USE_PV_FOR_INCOMING_CALLS, true);
        DataStore.put(DataStore.Key.STARTING_PHONE_CALL, false);
        DataStore.put(DataStore.Key.DOZE_MODE_REQUEST_COUNTER, 2);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE);
        return info;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper (where the API callbacks land) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Lays the list out and taps the row at position, as a finger would. */
    public static void clickRow(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View row = list.getAdapter().getView(position, null, (ViewGroup) list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }
}
