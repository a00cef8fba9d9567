/*
 * Reacts to connectivity broadcasts by re-inviting ongoing calls when the active network type
 * changes. A static record of the last network type is shared by all receivers and updated through
 * a synchronized method. It filters out broadcasts in which the type stays the same.
 */
package com.telvelix.phone.setup.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telvelix.phone.CallManager;
import com.telvelix.phone.LinphoneManager;

import org.linphone.core.Core;

public class WifiReceiver extends BroadcastReceiver {
	public static int lastActiveNetwork = -1;

    /**
     * Returns true only when an active network exists and its type differs from the recorded one,
     * and then records the new type; the starting value -1 makes the first network seen count as a
     * change.
     */
    public synchronized static boolean updateActiveNetwork(Context context) {
    	ConnectivityManager cm = (ConnectivityManager)
    	  context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (cm == null) return false;
    	NetworkInfo activeInfo = cm.getActiveNetworkInfo();
    	if (activeInfo == null) return false;
    	if (activeInfo.getType() == lastActiveNetwork) return false;
    	lastActiveNetwork = activeInfo.getType();
		return true;
    }
	@Override
	public void onReceive(Context context, Intent intent) {
        Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
        if (lc == null)
            return;
		// This runs after the core check, so broadcasts that arrive while the core is unavailable
		// leave the recorded type unchanged.
		if (!updateActiveNetwork(context)) return;

        try {
            if (LinphoneManager.isInstantiated() && lc.getCalls().length > 0) {
                // If there is an active call, re-invite after the network change.
                CallManager.getInstance().reinvite();
            }
        } catch (Exception e) {
        }
	}

}
