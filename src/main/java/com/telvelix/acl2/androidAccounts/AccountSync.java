/*
 * Android sync adapter for accounts: AbstractThreadedSyncAdapter runs onPerformSync on its own
 * worker thread when the system schedules a sync, and the constructor just forwards the context
 * and auto-initialize flag.
 */
package com.telvelix.acl2.androidAccounts;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class AccountSync extends AbstractThreadedSyncAdapter {
    public AccountSync(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {
        //TODO: Fill this in.
    }
}
