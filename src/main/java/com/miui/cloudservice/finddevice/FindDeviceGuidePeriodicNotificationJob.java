package com.miui.cloudservice.finddevice;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Job 31: shows the find-device guide notification when it is due and schedules the next check.
 */
public class FindDeviceGuidePeriodicNotificationJob extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        FindDeviceGuideNotifier.checkAndNotify(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
