/*
 * Handles install referrer broadcasts. It stores the intent's "referrer" extra in `DataStore` and
 * then passes the same intent to the Google Analytics campaign receiver.
 */
package com.telvelix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CustomCampaignTrackingReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String downloadIntentReferralUri = intent.getStringExtra("referrer");

        Log.d("intent URI", downloadIntentReferralUri);
        DataStore.put(DataStore.Key.REFERRER_STRING, downloadIntentReferralUri, true);


        CampaignTrackingReceiver googleAnalyticsCampaignTrackingReceiver = new CampaignTrackingReceiver();
        // Runs after the store, so the referrer is saved before the analytics receiver sees the
        // intent.
        googleAnalyticsCampaignTrackingReceiver.onReceive(context, intent);

    }
}
