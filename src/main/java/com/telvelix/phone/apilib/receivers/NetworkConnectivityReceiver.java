/*
 * On each broadcast it receives, it wraps the given context in a new command helper and runs a
 * newly made InternetConnectivityCheck through sysInvoke, so no command or helper is reused
 * between broadcasts.
 */
package com.telvelix.phone.apilib.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvelix.phone.apilib.command.InternetConnectivityCheck;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;

public class NetworkConnectivityReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		AndroidCentralizedCommandHelper h = new AndroidCentralizedCommandHelper(context);
		BaseCentralizedCommand c = new InternetConnectivityCheck();
		
		c.setHelper(h);
		
		c.sysInvoke();
	}

}
