/*
 * Runs as a started Android service that fetches the server's voicemail list, stores a local
 * record for each entry, downloads the audio files through a shared DownloaderManager, and then
 * deletes each saved file from the server. A start intent reaches onStartCommand, which picks a
 * background or foreground round; beginFullProcess fetches the list, and enqueueItem turns each
 * entry into a VoicemailUrlRequest whose notifier moves the record through its states. The static
 * manager and the static request gate are shared across service instances, and onCreate must
 * configure the manager before any request is enqueued. Every ending of a round, whether denied,
 * cancelled, finished or empty, calls exeFinishDownloadingProtocol.
 */
package com.telvelix.vvm.fpvoicemailsystem.voicemailhandling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Vm;
import com.telvelix.acl2.model.VmListResponse;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.vvm.R;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.acl.BaseRequestListener;
import com.telvelix.vvm.download.http.HttpConnectionDownloadMethod;
import com.telvelix.vvm.download.manager.BaseUrlRequest;
import com.telvelix.vvm.download.manager.DownloadMethodFactory;
import com.telvelix.vvm.download.manager.DownloadNotify;
import com.telvelix.vvm.download.manager.DownloadableConditions;
import com.telvelix.vvm.download.manager.DownloaderManager;
import com.telvelix.vvm.download.manager.DownloadingProtocol;
import com.telvelix.vvm.download.manager.NotifyInfo;
import com.telvelix.vvm.download.manager.UrlRequest;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.NotificationIds;
import com.telvelix.vvm.utils.PermissionsUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class VoicemailDownloadService extends Service {

    // last successful voicemail fetch
    public static final String LAST_SUCESSFUL_VM_FETCH = "VoicemailInquiry";
    public static final String VOICEMAIL_DOWNLOADER_TAG = "voicemail_downloader";
    /**
     * In this file the queue is only drained, one item at the end of enqueueItem, and its size is
     * reported as the download count when a round finishes.
     */
    public Queue<Runnable> myDownloadQueue = new ArrayDeque<>();
    /**
     * Registered with the manager in onCreate; fetchVmList rewrites its wifi flag at the start of
     * every round.
     */
    public VoicemailDownloadableConditions mDownloadConditions = new VoicemailDownloadableConditions();
    /**
     * The API client is taken once, when the instance is built, and is used both for the list
     * fetch and for server deletes.
     */
    public TelveLix mySpiceManager = AclServicer.instance.getService();
    /**
     * Empty when idle, set to one of the IntentExtras process values by onStartCommand, and reset
     * to "" by exeFinishDownloadingProtocol; a foreground request checks it to decide whether to
     * cancel a running background round.
     */
    public String myCurrentProcess = "";
    /**
     * Static gate that defaults to false, so startDownloadService does nothing until
     * setProcessRequest(true) has been called.
     */
    public static boolean ourProcessVoicemailRequest;

    public static void setProcessRequest(boolean processVoicemailRequest) {
        ourProcessVoicemailRequest = processVoicemailRequest;
    }

    /**
     * Overwritten from the WITH_NOTIFICATIONS extra on every start command and read only during
     * background rounds in fetchVmList.
     */
    public boolean myWithNotificationsUpdate;

    /**
     * Keys and values for the start intent; FOR_WHAT carries one of the two process values, and
     * any other value is ignored by onStartCommand.
     */
    public interface IntentExtras {
        String FOR_WHAT = "FOR_WHAT";
        String FOR_BACKGROUND_PROCESS = "FOR_BACKGROUND";
        String FOR_APP_FOREGROUND_PROCESS = "FOR_APP_FOREGROUND";
        String WITH_NOTIFICATIONS = "WITH_NOTIFICATIONS";
    }

    /**
     * Static, so the same manager is used by every instance of this service and by the static
     * helpers.
     */
    public static DownloaderManager sDownloaderManager;

    @Override
    public void onCreate() {
        super.onCreate();

        // Conditions and notices are attached before init, so the manager already has them when it
        // is activated below.
        downloadManagerInstance().setupDownloadConditions(mDownloadConditions);
        downloadManagerInstance().setNotices(new DownloaderManager.Notices() {

            @Override
            public void downloadsStarted(DownloaderManager manager) {
                // Broadcasts a reload request as downloads begin, so listeners can show the
                // records that were just stored as download_enqueued.
                exeReloadMessagesProtocol();
            }

            @Override
            public void onException(DownloaderManager manager, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void deniedByDownloadCondition(DownloaderManager manager, @Nullable BaseUrlRequest request) {
                // finish processing when denied
                exeFinishDownloadingProtocol();
            }

            @Override
            public void downloadsCancelled(DownloaderManager manager) {
                exeFinishDownloadingProtocol();
            }

            @Override
            public void downloadsFinished(DownloaderManager manager) {
                exeFinishDownloadingProtocol();
            }

            @Override
            public void nothingToDownload(DownloaderManager manager) {
                exeFinishDownloadingProtocol();
            }
        });

        // activate the instance
        downloadManagerInstance().init(new DownloaderManager.OperationalRequirements() {

            @Override
            public void onException(Exception exception) {
                exception.printStackTrace();
            }

            @Override
            public DownloadMethodFactory genDownloadMethodFactory() {
                // Each download is carried out by a new HttpConnectionDownloadMethod, passed here
                // as a constructor reference.
                return HttpConnectionDownloadMethod::new;
            }

            @Override
            public int getSimultaneousDownloads() {
                // Reports three as the number of downloads the manager may run at once.
                return 3;
            }

            @Override
            public void runOnProcessingThread(Runnable threadTarget) {
                try {
                    // Each processing task gets its own new thread; if creating it throws
                    // OutOfMemoryError, only the stack trace is printed and the task does not run.
                    new Thread(threadTarget).start();
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
            }

            @Override
            public void runOnDownloadingThread(Runnable threadTarget) {
                new Thread(threadTarget).start();
            }

            @Override
            public int getExceptionCancelCode() {
                // -Integer.MAX_VALUE is -2147483647, one above Integer.MIN_VALUE, so the exception
                // and timeout cancel codes differ from each other and from HTTP codes such as the
                // 404 tested in onRequestDownloadCancel.
                return -Integer.MAX_VALUE;
            }

            @Override
            public int getTimedOutCancelCode() {
                return Integer.MIN_VALUE;
            }
        });
    }

    /**
     * An inner class rather than a static one, so it can use the service's context, resources and
     * system services.
     */
    public class VoicemailDownloadableConditions implements DownloadableConditions {

        /**
         * When true, downloads also need a connected wifi network; fetchVmList sets it to the
         * negation of withWifiCapability.
         */
        public boolean mWifiOnly;

        private VoicemailDownloadableConditions() {
        }

        @Override
        public boolean canDoDownloads() {

            // check for internet
            boolean iCanDoDownloads;
            try {
                // Probes the reachability host and port taken from resources with a limit of 5000;
                // any exception counts as unreachable.
                iCanDoDownloads = AndroidUtil.ensureInternetReachable(VoicemailDownloadService.this, getString(R.string.vvm_reachability_host), getResources().getInteger(R.integer.vvm_reachability_port), 5000);
            } catch (Exception e) {
                e.printStackTrace();
                iCanDoDownloads = false;
            }

            // checking conjunct condition
            return iCanDoDownloads & (getWifiOnly() ? ((ConnectivityManager) VoicemailDownloadService.this.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected() : true);
        }

        @Override
        public boolean canBeginDownload(BaseUrlRequest urlRequest) {

            // check if download is accessible
            boolean theUrlIsCallable;
            try {
                // Makes a separate request to the file URL only to read its status code, and
                // disconnects before the real download starts.
                HttpURLConnection http = (HttpURLConnection) new URL(urlRequest.getUrl()).openConnection();
                http.connect();
                int responseCode = http.getResponseCode();
                http.disconnect();

                // Only exactly 200 passes. For example, a 404 sets cancel code 404 with the reason
                // "http protocol failed 404" and fires the cancel notice, which
                // onRequestDownloadCancel turns into a server delete.
                theUrlIsCallable = responseCode == 200;
                if (!theUrlIsCallable) {
                    // denied by HTTP protocol
                    urlRequest.setCancelCode(responseCode, "http protocol failed " + responseCode);
                    urlRequest.triggerOnCancel(downloadManagerInstance());
                }

            } catch (IOException e) {
                // The IOException is passed to the request's exception notice, so
                // onRequestDownloadException stores its message on the record.
                theUrlIsCallable = false;

                // notify exception
                urlRequest.triggerOnException(downloadManagerInstance(), e);
            }

            return theUrlIsCallable;
        }

        @Override
        public void setDownloadProtocol(DownloadingProtocol downloadingProtocol) {

        }

        public boolean getWifiOnly() {
            return mWifiOnly;
        }

        public void setWifiOnly(boolean wifiOnly) {
            mWifiOnly = wifiOnly;
        }
    }

    /**
     * Carries one VoiceMail model together with its URL and destination; the private constructor
     * limits creation to this class, and toString feeds the log lines in enqueueItem.
     */
    public static class VoicemailUrlRequest extends UrlRequest<VoiceMail> {

        private VoicemailUrlRequest() {
        }

        @Override
        public String toString() {
            return "VoicemailUrlRequest: " + getUrl();
        }
    }

    /**
     * The private constructor means the only notifiers are the anonymous subclasses built in
     * enqueueItem.
     */
    public static class VoicemailUrlRequestNotifier extends DownloadNotify<VoiceMail> {

        private VoicemailUrlRequestNotifier() {
        }
    }

    /**
     * Created on the first call and reused afterwards, so static callers and service instances
     * share one manager.
     */
    public static DownloaderManager downloadManagerInstance() {
        if (sDownloaderManager == null) {
            sDownloaderManager = new DownloaderManager();
        }
        return sDownloaderManager;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so it returns no binder.
        return null;
    }

    public static void startDownloadService(Context context, String forWhat) {
        // Without an explicit flag, no new-voicemail notification is requested.
        startDownloadService(context, forWhat, false);
    }

    public static void startDownloadService(Context context, String forWhat, boolean withNotifications) {

        {
            class extras implements IntentExtras {

            }
        }

        if (!ourProcessVoicemailRequest){
            return;
        }

        // A non-empty result from the permission check means phone-state or storage permission is
        // missing; the service is not started and the case is logged to Crashlytics.
        if (!PermissionsUtil.doCheckPermissionsNotificationProtocol(context, AndroidPermission.READ_PHONE_STATE, AndroidPermission.WRITE_EXTERNAL_STOAGE).isEmpty()) {
            Crashlytics.logException(new Exception("Downloading Permissions not granted"));
            return;
        }
        Log.d("vvm_services", "starting download server " + forWhat);
        Intent intent = new Intent(context, VoicemailDownloadService.class);
        intent.putExtra(IntentExtras.FOR_WHAT, forWhat);
        intent.putExtra(IntentExtras.WITH_NOTIFICATIONS, withNotifications);
        // The extras set here are read back in onStartCommand.
        context.startService(intent);

        Log.d("vvm_services", "started download server " + forWhat);
    }

    /**
     * delete the voicemail file from servers using its url
     *
     * @param spiceManager a spice manager
     * @param toDelete     the url of the voicemail file
     * @param vmToDelete   the voicemail whose delete state is tracked
     */
    public static void deleteVoicemailFromUrl(Context context, TelveLix spiceManager, String toDelete, VoiceMail vmToDelete) {
        try {

            // mark this as attempting
            vmToDelete.setServerDeleteTimeStamp(VoiceMail.SERVER_DELETE_TIME_STAMP_REQUEST);
            // The record is marked as a pending delete before the network call, so a request that
            // never calls back still leaves that marker in the database.
            MyUtils.updateVoicemail(context, vmToDelete);

            // The provider's token is used first; the stored access token is the fallback when
            // that token is null or empty.
            String token = TokenUtil.getCurrentTokenFromProvider();
            if (StringUtils.isEmpty(token)) {
                token = (new SharedPreferencesAuthTokenStorage(context)).getAccessToken();
            }

            Call<Void> deleteCall = spiceManager.deleteVoiceMailByUrl(toDelete, token);
            // The call runs asynchronously. After it, the record's server-delete field holds
            // either a marker constant (request, failed or exception) or, on success, the epoch
            // milliseconds of the delete.
            deleteCall.enqueue(new BaseRequestListener<Void>(context) {
                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    vmToDelete.setServerDeleteTimeStamp(VoiceMail.SERVER_DELETE_TIME_STAMP_FAILED);
                    MyUtils.updateVoicemail(context, vmToDelete);
                    Crashlytics.logException(t);
                }

                @Override
                public void onSuccess(Call<Void> call, Response<Void> response) {
                    // mark deleted
                    vmToDelete.setServerDeleteTimeStamp(Calendar.getInstance().getTimeInMillis());
                    MyUtils.updateVoicemail(context, vmToDelete);
                }
            });


        } catch (Exception e) {
            // Synchronous errors, such as failing to build the call, are logged with the URL as
            // the exception message and leave the exception marker on the record.
            e.printStackTrace();

            Crashlytics.logException(new Exception(toDelete, e));

            vmToDelete.setServerDeleteTimeStamp(VoiceMail.SERVER_DELETE_TIME_STAMP_EXCEPTION);
            MyUtils.updateVoicemail(context, vmToDelete);
        }
    }

    /**
     * Enqueue a voicemail for download and process it
     */
    private void enqueueItem(Vm... vm) {

        // Each entry is handled inside its own try, so an exception on one entry skips only that
        // entry; the one exit from the whole loop is the directory failure below.
        for (Vm eachVm : vm) {
            Log.i("VoicemailDownloadService", "enqueueItem: " + eachVm.getVm().getFileId());

            try {

                VoiceMail voicemail = MyUtils.convertToVoiceMail(this, eachVm.getVm());
                // The record's timestamp comes from the server entry's tstamp rather than from the
                // device clock.
                voicemail.setTimestamp(eachVm.getVm().getTstamp());

                MessageDB db = new MessageDB(this);
                boolean messageAlreadyStored = false;

                try {
                    // If this check throws, the entry is skipped; the finally block closes the
                    // database on both paths.
                    messageAlreadyStored = MyUtils.messageProcessed(eachVm.getVm(), this);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                } finally {
                    db.close();
                }
                // Entries already processed are not downloaded again, but sessionEnded is still
                // signalled for them.
                if (messageAlreadyStored) {
                    downloadManagerInstance().sessionEnded();
                    db.close();
                    continue;
                }

                // parse url
                String url = eachVm.getVm().getUrl();
                // Record states then run download_enqueued, downloading, fresh, or else end at
                // download_exception or download_timeout.
                voicemail.setMsgType("download_enqueued");
                voicemail.setFileDownloadingTimeStamp(Calendar.getInstance().getTimeInMillis());

                // resolve path span
                String destination = getFilesDir().getAbsolutePath() + "/voicemails/";
                boolean makeDir = true;
                if (!new File(destination).exists()) {
                    makeDir = new File(destination).mkdirs();
                }
                // If the folder is missing and mkdirs fails, the method returns at once, leaving
                // the remaining entries and the queue drain undone.
                if (!makeDir) {
                    Log.e("Failed to create dir for voicemails: " + destination);
                    return;
                }

                // The file name is the URL's last path segment; for example, a URL ending in
                // /msg/123.amr is saved as <files>/voicemails/123.amr.
                destination = String.format("%s%s", destination, Uri.parse(url).getLastPathSegment());
                voicemail.setFilename(destination);

                Log.d("VoicemailDownloadService", String.format("\nurl: %s,\ndestination: %s\nmkDir success: %s", url, destination, makeDir));

                // An existing record is updated in place, so the same voicemail does not gain a
                // second row.
                if (MyUtils.messageExists(voicemail, this)) {
                    MyUtils.updateVoicemail(this, voicemail);
                } else {
                    MyUtils.storeVoicemail(this, voicemail);
                }

                VoicemailUrlRequest urlRequest = new VoicemailUrlRequest();
                urlRequest.setModel(voicemail);
                urlRequest.setUrl(url);
                voicemail.setUrl(url);
                urlRequest.setDestination(destination);
                // The time limit and size threshold come from resources, in the units their
                // resource names give: seconds and kilobits.
                int seconds = getResources().getInteger(R.integer.maxDownloadTimeSeconds);
                urlRequest.setDownloadThreshold(getResources().getInteger(R.integer.downloadThresholdKilobits));
                urlRequest.setMaxDownloadTime(seconds);

                // do notice listening
                urlRequest.setNotifier(new VoicemailUrlRequestNotifier() {
                    @Override
                    public void onRequestDownloadStart(NotifyInfo<VoiceMail> notifyInfo) {
                        // Start notice: marks the record as downloading, with the current time.
                        Log.i("VoicemailDownloadService", "onRequestDownloadStart: " + notifyInfo.getUrlRequest());
                        VoiceMail fileModel = notifyInfo.getUrlRequest().getModel();
                        whenDownloadHasStart(VoicemailDownloadService.this, fileModel);
                    }

                    @Override
                    public void onRequestDownloadFinish(NotifyInfo<VoiceMail> notifyInfo) {
                        Log.i("VoicemailDownloadService", "onRequestDownloadFinish: " + notifyInfo.getUrlRequest());
                        VoiceMail fileModel = notifyInfo.getUrlRequest().getModel();
                        // Finish notice: passes the request along so its URL can be used for the
                        // server delete after the record is saved.
                        whenDownloadIsComplete(VoicemailDownloadService.this, notifyInfo.getUrlRequest(), fileModel);
                    }

                    @Override
                    public void onRequestDownloadException(NotifyInfo<VoiceMail> notifyInfo) {
                        Log.d("VoicemailDownloadService", "onRequestDownloadException", notifyInfo.getException());
                        VoiceMail fileModel = notifyInfo.getUrlRequest().getModel();

                        // The exception's message becomes the record's error, with the time of
                        // failure.
                        fileModel.setFileDownloadingTimeStamp(Calendar.getInstance().getTimeInMillis());
                        fileModel.setMsgType("download_exception");
                        fileModel.setError(notifyInfo.getException().getMessage());
                        MyUtils.updateVoicemail(VoicemailDownloadService.this, fileModel);

                    }

                    @Override
                    public void onRequestDownloadCancel(NotifyInfo<VoiceMail> notifyInfo) {
                        Log.i("VoicemailDownloadService", "onRequestDownloadCancel: " + notifyInfo.getUrlRequest());
                        VoiceMail fileModel = notifyInfo.getUrlRequest().getModel();

                        fileModel.setFileDownloadingTimeStamp(Calendar.getInstance().getTimeInMillis());
                        // Every cancel is recorded as download_timeout, whatever its cause, with
                        // the request's cancel reason as the error. Only cancel code 404, as set
                        // by canBeginDownload, also triggers a server delete.
                        fileModel.setMsgType("download_timeout");
                        fileModel.setError(notifyInfo.getUrlRequest().getCancelReason());

                        //remove if 404
                        if (notifyInfo.getUrlRequest().getCancelCode() == 404) {

                            // delete from url
                            deleteVoicemailFromUrl(VoicemailDownloadService.this, mySpiceManager, fileModel.getUrl(), fileModel);
                        }

                        // update
                        MyUtils.updateVoicemail(VoicemailDownloadService.this, fileModel);
                    }
                });

                try {
                    // enqueue this operation
                    Log.i("VoicemailDownloadService", "enqueue: " + urlRequest);
                    // A duplicate of a request that is still unprocessed is rejected by the
                    // manager; here that is only printed, and the entry counts as handled.
                    downloadManagerInstance().enqueue(urlRequest);
                } catch (DownloaderManager.DuplicatedUnprocessedRequestException e) {
                    e.printStackTrace();
                }

                // Signalled once for each entry that reaches this point.
                downloadManagerInstance().sessionEnded();

                db.close();

            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        // start next download?
        if (myDownloadQueue.size() > 0) {
            // Runs at most one queued task per call.
            myDownloadQueue.remove().run();
        }

    }


    private void whenDownloadHasStart(Context context, VoiceMail fileModel) {
        fileModel.setFileDownloadingTimeStamp(Calendar.getInstance().getTimeInMillis());
        // Called from the start notice; the time stamp marks when the download began.
        fileModel.setMsgType("downloading");
        MyUtils.updateVoicemail(context, fileModel);

    }

    private void whenDownloadIsComplete(Context context, UrlRequest<VoiceMail> urlRequest, VoiceMail fileModel) {

        // The record is stored as fresh with its saved time before the server delete is issued, so
        // a failed delete still leaves the local copy recorded.
        fileModel.calcDurationTime(context);
        fileModel.setMsgType("fresh");
        fileModel.setFileSavedTimeStamp(Calendar.getInstance().getTimeInMillis());
        MyUtils.updateVoicemail(VoicemailDownloadService.this, fileModel);

        deleteVoicemailFromUrl(VoicemailDownloadService.this, mySpiceManager, urlRequest.getUrl(), fileModel);

    }

    private void cancelDownloads() {

        // Used when a foreground request arrives during a background round.
        downloadManagerInstance().cancel(true, true);

    }

    private void fetchVmList(boolean withWifiCapability) {

        // A foreground round (true) allows any network; a background round (false) sets wifiOnly
        // to true.
        mDownloadConditions.setWifiOnly(!withWifiCapability);

        try {
            String token = TokenUtil.getCurrentTokenFromProvider();
            if (StringUtils.isEmpty(token)) {
                token = (new SharedPreferencesAuthTokenStorage(this)).getAccessToken();
            }

            Call<VmListResponse> vmListCall = mySpiceManager.getVoicemailUrls(token);
            vmListCall.enqueue(new BaseRequestListener<VmListResponse>(this) {


                @Override
                public void onFailure(Call<VmListResponse> call, Throwable t) {
                    Log.d(VOICEMAIL_DOWNLOADER_TAG, " ERROR in fetch");
                    t.printStackTrace();
                    super.onFailure(call, t);
                    // A failed list fetch still ends the round, so listeners receive the
                    // all-finished broadcast.
                    exeFinishDownloadingProtocol();
                }

                @Override
                public void onSuccess(Call<VmListResponse> call, Response<VmListResponse> response) {
                    // A null body ends the round without stamping the last-fetch time; any
                    // non-null body, even an empty list, gets the stamp after it is handled.
                    if (response.body() == null) {
                        Log.d("No body in response.");
                        exeFinishDownloadingProtocol();
                        return;
                    }

                    VmListResponse vmListResponse = response.body();
                    // Converted to an array because enqueueItem takes varargs.
                    Vm[] vmArray = vmListResponse.getVmList().toArray(new Vm[0]);
                    Log.d(VOICEMAIL_DOWNLOADER_TAG, "# Voicemails to download: " + vmArray.length);

                    if (vmArray.length > 0) {
                        // Notifications are only built for background rounds that asked for them;
                        // only URLs not yet in the database are added to the stored id set, and
                        // the notification shows only when that set, including earlier ids, is
                        // non-empty.
                        if (myCurrentProcess.equals(IntentExtras.FOR_BACKGROUND_PROCESS)) {
                            if (myWithNotificationsUpdate) {

                                Log.d("fpvvm notification", myCurrentProcess);

                                NotificationIds notificationIds = new NotificationIds();
                                Set<String> fetchIds = notificationIds.fetchIds(VoicemailDownloadService.this);
                                for (Vm eachVm : vmArray) {
                                    VoiceMail voiceMail = MyUtils.convertToVoiceMail(VoicemailDownloadService.this, eachVm.getVm());
                                    if (!MyUtils.messageExists(voiceMail, VoicemailDownloadService.this)) {
                                        fetchIds.add(eachVm.getVm().getUrl());
                                        Log.d("url added to notifications ", eachVm.getVm().getUrl());
                                    } else {
                                        Log.d("url found in database ", eachVm.getVm().getUrl());
                                    }
                                }
                                if (!fetchIds.isEmpty()) {
                                    notificationIds.commitIds(VoicemailDownloadService.this, fetchIds);
                                    notificationIds.showNotification(VoicemailDownloadService.this);
                                }
                            }
                        }

                        // The started broadcast goes out before enqueueing, so listeners hear it
                        // before any download notice.
                        sendBroadcast("com.telvelix.fpvvm.BROADCAST_STARTED");
                        enqueueItem(vmArray);
                    } else {
                        // An empty list ends the round at once.
                        exeFinishDownloadingProtocol();
                    }

                    // Stamp last fetch
                    MyUtils.StampTime(VoicemailDownloadService.this, LAST_SUCESSFUL_VM_FETCH);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (intent == null){
            // A null intent, as when the system restarts a sticky service, starts no round.
            return START_STICKY;
        }

        String forWhat = intent.getStringExtra(IntentExtras.FOR_WHAT);
        // Reset on every start, so the flag never carries over from an earlier request.
        myWithNotificationsUpdate = intent.getBooleanExtra(IntentExtras.WITH_NOTIFICATIONS, false);

        Log.d("vvm_services", "starting download service for " + forWhat);

        if (forWhat != null) {

            // A FOR_WHAT value that matches neither case leaves the service idle.
            switch (forWhat) {

                case IntentExtras.FOR_BACKGROUND_PROCESS:
                    myCurrentProcess = IntentExtras.FOR_BACKGROUND_PROCESS;
                    // A background round requires wifi.
                    beginFullProcess(false);

                    break;

                case IntentExtras.FOR_APP_FOREGROUND_PROCESS:
                    // a foreground request interrupts a running background round
                    if (myCurrentProcess.contains(IntentExtras.FOR_BACKGROUND_PROCESS))
                        cancelDownloads();

                    myCurrentProcess = IntentExtras.FOR_APP_FOREGROUND_PROCESS;
                    // A foreground round may use any connection.
                    beginFullProcess(true);
                    break;
            }


        }

        return START_STICKY;
    }

    private void beginFullProcess(boolean withWifiCapability) {
        sendBroadcast("com.telvelix.fpvvm.BROADCAST_REQUESTED");
        fetchVmList(withWifiCapability);
    }

    private void exeFinishDownloadingProtocol() {

        Bundle extras = new Bundle();
        // The count reported is the size of myDownloadQueue at the moment the round ends.
        extras.putInt("com.telvelix.download.count", myDownloadQueue.size());

        sendBroadcast("com.telvelix.fpvvm.DOWNLOADER_ALL_FINISHED", extras);
        // Clearing the process lets a later foreground request start without cancelling anything.
        myCurrentProcess = "";
        MyUtils.SendReport(this, "voicemail_downloaded", "status", "finished");
    }

    private void exeReloadMessagesProtocol() {
        Bundle notifyData = new Bundle();
        // Asks receivers to reload their message list.
        notifyData.putString("com.telvelix.fpvvm.download.request", "com.telvelix.fpvvm.download.load_messages");
        sendBroadcast("com.telvelix.fpvvm.DOWNLOADER_UPDATE", notifyData);
    }

    private void sendBroadcast(String broadcastId) {
        sendBroadcast(broadcastId, null);
    }

    /**
     * Each message is sent twice: once under the common DOWNLOADER_MESSAGE action with the id in
     * an extra, and once with the id itself as the action. Extras, when given, go on both; for
     * example, BROADCAST_STARTED reaches receivers of either action.
     */
    private void sendBroadcast(String broadcastId, Bundle extras) {
        Intent intent = new Intent("com.telvelix.fpvvm.DOWNLOADER_MESSAGE");
        intent.putExtra("com.telvelix.fpvvm.EXTRA_BROADCASTED_MESSAGE", broadcastId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
        intent = new Intent(broadcastId);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
    }
}
