/*
 * Shared base for the autofill routing fragments: it turns on stat recording, opens the autofill
 * sync settings screen for an account, and schedules the job that queries support.
 */
package com.miui.cloudservice.velvator.autofill;

import android.accounts.Account;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.miui.cloudservice.velvator.base.QueryVelvaTorSupportJobService;
import com.miui.cloudservice.stat.StatFragment;

public abstract class AutoFillSyncBaseActivity extends StatFragment {
    @Override
    public boolean needRecordStats() {
        return true;
    }

    protected void openSyncSettings(Account account) {
        // The account and the "miui.autofill" authority travel as extras; the host is then
        // finished so the routing screen leaves the back stack.
        Intent intent = new Intent(this.hostActivity, AutoFillSyncSettingsActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("authority", "miui.autofill");
        startActivity(intent);
        this.hostActivity.finish();
    }

    protected void scheduleQueryJob() {
        JobScheduler jobScheduler = (JobScheduler) this.hostActivity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // With the fixed id 61, a later schedule call replaces a pending job with that id instead
        // of adding one; any network connection satisfies it.
        JobInfo.Builder builder = new JobInfo.Builder(61, new ComponentName(this.hostActivity.getPackageName(), QueryVelvaTorSupportJobService.class.getName())).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        jobScheduler.schedule(builder.build());
    }
}
