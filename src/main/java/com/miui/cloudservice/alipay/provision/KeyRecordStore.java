/*
 * Central registry and scheduler for device key providers. The constructor keeps only the
 * providers that report support. runCheck is guarded by a busy flag and a one-minute throttle; it
 * asks each kept provider to update and takes the smallest delay any of them returns. That delay
 * then sets or cancels periodic job 1100, which KeyStoreJobService runs along with the one-off job
 * 1101. Providers call back into the store to persist per-name update times and retry counts in
 * the "alipay.provision.service" preferences.
 */
package com.miui.cloudservice.alipay.provision;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import miui.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import miui.cloud.common.XLogger;

public class KeyRecordStore {
    /**
     * Single shared store, created on the first getInstance call.
     */
    private static KeyRecordStore instance;
    /**
     * busy and lastRunTime are read and written only inside the synchronized(this) blocks of
     * runCheck.
     */
    private boolean busy;
    private Context context;
    private long lastRunTime;
    public List<KeyInfo> providers = new ArrayList();

    public interface KeyProvider {
        String getDescription();

        int getVersion();

        boolean isAvailable();

        String prepare() throws RemoteException, InterruptedException;

        int reload(String keyData, String meta) throws RemoteException, InterruptedException;
    }

    public KeyRecordStore(Context context) {
        // The application context is kept when there is one, so this long-lived singleton does not
        // hold on to the caller's context; otherwise the given context is used.
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            this.context = appContext;
        } else {
            this.context = context;
        }
        // Registration order is the order in which providers are updated during a check and the
        // order findProvider searches.
        registerProvider(new FidoKeyInfo(this, this.context));
        registerProvider(new AlipayKeyProvider(this, this.context));
        registerProvider(new WeChatKeyProvider(this, this.context));
        registerProvider(new WidevineKeyProvider(this, this.context));
        registerProvider(new PasspointKeyProvider(this, this.context));
        registerProvider(new AttestationKeyProvider(this, this.context));
        registerProvider(new QianxunKeyProvider(this, this.context));
    }

    /**
     * An unsupported provider is dropped for the life of this store, so findProvider returns null
     * for its name.
     */
    private void registerProvider(KeyInfo provider) {
        if (provider.isFidoSupported()) {
            this.providers.add(provider);
        }
    }

    /**
     * Calls updateKey on every registered provider in turn, with no progress callback, and keeps
     * the minimum. For example, 300000 from one provider and 86400000 from another gives 300000.
     * With no providers the result stays Long.MAX_VALUE, which runCheck treats as nothing left to
     * schedule.
     */
    private long computeRetryDelay(int reason) {
        long delay = Long.MAX_VALUE;
        for (KeyInfo p : this.providers) {
            delay = Math.min(delay, p.updateKey(reason, null));
        }
        return delay;
    }

    public long getUpdateTime(String key) {
        // Returns -1 when no time has been saved for this name; keys take the form
        // "<name>_update_time".
        return this.context.getSharedPreferences("alipay.provision.service", Context.MODE_PRIVATE).getLong(key + "_update_time", -1);
    }

    public static synchronized KeyRecordStore getInstance(Context context) {
        KeyRecordStore keyRecordStore;
        synchronized (KeyRecordStore.class) {
            // Only the first call's context is used; later calls return the same instance and
            // ignore their argument.
            if (instance == null) {
                instance = new KeyRecordStore(context);
            }
            keyRecordStore = instance;
        }
        return keyRecordStore;
    }

    public KeyInfo findProvider(String name) {
        for (KeyInfo p : this.providers) {
            // The first provider whose name matches is returned; TextUtils.equals also lets a null
            // name match a null provider name.
            if (TextUtils.equals(p.getName(), name)) {
                return p;
            }
        }
        return null;
    }

    /**
     * One-off job 1101 four minutes out on any network; runCheck treats it as reason 1.
     */
    public void scheduleCheckJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            ComponentName jobServiceComponent = new ComponentName(this.context, KeyStoreJobService.class);
            JobInfo.Builder builder = new JobInfo.Builder(1101, jobServiceComponent);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            builder.setMinimumLatency(TimeUnit.MINUTES.toMillis(4));
            jobScheduler.schedule(builder.build());
        }
    }

    public List<KeyInfo> getProviders() {
        // Returns a copy, so callers can add or remove entries without changing the registered
        // list.
        return new ArrayList(this.providers);
    }

    public void runCheck(int jobId) {
        // Job 1101 maps to reason 1; every other id, including the periodic job 1100, maps to
        // reason 2.
        int reason = 2;
        if (jobId == 1101) {
            reason = 1;
        }
        XLogger.log(new Object[]{"Go. reason : " + reason});
        // Skip when a check is already running or one started less than a minute ago.
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            if (!this.busy) {
                if (this.lastRunTime != 0) {
                    if (now - this.lastRunTime < 60000) {
                        return;
                    }
                }
                this.busy = true;
                this.lastRunTime = now;
            } else {
                return;
            }
        }
        long retryDelay;
        // Until the global clause_agreed setting is non-zero, no provider is contacted and the
        // next check comes 6 hours (21600000 ms) later.
        if (Settings.Global.getInt(this.context.getContentResolver(), "clause_agreed", 0) != 0) {
            retryDelay = computeRetryDelay(reason);
        } else {
            XLogger.log(new Object[]{"KeyStoreManager", "user license agreement is not complent, retry after 6 hours"});
            retryDelay = 21600000;
        }
        XLogger.log(new Object[]{"KeyStoreManager", "check retryTime : " + retryDelay});
        synchronized (this) {
            // busy is cleared before rescheduling, so a later call can run again once the
            // one-minute window has passed.
            this.busy = false;
            JobScheduler jobScheduler = (JobScheduler) this.context.getSystemService("jobscheduler");
            // Long.MAX_VALUE cancels the periodic job, while a delay of zero or less leaves any
            // pending job 1100 untouched.
            if (retryDelay == Long.MAX_VALUE) {
                jobScheduler.cancel(1100);
            } else if (retryDelay > 0) {
                // Short delays are raised to one minute; for example, 30000 becomes 60000.
                if (retryDelay < 60000) {
                    retryDelay = 60000;
                }
                // When the delay is exactly one day and job 1100 is already pending at that
                // interval, it is kept as it is rather than cancelled and rebuilt.
                if (retryDelay == 86400000) {
                    List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
                    if (jobs != null) {
                        for (JobInfo job : jobs) {
                            if (job.getId() == 1100 && job.getIntervalMillis() == retryDelay) {
                                Log.d("KeyStoreManager", "find job id :" + job.getId());
                                return;
                            }
                        }
                    }
                }
                jobScheduler.cancel(1100);
                ComponentName jobServiceComponent = new ComponentName(this.context, KeyStoreJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(1100, jobServiceComponent);
                // Network type 1 is JobInfo.NETWORK_TYPE_ANY; the job repeats every retryDelay ms
                // and is persisted across reboots.
                builder.setRequiredNetworkType(1);
                builder.setPeriodic(retryDelay);
                builder.setPersisted(true);
                jobScheduler.schedule(builder.build());
            }
        }
    }

    /**
     * Increments and commits the per-name counter on every call, then reports whether it has gone
     * past 30. Because the count only grows here, the 31st call and every later one return true.
     */
    public boolean exceedsRetryLimit(String key) {
        SharedPreferences sp = this.context.getSharedPreferences("alipay.provision.service", Context.MODE_PRIVATE);
        String retryCountKey = key + "_retry_count";
        int retryCount = sp.getInt(retryCountKey, 0);
        retryCount++;
        sp.edit().putInt(retryCountKey, retryCount).commit();
        Log.d("KeyStoreManager", "RetryCount : " + retryCount);
        return retryCount > 30;
    }

    public void saveUpdateTime(String key, long time) {
        // commit() writes synchronously, so the time is stored before the caller goes on.
        this.context.getSharedPreferences("alipay.provision.service", Context.MODE_PRIVATE).edit().putLong(key + "_update_time", time).commit();
    }
}
