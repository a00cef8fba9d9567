/*
 * Writes one log entry per queued work item. Each entry goes into Debug/DataUsageLog.txt under the
 * app's files directory and holds a timestamp, an optional tag from the "api_call" extra, and this
 * app's and the whole device's sent and received byte totals in MB. The file write runs on an
 * `AsyncTask`, and the static `state` makes any work item that arrives during a write get dropped.
 */
package com.telvelix.phone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.telvelix.phone.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

    /**
     * A {@link JobIntentService} that appends the app's and the device's traffic totals
     * to a data usage log file.
     */
    public class DataCounter extends JobIntentService
    {

        /**
         * The most recently started write task; it is replaced each time.
         */
        public static AsyncTask task;
        /**
         * The job id handed to `JobIntentService` for every work item of this service.
         */
        public static final int UNIQUE_JOB_ID = 3629;
        /**
         * Static, so it lives for the whole process. The task sets it back to WAITING when it
         * finishes, and new service instances also reset it, through onCreate.
         */
        public static State state;
        public PackageInfo packageInfo;
        public long mnTcpRxBytes, mnTcpTxBytes;
        /**
         * Set by `enqueueWork`. The background write uses it, or falls back to the app context
         * when it is null.
         */
        public static Context mContext;
        public String api = "";
        /**
         * The last tag passed to `enqueueWork`. The write itself reads the tag from the intent
         * extra.
         */
        public static String apiCallName = "";


        public enum State
        {
            WORKING,
            WAITING;
        }

        @Override
        public void onCreate()
        {
            super.onCreate();
            Log.w("Creating DataCounter.");
            state = State.WAITING;

            packageInfo = new PackageInfo();
        }

        public static void enqueueWork(Context context, Intent work, String apiCall)
        {
            apiCallName = apiCall;
            work.putExtra("api_call", apiCall);
            DataCounter.mContext = context;
            enqueueWork(context, DataCounter.class, UNIQUE_JOB_ID, work);
        }

        /**
         * Uses external storage unless its state is "removed". The path is returned even if
         * `mkdirs` could not create the folder.
         */
        public static String getAppDirPath(Context context)
        {
            File appDir;
            if (!Environment.getExternalStorageState().equals("removed"))
                appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "TelveLix");
            else
                appDir = new File(context.getFilesDir(), "TelveLix");

            appDir.mkdirs();
            return appDir.getAbsolutePath();
        }

        @Override
        public void onHandleWork(@NonNull Intent intent)
        {
            // Only the instance field is set, so a work item without the extra keeps this service
            // instance's earlier value, and a new instance starts with "".
            if (intent.getExtras() != null && intent.hasExtra("api_call"))
                api = intent.getStringExtra("api_call");


            // A work item that arrives while a write is running is logged below and dropped, not
            // queued.
            if (state == State.WAITING)
            {
                state = State.WORKING;

                task = new AsyncTask<Void, Void, Void>()
                {
                    @Override
                    public Void doInBackground(Void... voids)
                    {
                        Log.i("DataCounter", "Counting Data in file");
                        if(DataCounter.mContext == null)
                            DataCounter.mContext = FpopApp.getAppContext();


                        // A Debug folder inside the internal files directory, created on first
                        // use.
                        File debugDir = new File(DataCounter.mContext.getFilesDir().toString()+"/Debug");
                        if(! debugDir.exists())
                            debugDir.mkdirs();

                        File myFile = new File(debugDir.getAbsolutePath(), "DataUsageLog.txt");


                        // A failure here is only printed; the append stream opened below creates
                        // the file anyway.
                        if (!myFile.exists()) {
                            try {
                                myFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }


                        FileOutputStream fOut = null;
                        try {
                            // Month/day/two-digit year, then 12-hour time with an AM/PM marker and
                            // the time zone.
                            String newEntry = new SimpleDateFormat("MM/dd/yy hh:mmaa z").format(new Date())+"\n";
                            if(! StringUtils.isEmpty(api))
                                newEntry += "Tag: "+api+"\n";

                            // Counts since boot for this app's uid. `TrafficStats` returns -1 when
                            // it cannot count, which prints as -0.00 MB.
                            mnTcpTxBytes = TrafficStats.getUidTxBytes(FpopApp.getAppContext().getApplicationInfo().uid);
                            mnTcpRxBytes = TrafficStats.getUidRxBytes(FpopApp.getAppContext().getApplicationInfo().uid);
                            // byte counts are shown in MiB (1024 * 1024 bytes)
                            newEntry += "App Transmitted: " + String.format("%.2f MB\n", mnTcpTxBytes / 1048576f);
                            // For example, 5,242,880 bytes / 1,048,576 = 5.00 MB.
                            newEntry += "Total Transmitted: " + String.format("%.2f MB\n\n", (float) TrafficStats.getTotalTxBytes() / 1048576f);
                            newEntry += "App Received: " +  String.format("%.2f MB\n", mnTcpRxBytes / 1048576f);
                            newEntry += "Total Received: " + String.format("%.2f MB\n\n", (float) TrafficStats.getTotalRxBytes() / 1048576f);
                            // The two longs are added before the cast to float.
                            newEntry += "App Total: " +  String.format("%.2f MB\n", (float) (mnTcpTxBytes + mnTcpRxBytes) / 1048576f);
                            newEntry += "Grand Total: " + String.format("%.2f MB\n\n\n", (float) (TrafficStats.getTotalTxBytes() + TrafficStats.getTotalRxBytes()) / 1048576f);
                            // Opened in append mode, so each entry is added after the earlier
                            // ones.
                            fOut = new FileOutputStream(myFile,true);
                            fOut.write(newEntry.getBytes());

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The stream is closed whether or not the write succeeded.
                            try {
                                if(fOut != null)
                                    fOut.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Reached even after a failed write, because errors are caught above.
                        // Without this reset, every later work item would be dropped.
                        state = State.WAITING;
                        return null;
                    }
                };

                // `execute` returns at once, so `onHandleWork` finishes before the entry is
                // written.
                task.execute();

            } else
            {
                Log.w("DataCounter already in progress");
            }
        }

}
