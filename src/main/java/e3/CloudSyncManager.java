package e3;

import android.app.ActivityThread;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.miui.cloudservice.lockScreen.PinUploadToCloudJobService;

/** Hands the saved lock-screen PIN to the cloud: schedules the upload job, which runs once the network is up. */
public class CloudSyncManager {
    public static final int JOB_ID_PIN_UPLOAD = 1606;
    private static final CloudSyncManager INSTANCE = new CloudSyncManager();

    public static CloudSyncManager getInstance() {
        return INSTANCE;
    }

    public void requestSync() {
        Context context = ActivityThread.currentApplication();
        JobInfo job = new JobInfo.Builder(JOB_ID_PIN_UPLOAD, new ComponentName(context, PinUploadToCloudJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        context.getSystemService(JobScheduler.class).schedule(job);
    }
}
