/*
 * Holds the rules and persisted counters that throttle storage notices, plus builders for the
 * storage-full and storage-low dialogs. Two CloudServicePrefs keys track how many notices were
 * shown and when the last one was. canNotifyStorage reads them, recordStorageNotified advances
 * them and resetStorageNotifyState clears them. isFamilyNotifiable filters on family role and
 * status.
 */
package com.miui.cloudservice.notify;

import android.content.Context;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudServicePrefs;
import com.miui.cloudservice.util.ChinaLocaleUtil;
import com.miui.cloudservice.util.CloudHelper;

import miui.cloud.sync.FamilyInfo;

public class NotifyHelper {

    public static boolean isFamilyNotifiable(FamilyInfo roleInfo) {
        if (roleInfo == null) {
            miui.cloud.common.XLogger.logi("No familyInfo");
            return false;
        }
        // Only role Sharer together with status Sharing suppresses the notice; a Sharer with any
        // other status, or any other role, returns true.
        if ("Sharer".equals(roleInfo.getRole()) && "Sharing".equals(roleInfo.getStatus())) {
                miui.cloud.common.XLogger.logi("Not organizer, no need to show. ");
                return false;
        }
        return true;
    }

    public static boolean canNotifyStorage(Context context) {
        int eventTimes = CloudServicePrefs.getInt(context, "pref_storage_notified_times", 0);
        // After seven recorded notices no more are allowed until resetStorageNotifyState sets the
        // count back to zero.
        if (eventTimes >= 7) {
            miui.cloud.common.XLogger.log("too many times to notify storage state, ignore. ");
            return false;
        }
        // With the default of 0, the elapsed time is huge, so a first check passes. The 259200000
        // ms below is 3 × 24 × 3600 × 1000. Math.abs makes a timestamp in the future, for example
        // after a clock change, count as too recent as well.
        long lastNotifyStorage = CloudServicePrefs.getLong(context, "pref_last_notify_storage", 0L);

        // At most one storage notification every three days
        if (Math.abs(System.currentTimeMillis() - lastNotifyStorage) < 259200000L) {
            miui.cloud.common.XLogger.log("not enough time sine last notify storage state, ignore. ");
            return false;
        }

        return true;
    }

    public static miuix.appcompat.app.AlertDialog createStorageFullDialog(Context context) {
        miuix.appcompat.app.AlertDialog.Builder storageDialogBuilder = new miuix.appcompat.app.AlertDialog.Builder(context);
        storageDialogBuilder.setTitle(R.string.dialog_storage_full_title);
        storageDialogBuilder.setMessage(R.string.dialog_storage_low_content);
        storageDialogBuilder.setPositiveButton(R.string.dialog_storage_upgrade_now, new FullClickListener(context));
        storageDialogBuilder.setNegativeButton(R.string.dialog_storage_upgrade_later, new StorageLaterClickListener());
        storageDialogBuilder.setOnCancelListener(new StorageCancelListener());

        miuix.appcompat.app.AlertDialog dialog = storageDialogBuilder.create();
        // Touches outside the dialog do not cancel it, so the cancel listener is not reached that
        // way.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static miuix.appcompat.app.AlertDialog createStorageLowDialog(Context context) {
        miuix.appcompat.app.AlertDialog.Builder storageDialogBuilder = new miuix.appcompat.app.AlertDialog.Builder(context);
        storageDialogBuilder.setTitle(R.string.dialog_storage_low_title);
        storageDialogBuilder.setMessage(R.string.dialog_storage_low_content);
        storageDialogBuilder.setPositiveButton(R.string.dialog_storage_upgrade_now, new AlmostFullClickListener(context));
        storageDialogBuilder.setNegativeButton(R.string.dialog_storage_upgrade_later, new AlmostFullDismissListener());
        storageDialogBuilder.setOnCancelListener(new AlmostFullCancelListener());

        miuix.appcompat.app.AlertDialog dialog = storageDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void recordStorageNotified(Context context) {
        // Read-then-write increment of the counter, followed by stamping the current time;
        // canNotifyStorage reads both values.
        CloudServicePrefs.setInt(context, "pref_storage_notified_times", CloudServicePrefs.getInt(context, "pref_storage_notified_times", 0) + 1);
        CloudServicePrefs.setLong(context, "pref_last_notify_storage", System.currentTimeMillis());
    }

    public static boolean isStorageNotifyEnabled() {
        // Enabled only in a China locale and while CloudHelper.isFeatureEnabled is false.
        return ChinaLocaleUtil.isChinaLocale() && !CloudHelper.isFeatureEnabled();
    }

    public static void resetStorageNotifyState(Context context) {
        CloudServicePrefs.setInt(context, "pref_storage_notified_times", 0);
        CloudServicePrefs.setLong(context, "pref_last_notify_storage", 0L);
    }
}
