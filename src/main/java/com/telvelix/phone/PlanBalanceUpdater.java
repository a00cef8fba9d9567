/*
 * Refreshes the user's plan balances in the background through a JobIntentService. enqueueWork
 * schedules the job, onCreate sets the shared static state to WAITING and gets the API service,
 * and onHandleWork starts a request only while the state is WAITING, switching it to WORKING.
 * Every reply or failure enqueues DataCounter work with a success or failure tag. On success,
 * parseAndStorePlanData writes the main voice plan's remaining premium minutes to DataStore and
 * may report a high-usage event. onPostExecute sets the state back to WAITING and stops the
 * service.
 */
package com.telvelix.phone;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import androidx.core.app.JobIntentService;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Plan;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.setup.database.PhonePlan;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class PlanBalanceUpdater extends JobIntentService {

    /**
     * JobIntentService needs the same job id every time work is enqueued for this class, so
     * enqueueWork always passes this constant.
     */
    public static final int UNIQUE_JOB_ID = 1342;

    /**
     * Its value comes from Firebase Remote Config, or from R.xml.remote_config_defaults when no
     * fetched value is available.
     */
    public static final String PV_HIGH_USAGE_LIMIT = "pv_high_usage_limit"; //Firebase remote config param name

    public enum State {WORKING, WAITING}

    /**
     * Static and shared across service instances; onCreate sets it, and doInBackground fetches it
     * again if it is null.
     */
    public static TelveLix mAcl;

    /**
     * onCreate runs before any onHandleWork call and sets this to WAITING, so the guard in
     * onHandleWork does not see the initial null.
     */
    public static State state;

    public static AsyncTask task;

    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PlanBalanceUpdater.class, UNIQUE_JOB_ID, intent);
    }

    @Override
    public void onHandleWork(Intent intent) {
        // A call that arrives while the state is WORKING falls to the else branch and is dropped,
        // not queued.
        if (state == State.WAITING) {
            state = State.WORKING;
            task = new AsyncTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... voids) {

                    Log.w("Calling to update balance.");
                    // Gets the service here as well in case the static was cleared after onCreate
                    // set it.
                    if (mAcl == null) {
                        mAcl = TelveLixApiService.instance.getService();
                    }

                    Log.w("Executing request to update balance...");

                    // Reads the access token anew on every run, so a token stored since the last
                    // run is picked up.
                    SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(PlanBalanceUpdater.this);

                    // enqueue hands the call to Retrofit and returns at once; BaseRequestListener
                    // delivers the result to exactly one of the callbacks below.
                    mAcl.balance(false, 0, tokenStorage.getAccessToken()).enqueue(new BaseRequestListener<List<Plan>>(PlanBalanceUpdater.this) {


                        @Override
                        public void onSuccess(Call<List<Plan>> call, Response<List<Plan>> response) {
                            Log.i("BalanceRequest onRequestSuccess()");
                            // DataCounter is enqueued before the plans are parsed, so it is
                            // scheduled even if parsing later throws. Only the tag differs between
                            // this path and the four failure paths.
                            Intent intent = new Intent(PlanBalanceUpdater.this, DataCounter.class);
                            DataCounter.enqueueWork(FpopApp.getAppContext(), intent, "PlanBalanceUpdater_balance_success");

                            parseAndStorePlanData(response.body());
                        }

                        // This and the next three handlers do the same work and differ only in the
                        // log message: they enqueue DataCounter with the failure tag and store
                        // nothing.
                        @Override
                        public void onAuthorizationRequestFailure(Throwable t) {
                            Intent intent = new Intent(PlanBalanceUpdater.this, DataCounter.class);
                            DataCounter.enqueueWork(FpopApp.getAppContext(), intent, "PlanBalanceUpdater_balance_failure");
                            Log.e("Plan balance request failed => onAuthorizationRequestFailure.");
                        }

                        @Override
                        public void onTelveLixException(TelveLixException t) {
                            Intent intent = new Intent(PlanBalanceUpdater.this, DataCounter.class);
                            DataCounter.enqueueWork(FpopApp.getAppContext(), intent, "PlanBalanceUpdater_balance_failure");
                            Log.e("Plan balance request failed => onTelveLixException.");
                        }

                        @Override
                        public void onFailure(@NotNull Call<List<Plan>> call, Throwable t) {
                            Intent intent = new Intent(PlanBalanceUpdater.this, DataCounter.class);
                            DataCounter.enqueueWork(FpopApp.getAppContext(), intent, "PlanBalanceUpdater_balance_failure");
                            Log.e("Plan balance request failed => onRequestFailure.");
                        }

                        @Override
                        public void onOtherErrors(Throwable t) {
                            Intent intent = new Intent(PlanBalanceUpdater.this, DataCounter.class);
                            DataCounter.enqueueWork(FpopApp.getAppContext(), intent, "PlanBalanceUpdater_balance_failure");
                            Log.e("Plan balance request failed => onOtherErrors.");
                        }
                    });

                    return null;

                }

                // Runs once doInBackground returns and puts the state back to WAITING so that the
                // next onHandleWork can start a request.
                @Override
                public void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    Log.w("Plan balance request finished.");
                    state = State.WAITING;
                    stopSelf();
                }
            }.execute();

        } else {
            Log.w("Balance request already in progress");
        }
    }

    /**
     * Sets the static state on every new instance, which lets a newly created service accept work
     * at once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.w("Creating PlanBalanceUpdater.");
        state = State.WAITING;
        mAcl = TelveLixApiService.instance.getService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Stores the remaining premium voice minutes of the user's main voice plan.
     *
     * @param userPlans plans returned by the balance request
     */
    private void parseAndStorePlanData(List<Plan> userPlans) {

        Log.w("parseAndStorePlanData()");

        // Skips data plans, and voice plans that are not MAIN. If several plans are MAIN, each one
        // overwrites DataStore, so the last one in the list wins.
        for (Plan currentPlan : userPlans) {

            PhonePlan phonePlan = PhonePlan.fromAclPlan(currentPlan);

            if (phonePlan.getPlanType() == PhonePlan.PlanType.DATA_PLAN) {
            } else {
                if (phonePlan.getVoicePlanType() != null) {
                    switch (phonePlan.getVoicePlanType()) {
                        case MAIN:

                            Log.i(String.format("BasePremiumSeconds => %s", phonePlan.getBasePremiumSeconds()));
                            Log.i(String.format("RemainingPremiumMinutes => %s", phonePlan.getRemainingPremiumMinutes()));

                            // A null remaining value skips both writes and leaves the earlier
                            // DataStore values unchanged.
                            if (phonePlan.getRemainingPremiumMinutes() != null) {
                                DataStore.put(DataStore.Key.PREMIUM_VOICE_MINUTES, phonePlan.getRemainingPremiumMinutes());
                                // Reset temporary premium minutes due to fresh balance request
                                DataStore.put(DataStore.Key.TEMP_PREMIUM_VOICE_MINUTES, 0L);

                                // Only app types for which isMyType() is true evaluate the usage
                                // threshold.
                                if (FpopApp.appType.isMyType()) {
                                    // track high premium usage once it reaches the remote config limit
                                    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

                                    // Developer mode is turned off, and the settings and defaults
                                    // are applied before every read of the limit.
                                    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                                            .setDeveloperModeEnabled(false)
                                            .build();

                                    mFirebaseRemoteConfig.setConfigSettings(configSettings);
                                    mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

                                    // The limit is compared as a double against a long difference,
                                    // so fractional limits in the config still work.
                                    double highUsageLimit = mFirebaseRemoteConfig.getDouble(PV_HIGH_USAGE_LIMIT);

                                    // Integer division truncates the result. For example, 6000 or
                                    // 6059 base seconds both give 100; with 30 remaining minutes
                                    // the difference is 70, which is at least a limit of 50, so
                                    // the "pv_high_usage" event is reported.
                                    long usedPremiumMinutes = phonePlan.getBasePremiumSeconds() / 60;
                                    long remainingPremiumMinutes = phonePlan.getRemainingPremiumMinutes();

                                    if (((double) (usedPremiumMinutes - remainingPremiumMinutes)) >= highUsageLimit) {
                                        FirebaseTracking.reportButtonClick(this, "pv_high_usage");
                                    }
                                }
                            }
                            // Leaves only the switch, so the loop goes on to the next plan.
                            break;
                    }
                }
            }
        }
    }
}
