package com.miui.cloudservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowJobService;

/**
 * Runs a job the app scheduled the way JobScheduler does: the service named in its JobInfo is
 * created and started with the job's parameters; returns once the job finished (or timed out).
 */
public final class JobRunner {
    private JobRunner() {
    }

    public static JobScheduler scheduler() {
        return (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /** Runs pending job jobId; returns the service's shadow (finished, reschedule). */
    public static ShadowJobService run(int jobId) throws Exception {
        JobInfo info = scheduler().getPendingJob(jobId);
        if (info == null) {
            throw new AssertionError("job " + jobId + " is not scheduled");
        }
        @SuppressWarnings("unchecked")
        Class<? extends JobService> cls = (Class<? extends JobService>) Class.forName(info.getService().getClassName());
        JobService service = Robolectric.setupService(cls);
        JobParameters params = new JobParameters(null, null, jobId, info.getExtras(), new Bundle(), null, 0,
                false, false, false, null, null, null);
        ShadowJobService shadow = shadowOf(service);
        if (!service.onStartJob(params)) {
            return shadow;
        }
        long deadline = System.currentTimeMillis() + 20000;
        while (!shadow.getIsJobFinished() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadow;
    }
}
