/*
 * Background job that asks the server to flag a list of SMS message ids as deleted. The
 * constructor stores the ids and looks up the API service. onRun joins the ids into one
 * comma-separated string, sends them with the stored access token in one blocking call, and throws
 * on server errors. Other responses go to a listener whose success handler enqueues DataCounter
 * work.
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
import com.telvelix.acl2.requests.SetSmsDeletedFlagRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.Log;
import com.google.common.base.Joiner;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class DeleteSmsJob extends Job {
    /**
     * Not transient, so the ids are saved with the persisted job, unlike mAcl.
     */
    public List<String> messageIDs;
    public transient TelveLix mAcl;

    public DeleteSmsJob(List<String> messageIDs) {
        // Priority 100. requireNetwork holds the job until a network is available, and persist
        // keeps it across app restarts.
        super(new Params(100).requireNetwork().persist());
        this.messageIDs = messageIDs;
        mAcl = TelveLixApiService.instance.getService();
    }

    @Override
    public void onAdded() {

    }

    @Override
    public void onRun() throws Throwable {
        // Used only to carry the ids into the call; for example ["a","b"] is sent as "a,b".
        SetSmsDeletedFlagRequest request = new SetSmsDeletedFlagRequest(messageIDs, true);
        // Read on every run, so a retried job sends whatever token is stored at that moment.
        String accessToken = new SharedPreferencesAuthTokenStorage(getApplicationContext()).getAccessToken();
        // transient field is null after the persisted job is restored
        if(mAcl == null)
            mAcl = TelveLixApiService.instance.getService();
        Call<Void> deleteCall = mAcl.deleteSms(accessToken, Joiner.on(",").join(request.getMessageIds()));
        // The call runs synchronously, so onRun waits for the server's answer. A dropped connection
        // or a server error makes this job throw so that it is retried; any other answer goes to
        // the listener.
        Response<Void> result = deleteCall.execute();
        // For example, 503 throws so the job is run again, while 404 passes on to the listener.
        if (result.code() >= 500)
            throw new Exception("Deleting messages on server failed with code " + result.code());
        new BaseRequestListener<Void>(getApplicationContext()) {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                Log.i("Message(s) deleted on server");
                // The tag string names the job that triggered the DataCounter work.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(FpopApp.getAppContext(), DataCounter.class)
                                ,"DeleteSmsJob_SetSmsDeletedFlagRequest");
            }
        }.onResponse(deleteCall, result);
    }

    @Override
    public void onCancel(int cancelReason, @Nullable Throwable throwable) {

    }

    @Override
    public RetryConstraint shouldReRunOnThrowable(@NonNull Throwable throwable, int runCount, int maxRunCount) {
        return null;
    }
}
