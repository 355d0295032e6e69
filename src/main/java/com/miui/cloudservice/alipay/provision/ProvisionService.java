/*
 * Keeps a key-provisioning job running in the background: intents that arrive at onStartCommand
 * start, schedule or resume a task. The task runs on a worker thread, asks a remote server whether
 * its key version matches the local keystore's, and installs a new key when the two differ. State
 * that must survive process death lives in SharedPreferences, and every write is committed
 * synchronously; this covers the running flag, the next run time and whether the last run hit a
 * network error. The worker records its outcome in instance fields, then sends a completion intent
 * back, and handleCompleteTask reads those fields to persist the error flag, reschedule, and
 * either rerun or clear the running flag.
 */
package com.miui.cloudservice.alipay.provision;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.miui.cloudservice.alipay.provision.support.KeyStoreService;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

import miui.cloud.common.XDeviceInfo;
import miui.cloud.common.XLogger;
import miui.net.ConnectivityHelper;

public class ProvisionService extends Service {
    /**
     * Delay in ms before the next run, chosen by the worker from the failure it met; -1 lets
     * scheduleTask fall back to one day.
     */
    private long mProvisionTaskResultNeedRunAfter;
    /**
     * Set only when the run threw an IOException; handleCompleteTask persists it so a later
     * connectivity change can trigger a retry.
     */
    private boolean mProvisionTaskResultNetworkErr;
    /**
     * Set by startTask when a start request arrives mid-run; any number of such requests collapse
     * into one rerun after completion.
     */
    private boolean mNewProvisionTaskDuringProvisionTaskRun;
    /**
     * Set by handleConnectivityChange while a run is in progress, since its network-error check
     * must wait until the run's outcome is known.
     */
    private boolean mConnectivityChangeDuringProvisonTaskRun;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private SharedPreferences prefs;

    /**
     * Lets downloadKey drive either keystore slot the same way: getVersion reads the local key
     * version, getClientData builds the data sent with a key request, and reloadKey installs the
     * returned key and signature, returning a code that is only logged.
     */
    public interface ProvisionCallback {
        int reloadKey(String key, String sign) throws RemoteException, InterruptedException;

        String getClientData() throws RemoteException, InterruptedException;

        int getVersion() throws RemoteException, InterruptedException;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so all work reaches the service as start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Opened before any flag accessor runs; every later method reads or writes its state
        // through this instance.
        prefs = getSharedPreferences("alipay.provision.service", MODE_PRIVATE);

        // A task still marked as running means it was interrupted; run it again.
        if (isProvisionTaskRunning()) {
            // launchTaskThread is called directly because startTask would find the running flag
            // set and only mark a pending request.
            launchTaskThread();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        // A null intent comes from the system restarting this sticky service; the action stays
        // null, no branch matches, and the final branch does not throw.
        if (intent == null) {
            XLogger.log("Restarted. ");
        } else {
            action = intent.getAction();
        }
        XLogger.log("Service started. ", action);
        try {
            if ("action.start_provision_task".equals(action)) {
                handleStartTask(intent);

            } else if ("action.complete_provision_task".equals(action)) {
                handleCompleteTask(intent);

            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                handleBootCompleted(intent);

            } else if ("action.alarm".equals(action)) {
                handleAlarm(intent);

                // Reset the next run time when the system time is altered.
            } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
                handleTimeSet(intent);

                // Try wake up and run provision task when network connectivity is restored
                // from non-connected situation, if last provision task run results in a
                // network I/O issue.
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                handleConnectivityChange(intent);

                // Any other non-null action means a defect in the caller.
            } else if (intent != null) {
                throw new IllegalStateException("Unrecognized action. ");
            }

            // A further scheduled run is set up in the handleCompleteTask() method.

            // If no task has been launched, stop self.
            if (!isProvisionTaskRunning()) {
                // Stopping only when no task is marked running keeps this instance, and the
                // outcome fields the worker writes, alive until the completion intent arrives;
                // stopSelf(startId) is ignored if a newer start has been delivered.
                stopSelf(startId);
            }

        } finally {
            if (intent != null) {
                // Releases the wake lock that WakefulBroadcastReceiver took for this intent, and
                // sits in finally so an unrecognized action still releases it.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }

        // With START_STICKY the system recreates a killed service with a null intent, and onCreate
        // then resumes a run still marked as running.
        return START_STICKY;
    }

    private void handleStartTask(Intent intent) {
        startTask();
    }

    // Stores the network error state, schedules the next run (one day later by
    // default) and decides whether to rerun or unlock.
    private void handleCompleteTask(Intent intent) {
        XLogger.log(String.format("mProvisionTaskResultNeedRunAfter: %s, " +
                        "mProvisionTaskResultNetworkErr %s, " +
                        "mConnectivityChangeDuringProvisonTaskRun: %s, " +
                        "mNewProvisionTaskDuringProvisionTaskRun: %s",
                mProvisionTaskResultNeedRunAfter,
                mProvisionTaskResultNetworkErr,
                mConnectivityChangeDuringProvisonTaskRun,
                mNewProvisionTaskDuringProvisionTaskRun));

        setNetworkErr(mProvisionTaskResultNetworkErr);
        // Both arguments may be -1; a second argument of -1 means the time is always stored,
        // replacing any earlier one. For example, retryAfter 30 from the server becomes 30000 ms,
        // so the next run is set for now plus 30 s.
        scheduleTask(mProvisionTaskResultNeedRunAfter, -1);

        // 0. Compensation (on connectivity change), only needed if a) the previous run
        // has got network error issue, b) a connectivity change has occurred during
        // this run, c) and but problem seems to have been fixed.
        if (mProvisionTaskResultNetworkErr && mConnectivityChangeDuringProvisonTaskRun) {
            if (ConnectivityHelper.getInstance().isNetworkConnected()) {
                XLogger.log("Connected again. Rerun. ");
                // Returning here skips the unlock, so the running flag stays set for the rerun,
                // and launchTaskThread clears any pending start request because this rerun covers
                // it.
                launchTaskThread();
                return;
            } else {
                XLogger.log("Not connected yet.");
            }
        }

        // 1. If a task has been asked to run during this task run, rerun it now.
        if (mNewProvisionTaskDuringProvisionTaskRun) {
            launchTaskThread();

            // 2. Otherwise, unlock for further run.
        } else {
            // This is the only place the running flag is cleared; after it the service can stop
            // and new start requests launch immediately.
            setProvisionTaskRunning(false);
        }
    }

    private void handleBootCompleted(Intent intent) {
        runIfDue();
    }

    private void handleAlarm(Intent intent) {
        runIfDue();
    }

    private void handleTimeSet(Intent intent) {
        if (isProvisionTaskRunning()) {
            XLogger.log("A running task here. Next run time will be reset when it complete. ");
        } else {
            // Tries a run one day from now, kept only if it is earlier than the stored time. With
            // a stored time of Wednesday 10:00 and the clock set back to Monday 09:00, Tuesday
            // 09:00 is stored; if the stored time is -1, any result is stored.
            scheduleTask(-1, getNextRunTime());
        }
    }

    // Only runs when connected and the last run hit a network error.
    private void handleConnectivityChange(Intent intent) {
        if (isProvisionTaskRunning()) {
            XLogger.log("Will handle it after running task complete. ");
            // handleCompleteTask acts on this flag only if the run ends with a network error.
            mConnectivityChangeDuringProvisonTaskRun = true;
        } else if (!ConnectivityHelper.getInstance().isNetworkConnected()) {
            XLogger.log("Not connected. ");
        } else if (isNetworkErr()) {
            XLogger.log("start a new task. ");
            startTask();
        }
    }

    // Runs when no next run time is stored or it is due.
    private void runIfDue() {
        if (isProvisionTaskRunning()) {
            XLogger.log("Alread a running task somehow. No need to run a new task. ");
            return;
        }

        final long now = System.currentTimeMillis();
        final long expectRunTime = getNextRunTime();

        XLogger.log(String.format("now: %s, expectRunTime: %s. ",
                java.text.DateFormat.getDateTimeInstance().format(new Date(now)),
                expectRunTime == -1 ? "N/A" : java.text.DateFormat.getDateTimeInstance().format(new Date(expectRunTime))));

        // A stored value of -1 means nothing has been scheduled yet, so the task runs at once, as
        // on first boot.
        if (expectRunTime != -1 && now < expectRunTime) {
            XLogger.log("Not now. ");
            return;
        }

        XLogger.log("Time to go. ");
        startTask();
    }

    /**
     * runAfter is a delay in ms relative to now (-1 means one day); runBeforeOrNotArrange is an
     * absolute epoch-ms limit the new time must fall before, or -1 for no limit.
     */
    private void scheduleTask(long runAfter, long runBeforeOrNotArrange) {
        XLogger.log(String.format("runAfter: %s, notAfter: %s",
                runAfter,
                runBeforeOrNotArrange == -1 ? "N/A" : java.text.DateFormat.getDateTimeInstance().format(new Date(runBeforeOrNotArrange))));

        if (runAfter == -1) {
            // A day in ms
            runAfter = DateUtils.DAY_IN_MILLIS;
        }

        final long now = System.currentTimeMillis();
        final long runTime = now + runAfter;

        XLogger.log(String.format("To schedule @ %s. ",
                java.text.DateFormat.getDateTimeInstance().format(new Date(runTime))));

        if (runBeforeOrNotArrange != -1 && runTime >= runBeforeOrNotArrange) {
            XLogger.log("runTime >= runBeforeOrNotArrange. Do not arrange. ");
            return;
        }

        XLogger.log("Do arrange. ");
        setNextRunTime(runTime);
        armAlarm();
    }

    private void armAlarm() {
        long alarmTime = getNextRunTime();

        if (alarmTime == -1) {
            XLogger.log("alarmTime == -1, nothing to do. ");
            return;
        }

        // Each call builds a PendingIntent with the same component, action and request code, so
        // AlarmManager replaces the previous alarm instead of adding another.
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("action.alarm");

        PendingIntent pi = PendingIntent.getBroadcast(this, 0x666A, intent, 0);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // After the first trigger the alarm repeats about daily; each trigger goes through
        // runIfDue, which skips the run unless the stored time has passed.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pi);
    }

    private void startTask() {
        // Callers funnel through here so that at most one task thread is launched per running-flag
        // cycle.
        if (isProvisionTaskRunning()) {
            XLogger.log("Already a running task here. Pending to run. ");
            mNewProvisionTaskDuringProvisionTaskRun = true;
            return;
        }

        // The flag is committed before the thread starts, so a process death after this point is
        // resumed by onCreate.
        setProvisionTaskRunning(true);
        launchTaskThread();
    }

    // Runs the provision task on a worker thread under a wake lock and reports
    // completion back to this service.
    private void launchTaskThread() {
        XLogger.log("Called. ");
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        final PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alipay.provision.task");
        // Not reference counted, so the single release in the worker's finally drops the lock.
        wakeLock.setReferenceCounted(false);

        // The 2-minute timeout ends the lock on its own if the task runs longer.
        wakeLock.acquire(2 * 60 * 1000);

        // Reset.
        mProvisionTaskResultNetworkErr = false;
        mProvisionTaskResultNeedRunAfter = -1;
        mConnectivityChangeDuringProvisonTaskRun = false;
        mNewProvisionTaskDuringProvisionTaskRun = false;

        new Thread(new Runnable() {
            public void run() {
                try {
                    runProvisionTask();

                } finally {
                    // In finally so completion is always reported; without it the running flag
                    // would stay set and every later start request would only be marked pending.
                    sendCompleteBroadcast();
                    wakeLock.release();
                }
            }
        }, "alipay.provision.task").start();
    }

    private void runProvisionTask() {
        XLogger.log("Go. ");
        // Each usage is gated separately, but one try wraps both, so an exception in the first
        // download skips the second.
        boolean supportAlipay = XDeviceInfo.getKeyStoreTypeUnblocking() == XDeviceInfo.KeyStoreType.TZ;
        boolean supportFido = XDeviceInfo.isSupportFido();
        XLogger.log("Support Alipay : " + supportAlipay + " Fido: " + supportFido);
        try {
            if (supportAlipay) {
                ProvisionCallback cb1 = new ProvisionCallback() {
                    @Override
                    public int reloadKey(String key, String sign) throws RemoteException, InterruptedException {
                        return KeyStoreService.getInstance().reload(key, sign);
                    }

                    @Override
                    public String getClientData() throws RemoteException, InterruptedException {
                        return KeyStoreService.getInstance().prepare();
                    }

                    @Override
                    public int getVersion() throws RemoteException, InterruptedException {
                        return KeyStoreService.getInstance().getVersion();
                    }
                };
                downloadKey("alipay", cb1);
            }
            if (supportFido) {
                ProvisionCallback cb2 = new ProvisionCallback() {
                    @Override
                    public int reloadKey(String key, String sign) throws RemoteException, InterruptedException {
                        return KeyStoreService.getInstance().reloadFido(key, sign);
                    }

                    @Override
                    public String getClientData() throws RemoteException, InterruptedException {
                        return KeyStoreService.getInstance().prepareFido();
                    }

                    @Override
                    public int getVersion() throws RemoteException, InterruptedException {
                        return KeyStoreService.getInstance().getVersionFido();
                    }
                };
                downloadKey("fido", cb2);
            }
        } catch (RemoteException | InterruptedException e) {
            XLogger.loge(e);
        } catch (IOException e) {
            XLogger.loge(e);
            mProvisionTaskResultNetworkErr = true;
        } catch (AlipayProvisionRequestManager.RequestException e) {
            XLogger.loge(e);
            if (e.getCause() instanceof AlipayProvisionRequestManager.ServiceUnavailableException) {
                // 5 min
                mProvisionTaskResultNeedRunAfter = 5 * 60 * 1000;
            }
        } catch (AlipayProvisionRequestManager.RequestPrepareException e) {
            XLogger.loge(e);
        } catch (AlipayProvisionRequestManager.BadResponseException e) {
            XLogger.loge(e);
        } catch (AlipayProvisionRequestManager.OperationFailedException e) {
            XLogger.loge(e);
            if (e.retryAfter > 0) {
                // retryAfter is in seconds: 120 becomes 120000 ms.
                mProvisionTaskResultNeedRunAfter = e.retryAfter * 1000L;
            }
        }
    }

    private void downloadKey(String usage, ProvisionCallback cb)
            throws RemoteException, InterruptedException, IOException,
            AlipayProvisionRequestManager.RequestPrepareException,
            AlipayProvisionRequestManager.RequestException,
            AlipayProvisionRequestManager.BadResponseException,
            AlipayProvisionRequestManager.OperationFailedException {
        XLogger.log(String.format("downloadKey start: %s", usage));

        AlipayProvisionServerProtocol downloader = new AlipayProvisionServerProtocol(this);

        // 1. See if versions are match.
        final String pairUrl = KeyStoreService.getInstance().getFid();
        final int localVersion = cb.getVersion();
        // This first request carries no client data and is used only to read the server's current
        // key version.
        AlipayProvisionServerProtocol.AlipayKey result = downloader.key(pairUrl, null, null, usage);
        XLogger.log(String.format("local version: %s, server version: %s", localVersion, result.version));

        if (result.version == localVersion) {
            XLogger.log("Versions match. Do nothing. ");
            return;
        }
        XLogger.log("Versions not match. Download new key. ");

        // 2. Get client data.
        final String clientData = cb.getClientData();
        XLogger.log("Got client data. ", clientData);

        // An empty result ends the run without an error flag, so the next attempt follows the
        // default one-day schedule.
        if (TextUtils.isEmpty(clientData)) {
            XLogger.loge("Empty client data. ");
            return;
        }

        // The second request sends the client data so the server can return a key encrypted for
        // this device.
        result = downloader.key(pairUrl, clientData, null, usage);
        XLogger.log("Got new key. ", result);

        // The returned code is only logged; a nonzero value does not change the outcome fields or
        // the schedule.
        int errCode = cb.reloadKey(result.encryptedPrivateKey, result.sign);
        XLogger.log("reloaded. ", errCode);
    }

    private void sendCompleteBroadcast() {
        Intent completeIntent = new Intent(this, ProvisionService.class);
        completeIntent.setAction("action.complete_provision_task");
        // Sent as a wakeful service start, which keeps the device awake from the worker's lock
        // release until onStartCommand handles the completion on the main thread.
        WakefulBroadcastReceiver.startWakefulService(this, completeIntent);
    }

    private boolean isProvisionTaskRunning() {
        // Defaults to false, so a fresh install starts with no task marked running.
        return prefs.getBoolean("running_provision_task", false);
    }

    private void setProvisionTaskRunning(boolean running) {
        // commit writes synchronously and returns false on failure; throwing stops scheduling from
        // going on with a flag that was not saved.
        if (!prefs.edit().putBoolean("running_provision_task", running).commit()) {
            throw new RuntimeException("Storage fault. ");
        }
    }

    private long getNextRunTime() {
        // -1 means no run time is stored; runIfDue then treats the task as due and armAlarm does
        // nothing.
        return prefs.getLong("next_run_provision_task_time", -1L);
    }

    private void setNextRunTime(long time) {
        if (!prefs.edit().putLong("next_run_provision_task_time", time).commit()) {
            throw new RuntimeException("Storage fault. ");
        }
    }

    private boolean isNetworkErr() {
        // Read only when the network becomes connected, to decide whether to retry a run that
        // failed on I/O.
        return prefs.getBoolean("network_err", false);
    }

    private void setNetworkErr(boolean networkErr) {
        if (!prefs.edit().putBoolean("network_err", networkErr).commit()) {
            throw new RuntimeException("Storage fault. ");
        }
    }
}
