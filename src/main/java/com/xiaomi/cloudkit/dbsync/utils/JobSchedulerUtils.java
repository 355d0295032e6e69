/*
 * Finds a pending JobScheduler job by id with a linear scan of all pending jobs and returns null
 * when none has that id.
 */
package com.xiaomi.cloudkit.dbsync.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;

import java.util.List;

public class JobSchedulerUtils {

    public static JobInfo getPendingJobInfo(JobScheduler jobScheduler, int jobId) {
        List<JobInfo> jobInfos = jobScheduler.getAllPendingJobs();
        for (JobInfo info : jobInfos) {
            if (info.getId() == jobId) {
                return info;
            }
        }
        return null;
    }

}
