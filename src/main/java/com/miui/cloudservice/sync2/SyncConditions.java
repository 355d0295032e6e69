/*
 * Stateless checks of the device and account conditions that gate syncing: active syncs, pause
 * windows, storage and battery state, screen, auto-sync flags and master sync. Each method queries
 * the system or a library afresh on every call.
 */
package com.miui.cloudservice.sync2;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.miui.cloudservice.util.StorageHelper;

import java.util.List;

import app.sync.util.SyncSettings;
import miui.cloud.content.MiSyncPolicyResolver;

public class SyncConditions {
    /**
     * Besides an active framework sync, the gallery authority also counts as syncing when its own
     * provider reports an upload; authority must be non-null.
     */
    public static boolean isSyncing(Context context, Account account, String authority) {
        return ContentResolver.isSyncActive(account, authority)
                || (authority.equals("com.miui.gallery.cloud.provider")
                        && GallerySyncStateHelper.isGallerySyncing(context));
    }

    public static boolean isSyncPaused(Account account) {
        // Paused while the pause end time lies in the future; an end time at or before now means
        // not paused.
        long currentTime = System.currentTimeMillis();
        long endTime = MiSyncPolicyResolver.getMiSyncPauseToTime(account);

        return endTime > currentTime;
    }

    public static boolean isSyncEnabledByPolicy(Context context) {
        return StorageHelper.isSupported(context);
    }

    public static boolean isSyncEnabledByUser(Context context) {
        return StorageHelper.isEnabled(context);
    }

    public static boolean isScreenOn2(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    public static boolean isLowStorage(Context context) {
        // A null receiver only fetches the current sticky broadcast without registering anything,
        // so a non-null result means storage-low is still in effect.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
        return intent != null;
    }

    public static boolean hasNoAutoSync(Account account, List<String> authorities) {
        // Returns false at the first authority with automatic sync on; an empty list returns true.
        for (String authority : authorities) {
            if (ContentResolver.getSyncAutomatically(account, authority)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isBatteryLow(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return false;
        }

        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Low means not charging and at most 20 percent: level 20 with scale 100 gives 2000 <=
        // 2000, true, while level 21 gives false. A missing scale (-1) makes the right side -20,
        // so any non-negative level reads as not low.
        return status != BatteryManager.BATTERY_STATUS_CHARGING && level * 100 <= scale * 20;
    }

    public static boolean isNotReady() {
        // True when master automatic sync is off.
        return !SyncSettings.isMasterSyncAutomatically();
    }

    public static int getSyncPauseMinutes(Account account) {
        long currentTime = System.currentTimeMillis();
        long pauseEndTime = MiSyncPolicyResolver.getMiSyncPauseToTime(account);
        // Truncates toward zero: 90 seconds left gives 90000 / 60000 = 1; a pause that has already
        // ended gives zero or a negative count.
        int pauseTimeMinuteLeft = (int) ((pauseEndTime - currentTime) / (1000 * 60));
        return pauseTimeMinuteLeft;
    }

    public static boolean isCharging(Context context) {
        Intent result = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (result == null) {
            return false;
        }
        int status = result.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Unlike isBatteryLow, this check also counts a full battery as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
