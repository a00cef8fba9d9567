/*
 * Hooks the job queue's framework JobScheduler service to the one JobManager held by the FpopApp
 * instance, so scheduled jobs run through the app's shared queue.
 */
package com.telvelix.phone.service;

import androidx.annotation.NonNull;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.telvelix.phone.FpopApp;

public class MyJobService extends FrameworkJobSchedulerService {

    /**
     * Returns the app's shared JobManager instance.
     *
     * @return JobManager instance
     */
    @NonNull
    @Override
    public JobManager getJobManager() {
        return FpopApp.getInstance().getJobManager();
    }
}
