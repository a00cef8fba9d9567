/*
 * Picks the status bar notification manager for an app type: MESSAGING gets
 * StatusBarNotificationManagerMessagingImpl, and any other value, including null, gets the base
 * StatusBarNotificationManager, each built with the given context.
 */
package com.telvelix.phone.modules.base;

import android.content.Context;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.modules.messaging.StatusBarNotificationManagerMessagingImpl;

public class StatusBarNotificationManagerFactory {

	public static StatusBarNotificationManager getStatusBarNotificationManager(FpopApp.AppType appType, Context ctx){
		if(appType == FpopApp.AppType.MESSAGING)
			return new StatusBarNotificationManagerMessagingImpl(ctx);
		else
			return new StatusBarNotificationManager(ctx);
	}
}
