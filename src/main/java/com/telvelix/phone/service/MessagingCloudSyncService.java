/*
 * Syncs the last ten days of SMS from the cloud into the local messages table. Messages already
 * stored under the same global_id are skipped. New messages are inserted as outgoing when the
 * sender matches the account phone number, and as incoming otherwise. Each sync ends by hiding the
 * conversation list's progress bar. The API client comes from the constructor and is fetched again
 * inside the task if it is null. The static started flag is true from the start of work until
 * onDestroy.
 */
package com.telvelix.phone.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.ListSmsResponse;
import com.telvelix.acl2.model.SmsMessage;
import com.telvelix.acl2.requests.ListSmsRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.db.DBAdapter;
import com.telvelix.phone.db.MessageDBHelper;
import com.telvelix.phone.ui.messages.ConversationsListFragment;
import com.telvelix.phone.utils.DataStore;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class MessagingCloudSyncService extends JobIntentService {

    public static final int UNIQUE_JOB_ID = 1340;

    /**
     * Static so other classes can check whether the sync service is live; set at the start of
     * onHandleWork and cleared in onDestroy.
     */
    public static boolean started = false;

    public Timer mTimer;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, MessagingCloudSyncService.class, UNIQUE_JOB_ID, work);
    }

    /**
     * Filled in by the constructor; the task fetches it again if it is still null at run time.
     */
    public TelveLix mAcl;

    public MessagingCloudSyncService() {
        mAcl = TelveLixApiService.instance.getService();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        started = false;
        super.onDestroy();
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Set before the timer is replaced, so the flag is already true while the first sync is
        // running.
        started = true;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        TimerTask doTask = new TimerTask() {
            @Override
            public void run() {
                // The window is recomputed on every run. It spans from ten days before the run to
                // the run itself: a run on day 100 of the year asks from day 90 at the same time
                // of day, and Calendar carries the subtraction across year boundaries.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DAY_OF_YEAR, -10);
                Date past = calendar.getTime();
                Date now = Calendar.getInstance().getTime();

                final AccountInfo accountInfo = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
                final String phoneString;
                // With no account info or no number, an empty string is sent, so the request still
                // goes out.
                if (accountInfo == null || accountInfo.getPhoneNumber() == null) {
                    phoneString = "";
                } else {
                    phoneString = accountInfo.getPhoneNumber();
                }

                ListSmsRequest request = new ListSmsRequest(past, now, true, false, true, phoneString);
                SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext());

                if (mAcl == null) {
                    mAcl = TelveLixApiService.instance.getService();
                }

                Call<ListSmsResponse> call = mAcl.listSms(storage.getAccessToken(),
                        request.getStartDate(),
                        request.getEndDate(),
                        request.isIncludeOutgoing(),
                        request.isIncludeDeleted(),
                        request.isIncludeRead(),
                        request.getPhoneNumber());

                call.enqueue(new BaseRequestListener<ListSmsResponse>(FpopApp.getAppContext()) {
                    @Override
                    public void onSuccess(Call<ListSmsResponse> call, Response<ListSmsResponse> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(),new Intent(MessagingCloudSyncService.this, DataCounter.class),"MessagingCloudSyncService_ListSmsResponse");
                        ListSmsResponse resp = response.body();
                        // Only messages in the returned list are handled; a null or empty list
                        // skips all database work.
                        List<SmsMessage> messages = resp.getMessages();

                        //handle messages depending on if outgoing or incoming
                        if (messages != null && messages.size() > 0) {
                            Cursor cur = null;

                            DBAdapter.DatabaseHelper localDatabaseHelper = new DBAdapter.DatabaseHelper(FpopApp.getAppContext());
                            final SQLiteDatabase db = localDatabaseHelper.getWritableDatabase();
                            // Walks the list from its last element to its first, so new rows are
                            // inserted in reverse of the order the server returned them.
                            for (int i = messages.size() - 1; i >= 0; i--) {
                                // A message counts as stored when any row's global_id matches its
                                // id under LIKE; each lookup's cursor is closed on both branches
                                // before moving on.
                                cur = db.rawQuery("SELECT global_id FROM messages where global_id like ?",
                                        new String[]{String.valueOf(messages.get(i).getId())});
                                if (cur.moveToFirst()) {
                                    cur.close();
                                } else {
                                    cur.close();
                                    // Without account info the direction cannot be decided, so new
                                    // messages are skipped and picked up by a later sync.
                                    if (accountInfo != null) {
                                        // Only the sender is normalised: a from value of "+123"
                                        // becomes "123" and is outgoing when the stored number is
                                        // exactly "123".
                                        if (messages.get(i).getFrom().replace("+", "").equals(accountInfo.getPhoneNumber())) {
                                            MessageDBHelper.insertOutgoingMessage(FpopApp.getAppContext(), messages.get(i));
                                        } else {
                                            MessageDBHelper.insertIncomingMessage(FpopApp.getAppContext(), messages.get(i), true);
                                        }
                                    }
                                }
                            }
                            // The database is opened and closed only when there were messages to
                            // handle.
                            db.close();
                        }
                        // Runs after every successful response, whether or not anything was
                        // inserted.
                        ConversationsListFragment.hideProgressBar();
                    }
                });
            }
        };
        mTimer = new Timer("MessagingCloudSyncService scheduler");
        long period = TimeUnit.HOURS.toMillis(24);
        // The timer's first sync would come 10 minutes (600000 ms) after the work arrives, then
        // every 24 hours (86400000 ms); a sync also runs at once on the work thread, since the
        // service may stop before the timer fires.
        long delay = TimeUnit.MINUTES.toMillis(10);
        mTimer.schedule(doTask, delay, period);
        doTask.run();
    }
}
