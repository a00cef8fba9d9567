package com.telvelix.phone.ui.prefs;

import android.content.Context;
import android.content.Intent;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.phone.api.SipMessage;
import com.telvelix.phone.api.SipProfile;
import com.telvelix.phone.setup.dao.UserDao;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;

/**
 * Wipes the app's saved account data so that the splash sets the app up again: the data store
 * (not its longer saved part), the cached user row and the SIP profile; the messages too when
 * asked. The access tokens are left to the callers (they log out of the API themselves).
 */
public class PrefsTelveLixUpdate {

    /**
     * Each step runs even when an earlier one fails: the user table and the provider deletes catch
     * and log their own errors, so the data store is still wiped and the splash still opens.
     */
    public static void clearData(Context context, boolean deleteMessages, boolean relaunchSplash) {
        Log.i("PrefsTelveLixUpdate", "Clearing app data (messages: " + deleteMessages + ", relaunch: " + relaunchSplash + ")");
        try {
            UserDao userDao = new UserDao(context);
            userDao.open();
            userDao.truncate();
            userDao.close();
        } catch (Exception e) {
            Log.e("PrefsTelveLixUpdate", "Could not clear the user table", e);
        }
        try {
            context.getContentResolver().delete(SipProfile.ACCOUNT_URI, null, null);
            if (deleteMessages) {
                context.getContentResolver().delete(SipMessage.MESSAGE_URI, null, null);
            }
        } catch (Exception e) {
            Log.e("PrefsTelveLixUpdate", "Could not clear the accounts/messages", e);
        }
        // Runs after the table and provider deletes whether or not they succeeded; it has no catch
        // of its own here.
        DataStore.wipeDataStore(false);

        if (relaunchSplash) {
            // setPackage keeps the implicit action inside this app. NEW_TASK lets a non-activity
            // context start it, and CLEAR_TOP drops whatever sits above an existing splash.
            Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH")
                    .setPackage(context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(splash);
        }
    }

    /**
     * On Android Q and later the device is identified by its GUID, which the wipe keeps; the
     * tokens are dropped too when logOut is set.
     */
    public static void clearDataForAndroidQ(Context context, boolean deleteMessages, boolean relaunchSplash, boolean logOut) {
        if (logOut) {
            // Stored tokens are overwritten with empty ones (nulls and 0) before the rest of the
            // data is cleared.
            new SharedPreferencesAuthTokenStorage(context).updateTokens(new TokenInfo(null, null, 0, null));
        }
        clearData(context, deleteMessages, relaunchSplash);
    }
}
