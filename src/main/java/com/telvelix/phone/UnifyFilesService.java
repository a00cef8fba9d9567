/*
 * Runs as a queued job that moves message attachment files into the app's attachments directory
 * and rewrites their stored paths. enqueueWork queues the job under one fixed id. onHandleWork
 * then runs the cached BackgroundThread runnable on a new thread and blocks until it ends. The
 * runnable opens the messages database and wraps it in a ConsolidateDirectory.Adapter exposing the
 * id and attachment_local columns. It hands that adapter to ConsolidateDirectory.update, then
 * closes the database.
 */
package com.telvelix.phone;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Process;

import androidx.core.app.JobIntentService;

import com.telvelix.phone.db.DBAdapter;
import com.telvelix.phone.files.ConsolidateDirectory;

import java.io.File;

/**
 *
 * The objective of this service is to consolidate files into correct directories.
 * Delegates some of the functions to ${@link ConsolidateDirectory}.
 */

public class UnifyFilesService extends JobIntentService {

    /**
     * JobIntentService needs the same job id on every enqueue for this class, so all work shares
     * UNIQUE_JOB_ID.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UnifyFilesService.class, UNIQUE_JOB_ID, work);
    }

    /**
     * Created lazily and then kept for the process's life, so it keeps the Context from the first
     * getInstance call.
     */
    public static UnifyFilesService.BackgroundThread ourInstance = null;

    public static final int UNIQUE_JOB_ID = 1343;
    public Thread thread;

    /**
     * Not synchronized. In this file the only caller holds backgroundThreadSyncing, which locks a
     * single service instance.
     */
    public static BackgroundThread getInstance(Context c) {
        if (ourInstance == null) {
            ourInstance = new BackgroundThread(c);
        }
        return ourInstance;
    }

    public static class BackgroundThread implements Runnable {
        public Context mContext;

        public BackgroundThread(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            // The priority is lowered on the thread running this method, which is the raw thread
            // started in onHandleWork.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            ConsolidateDirectory consolidateDirectory = new ConsolidateDirectory();

            // The partial path and the destination both resolve to this one path,
            // <filesDir>/attachments.
            final String app_internal_dir = mContext.getFilesDir().toString() + "/attachments";

            DBAdapter.DatabaseHelper databaseHelper = new DBAdapter.DatabaseHelper(mContext);
            // The query and update callbacks share this one writable connection. It is closed only
            // after consolidateDirectory.update returns, so the adapter must not be used
            // afterwards.
            final SQLiteDatabase database = databaseHelper.getWritableDatabase();

            ConsolidateDirectory.Adapter daoAdapter = new ConsolidateDirectory.Adapter() {
                @Override
                public String getPackageName() {
                    return mContext.getPackageName();
                }

                @Override
                public String getPartialPath() {
                    return app_internal_dir;
                }

                @Override
                public String getDestDirectory() {
                    return app_internal_dir;
                }

                @Override
                public Cursor query(String selection) {
                    // This is a distinct query of just the id and attachment_local columns.
                    // ConsolidateDirectory supplies the selection, with no bound args, grouping or
                    // ordering.
                    return database.query(true,
                            getTable(),
                            new String[]{getIdColumnKey(), getTargetColumnKey()},
                            selection,
                            null, null, null, null, null);
                }

                @Override
                public void update(String id, File newFile) {
                    ContentValues values = new ContentValues();
                    values.put(getTargetColumnKey(), newFile.getAbsoluteFile().toString());
                    // Stores the file's absolute path in attachment_local for the row whose id
                    // matches the bound parameter.
                    database.update(getTable(), values, getIdColumnKey() + "=?", new String[]{id});
                }

                @Override
                public String getIdColumnKey() {
                    return "id";
                }

                @Override
                public String getTable() {
                    return "messages";
                }

                @Override
                public String getTargetColumnKey() {
                    return "attachment_local";
                }
            };

            consolidateDirectory.update(daoAdapter);

            database.close();

        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Consolidation runs on a raw thread, and onHandleWork waits for it so the job stays
        // active until consolidation ends.
        synchronized (backgroundThreadSyncing) {
            // On the first run the service itself becomes the Context kept by the singleton.
            BackgroundThread instance = getInstance(UnifyFilesService.this);
            thread = new Thread(instance);
            thread.start();
            try {
                // join keeps the job active until consolidation finishes. If interrupted, the
                // interrupt flag is restored and the method returns while the worker thread keeps
                // running.
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public UnifyFilesService() {
        super();
    }

    /**
     * This is an instance field, so it serializes onHandleWork only within one service object.
     */
    public final Object backgroundThreadSyncing = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }
}
