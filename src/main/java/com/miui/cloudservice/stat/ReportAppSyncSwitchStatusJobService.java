/*
 * Runs as a JobService that reports app sync switch status by starting an UploadSyncStatsTask
 * subclass on that class's shared executor. onStartJob returns true so the job stays active after
 * the method returns. The task's onPostExecute later calls jobFinished with the saved parameters,
 * asking for a reschedule when the result is false. onStopJob cancels the task held in
 * syncSwitchTask, if one was started, and returns true to request a retry.
 */
package com.miui.cloudservice.stat;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.miui.cloudservice.state.userinfo.UploadSyncStatsTask;

public class ReportAppSyncSwitchStatusJobService extends JobService {

    private SwitchStatusTask syncSwitchTask;

    @Override
    public boolean onStartJob(JobParameters params) {
        syncSwitchTask = new SwitchStatusTask(params);
        syncSwitchTask.executeOnExecutor(UploadSyncStatsTask.executor);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (syncSwitchTask != null) {
            syncSwitchTask.cancel(true);
        }
        return true;
    }

    private class SwitchStatusTask extends UploadSyncStatsTask {

        private final JobParameters jobParameters;

        // 构造函数保留 JobParameters
        public SwitchStatusTask(JobParameters params) {
            super(ReportAppSyncSwitchStatusJobService.this); // 调用父类构造函数注入上下文
            this.jobParameters = params;
        }

        // 在任务完成时调用 jobFinished
        protected void finishJob(Boolean result) {
            super.onPostExecute(result);
            // 使用保存的 jobParameters 调用 jobFinished
            ReportAppSyncSwitchStatusJobService.this.jobFinished(jobParameters, !result);
        }

    @Override
        protected void onPostExecute(Boolean result) {
            finishJob(result);
        }
    }
}
