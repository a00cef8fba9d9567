/*
 * Android service that hands out the sync adapter binder of a single AccountSync, built on the
 * first onCreate under a static lock and kept in a static field that every instance shares.
 */
package com.telvelix.acl2;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvelix.acl2.androidAccounts.AccountSync;

public class TelveLixAccountSyncService extends Service {

    public static final Object accountSyncLock = new Object();

    public static AccountSync accountSync;

    @Override
    public void onCreate() {
        synchronized (accountSyncLock) {
            if (null == accountSync) {
                accountSync = new AccountSync(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return accountSync.getSyncAdapterBinder();
    }
}
