package com.telvelix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelix.phone.utils.CommunicationServiceDeleteHelperActivity;

/**
 * Receives the delete broadcast and starts the cleanup helper activity
 * in a new task.
 */
public class CommunicationServiceDelete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent ) {
        System.out.println("onReceive() - got the delete broadcast..");

        Intent runIntent = new Intent( context, CommunicationServiceDeleteHelperActivity.class );
        // A receiver's Context is not an Activity, so startActivity needs NEW_TASK or it throws.
        runIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( runIntent );
    }
}
