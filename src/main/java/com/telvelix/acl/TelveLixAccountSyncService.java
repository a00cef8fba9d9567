package com.telvelix.acl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvelix.acl.androidAccounts.AccountSync;

/**
 * AccountSync background Service.
 *
 */
public class TelveLixAccountSyncService extends Service {

    // Storage for an instance of the sync adapter
    private static AccountSync sSyncAdapter = null;

    // Object to use as a thread-safe lock
    private static final Object sSyncAdapterLock = new Object();


    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
		 */
        synchronized (sSyncAdapterLock) {
            // The adapter is created once per process and shared across service instances; the
            // lock keeps concurrent onCreate calls from building two.
            if (sSyncAdapter == null) {
                sSyncAdapter = new AccountSync(getApplicationContext(), true);
            }
        }
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
		 * Get the object that allows external processes
		 * to call onPerformSync(). The object is created
		 * in the base class code when the SyncAdapter
		 * constructors call super()
		 */
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
