/*
 * Background job that asks the server to flag a list of SMS message ids as read. The constructor
 * stores the ids and looks up the API service. onRun joins the ids with commas and sends them with
 * the current access token and a true flag in one blocking call. Server errors make the job throw.
 * Other responses go to a listener whose success handler enqueues DataCounter work.
 */
package com.telvelix.phone.job;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.requests.SetSmsReadFlagRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.Log;
import com.google.common.base.Joiner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class MarkSmsAsReadJob extends Job {
    /**
     * Kept as a plain field so the ids are saved with the persisted job; mAcl is transient and is
     * not saved.
     */
    public List<String> messageIDs;
    public transient TelveLix mAcl;

    public MarkSmsAsReadJob(List<String> messageIDs) {
        // Priority 100. The job waits for a network connection and is stored so it survives app
        // restarts.
        super(new Params(100).requireNetwork().persist());

        this.messageIDs = messageIDs;
        mAcl = TelveLixApiService.instance.getService();
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        SetSmsReadFlagRequest request = new SetSmsReadFlagRequest(messageIDs, true);
        String accessToken = new SharedPreferencesAuthTokenStorage(getApplicationContext()).getAccessToken();
        // After a persisted job is restored, the transient service is null and has to be looked up
        // again.
        if(mAcl == null)
            mAcl = TelveLixApiService.instance.getService();
        // For example, the ids ["7","9"] are sent as "7,9".
        Call<Void> markReadCall = mAcl.markSmsAsRead(accessToken, Joiner.on(",").join(request.getMessageIds()), true);
        // The call runs synchronously, so onRun waits for the server's answer. A dropped connection
        // or a server error makes this job throw so that it is retried; any other answer goes to
        // the listener.
        Response<Void> result = markReadCall.execute();
        // For example, 502 throws so the job is run again, while 401 goes to the listener.
        if (result.code() >= 500)
            throw new Exception("Marking messages read on server failed with code " + result.code());
        new BaseRequestListener<Void>(getApplicationContext()) {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                Log.i("Message(s) read on server");
                // The tag string names the job that triggered this DataCounter work.
                DataCounter.enqueueWork( FpopApp.getAppContext(), new Intent(FpopApp.getAppContext(), DataCounter.class)
                                ,"MarkSmsAsReadJob_SetSmsReadFlagRequest");
            }
        }.onResponse(markReadCall, result);
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
