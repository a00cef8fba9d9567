/*
 * Keeps the cached phone account details fresh by fetching them from the remote API. The fetch
 * runs once right away and then every 300 seconds on a Timer. On Android 10 (Q) and later, the
 * call sends the access token and a GUID from the longer-saved store. Older versions instead send
 * device id, sid and radio type taken from a PhoneAccountInfoRequest. Each response enqueues a
 * DataCounter work item tagged success or failure. A success stores the account record, its
 * network and its brand in DataStore. mTimer is shared by onHandleWork, which replaces it, and
 * onDestroy, which cancels it.
 */
package com.telvelix.phone.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.requests.PhoneAccountInfoRequest;
import com.telvelix.acl2.requests.PhoneAccountInfoRequestV2;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class AccountInfoUpdateService extends JobIntentService {

    /**
     * Job id handed to JobIntentService; every enqueue for this service class must use this same
     * id.
     */
    public static final int UNIQUE_JOB_ID = 1338;

    /**
     * The repeating fetch schedule for this instance; set in onHandleWork and cancelled in
     * onDestroy.
     */
    public Timer mTimer;

    /**
     * Lets callers enqueue work without knowing the job id or the service class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AccountInfoUpdateService.class, UNIQUE_JOB_ID, work);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        // Cancelling ends the timer's thread, so no fetch is scheduled after the service is
        // destroyed.
        mTimer.cancel();
        mTimer = null;
        super.onDestroy();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // A second work item cancels the earlier schedule before creating its own, so only one
        // repeating fetch exists per instance.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        TimerTask doTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("AccountInfoUpdateService", "Update Account Info in AccountInfoUpdateService...");
                // The API client is looked up on every run rather than once, so each timer tick
                // uses whatever service the shared instance holds at that time.
                TelveLix acl = TelveLixApiService.instance.getService();

                // The branch is chosen per run from the running platform version, so a device
                // stays on one path for its whole life.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    PhoneAccountInfoRequestV2 request = new PhoneAccountInfoRequestV2();
                    String auth = new SharedPreferencesAuthTokenStorage(AccountInfoUpdateService.this).getAccessToken();
                    // The GUID is read from the longer-saved store and cast directly to String, so
                    // that key must hold a String or null.
                    String guid = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);

                    acl.getPhoneAccountInfoV2(false, 0, auth, guid).enqueue(
                            new BaseRequestListener<AccountInfo>(AccountInfoUpdateService.this) {
                                @Override
                                public void onFailure(@NotNull Call<AccountInfo> call, Throwable e) {
                                    // Failure is counted through DataCounter with a tag naming
                                    // this request; the log line shows only the throwable's cause.
                                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(AccountInfoUpdateService.this, DataCounter.class), "AccountInfoUpdateService_PhoneAccountInfoRequest_failure");
                                    Log.e("AccoutInfoUpdateService", "AccountInfoUpdate Failed: " + e.getCause());
                                }

                                @Override
                                public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(AccountInfoUpdateService.this, DataCounter.class), "AccountInfoUpdateService_PhoneAccountInfoRequest_success");
                                    // Stores the whole record first, then its network and brand
                                    // under their own keys, all taken from the same response body.
                                    DataStore.put(DataStore.Key.ACCOUNT_INFO, response.body());
                                    DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, response.body().getNetwork());
                                    DataStore.put(DataStore.Key.BRAND, response.body().getBrand());
                                }
                            }
                    );
                } else {
                    PhoneAccountInfoRequest request = new PhoneAccountInfoRequest();
                    String auth = new SharedPreferencesAuthTokenStorage(AccountInfoUpdateService.this).getAccessToken();

                    // Below Android 10, the device id, sid and radio type are read from a fresh
                    // request object on each run.
                    acl.getPhoneAccountInfo(false, 0, auth, request.getDeviceId(),
                            request.getDeviceSid(),
                            request.getPhoneRadioType()
                    ).enqueue(
                            new BaseRequestListener<AccountInfo>(AccountInfoUpdateService.this) {
                                @Override
                                public void onFailure(@NotNull Call<AccountInfo> call, Throwable e) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(AccountInfoUpdateService.this, DataCounter.class), "AccountInfoUpdateService_PhoneAccountInfoRequest_failure");
                                    Log.e("AccoutInfoUpdateService", "AccountInfoUpdate Failed: " + e.getCause());
                                }

                                @Override
                                public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(AccountInfoUpdateService.this, DataCounter.class), "AccountInfoUpdateService_PhoneAccountInfoRequest_success");
                                    DataStore.put(DataStore.Key.ACCOUNT_INFO, response.body());
                                    DataStore.put(DataStore.Key.TELVELIX_SIM_PROVIDER, response.body().getNetwork());
                                    DataStore.put(DataStore.Key.BRAND, response.body().getBrand());
                                }
                            }
                    );
                }
            }
        };
        // Scheduled runs execute on this named timer thread, not on the JobIntentService work
        // thread.
        mTimer = new Timer("AccountInfoUpdate scheduler");
        // 300 seconds gives 300000 ms, used as both the first delay and the repeat period; the
        // first fetch runs at once on the work thread, since the service may stop before the timer fires.
        long delay = TimeUnit.SECONDS.toMillis(300);
        mTimer.schedule(doTask, delay, delay);
        doTask.run();
    }
}
