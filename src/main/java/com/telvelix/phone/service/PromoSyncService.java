/*
 * Runs a background promo-offer sync as a small state machine driven by the static syncState.
 * onHandleWork stores RUNNING in DataStore and picks the first step, and continueSync then
 * dispatches: it polls for a network through runnable, fetches the default offer (OTT app type
 * only), or requests offers for each product group. groupsAwaited counts the outstanding group
 * replies, and its close runnable moves the state to FINISHED once none is left, which sends the
 * completion broadcast. finish and onDestroy both clear syncState and store WAITING, so a later
 * job can start. Offers are persisted through PromoSaver.
 */
package com.telvelix.phone.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.ProductGroup;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.PromoOfferItems;
import com.telvelix.acl2.requests.PromoOfferItemsForGroupRequest;
import com.telvelix.acl2.requests.auth.AuthorizationRequiredException;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.utilites.ProcessCounter;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.menu.MenuDrawerHelper;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.PromoSaver;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class PromoSyncService extends JobIntentService {
    /**
     * Job id passed to JobIntentService.enqueueWork; every piece of work queued through
     * enqueueWork below uses it.
     */
    public static final int UNIQUE_JOB_ID = 1337;
    /**
     * Polling limit in milliseconds. With the 3000 ms step in runnable, this allows 200 waits,
     * about ten minutes, before the sync gives up.
     */
    public static final int MAX_TIMEOUT = 600000;
    /**
     * Milliseconds waited so far for a network; reset to 0 in onHandleWork before polling begins.
     */
    public static int timer;
    public static TelveLix mAcl;
    public static Context mContext;
    /**
     * Current sync step; null while idle, as set in onCreate, finish and onDestroy.
     */
    public static SyncState syncState;
    /**
     * Set from the intent extra of the same name. It skips the restart to the splash screen when
     * account data is missing and suppresses the OTT completion broadcast; it is cleared only in
     * that non-messaging FINISHED branch.
     */
    public static boolean fromPhoneNumberSelectionActivity;

    /**
     * Handler bound to the thread that constructs the service; runnable reposts itself through it.
     */
    public Handler mHandler = new Handler();

    /**
     * Groups requested in syncPromoGroups. Each maps to an entitlement in
     * getEntitlementForProductGroup, so a group the user already holds is skipped.
     */
    public List<ProductGroup> PROMO_GROUPS = ImmutableList.of(ProductGroup.INTERNATIONAL_PHONE_PLAN, ProductGroup.PREMIUM_VOICE, ProductGroup.VOICEMAIL, ProductGroup.MULTIMEDIA_MESSAGING);

    /**
     * Group replies (of any outcome) still awaited, plus one held while the requests are being
     * sent; the sync is FINISHED when none is left.
     */
    private final ProcessCounter groupsAwaited = new ProcessCounter();


    /**
     * The ordinal of this status is stored under PROMO_SYNC_STATE and checked in onHandleWork to
     * refuse a second concurrent run.
     */
    public enum Status {WAITING, RUNNING}

    /**
     * continueSync advances through these steps in declaration order; account info and default
     * offer share one branch.
     */
    public enum SyncState {
        WAITING_FOR_CONNECTION,
        SYNC_ACCOUNT_INFO,
        SYNC_DEFAULT_OFFER,
        SYNC_OFFER_GROUPS,
        FINISHED
    }

    // polls for a network connection every 3 seconds until MAX_TIMEOUT is reached
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("Promo Sync Poll: [" + timer + "/" + MAX_TIMEOUT + "]");
            // The timeout is checked before connectivity, so once timer reaches MAX_TIMEOUT the
            // sync ends even if a network has just appeared.
            if (timer >= MAX_TIMEOUT) {
                Log.w("Couldn't sync promo data before timeout.  Giving up...");
                // Drops any pending post of this runnable, so no poll runs after giving up.
                mHandler.removeCallbacks(runnable);
                finish(false);
            } else if (NetworkUtils.isNetworkAvailable()) {
                Log.i("Network is connected");
                mHandler.removeCallbacks(runnable);
                // Re-entering continueSync at SYNC_ACCOUNT_INFO lets it branch by app type exactly
                // as when the network was present from the start.
                syncState = SyncState.SYNC_ACCOUNT_INFO;
                continueSync();
            } else {
                timer += 3000;
                Log.w("Waiting another 3 sec");
                // Example: after five failed checks timer is 15000 and the next check runs 3 s
                // later.
                mHandler.postDelayed(this, 3000);
            }
        }
    };

    private void continueSync() {
        Log.i(String.format("continuing sync service based on syncState: %s", syncState));
        // syncState must be non-null here, since a switch on a null enum throws
        // NullPointerException.
        switch (syncState) {
            case WAITING_FOR_CONNECTION:
                runnable.run();
                break;
            case SYNC_ACCOUNT_INFO:
            case SYNC_DEFAULT_OFFER:
                // no need for customer account sync in OTT app, move on
                // move on to syncing the groups
                if (FpopApp.appType.equals(FpopApp.AppType.OTT)) {
                    syncPromoDefault();
                } else {
                    syncState = SyncState.SYNC_OFFER_GROUPS;
                    continueSync();
                }
                break;
            case SYNC_OFFER_GROUPS:
                syncPromoGroups();
                break;
            case FINISHED:
                String appName = getResources().getString(R.string.app_name_mine);
                Log.e("Broadcasting PROMO_DATA_AVAILABLE to " + appName);
                // The messaging app always broadcasts its own action. Other types broadcast the
                // OTT action unless the run came from phone number selection; in that case the
                // flag is cleared instead.
                if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                    sendBroadcast(new Intent("telvelix.PROMO_DATA_AVAILABLE"));
                } else {
                    if (fromPhoneNumberSelectionActivity) {
                        Log.i("Finished syncing promo data from PhoneNumberSelectionActivity");
                        fromPhoneNumberSelectionActivity = false;
                    } else {
                        sendBroadcast(new Intent("telvelix.ott.PROMO_DATA_AVAILABLE"));
                    }
                }
                Log.i("Finished syncing promo data. Exiting service.");
                // Resets the stored status to WAITING and stops the service.
                finish(true);
                break;
        }
    }

    /**
     * Entry point for callers; the intent may carry the boolean extra
     * fromPhoneNumberSelectionActivity.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, PromoSyncService.class, UNIQUE_JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O on, a channel is created and the service runs in the foreground with an
        // empty notification under id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "config_channel", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID).setContentTitle("").setContentText("").build();
            startForeground(1, notification);
        }
        Log.i("Creating promo sync service.");
        // Context and API client go into static fields shared with the request callbacks.
        mContext = FpopApp.getAppContext();
        mAcl = TelveLixApiService.instance.getService();
        // Each new instance starts idle. Storing WAITING means a RUNNING mark left by an earlier
        // instance does not block onHandleWork.
        syncState = null;
        DataStore.put(DataStore.Key.PROMO_SYNC_STATE, Status.WAITING.ordinal());
    }

    @Override
    public void onHandleWork(Intent workItem) {
        // The stored value must be an Integer; onCreate writes one before any work is handled.
        int currentStatus = (Integer) DataStore.get(DataStore.Key.PROMO_SYNC_STATE);

        // The flag is overwritten only when the extra is present; otherwise the previous static
        // value carries over.
        if (workItem != null && workItem.hasExtra("fromPhoneNumberSelectionActivity")) {
            fromPhoneNumberSelectionActivity = workItem.getBooleanExtra("fromPhoneNumberSelectionActivity", false);
        }

        // A run already marked RUNNING causes finish(true), which stores WAITING and stops this
        // service.
        if (currentStatus == Status.RUNNING.ordinal()) {
            Log.w("PromoSyncService already running.");
            finish(true);
        } else {
            DataStore.put(DataStore.Key.PROMO_SYNC_STATE, Status.RUNNING.ordinal());
            Log.i("Starting the promo sync service!");
            timer = 0;

            // The starting step depends on connectivity: sync directly, or poll first through
            // runnable.
            if (NetworkUtils.isNetworkAvailable()) {
                syncState = SyncState.SYNC_ACCOUNT_INFO;
            } else {
                syncState = SyncState.WAITING_FOR_CONNECTION;
            }
            continueSync();
        }
    }

    /**
     * normally is only logged; both outcomes clear syncState, store WAITING and call stopSelf.
     */
    private void finish(boolean normally) {
        Log.i(String.format("Finishing PromoSyncService. normally? %s", normally));
        syncState = null;
        DataStore.put(DataStore.Key.PROMO_SYNC_STATE, Status.WAITING.ordinal());
        stopSelf();
    }

    /**
     * Repeats the reset so a destroyed instance never leaves RUNNING stored.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("PromoSyncService.onDestroy() - clearing state.");
        syncState = null;
        DataStore.put(DataStore.Key.PROMO_SYNC_STATE, Status.WAITING.ordinal());
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return super.onBind(arg0);
    }

    /**
     * Returns null for any group outside the four mapped here.
     */
    private Entitlement getEntitlementForProductGroup(ProductGroup productGroup) {
        switch (productGroup) {
            case INTERNATIONAL_PHONE_PLAN:
                return Entitlement.DIDWW_GLOBAL;
            case MULTIMEDIA_MESSAGING:
                return Entitlement.MMS;
            case PREMIUM_VOICE:
                return Entitlement.PREMIUM_VOICE;
            case VOICEMAIL:
                return Entitlement.VOICEMAIL;
            default:
                return null;
        }
    }

    /**
     * Requests the default offer with the access token held in shared preferences. On success it
     * advances to the group step; on failure it ends the sync.
     */
    private void syncPromoDefault() {
        Log.i("-- syncPromoDefault()");
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(this);
        mAcl.getPromoOfferDefault(true, 60, storage.getAccessToken()).enqueue(new BaseRequestListener<PromoOffer>(this) {
            @Override
            public void onSuccess(Call<PromoOffer> call, Response<PromoOffer> response) {
                // Each reply, success or failure, enqueues a DataCounter job tagged with its
                // outcome.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(PromoSyncService.this, DataCounter.class), "PromoSyncService_getPromoOfferDefault_success");

                Log.i("-- PromoOfferRequest.onRequestSuccess()");
                Log.i("Promo offer Cached response?", String.valueOf(response.raw().cacheResponse() != null));
                Log.i("Promo offer Network response?", String.valueOf(response.raw().networkResponse() != null));
                // The default offer is saved with a null group and index 0, while group offers
                // pass their group and list position.
                PromoSaver saver = new PromoSaver(null, response.body(), 0);
                saver.execute();
                syncState = SyncState.SYNC_OFFER_GROUPS;
                continueSync();
            }

            @Override
            public void onFailure(@NotNull Call<PromoOffer> call, Throwable throwable) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(PromoSyncService.this, DataCounter.class), "PromoSyncService_getPromoOfferDefault_failure");
                Log.e("-- PromoOfferRequest.onRequestFailure()");
                // Authorization failures log the wrapped cause; any other failure logs only the
                // message.
                if (throwable.getCause() instanceof AuthorizationRequiredException) {
                    Log.e("Could not sync promo data.", throwable.getCause());
                } else {
                    Log.e("Could not sync promo data.", throwable.getMessage());
                }
                finish(false);
            }
        });
    }

    /**
     * Syncs a promo group.
     * If the user already has the entitlement for the product group, does nothing.
     */
    private void syncPromoGroup(final ProductGroup productGroup, final int numOffers) {

        // Account info and registration state come from DataStore; either may be null.
        final AccountInfo loginInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
        final RegistrationState registrationState = (RegistrationState) DataStore.get(DataStore.Key.REGISTRATION_STATE);
        final Entitlement ent = getEntitlementForProductGroup(productGroup);

        // With data missing and the flag unset, the splash action is started as a new task and the
        // service stops. It returns before groupsAwaited is incremented, so this group adds no
        // pending reply.
        if (loginInfo == null || registrationState == null) {
            if (!fromPhoneNumberSelectionActivity) {
                Log.w("No account data or registration state was null during promo sync.  Possible package replaced, start over");
                Intent startOver = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                startOver.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startOver);
                stopSelf();
                return;
            }
        }

        // From phone number selection with no account info, the entitlement check is skipped and
        // the group is always requested.
        if (loginInfo == null && fromPhoneNumberSelectionActivity) {
            Log.i(String.format("Beginning sync for product group %s.", productGroup.name()));
        } else {
            // An already-held entitlement returns before ProcessStarted, so the group does not
            // hold the sync open.
            if (loginInfo.getEntitlements().contains(ent)) {
                Log.i(String.format("User already has entitlement for product group %s. Moving on...", productGroup.name()));
                return;
            } else {
                Log.i(String.format("Beginning sync for product group %s.", productGroup.name()));
            }
        }

        final PromoOfferItemsForGroupRequest request = new PromoOfferItemsForGroupRequest(productGroup, numOffers);
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(this);
        // The count rises before the request is enqueued, so the close runnable cannot fire before
        // this reply arrives. onResponse or onFailure releases it.
        groupsAwaited.ProcessStarted(1);
        mAcl.getPromoOfferItemsForGroup(true, 86400, request.getProductGroup().getName(), request.getNumberOfOffers(), storage.getAccessToken()).enqueue(new BaseRequestListener<PromoOfferItems>(this) {
            @Override
            public void onSuccess(Call<PromoOfferItems> call, Response<PromoOfferItems> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(PromoSyncService.this, DataCounter.class), "PromoSyncService_PromoOfferItemsForGroupRequest_success");

                Log.i("Group Promo offer Cached response?", String.valueOf(response.raw().cacheResponse() != null));
                Log.i("Group Promo offer Network response?", String.valueOf(response.raw().networkResponse() != null));

                try {
                    PromoOfferItems promoOfferItems = response.body();
                    // A null body or an empty offer list only rebuilds the menu; nothing is saved.
                    if (promoOfferItems == null) {
                        MenuDrawerHelper.setupMenu();
                        return;
                    }
                    List<PromoOffer> promos = promoOfferItems.getOffers();
                    if (promos == null || promos.size() <= 0) {
                        MenuDrawerHelper.setupMenu();
                        return;
                    }
                    for (int i = 0, size = promos.size(); i < size; i++) {
                        PromoOffer promoOffer = promos.get(i);
                        // The lookup key is formed as PROMO_OFFER_ followed by the group's
                        // toString value.
                        PromoOffer storedPromoOffer = (PromoOffer) DataStore.get(DataStore.Key.valueOf("PROMO_OFFER_" + ProductGroup.valueOf(productGroup.name()).toString()));
                        try {
                            // An offer is skipped when the stored offer's image URL equals the
                            // incoming image path. Example: stored and incoming both hold the same
                            // non-empty value, so only the log line runs.
                            if (storedPromoOffer != null && !TextUtils.isEmpty(storedPromoOffer.getImageURL()) && storedPromoOffer.getImageURL().equals(promoOffer.getImagePath())) {
                                Log.i(String.format("Promo already set for product group %s. Moving on...", productGroup.name()));
                            } else {
                                Log.i(String.format("PromoOfferRequest.onRequestSuccess for offer %s, promoOffer.isEnabled = %s. Creating saver and saving.", promoOffer.getProductSku(), promoOffer.isEnabled()));
                                // i is the offer's position in the reply list, passed on to the
                                // saver.
                                PromoSaver saver = new PromoSaver(productGroup, promoOffer, i);
                                saver.execute();
                            }
                        } catch (Exception e) {
                            // Any exception while comparing still leads to saving the offer.
                            Log.i(String.format("PromoOfferRequest.onRequestSuccess for offer %s, Caught Exception. Creating Saver and Saving", promoOffer.getProductSku(), promoOffer.isEnabled()));
                            PromoSaver saver = new PromoSaver(productGroup, promoOffer, i);
                            saver.execute();
                            e.printStackTrace();
                        }
                    }

                    // The menu is rebuilt once after all offers are handled.
                    MenuDrawerHelper.setupMenu();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.e("No objects in promoOfferItems.");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // super.onResponse runs first; then this reply is counted off groupsAwaited.
            @Override
            public void onResponse(@NotNull Call<PromoOfferItems> call, Response<PromoOfferItems> response) {
                super.onResponse(call, response);
                groupsAwaited.ProcessFinished();
            }

            @Override
            public void onFailure(@NotNull Call<PromoOfferItems> call, Throwable throwable) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(PromoSyncService.this, DataCounter.class), "PromoSyncService_PromoOfferItemsForGroupRequest_failure");
                if (throwable.getCause() instanceof AuthorizationRequiredException) {
                    Log.e("Could not sync promo data.", throwable.getCause());
                } else {
                    Log.e("Could not sync account data.", throwable.getMessage());
                }
                // A failed group ends the sync through finish(false) and still counts this reply
                // off groupsAwaited.
                finish(false);
                groupsAwaited.ProcessFinished();
            }
        });
    }

    /**
     * Every group request is only enqueued; FINISHED and its broadcast are reached once the last
     * group reply has come back.
     */
    private void syncPromoGroups() {
        // The close runnable is installed before any request is sent, so it is in place whenever
        // the count reaches zero.
        groupsAwaited.setCloseRunnable(() -> {
            syncState = SyncState.FINISHED;
            continueSync();
        });
        // One extra count is held while the loop runs, so early replies cannot reach zero first.
        // If every group is skipped, releasing it at the end is what triggers FINISHED.
        groupsAwaited.ProcessStarted(1);
        for (ProductGroup productGroup : PROMO_GROUPS) {
            // One offer is requested per group.
            int numOffers = 1;
            syncPromoGroup(productGroup, numOffers);
        }
        groupsAwaited.ProcessFinished();
    }
}
