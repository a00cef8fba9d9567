/*
 * Broadcast receiver whose onReceive does nothing with any broadcast.
 */
package com.telvelix.phone.henry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{		
	}
	
}
