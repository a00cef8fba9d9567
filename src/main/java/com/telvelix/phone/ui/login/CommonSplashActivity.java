/*
 * Runs the splash screen's wait for configuration: setupConfigReceiver registers a listener for
 * the config-ready broadcast, and its result, the broadcast's SOURCE and GotoSipHome extras, and
 * the app type decide whether a home screen is launched before the splash finishes. For messaging
 * apps with no stored default promo, the config receiver registers a second receiver and enqueues
 * PromoSyncService, whose completion broadcast finishes the splash instead. Both receivers share
 * the source field and are torn down through unregisterReceivers. That method may run several
 * times, from either receiver, from onPause while finishing, and from onDestroy.
 */
package com.telvelix.phone.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.service.PromoSyncService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

public abstract class CommonSplashActivity extends TelveLixApiActivity  {

    /**
     * Stays null until setupConfigReceiver runs; unregisterReceivers catches the failure to
     * unregister a null or unregistered receiver.
     */
    public BroadcastReceiver mConfigReceiver;
    public BroadcastReceiver mPromoReceiver;
    /**
     * Copied from the config broadcast so the promo receiver can route by it later; it is still
     * null if the promo broadcast arrives before any config broadcast was handled.
     */
    public String source;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("SplashActivity.onCreate()");
    }

    @Override
    public void onDestroy() {
        Log.i("onDestroy()");
        super.onDestroy();
        unregisterReceivers();
    }

    @Override
    public void onPause() {
        Log.i("onPause()");
        super.onPause();
        // Tearing down while finishing stops a late broadcast from reaching a splash that is
        // already going away, which could otherwise start a home screen after it.
        if (isFinishing()) {
            unregisterReceivers();
        }
    }

    public void setupConfigReceiver() {
        Log.i("Setting up receiver...");
        String CONFIG_DATA = "telvelix.ott.CONFIG_DATA_AVAILABLE";
        IntentFilter configFilter = new IntentFilter(CONFIG_DATA);
        mConfigReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i("setupConfigReceiver.onReceive()");
                // Both receivers are dropped before the result is handled, so a repeated config
                // broadcast is not processed twice; the promo receiver set up below is a fresh
                // registration.
                unregisterReceivers();

                String resultString = intent.getStringExtra("ConfigResult");
                // The broadcast must carry SOURCE, since a missing extra gives null and the
                // toString call then throws.
                source = intent.getStringExtra("SOURCE").toString();

                boolean goToSipHome;
                if (intent.hasExtra("GotoSipHome"))
                    goToSipHome = intent.getBooleanExtra("GotoSipHome", true);
                else
                    goToSipHome = true;

                Log.i("goToSipHome value = " + goToSipHome);

                ConfigurationService.ConfigResult result;
                // A missing or empty result counts as SUCCESS, while a non-empty name that is not
                // a ConfigResult constant makes valueOf throw IllegalArgumentException.
                if (!TextUtils.isEmpty(resultString))
                    result = ConfigurationService.ConfigResult.valueOf(resultString);
                else
                    result = ConfigurationService.ConfigResult.SUCCESS;

                switch(result) {
                case SUCCESS:
                    Log.i(String.format("App name is %s", context.getResources().getString(R.string.app_name_mine)));

                    // Messaging apps route only by whether a default promo is cached, ignoring
                    // source and GotoSipHome.
                    if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)){
                        PromoOffer defaultPromoOffer = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_DEFAULT);

                        // With no cached promo the splash stays open and the finish is left to the
                        // promo receiver once PromoSyncService broadcasts PROMO_DATA_AVAILABLE.
                        if (defaultPromoOffer == null) {
                            // no default promo stored yet, so wait for the promo sync to finish
                            setupPromoReceiver();

                            Log.i("Starting PromoSyncService from SplashActivity");
                            Intent promoIntent = new Intent(FpopApp.getAppContext(), PromoSyncService.class);
                            PromoSyncService.enqueueWork(FpopApp.getAppContext(),promoIntent);

                        } else {
                            // default promo already stored, go straight to home
                            startActivity(new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL")
                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                            | Intent.FLAG_ACTIVITY_NEW_TASK
                                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    ));

                            finish();
                        }

                    }
                    else {
                        // only init or config users are sent on to the home screen
                        if( (source.equals("INIT_USER") || source.equals("CONFIG_USER") ) && (goToSipHome == true)) {
                            String action;
                            // MESSAGING never reaches this switch because it is handled above, and
                            // any other type without an action here throws instead of finishing.
                            switch (FpopApp.appType) {
                                case OTT:
                                    action = "com.telvelix.phone.ui.action.HOME_GLOBAL_OTT";
                                    break;
                                case UNREAL:
                                    action = "com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL";
                                    break;
                                case VTELL:
                                    action = "com.telvelix.phone.ui.action.HOME_GLOBAL_VTELL";
                                    break;
                                case FONUS:
                                    action = "com.telvelix.phone.ui.action.HOME_GLOBAL_FONUS";
                                    break;
                                default:
                                    throw new RuntimeException("Cannot determine action for " + FpopApp.appType);

                            }

                            Intent sipHomeIntent = new Intent(action);
                            // Adding CLEAR_TASK to NEW_TASK clears the existing task before home
                            // starts, which the messaging path's flags do not do.
                            sipHomeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            );

                            startActivity(sipHomeIntent);
                        }

                        finish();
                    }


                    break;
                // Both NEEDS_ACTIVATION and WRONG_APP close the splash without launching any
                // screen.
                case NEEDS_ACTIVATION:
                    finish();
                    break;
                case WRONG_APP:
                    finish();
                    break;
                }
            }
        };

        ContextCompat.registerReceiver(this, mConfigReceiver, configFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void setupPromoReceiver() {
        Log.i("Setting up receiver...");
        String PROMO_DATA = "telvelix.ott.PROMO_DATA_AVAILABLE";
        IntentFilter promoFilter = new IntentFilter(PROMO_DATA);
        mPromoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Unregistering first means only the first promo broadcast is acted on.
                unregisterReceivers();

                String appName = context.getResources().getString(R.string.app_name_mine);

                if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                    startActivity(new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL")
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            ));
                } else if (source == null || !source.equals("INIT_USER")) {
                    startActivity(new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT")
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            ));

                }
                // Every branch ends the splash, whether or not a home screen was started.
                finish();
            }
        };

        ContextCompat.registerReceiver(this, mPromoReceiver, promoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public void unregisterReceivers() {
        try {
            Log.i("Un-registering config receiver.");
            // The two receivers sit in separate try blocks, so a failure here still lets the promo
            // receiver be unregistered below.
            unregisterReceiver(mConfigReceiver);
        } catch (Exception e) {
            // broadcast wasn't registered, or has already been un-registered, so lets move on
        }
        try {
            Log.i("Un-registering promo receiver.");
            unregisterReceiver(mPromoReceiver);
        } catch (Exception e) {
            // broadcast wasn't registered, or has already been un-registered, so lets move on
        }
    }
}
