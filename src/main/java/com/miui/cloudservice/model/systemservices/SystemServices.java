/*
 * Fetches the platform JobScheduler from the given Context by casting its job-scheduler system
 * service.
 */
package com.miui.cloudservice.model.systemservices;

import android.app.job.JobScheduler;
import android.content.Context;

public class SystemServices {
    public static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }
}
