package com.telvelix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.telvelix.phone.utils.Log;

/**
 * Reacts to a device idle-mode broadcast by passing the current idle state to LinphoneManager, so
 * network handling can follow Doze transitions.
 */
public class DozeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// If Linphone Service is not ready, do not proceed
		if (!LinphoneService.isReady()) return;

		// Initialize logging service
		LinphoneUtils.initLoggingService(LinphonePreferences.instance().isDebugEnabled(),
				context.getString(R.string.app_name));

		// If no LinphoneCore, do not proceed
		if (LinphoneManager.getLcIfManagerNotDestroyedOrNull() == null) return;

		// Get Power Manager
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Only get Idle mode for API 23 and higher
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			boolean idle = pm.isDeviceIdleMode();
			Log.i("[DozeReceiver] Idle Mode: " + idle);
			// The doze flag is set before reachability is refreshed, so the refresh sees the new
			// idle state.
			LinphoneManager.getInstance().setDozeModeEnabled(idle);
			LinphoneManager.getInstance().updateNetworkReachability();
		}
	}
}
