/*
 * Keeps one process-wide registry of the fingerprint key protocols the device supports, and drives
 * their key downloads through JobScheduler. bootCompleted schedules a one-shot job. check runs
 * each registered protocol's downloadKey, takes the smallest delay they return, and turns it into
 * a persisted periodic job with id 1100, or cancels that job. The mChecking and mLastCheckTime
 * fields, guarded by this object's monitor, stop runs from overlapping and space them at least a
 * minute apart. Per-name retry counts and update times are kept in one shared preferences file.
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
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import miui.cloud.common.XLogger;
import miui.util.Log;

public class KeyStoreManager {
    private static KeyStoreManager sKeyStoreManager;
    private Context mContext;
    /**
     * Holds only the protocols whose isSupport returned true, in the order Fido, IFAA, Soter,
     * Widevine, and is filled once in the constructor.
     */
    public List<FingerprintProtocol> mFingerprintProtocols = new ArrayList<>();
    /**
     * Both fields are read and written only inside synchronized (this); mLastCheckTime is an
     * elapsedRealtime value, and 0 means no run has started yet.
     */
    private boolean mChecking;
    private long mLastCheckTime;

    public interface KeyInterface {
        boolean isAvailable();
        int getVersion();
        String prepare() throws RemoteException, InterruptedException;
        int reload(String ticket, String pems) throws RemoteException, InterruptedException;
        String getAaid();
    }

    public KeyStoreManager(Context context) {
        // Prefers the application context so the long-lived singleton does not keep a
        // shorter-lived component alive; the given context is the fallback when that is null.
        Context c = context.getApplicationContext();
        if (c != null) {
            mContext = c;
        } else {
            mContext = context;
        }

        addProtocol(new FingerprintProtocolFido(this, mContext));
        addProtocol(new FingerprintProtocolIFAA(this, mContext));
        addProtocol(new FingerprintProtocolSoter(this, mContext));
        addProtocol(new FingerprintProtocolWidevine(this, mContext));
    }

    private void addProtocol(FingerprintProtocol protocol) {
        if (protocol.isSupport()) {
            mFingerprintProtocols.add(protocol);
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; later calls ignore
     * their context argument.
     */
    public static synchronized KeyStoreManager getInstance(Context context) {
        if (sKeyStoreManager == null) {
            sKeyStoreManager = new KeyStoreManager(context);
        }
        return sKeyStoreManager;
    }

    public void bootCompleted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            return;
        }

        JobScheduler jobScheduler =
                (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName serviceName = new ComponentName(mContext, KeyStoreJobService.class);
        // One-shot job id 1101 runs at least four minutes after boot, with any network; check maps
        // this id to reason 1.
        JobInfo.Builder builder = new JobInfo.Builder(1101, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setMinimumLatency(TimeUnit.MINUTES.toMillis(4));
        jobScheduler.schedule(builder.build());
    }

    public void check(int reason) {
        if (reason == 1101) {
            reason = 1;
        } else {
            reason = 2;
        }
        XLogger.log("Go. reason : " + reason);
        // A run is skipped if one is in progress or the last began under 60 s ago; e.g. last at
        // 100000 ms and now at 150000 ms gives 50000 < 60000, so it returns. The flag is set
        // before the lock is released.
        synchronized (this) {
            long time = SystemClock.elapsedRealtime();
            if (mChecking) {
                return;
            }
            if (mLastCheckTime == 0 || time - mLastCheckTime >= 60 * 1000) {
                mChecking = true;
                mLastCheckTime = time;
            } else {
                return;
            }
        }

        // Downloads run outside the lock, so concurrent callers are not blocked: they see
        // mChecking and return at once.
        long retryTime = checkAllKey(reason);
        XLogger.log("KeyStoreManager", "check retryTime : " + retryTime);

        synchronized (this) {
            mChecking = false;

            JobScheduler scheduler =
                    (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // Long.MAX_VALUE means no protocol reported a delay, which includes an empty protocol
            // list, so the periodic job is dropped.
            if (retryTime == Long.MAX_VALUE) {
                scheduler.cancel(1100);
                return;
            }

            // A delay of zero or less leaves any existing job untouched; shorter delays are raised
            // to one minute, e.g. 20000 becomes 60000.
            if (retryTime > 0) {
                if (retryTime < 60 * 1000) {
                    retryTime = 60 * 1000;
                }

                // A one-day job 1100 that is already pending is kept as is, so repeated checks do
                // not restart its period.
                if (retryTime == DateUtils.DAY_IN_MILLIS) {
                    List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
                    if (allPendingJobs != null) {
                        for (JobInfo jobInfo : allPendingJobs) {
                            if (jobInfo.getId() == 1100 &&
                                    jobInfo.getIntervalMillis() == retryTime) {
                                Log.d("KeyStoreManager", "find job id :" + jobInfo.getId());
                                return;
                            }
                        }
                    }
                }
                // Otherwise the old job is replaced by a periodic one that survives reboots.
                scheduler.cancel(1100);
                ComponentName serviceName = new ComponentName(mContext, KeyStoreJobService.class);
                JobInfo.Builder builder = new JobInfo.Builder(1100, serviceName);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                builder.setPeriodic(retryTime);
                builder.setPersisted(true);
                scheduler.schedule(builder.build());
            }
        }
    }

    /**
     * Returns the smallest delay over all protocols, e.g. 3600000 and 86400000 give 3600000; an
     * empty list returns Long.MAX_VALUE.
     */
    private long checkAllKey(int reason) {
        long timeMillis = Long.MAX_VALUE;
        for (FingerprintProtocol fingerprintProtocol : mFingerprintProtocols) {
            timeMillis = Math.min(timeMillis,
                    fingerprintProtocol.downloadKey(reason, null));
        }
        return timeMillis;
    }

    /**
     * Returns the first protocol whose name matches, or null if none does; TextUtils.equals also
     * matches when both names are null.
     */
    public FingerprintProtocol getFingerprintProtocol(String name) {
        for (FingerprintProtocol fingerprintProtocol : mFingerprintProtocols) {
            if (TextUtils.equals(fingerprintProtocol.getName(), name)) {
                return fingerprintProtocol;
            }
        }
        return null;
    }

    /**
     * Returns a copy, so changes a caller makes to the list do not reach the registry.
     */
    public List<FingerprintProtocol> getFingerprintProtocols() {
        return new ArrayList<>(mFingerprintProtocols);
    }

    /**
     * The stored count is raised before the test, so this returns true from the 31st call onward;
     * nothing here resets the count.
     */
    public boolean getAndSetRetryCount(String name) {
        SharedPreferences sp = mContext.getSharedPreferences("alipay.provision.service",
                Context.MODE_PRIVATE);
        String retryCountKey = name + "_retry_count";
        int rc = sp.getInt(retryCountKey, 0) + 1;
        sp.edit().putInt(retryCountKey, rc).commit();
        Log.d("KeyStoreManager", "RetryCount : " + rc);
        return rc > 30;
    }

    public long getUpdateTime(String name) {
        SharedPreferences sp = mContext.getSharedPreferences("alipay.provision.service",
                Context.MODE_PRIVATE);
        // Returns -1 when no time has been stored for the name.
        return sp.getLong(name + "_update_time", -1);
    }

    public void setUpdateTime(String name, long updateTime) {
        SharedPreferences sp = mContext.getSharedPreferences("alipay.provision.service",
                Context.MODE_PRIVATE);
        sp.edit().putLong(name + "_update_time", updateTime).commit();
    }
}
