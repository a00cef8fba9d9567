/*
 * Removes duplicate rows from the local messages table. For each global_id it keeps only the row
 * with the smallest id, so a message stored three times with ids 4, 9 and 12 keeps only id 4. It
 * then raises a static flag marking that the cleanup has run and stops the service.
 */
package com.telvelix.phone.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.db.DBAdapter;
import com.telvelix.phone.utils.Log;

public class DeleteDuplicateSMSService extends JobIntentService {

    public static final int UNIQUE_JOB_ID = 1339;
    /**
     * Only this class writes it, and only to true, so once set it stays set for the rest of the
     * process.
     */
    public static boolean duplicatesRemoved = false;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, DeleteDuplicateSMSService.class, UNIQUE_JOB_ID, work);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Opens its own helper on the application context rather than the service, and asks for a
        // writable database because the statement deletes rows.
        DBAdapter.DatabaseHelper databaseHelper = new DBAdapter.DatabaseHelper(FpopApp.getAppContext());
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // the statement only runs once the cursor is read by getCount()
        final Cursor c = db.rawQuery("DELETE FROM messages WHERE id NOT IN (SELECT MIN(id) FROM messages GROUP BY global_id)", null);
        int deleteCount = c.getCount();
        Log.d("DeleteDuplicateSMSService", deleteCount + " Duplicate Messages deleted");
        duplicatesRemoved = true;
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
