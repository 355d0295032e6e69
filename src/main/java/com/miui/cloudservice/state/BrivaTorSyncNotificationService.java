/*
 * Once per evening, checks the signed-in account's sync state and posts at most one reminder
 * notification, then schedules its own next run. onStartCommand first gates on the 20:00–22:00
 * window, then loads the account into mAccount, which the per-account checks read. The checks then
 * run in a fixed priority order, and the first one that matches decides the outcome. Three of the
 * conditions are throttled by counters kept in preferences. Every start ends by setting the next
 * alarm and stopping the service.
 */
package com.miui.cloudservice.state;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.miui.cloudservice.notification.BrivaTorNotificationHelper;
import com.miui.cloudservice.sync2.SyncConditions;
import com.miui.cloudservice.util.NetworkUtils;
import com.miui.cloudservice.util.PrefUtils;

import java.util.Calendar;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.cloud.CloudSyncUtils;
import miui.cloud.sync.SyncInfoHelper;
import miui.cloud.sync.SyncInfoUnavailableException;

public class BrivaTorSyncNotificationService extends Service {

    private static final String TAG = "BrivaTorSyncNotificationService";

    /**
     * Reloaded by checkAccount on each start inside the window; it is null when no account exists,
     * and the account checks run only after it is found non-null.
     */
    private Account mAccount;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onHandleIntent");
        // A start outside the window, such as a call to start() at 15:00, only schedules the
        // evening alarm and stops.
        if (!checkCurrentTime()) {
            alarmNextTime(this);
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Only the first matching condition counts. If master sync is off but its counter is not
        // yet due, nothing is shown and the lower checks such as low storage are never evaluated
        // that evening.
        if (checkAccount()) {
            if (checkMasterSyncOff()) {
                if (checkMasterSyncAutomaticallyTimes(this)) {
                    showMasterSyncOffNotification(this);
                }
            } else if (checkAllSyncOff(mAccount)) {
                showAllSyncOffNotification(this);
            } else if (checkMasterDependWifi(this)) {
                if (checkMasterDependWifiTimes(this)) {
                    showMasterDependWifiNotification(this);
                }
            } else if (checkStorageLow(this)) {
                showMemoryLowNotification(this);
            } else if (checkDirtyData(this, mAccount)) {
                if (checkDirtyDataTimes(this)) {
                    showDirtyDataNotification(this);
                }
            } else if (checkSomeSyncOff(mAccount)) {
                showSyncedWithOffNotification(this);
            }
        }
        // Rescheduling on every path keeps the daily chain alive. The same request code and intent
        // yield the same PendingIntent, so each call replaces the pending alarm instead of adding
        // another.
        alarmNextTime(this);
        stopSelf(startId);

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean checkAccount() {
        Log.v(TAG, "checkAccount");
        mAccount = ExtraAccountManager.getXiaomiAccount(this);
        return mAccount != null;
    }

    private boolean checkCurrentTime() {
        Log.v(TAG, "checkCurrentTime");
        // Hours 20 and 21 pass, so 20:00 through 21:59 qualify and 22:00 does not.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return 20 <= hour && hour < 22;
    }

    private void alarmNextTime(Context context) {
        Log.v(TAG, "alarmNextTime");
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Seconds and milliseconds keep their current values. Called at 21:30, today's 20:00 is
        // already past, so tomorrow is chosen; this stops the service firing twice in one evening.
        // Called at 15:00, today's 20:00 is used. Calendar is lenient by default, so day + 1 rolls
        // over a month end.
        c.set(year, month, day, 20, 0);
        if (Calendar.getInstance().after(c)) {
            c.set(year, month, day + 1, 20, 0);

        }
        // random delay of up to two hours after 20:00
        long time = c.getTimeInMillis() + (long) ((7200 * Math.random()) * 1000);

        // The delay stays below 7,200,000 ms, so the alarm lands inside the window
        // checkCurrentTime accepts. With RTC rather than RTC_WAKEUP, a sleeping device gets the
        // alarm only when it next wakes.
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent i = new Intent(this, BrivaTorSyncNotificationService.class);
        i.setPackage(getPackageName());
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC, time, pendingIntent);
    }

    private boolean checkMasterSyncOff() {
        Log.v(TAG, "checkMasterSyncAutomatically");
        return !ContentResolver.getMasterSyncAutomatically();
    }

    private boolean checkMasterDependWifi(Context context) {
        Log.v(TAG, "checkMasterDependWifi");
        // True only when Wi-Fi is not connected and sync is set to Wi-Fi only; on Wi-Fi the helper
        // is never consulted.
        return NetworkUtils.isWifiConnected(context) ? false : BrivaTorSyncStateProviderHelper.isMasterWifiOnly(context);
    }

    private boolean checkAllSyncOff(Account account) {
        Log.v(TAG, "checkAllSyncOff");
        // An empty authority list makes this return true, so an account with no authorities gets
        // the all-off notification.
        List<String> authorities = CloudSyncUtils.getAllAuthorities(account);
        for (String authority : authorities) {
            if (ContentResolver.getSyncAutomatically(account, authority)) {
                return false;
            }
        }
        return true;
    }

    private boolean checkSomeSyncOff(Account account) {
        Log.v(TAG, "checkSomeSyncOff");
        // Reached only after checkAllSyncOff returned false, so at least one authority still syncs
        // and at least one must be off for this to be true.
        List<String> authorities = CloudSyncUtils.getAllAuthorities(account);
        for (String authority : authorities) {
            if (!ContentResolver.getSyncAutomatically(account, authority)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkStorageLow(Context context) {
        Log.v(TAG, "checkStorageLow");
        return SyncConditions.isLowStorage(context);
    }

    private boolean checkDirtyData(Context context, Account account) {
        Log.v(TAG, "checkDirtyData");
        List<String> authorities = CloudSyncUtils.getAllAuthorities(account);
        for (String authority : authorities) {
            try {
                // A failure for one authority is logged and skipped, so the remaining authorities
                // are still checked.
                if (SyncInfoHelper.getUnsyncedDataCount(context, authority) > 0) {
                    return true;
                }
            } catch (SyncInfoUnavailableException e) {
                Log.w(TAG, "no unsynced count for " + authority);
            }
        }
        return false;
    }

    private boolean checkMasterSyncAutomaticallyTimes(Context context) {
        Log.v(TAG, "checkMasterSyncAutomaticallyTimes");
        // The stored count runs 0 to 5. On runs one to five it only increments; on the sixth run
        // it is 5, returns true and resets to 0. The notification therefore appears on every sixth
        // qualifying evening.
        int count = PrefUtils.getInt(context, "pref_key_master_sync_automatically_times", 0);
        boolean b = count >= 5;
        PrefUtils.saveInt(context, "pref_key_master_sync_automatically_times", b ? 0 : count + 1);
        return b;
    }

    private boolean checkMasterDependWifiTimes(Context context) {
        Log.v(TAG, "checkMasterDependWifiTimes");
        int count = PrefUtils.getInt(context, "pref_key_master_wifi_only_times", 0);
        boolean b = count >= 5;
        PrefUtils.saveInt(context, "pref_key_master_wifi_only_times", b ? 0 : count + 1);
        return b;
    }

    private boolean checkDirtyDataTimes(Context context) {
        Log.v(TAG, "checkDirtyDataTimes");
        int count = PrefUtils.getInt(context, "pref_key_dirty_data_times", 0);
        boolean b = count >= 5;
        PrefUtils.saveInt(context, "pref_key_dirty_data_times", b ? 0 : count + 1);
        return b;
    }

    private void showMasterSyncOffNotification(Context context) {
        Log.v(TAG, "showMasterSyncOffNotification");
        BrivaTorNotificationHelper.showNotification(context, "BrivaTorAlertMasterNotification");
    }

    private void showAllSyncOffNotification(Context context) {
        Log.v(TAG, "showAllSyncOffNotification");
        BrivaTorNotificationHelper.showNotification(context, "BrivaTorAlertSubNotification");
    }

    private void showSyncedWithOffNotification(Context context) {
        Log.v(TAG, "showSyncedWithOffNotification");
        BrivaTorNotificationHelper.showNotification(context, "BrivaTorSyncWithOffNotification");
    }

    private void showMasterDependWifiNotification(Context context) {
        Log.v(TAG, "showMasterDependWifiNotification");
        BrivaTorNotificationHelper.showNotification(context, "BrivaTorMasterDependWifiNotification");
    }

    private void showMemoryLowNotification(Context context) {
        Log.v(TAG, "showMemoryLowNotification");
        BrivaTorNotificationHelper.showNotification(context, "BrivaTorMemoryLowNotification");
    }

    private void showDirtyDataNotification(Context context) {
        Log.v(TAG, "showDirtyDataNotification");
        BrivaTorNotificationHelper.showNotification(context, "BrivaTorDirtyDataNotification");
    }

    /**
     * Because of the time gate, starting the service outside the evening window just arms the
     * alarm.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, BrivaTorSyncNotificationService.class);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
