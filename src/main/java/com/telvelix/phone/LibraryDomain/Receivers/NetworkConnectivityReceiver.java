/*
 * Reacts to each connectivity broadcast by building a fresh command helper from the receiving
 * context and a new InternetConnectivityCheck, attaching the helper and invoking the check. The
 * receiver keeps no state between broadcasts and never reads the intent.
 */
package com.telvelix.phone.LibraryDomain.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelix.phone.LibraryDomain.Command.InternetConnectivityCheck;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;

/**
 * <p class="major"><u>Android Broadcast Receiver</u></p>
 *  Handles Network Connectivity changes and calls the InternetConnectivityCheck class to begin background services
 * */
public class NetworkConnectivityReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive ( final Context context, final Intent intent )
    {
        final AndroidCentralizedCommandHelper androidCommandHelper = new AndroidCentralizedCommandHelper(context);
        final InternetConnectivityCheck myInternetConnectivityCheck = new InternetConnectivityCheck();
        // The helper is attached before sysInvoke so that the check runs against this broadcast's
        // context.
        myInternetConnectivityCheck.setHelper(androidCommandHelper);
        myInternetConnectivityCheck.sysInvoke();
    }
}
