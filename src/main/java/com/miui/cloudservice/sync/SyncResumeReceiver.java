/*
 * Resumes paused syncs once their pause time has passed and keeps an alarm set for the next pause
 * to end. onReceive needs a non-null intent and a signed-in account. When the intent carries the
 * "alarm" operation, it first arms the next alarm. It then clears expired pauses, both the
 * account-wide one and each authority's, by deleting their rows from the pause table. Each
 * authority whose pause ended gets a sync request.
 */
package com.miui.cloudservice.sync;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.miui.cloudservice.provider.BrivaTorProvider;

import app.sync.util.ProviderFilters;
import cloud.sdk.sync.pause.SyncAdapterManager;
import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class SyncResumeReceiver extends BroadcastReceiver {
    /**
     * Extra key that createIntent writes and onReceive reads.
     */
    private static final String EXTRA_OPERATION = "extra_operation";

    private PendingIntent getPendingIntent(Context context) {
        XLogger.verbose("SyncResumeReceiver", "getPendingIntent");
        // With FLAG_UPDATE_CURRENT, a re-armed alarm reuses one
        // PendingIntent and carries the "alarm" operation, which resumes and schedules the next alarm.
        return PendingIntent.getBroadcast(context, 0, createIntent(context, "alarm"), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount == null) {
            return;
        }
        // Only alarm broadcasts re-arm the alarm; any other operation just resumes.
        if ("alarm".equals(intent.getStringExtra(EXTRA_OPERATION))) {
            scheduleAlarm(context, xiaomiAccount);
        }
        resumeSync(context, xiaomiAccount);
    }

    private void resumeSync(Context context, Account account) {
        XLogger.verbose("SyncResumeReceiver", "resumeSync");
        long currentTimeMillis = System.currentTimeMillis();
        long pausedTimeStamp = SyncAdapterManager.getAllPausedTime(context, account);
        // A value of 0 means there is no account-wide pause, and a timestamp at or before now has
        // expired. Example: paused until 1000 with now at 1500, so the pause is cleared.
        if (pausedTimeStamp != 0 && pausedTimeStamp <= currentTimeMillis) {
            // account-wide pause is stored under "_all"
            resetPauseTime(context, "_all");
            SyncAdapterManager.clearAllPausedTime(context, account);
        }
        ProviderFilters providerInfos = new ProviderFilters(context, account);
        providerInfos.load();
        // Authorities come from ProviderFilters after load(). Each one is checked on its own, and
        // only expired ones get requestSync with empty extras.
        for (String authority : providerInfos.getAuthorities()) {
            long authorityPausedTime = SyncAdapterManager.getPausedTime(context, authority);
            if (authorityPausedTime != 0 && authorityPausedTime <= currentTimeMillis) {
                resetPauseTime(context, authority);
                ContentResolver.requestSync(account, authority, new Bundle());
            }
        }
    }

    private void scheduleAlarm(Context context, Account account) {
        XLogger.verbose("SyncResumeReceiver", "alarmNextTime");
        long nextAlarmTime = SyncAdapterManager.getNextResumeTime(context, account);
        // A result of 0 from getNextResumeTime means nothing is paused, so no alarm is set.
        if (nextAlarmTime == 0) {
            XLogger.verbose("SyncResumeReceiver", "alarmNextTime: no authority is paused. do not need to alarm");
            return;
        }
        // RTC uses wall-clock time and does not wake the device, so delivery may wait until it is
        // awake. set replaces any earlier alarm that uses the same PendingIntent.
        XLogger.verbose("SyncResumeReceiver", "alarmNextTime: %s for the next alarm", Long.valueOf(nextAlarmTime));
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, nextAlarmTime, getPendingIntent(context));
    }

    private static void resetPauseTime(Context context, String authority) {
        XLogger.debug("SyncResumeReceiver", "resetPauseTime");
        // Deletes the pause row whose authority column equals the given name, including the "_all"
        // row.
        context.getContentResolver().delete(BrivaTorProvider.syncPauseUri, "authority=?", new String[]{authority});
    }

    /**
     * An explicit component plus the package keeps the broadcast inside this app; the operation
     * goes into the extra that onReceive checks.
     */
    public static Intent createIntent(Context context, String operation) {
        Intent intent = new Intent(context, SyncResumeReceiver.class);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_OPERATION, operation);
        return intent;
    }
}
