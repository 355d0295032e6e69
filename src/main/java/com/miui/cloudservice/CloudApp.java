/*
 * Application entry point that sets up process-wide services in onCreate. It sets up logging
 * first, then the HTTP client and CTA provisioning, then starts a background task that schedules
 * periodic jobs. It reads device encryption from the vold.decrypt property and hooks activation
 * tracking only when find-device is supported and the device is not encrypted. Push registration
 * and most job scheduling happen only when sync is allowed. ClauseAgreedReceiver is registered for
 * the clause-agreed broadcast and is dropped at once if stats and agreement are already in place;
 * otherwise it unregisters itself after the first broadcast.
 */
package com.miui.cloudservice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Trace;
import android.util.Log;

import com.miui.cloudservice.logging.LogFactory;
import com.miui.cloudservice.cta.CTAStateCheckJobService;
import com.miui.cloudservice.cta.CtaProvisionStore;
import com.miui.cloudservice.finddevice.FindDeviceGuideNotifier;
import com.miui.cloudservice.privacy.FetchPrivacyPolicyJobService;
import com.miui.cloudservice.push.MiPushRegistrar;
import com.miui.cloudservice.securitypush.SecurityPushReceiver;
import com.miui.cloudservice.stat.NetEventStatCallback;
import com.miui.cloudservice.stat.StatReporter;
import com.miui.cloudservice.state.userinfo.UserInfoQueryLauncher;
import com.miui.cloudservice.sync.IntelligentSyncService;
import com.miui.cloudservice.sync.banner.BannerJobService;
import com.miui.cloudservice.util.ClauseSettings;
import com.miui.cloudservice.util.CloudHelper;
import com.miui.cloudservice.util.NotificationChannelUtils;
import com.miui.cloudservice.util.PermissionUtils;
import com.miui.cloudservice.util.SyncPermissions;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.micloudsdk.stat.MiCloudNetEventStatInjector;

import app.sync.util.FindDeviceSupport;
import sdk.cloud.base.net.http.HttpClient;

import miui.cloud.common.XLogger;
import miui.cloud.os.SystemProperties;
import miui.os.Build;

public class CloudApp extends Application {
    /**
     * Set in onCreate from vold.decrypt and read right afterwards to decide whether activation
     * tracking is attached.
     */
    private boolean encrypted = false;
    /**
     * Built with this instance at construction; onCreate registers it and may unregister it
     * straight away.
     */
    private BroadcastReceiver clauseAgreedReceiver = new ClauseAgreedReceiver(this);

    /**
     * Chains the log senders: the sender from createLogger is fed into the dump writer, and
     * startLogging's result becomes XLogger's sender. It runs first in onCreate so that later
     * steps can log.
     */
    private void initLogger() {
        XLogger.LogSender logcat = LogFactory.createLogger();
        miui.cloud.common.SwitchFileLogSender dump = LogFactory.createDumpWriter(getApplicationContext(), logcat);
        XLogger.setLogSender(LogFactory.startLogging(getApplicationContext(), dump));
    }

    @Override
    public void onCreate() {
        // Each beginSection below is paired with an endSection, and this outermost one closes at
        // the end of onCreate.
        Trace.beginSection("CloudApp");

        Trace.beginSection("InitLogger");
        initLogger();
        Trace.endSection();

        Context context = getApplicationContext();

        HttpClient.init(context);

        Trace.beginSection("CheckProvision");
        CtaProvisionStore.provisionIfAccepted(context);
        Trace.endSection();

        // Starts scheduling on the AsyncTask thread pool before the rest of onCreate, so it can
        // run alongside the steps below.
        new BackgroundInitTask(context).startTask();

        String decryptState = SystemProperties.get("vold.decrypt");
        // trigger_restart_min_framework (encryption in progress) and 1 (encrypted) both mark the
        // device encrypted; any other value leaves the flag false.
        if ("trigger_restart_min_framework".equals(decryptState)) {
            Log.w("CloudApp", "Detected encryption in progress - only parsing core apps");
            this.encrypted = true;
        } else if ("1".equals(decryptState)) {
            Log.w("CloudApp", "Device encrypted - only parsing core apps");
            this.encrypted = true;
        }

        if (FindDeviceSupport.isSupported(context) && !encrypted) {
            Log.v("CloudApp", "has telephony feature");
            ActivateStatusReceiver.updateActivateInfo(context, -1);
            // The listener keeps the application context and forwards activation changes to
            // ActivateEventHandler.
            ActivateStatusReceiver.addListener(new CloudActivateStatusListener(context));
        }

        super.onCreate();

        Trace.beginSection("RegPush");
        // This is the same sync-allowed check that gates most of the background scheduling.
        if (SyncPermissions.isSyncAllowed(context)) {
            MiPushRegistrar.register(context);
            SecurityPushReceiver.sendSyncRequest(context);
        }
        Trace.endSection();

        NotificationChannelUtils.createChannel(
                context,
                "CloudServiceChannelId",
                context.getResources().getString(R.string.app_name),
                null,
                NotificationManager.IMPORTANCE_DEFAULT);

        StatReporter.initStat(this);
        MiCloudNetEventStatInjector.getInstance().init(new NetEventStatCallback());

        Trace.beginSection("RegClauseAgree");
        IntentFilter filter = new IntentFilter("com.miui.clause_agreed");
        // Registered before the check so that a broadcast arriving meanwhile is not lost. If stats
        // are enabled and the clause is already agreed, the receiver is removed right away;
        // otherwise it stays until ClauseAgreedReceiver handles the broadcast.
        registerReceiver(clauseAgreedReceiver, filter);
        boolean clauseAgreed = StatReporter.isStatEnabled(this) && ClauseSettings.isClauseAgreed(this);
        if (clauseAgreed) {
            unregisterReceiver(clauseAgreedReceiver);
        }
        Trace.endSection();

        Trace.endSection();
    }

    /**
     * Whether one of this app's tasks has an activity of that class on top or at its root.
     */
    public boolean hasRunningActivity(Class<? extends Activity> activityClass) {
        // Only this app's own tasks are checked. A task matches when its top or base activity has
        // the class's fully qualified name, and a null component is skipped.
        for (ActivityManager.AppTask task : getSystemService(ActivityManager.class).getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if ((info.topActivity != null && activityClass.getName().equals(info.topActivity.getClassName()))
                    || (info.baseActivity != null && activityClass.getName().equals(info.baseActivity.getClassName()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does the job scheduling off the main thread, using the application context passed in from
     * onCreate.
     */
    private static class BackgroundInitTask extends AsyncTask<Void, Void, Void> {
        private final Context context;

        BackgroundInitTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... args) {
            Trace.beginSection("ApplicationBackground");

            // Without sync permission, only the intelligent sync job below is scheduled.
            if (SyncPermissions.isSyncAllowed(context)) {
                if (CloudHelper.isMiuiUi()) {
                    FindDeviceGuideNotifier.checkAndNotify(context);
                }

                UserInfoQueryLauncher.schedulePeriodicQueries(context);
                UserInfoQueryLauncher.schedulePeriodicUploadSyncStats(context);
                BannerJobService.schedulePeriodicJob(context);
                CTAStateCheckJobService.scheduleCtaCheck(context);
                CTAStateCheckJobService.schedulePeriodicCtaCheck(context);

                // The privacy policy fetch is scheduled only on non-international builds where the
                // sync compliance permission flag is set.
                if (!Build.IS_INTERNATIONAL_BUILD
                        && PermissionUtils.isPermissionFlagSet(context, "key_user_agree_sync_compliance_permission")) {
                    FetchPrivacyPolicyJobService.scheduleJob(context);
                }
            }

            IntelligentSyncService.scheduleJob(context);

            Trace.endSection();
            return null;
        }

        public void startTask() {
            // Uses the shared thread pool rather than the serial default of execute(), so this
            // task does not queue behind other AsyncTasks.
            executeOnExecutor(THREAD_POOL_EXECUTOR, (Void[]) null);
        }
    }
}
