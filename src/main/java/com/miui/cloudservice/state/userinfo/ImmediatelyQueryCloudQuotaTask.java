/*
 * Links a forced quota query to its job. When the task finishes, it clears the service's reference
 * and calls jobFinished, asking for a reschedule only when the query did not succeed.
 */
package com.miui.cloudservice.state.userinfo;

import android.app.job.JobParameters;
import android.content.Context;

class ImmediatelyQueryCloudQuotaTask extends CloudQuotaQueryTask {
    final JobParameters parameters;
    final ImmediatelyQueryCloudQuotaJobService service;

    ImmediatelyQueryCloudQuotaTask(ImmediatelyQueryCloudQuotaJobService immediatelyQueryCloudQuotaJobService, Context context, JobParameters jobParameters) {
        super(context);
        this.service = immediatelyQueryCloudQuotaJobService;
        this.parameters = jobParameters;
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        super.onPostExecute(succeeded);
        this.service.quotaTask = null;
        this.service.jobFinished(this.parameters, !succeeded);
    }
}
