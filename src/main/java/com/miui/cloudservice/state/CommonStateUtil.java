package com.miui.cloudservice.state;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.miui.cloudservice.cloudcontrol.CloudConfigManager;
import com.miui.cloudservice.util.BrivaTorStorageHelper;
import com.miui.cloudservice.util.MultiuserUtils;
import com.miui.cloudservice.util.PrefUtils;
import com.miui.cloudservice.util.ShortcutUtils;

import java.util.List;

import miui.cloud.content.MiSyncPolicyResolver;
import miui.os.Build;

/**
 * Static checks on device, account and sync state, used to decide what sync state or action to
 * show.
 */
public class CommonStateUtil {

    public static boolean isSyncing(Context context, Account account, String authority) {
        // Gallery counts as syncing even when the framework reports no active sync, if its
        // provider says an upload is running.
        return ContentResolver.isSyncActive(account, authority) ||
                (authority.equals("com.miui.gallery.cloud.provider") && BrivaTorSyncStateProviderHelper.isGallerySyncing(context));
    }

    /**
     * Checks if all authorities are off.
     */
    public static boolean isAllSyncOff(Account account, List<String> syncableAuthorities) {
        // An empty list returns true, meaning all sync is off.
        for (String authority : syncableAuthorities) {
            // At least found one sync ON of some authority
            if (ContentResolver.getSyncAutomatically(account, authority)) {
                return false;
            }
        }
        // All sync OFF
        return true;
    }

    /**
     * Checks is master sync off.
     */
    public static boolean isMasterSyncOff() {
        return !ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Checks is account cloud sync paused.
     */
    public static boolean isSyncPaused(Account account) {
        return MiSyncPolicyResolver.getMiSyncPauseToTime(account) > System.currentTimeMillis();
    }

    /**
     * Gets sync resume time in minute, non-positive if already resumed.
     */
    public static int getSyncResumeTimeInMinute(Account account) {
        long now = System.currentTimeMillis();
        // Whole minutes, cut off toward zero: 90 seconds left gives 1, and a pause time already
        // passed gives zero or less.
        return (int) ((MiSyncPolicyResolver.getMiSyncPauseToTime(account) - now) / DateUtils.MINUTE_IN_MILLIS);

    }

    /**
     * Checks is cloud storage space low.
     */
    public static boolean isCloudStorageLow(Context context) {
        return BrivaTorStorageHelper.isSpaceLow(context);
    }

    /**
     * Checks is cloud storage space full.
     */
    public static boolean isCloudStorageFull(Context context) {
        return BrivaTorStorageHelper.isSpaceFull(context);
    }


    /**
     * Checks is local storage space low.
     */
    public static boolean isLocalStorageLow(Context context) {
        // A null receiver returns the sticky storage-low broadcast if one is still pending, so a
        // non-null result means storage is low right now.
        return context.registerReceiver(
                null,
                new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW)) != null;
    }

    /**
     * Checks is add shortcut should be shown.
     */
    public static boolean isNeededAddShortCut(Context context) {
        // The shortcut prompt appears only when every condition holds; a user mode of 1 always
        // hides it.
        return Build.getUserMode() != 1 && !ShortcutUtils.hasShortcutInLauncher(context)
                && !PrefUtils.getBoolean(context, "never_show_add_shortcut_view", false) &&
                !CloudConfigManager.getInstance().getConfig(context).isCompactMode();
    }

    /**
     * Checks is current user account the same as the owner user's.
     */
    public static boolean isMultiUserAccountSame(Context context) {
        return MultiuserUtils.isCurrentAccountSameWithOwnerUser(context);
    }

    /**
     * Check whether battery is low and is not charging.
     *
     * @return false if battery is normal or is charging
     */
    public static boolean isBatteryLowWithoutCharging(Context context) {
        // Registering a null receiver just reads the sticky battery broadcast; no receiver is left
        // registered.
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return false;
        }
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // With no scale, -1 makes the right side negative, so the check is false unless the level
        // is also negative.
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // low means at or below 20 percent
        return status != BatteryManager.BATTERY_STATUS_CHARGING &&
                (level * 100) <= (scale * 20);
    }

    public static boolean isBatteryCharging(Context context) {
        Intent batteryIntent = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return false;
        }
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);

        // A full battery also counts as charging.
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isInterActivate(Context context) {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }
}
