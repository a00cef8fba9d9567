/*
 * Sets up the voicemail core: registers an analytics reporter, stores the authorizer, enables
 * download processing, opens a shared MessageDB and registers two UriDelivery responders. The
 * DeleteVoicemail responder removes one message row by its msgId query parameter, then its audio
 * file, and reports each outcome; the DeleteAllVoicemails responder sends one DeleteVoicemail
 * request per displayed message and waits briefly on a latch for their results. Both responders
 * reopen the static database on entry, and the single delete closes it in a finally block.
 */
package com.telvelix.vvm.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.Authorizer;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.Redirect;
import com.telvelix.vvm.fpvoicemailsystem.UriPackage;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class VoicemailInitialize {

    public TelveLix mySpiceManager;
    public UriDelivery myUriDeliveryCentral = null;
    /**
     * Static, so every instance and both responders share it; each init replaces it with a new
     * MessageDB.
     */
    public static MessageDB myMessageDb;

    /**
     * A call to this should be all that's needed to initialize your vvm.
     * @param callable - Optional! required if you want ACL to work for authorization services
     */
    public VoicemailInitialize(Context appContext, Context incomingContext, @Nullable Callable<Authorizer> callable) {
        init(appContext, incomingContext, callable);  // will initialize core systems
    }

    /**
     * Leaves every field unset; the responders exist only after init runs.
     */
    public VoicemailInitialize() {
    }

    public void init(final Context incomingContext, final Context appContext, @NonNull Callable<Authorizer> callable){

        // Registered under key "firebase", so a second init replaces the earlier reporter. It
        // keeps the context from receiveContext, which RemoteReporting calls before each
        // reportEvent, so myContext is set when logEvent runs.
        RemoteReporting.singleton().addReporter("firebase", new RemoteReportingInterface() {
            Context myContext;

            @Override
            public void receiveContext (Context context) {
                myContext = context;
            }

            @Override
            public void reportEvent (String event_name) {
                // Events without parameters are logged with an empty Bundle.
                FirebaseAnalytics.getInstance(myContext).logEvent(event_name, new Bundle());
            }

            @Override
            public void reportEvent (String event_name, Bundle bundle) {
                FirebaseAnalytics.getInstance(myContext).logEvent(event_name, bundle);
            }
        });

        AclServicer.setAuthorizer(callable);
        VoicemailDownloadService.setProcessRequest(true);

        myMessageDb = new MessageDB(incomingContext);

        myUriDeliveryCentral = new UriDelivery(incomingContext);
        myUriDeliveryCentral.respond(UriPackage.DeleteVoicemail, new UriDelivery.Response() {
            @Override
            public Uri response(Uri parameters) throws IllegalStateException {
                // Reopened on every request because the finally block below closes it after each
                // delete.
                myMessageDb.open();
                mySpiceManager = AclServicer.instance.getService();

                try {
                    Log.d("_delete_", "starting");
                    String msgId = parameters.getQueryParameter("msgId");
                    Log.d("_delete_", "queried");

                    // A missing msgId returns without setting any status.
                    if (msgId == null){
                        RemoteReporting.singleton().report(appContext, ReportingEvents.VOICEMAIL_DELETE_ID_NULL);
                        Exception e = new Exception("DELETE_ID_NULL");
                        Crashlytics.logException(e);
                        e.printStackTrace();
                        return null;
                    }

                    VoiceMail vmail = myMessageDb.getMessageByMsgId(msgId);
                    Log.d("_delete_", "message by id");

                    if(vmail != null){
                        // The row goes first, so it is removed even when the file delete later
                        // fails.
                        myMessageDb.deleteMessageByMsgId(msgId);
                        Log.d("_delete_", "deleteMessageByMsgId ");

                        if (!vmail.getMsgType().equals("opened")){
                            RemoteReporting.singleton().report(appContext, ReportingEvents.NEVER_OPENED_DELETE);
                        }

                        Log.d("_delete_", "deleteMessageByMsgId ");
                        File toDel = new File(vmail.getFilename());

                        // For example, a file that is absent with saved timestamp 0 reports
                        // VOICEMAIL_DELETE_FILE_NEVER_SAVED; with a positive timestamp,
                        // VOICEMAIL_DELETE_FILE_MISSING.
                        if(toDel.exists()) {
                            if (!toDel.delete()) {
                                RemoteReporting.singleton().report(incomingContext, ReportingEvents.VOICEMAIL_DELETE_FILE_CANNOT);
                            }
                            else{
                                MyUtils.SendReport(incomingContext, ReportingEvents.VOICEMAIL_DELETE_SUCCESS);
                            }
                        }
                        else{
                            if (vmail.getFileSavedTimeStamp() > 0) {
                                RemoteReporting.singleton().report(incomingContext, ReportingEvents.VOICEMAIL_DELETE_FILE_MISSING);
                            } else {
                                RemoteReporting.singleton().report(incomingContext, ReportingEvents.VOICEMAIL_DELETE_FILE_NEVER_SAVED);
                            }
                        }

                        // OK is set whenever the row existed, whatever happened to the file.
                        setStatus(UriDelivery.Response.Status.OK);
                        Log.d("_delete_", "STATUS_OK");
                        return null;
                    }
                    else{
                        // No matching row: reported and logged, then control reaches the final
                        // return null without a status.
                        RemoteReporting.singleton().report(appContext, ReportingEvents.VOICEMAIL_DELETE_DB_NULL);
                        Exception e = new Exception("DELETE_DB_NULL");
                        Crashlytics.logException(e);
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    MyUtils.SendReport(incomingContext, "");
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    setStatus(UriDelivery.Response.Status.ERROR);
                    Log.d("_delete_", "STATUS_ERROR");
                    return null;
                }

                finally {
                    // Runs on every return path above, including the early ones.
                    myMessageDb.close();
                }
                return null;
            }
        });

        myUriDeliveryCentral.respond(UriPackage.DeleteAllVoicemails, new UriDelivery.Response() {
            // Recreated on each request; kept as a field so the result callbacks can reach it.
            CountDownLatch locking_obj;

            @Override
            public Uri response(Uri parameters) throws IllegalStateException {
                // a single delete before this closed the shared database
                myMessageDb.open();
                List<VoiceMail> list = myMessageDb.getMessagesForDisplay();

                // Nothing to delete counts as success.
                if(list.size() == 0) {
                    setStatus(UriDelivery.Response.Status.OK);
                    return null;
                }

                // one count per delete request
                locking_obj = new CountDownLatch(list.size());
                // Starts true and any non-OK result turns it false; e.g. with three messages, two
                // OK and one ERROR, the final status is ERROR.
                final Redirect<Boolean> deleted_all = new Redirect<Boolean>(true);

                for(VoiceMail voicemail : list) {
                    // Each request carries the message id as the "msgId" query parameter the
                    // single-delete responder reads; its callback counts the latch down whatever
                    // the outcome.
                    myUriDeliveryCentral.request(UriPackage.DeleteVoicemail, new UriDelivery.Result() {
                        @Override
                        public void result(Uri request, Collection<Uri> responses, UriDelivery.Response.Status status) {
                            locking_obj.countDown();
                            if(status != UriDelivery.Response.Status.OK)
                                deleted_all.setVal(false);
                        }
                    }).add("msgId", voicemail.getMsgId()).send();
                }

                // Waits at most 333 ms and ignores whether the latch reached zero, so after a
                // timeout the status reflects only the results that have arrived.
                try { locking_obj.await(333L, TimeUnit.MILLISECONDS); }
                catch (InterruptedException e) {
                    setStatus(UriDelivery.Response.Status.ERROR);
                    e.printStackTrace();
                    return null;
                }

                if(deleted_all.getVal() == false)
                    setStatus(UriDelivery.Response.Status.ERROR);
                else
                    setStatus(UriDelivery.Response.Status.OK);

                return null;
            }
        });
    }
}
