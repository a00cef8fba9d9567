/*
 * Shows an interstitial for the multimedia messaging promo offer kept in DataStore and lets the
 * user buy its product or skip it. onCreate leaves at once when no offer is stored. Otherwise it
 * reports the display to Firebase and Google Analytics, inflates the promo layout, wires the click
 * areas and uses the offer's image file as the background. Continue sends an addService call for
 * the offer's SKU with the stored access token: success records TEMP_HAS_MMS, opens a
 * sign-up-complete dialog activity and finishes, while an error shows a dialog that finishes on
 * OK. Skip reports the cancel and finishes.
 */
package com.telvelix.phone.ui.messages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.Purchase;
import com.telvelix.acl2.requests.AddServiceRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;

import retrofit2.Call;
import retrofit2.Response;

public class MMSPaywallActivity extends TelveLixApiActivity implements View.OnClickListener {
    /**
     * Set in onCreate; initLayoutItems and the purchase click both read it and depend on onCreate
     * having returned early when it is null.
     */
    public PromoOffer mmsOfferData = null;

    /**
     * Static field shared by all instances; each initLayoutItems call overwrites it with the view
     * from the current layout.
     */
    public static ProgressBar topProgressBar = null;

    /**
     * Needs setContentView to have run and mmsOfferData to be non-null.
     */
    private void initLayoutItems(){
        topProgressBar = (ProgressBar)findViewById(R.id.topProgressBar);

        LinearLayout clickAreaContinue = (LinearLayout)this.findViewById(R.id.clickAreaContinue);
        LinearLayout clickAreaSkip     = (LinearLayout)this.findViewById(R.id.clickAreaSkip);
        LinearLayout clickAreaDetails  = (LinearLayout)this.findViewById(R.id.clickAreaDetails);
        clickAreaContinue.setOnClickListener(this);
        clickAreaDetails.setOnClickListener(this);
        clickAreaSkip.setOnClickListener(this);

        LinearLayout BackgroundImageLayout = (LinearLayout)findViewById(R.id.BackgroundImageLayout);

        try{
            //load background image
            Bitmap bitmap = BitmapFactory.decodeFile(mmsOfferData.getImagePath());
            // decodeFile returns null when the file is absent or cannot be decoded; the layout
            // then keeps its own background and an error is logged.
            if (bitmap != null){
                Drawable promoImageDrawable = new BitmapDrawable(getResources(), bitmap);
                BackgroundImageLayout.setBackground(promoImageDrawable);
            } else {
                Log.e("Launching MMSPaywallActivity when promo data background image not set");
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i("MMSPaywallActivity.onCreate()");

        // The offer must already be stored under PROMO_OFFER_MULTIMEDIA_MESSAGING; without it the
        // activity closes before any tracking or layout work.
        mmsOfferData = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_MULTIMEDIA_MESSAGING);

        Log.i("-- mmsOfferData = " + mmsOfferData);
        if (mmsOfferData == null) {
            finish();
            return;
        }

        // The same three Bundle keys come back with item_action DISPLAY, TRYIT or CANCEL to mark
        // each step of the offer.
        Bundle params = new Bundle();
        params.putString("item_category", "MULTIMEDIA_MESSAGING");
        params.putString("item_name", "MMS_INTERSTITIAL");
        params.putString("item_action", "DISPLAY");
        FirebaseTracking.reportPresentOffer(getApplicationContext(), params);
        FirebaseTracking.reportButtonClick(getApplicationContext(), "mms_int_display");

        NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this)
                .send(new HitBuilders.EventBuilder()
                        .setCategory("MULTIMEDIA_MESSAGING")
                        .setAction("MMS_INTERSTITIAL_DISPLAY")
                        .build());

        setContentView(R.layout.login_promo);

        // Portrait is requested only on releases below Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Called last because it looks up views in the layout that was just set.
        initLayoutItems();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clickAreaContinue) {
            Bundle params = new Bundle();
            params.putString("item_category", "MULTIMEDIA_MESSAGING");
            params.putString("item_name", "MMS_INTERSTITIAL");
            params.putString("item_action", "TRYIT");
            FirebaseTracking.reportPresentOffer(getApplicationContext(), params);
            FirebaseTracking.reportButtonClick(getApplicationContext(), "mms_int_try_tap");

            //report Google Analytics event
            NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this)
                    .send(new HitBuilders.EventBuilder()
                            .setCategory("MULTIMEDIA_MESSAGING")
                            .setAction("MMS_INTERSTITIAL_TRYIT")
                            .build());
            // Shown while the purchase request is in flight; only the success callback hides it.
            topProgressBar.setVisibility(View.VISIBLE);

            // The SKU is read at click time from the offer loaded in onCreate.
            final String sku = mmsOfferData.getProductSku();

            Log.i(String.format("purchasing %s", sku));
            // The SKU passes through an AddServiceRequest and comes back via getSku, and the
            // access token is read from shared preferences at click time.
            TelveLix service = TelveLixApiService.instance.getService();
            Call<Purchase> call = service.addService(
                    new AddServiceRequest(sku).getSku(),
                    new SharedPreferencesAuthTokenStorage(this).getAccessToken()
            );
            // enqueue runs the call asynchronously and reports back through the listener's
            // callbacks.
            call.enqueue(new BaseRequestListener<Purchase>(this) {

                @Override
                public void onTelveLixException(Call<Purchase> call, Response<Purchase> response) {
                    // Both outcomes enqueue DataCounter work, with a tag that names the result.
                    DataCounter.enqueueWork(FpopApp.getAppContext(),
                            new Intent(MMSPaywallActivity.this, DataCounter.class),
                            "MMSPaywallActivity_AddServiceRequest_failure");

                    TelveLixException responseError = ErrorUtils.parseError(response);
                    Log.e("AddServiceRequest.onTelveLixException()");
                    String errorMsg = responseError.getMessage();
                    // The error message is compared without regard to case, so "forbidden" also
                    // picks the coming-soon dialog; any other message gets the generic error text.
                    // Both dialogs finish the activity on OK.
                    if (errorMsg.equalsIgnoreCase("FORBIDDEN") == true) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MMSPaywallActivity.this);
                        builder.setMessage(getString(R.string.feature_coming_soon_dialog_text))
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        MMSPaywallActivity.this.finish();
                                    }
                                });
                        builder.setTitle(getString(R.string.feature_coming_soon_dialog_title));
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MMSPaywallActivity.this);
                        builder.setMessage(BaseRequestListener.OOPS_MESSAGE)
                                .setCancelable(true)
                                .setPositiveButton(getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                MMSPaywallActivity.this.finish();
                                            }
                                        });
                        builder.setTitle(getString(R.string.general_error_fp));
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }

                @Override
                public void onSuccess(Call<Purchase> call, Response<Purchase> response) {
                    Log.i("AddServiceRequest.onRequestSuccess()");

                    DataCounter.enqueueWork(FpopApp.getAppContext(),
                            new Intent(MMSPaywallActivity.this, DataCounter.class),
                            "MMSPaywallActivity_AddServiceRequest_success");

                    // Marks MMS as available locally before the confirmation dialog opens.
                    DataStore.put(DataStore.Key.TEMP_HAS_MMS, true);

                    topProgressBar.setVisibility(View.GONE);

                    Intent intent = new Intent(MMSPaywallActivity.this, DialogActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The dialog type is passed as a string extra keyed by the DialogType class
                    // name.
                    intent.putExtra(DialogActivity.DialogType.class.getName(), "SIGN_UP_COMPLETE");
                    startActivity(intent);

                    MMSPaywallActivity.this.finish();
                }
            });
        } else if (id == R.id.clickAreaSkip) {
            Bundle params = new Bundle();
            params.putString("item_category", "MULTIMEDIA_MESSAGING");
            params.putString("item_name", "MMS_INTERSTITIAL");
            params.putString("item_action", "CANCEL");
            FirebaseTracking.reportPresentOffer(getApplicationContext(), params);
            // Google Analytics gets the cancel as a social hit, which carries network, action and
            // target, instead of the event hits used for display and try.
            FirebaseTracking.reportButtonClick(getApplicationContext(), "mms_int_cancel_tap");

            //report Google Analytics event
            NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this)
                    .send(new HitBuilders.SocialBuilder()
                            .setNetwork("FP_phone")
                            .setAction("MMS_INTERSTITIAL_CANCEL")
                            .setTarget("MULTIMEDIA_MESSAGING")
                            .build());

            finish();
        }
    }
}
