/*
 * Checks that bringing up the home screen leaves the account info poll pending in the platform job
 * scheduler under that service's fixed job id, aimed at that service's class. The test sets up a
 * configured account, clears a static cache the support library keeps between tests, builds the
 * home activity, and reads the scheduler back.
 */
package com.telvelix.phone.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import androidx.core.app.JobIntentService;

import com.telvelix.phone.start.StartSupport;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.ui.messages.MessagingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** The home screen queues the account info poll (AccountInfoUpdateService). */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoUpdateServiceTest {

    @Test
    public void openingTheHomeScreenQueuesTheAccountInfoUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagingTestSupport.configuredAccount(app);
        // JobIntentService keeps each service's enqueuer (with an earlier test's JobScheduler) in a static map
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is looked up with getDeclaredField, so access has to be opened before it can
        // be read; without the clear, the enqueue could go to a scheduler left over from an
        // earlier test and nothing would appear in this one.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();

        // setup() runs the activity through its full start lifecycle, so the job must already be
        // queued when it returns; the test does not wait.
        Robolectric.buildActivity(SipHome.class).setup();

        // getPendingJob returns null when nothing is queued under that id, which the next
        // assertion reports.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(AccountInfoUpdateService.UNIQUE_JOB_ID);
        assertNotNull("no account info update queued", job);
        assertEquals(AccountInfoUpdateService.class.getName(), job.getService().getClassName());
        StartSupport.finishCalls();
    }
}
