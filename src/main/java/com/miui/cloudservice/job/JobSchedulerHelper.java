/*
 * Fetches the platform JobScheduler system service from a Context and returns it cast, with no
 * caching or null check.
 */
package com.miui.cloudservice.job;

import android.app.job.JobScheduler;
import android.content.Context;

public class JobSchedulerHelper {

    public static JobScheduler getJobScheduler(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.
                getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return jobScheduler;
    }

}
