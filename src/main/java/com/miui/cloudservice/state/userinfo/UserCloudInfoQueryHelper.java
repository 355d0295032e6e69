/*
 * Entry points for user cloud info work: scheduling periodic and immediate job services, and
 * starting the quota and member-info query tasks directly. Each execute method starts its task on
 * that class's static executor with the argument true and returns the task.
 */
package com.miui.cloudservice.state.userinfo;

import android.content.Context;

public class UserCloudInfoQueryHelper {

    public static void schedulePeriodicUploadSyncStatsJobServiceIfNotExists(Context context) {
        PeriodicUploadSyncStatsJobService.schedulePeriodicUpload(context);
    }

    /**
     * 若尚未安排，则安排云空间与会员信息的定期查询任务
     */
    public static void schedulePeriodicQueryJobServiceIfNotExists(
            Context context) {
        // Both periodic jobs are scheduled together. Whether one already exists is handled by each
        // job service.
        PeriodicQueryCloudQuotaJobService.schedulePeriodicQuery(context);
        PeriodicQueryMemberInfoJobService.schedulePeriodicQuery(context);
    }

    /**
     * 立即触发云空间与会员信息的查询任务
     */
    public static void triggerQueryJobServiceImmediately(Context context) {
        ImmediatelyQueryCloudQuotaJobService.scheduleImmediateQuery(context);
        ImmediatelyQueryMemberInfoJobService.scheduleImmediateQuery(context);
    }

    /**
     * Uses CloudQuotaQueryTask's own EXECUTOR and passes true as its single parameter.
     */
    public static CloudQuotaQueryTask executeCloudQuotaQueryTask(Context context) {
        CloudQuotaQueryTask task = new CloudQuotaQueryTask(context);
        task.executeOnExecutor(
                CloudQuotaQueryTask.EXECUTOR, true);
        return task;
    }

    public static MemberInfoQueryTask executeMemberInfoQueryTask(Context context) {
        MemberInfoQueryTask task = new MemberInfoQueryTask(context);
        // The true value is the force flag, so the one-day check is bypassed. The single-thread
        // executor queues this task behind any member-info task already running.
        task.executeOnExecutor(
                MemberInfoQueryTask.SERIAL_TASK_EXECUTOR, true);
        return task;
    }
}
