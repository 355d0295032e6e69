/*
 * Both start methods create a new task, run it on that task type's static executor with true as
 * the only argument, and return the running task. The schedule methods only hand off to the static
 * schedulers of the job services.
 */
package com.miui.cloudservice.state.userinfo;

import android.content.Context;

/*
 * <p>Starts the cloud quota and member info queries, either directly through async tasks
 * ({@code #startQueryCloudQuota(Context)} and {@code #startQueryMemberInfo(Context)})
 * or through job services.</p>
 */
public class UserInfoQueryLauncher {

    public static CloudQuotaQueryTask startQueryCloudQuota(Context context) {
        CloudQuotaQueryTask task = new CloudQuotaQueryTask(context);
        task.executeOnExecutor(CloudQuotaQueryTask.EXECUTOR, true);
        return task;
    }

    public static QueryMemberInfoTask startQueryMemberInfo(Context context) {
        QueryMemberInfoTask task = new QueryMemberInfoTask(context);
        // true is the force flag, so this query ignores the one-day limit in QueryMemberInfoTask.
        task.executeOnExecutor(QueryMemberInfoTask.executor, true);
        return task;
    }

    public static void schedulePeriodicQueries(Context context) {
        PeriodicQueryCloudQuotaJobService.schedulePeriodicQuery(context);
        PeriodicQueryMemberInfoJobService.schedulePeriodicQuery(context);
    }

    public static void schedulePeriodicUploadSyncStats(Context context) {
        // This is kept apart from schedulePeriodicQueries, so callers can schedule the sync stats
        // upload on its own.
        PeriodicUploadSyncStatsJobService.schedulePeriodicUpload(context);
    }

    public static void scheduleImmediateQueries(Context context) {
        ImmediatelyQueryCloudQuotaJobService.scheduleImmediateQuery(context);
        ImmediatelyQueryMemberInfoJobService.scheduleImmediateQuery(context);
    }
}
