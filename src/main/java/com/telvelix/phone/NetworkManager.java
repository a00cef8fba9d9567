package com.telvelix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class NetworkManager extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
		
		// The result is discarded, so the no-connectivity flag has no effect here.
		intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		
		// Before trying on calling linphone about connectivity changed, check if instance is instantiated.
		if (LinphoneManager.isInstantiated()) {
			LinphoneManager.getInstance().connectivityChanged();
		}
	}
}
