/*
 * Gates and records update notices using one private prefs file with four keys: newest version
 * code, how often it was notified, last notice time and a never-show-dot flag. Every writer goes
 * through saveUpdateState, which rewrites all four keys in one synchronous commit. Callers
 * therefore pass the current values for keys they do not mean to change. saveNewVersionIfChanged
 * resets the counters per version, canNotifyUpdate reads them and recordUpdateNotified advances
 * them.
 */
package com.miui.cloudservice.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miui.cloudservice.R;
import com.miui.cloudservice.util.CloudHelper;

import miui.os.Build;

public class UpdateHelper {

    public static boolean isUpdateEnabled() {
        // Requires a stable build and CloudHelper.isFeatureEnabled to be false.
        return !CloudHelper.isFeatureEnabled() && Build.IS_STABLE_VERSION;
    }

    public static boolean canNotifyUpdate(Context context) {
        SharedPreferences sp = context.getSharedPreferences("pref_sp_check_update", Context.MODE_PRIVATE);
        int notifiedCount = sp.getInt("pref_newest_version_notified_count", 0);
        // The cap of 20 applies per stored version code, since saveNewVersionIfChanged resets the
        // count to 0 when the code changes.
        if (notifiedCount >= 20) {
            miui.cloud.common.XLogger.logd("CheckUpdateHelper", "too many times to notify update state in one version, ignore. version code = " + sp.getInt("pref_newest_version_code", 0));
            return false;
        }
        // A default of 0, as written after a version change, makes the elapsed time far exceed
        // 604800000 ms (7 × 24 × 3600 × 1000), so the first notice of a new version is allowed.
        // Math.abs blocks future timestamps too.
        long lastNotifyTime = sp.getLong("pref_last_notify_time", 0L);

        // At most one update notification per week
        if (Math.abs(System.currentTimeMillis() - lastNotifyTime) < 604800000L) {
            miui.cloud.common.XLogger.logd("CheckUpdateHelper", "not enough time since last update notify, ignore. ");
            return false;
        }

        return true;
    }

    public static void recordUpdateNotified(Context context) {
        SharedPreferences sp = context.getSharedPreferences("pref_sp_check_update", Context.MODE_PRIVATE);
        int versionCode = sp.getInt("pref_newest_version_code", 0);
        int notifiedCount = sp.getInt("pref_newest_version_notified_count", 0);
        // Keeps the stored version code and dot flag, adds one to the count and stamps the current
        // time.
        saveUpdateState(context, versionCode, notifiedCount + 1, System.currentTimeMillis(), sp.getBoolean("pref_current_version_never_show_dot", false));
    }

    public static miuix.appcompat.app.AlertDialog createUpdateDialog(Context context, String subtitle, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.update_dialog_title_subtitle, null);
        ((TextView) view.findViewById(R.id.updateDialogTitle)).setText(R.string.update_dialog_title);
        ((TextView) view.findViewById(R.id.updateDialogSubtitle)).setText(subtitle);
        miuix.appcompat.app.AlertDialog.Builder builder = new miuix.appcompat.app.AlertDialog.Builder(context);
        builder.setCustomTitle(view);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.update_dialog_update_button_text, new UpdateConfirmListener());
        builder.setNegativeButton(R.string.update_dialog_ignore_button_text, new UpdateIgnoreListener());
        // Because the dialog is not cancelable, back does not close it by default; key events go
        // to BackKeyDismissListener instead.
        builder.setCancelable(false);
        builder.setOnKeyListener(new BackKeyDismissListener());
        return builder.create();
    }

    public static void saveNewVersionIfChanged(Context context, int versionCode) {
        // Example: with stored code 3, new code 5 writes 5 with count 0, time 0 and the dot flag
        // cleared; passing 3 again changes nothing.
        if (versionCode != context.getSharedPreferences("pref_sp_check_update", Context.MODE_PRIVATE).getInt("pref_newest_version_code", 0)) {
            saveUpdateState(context, versionCode, 0, 0, false);
        }
    }

    public static interface UpdateResultCallback {
        void onResult(QueryUpdateTask.UpdateResult updateResult, boolean flag);
    }

    public static boolean isDotNeverShown(Context context) {
        return context.getSharedPreferences("pref_sp_check_update", Context.MODE_PRIVATE).getBoolean("pref_current_version_never_show_dot", false);
    }

    public static void setDotNeverShown (Context context, boolean neverShow) {
        SharedPreferences sp = context.getSharedPreferences("pref_sp_check_update", Context.MODE_PRIVATE);
        saveUpdateState(context, sp.getInt("pref_newest_version_code", 0), sp.getInt("pref_newest_version_notified_count", 0), sp.getLong("pref_last_notify_time", 0L), neverShow);
    }

    private static void saveUpdateState(Context context, int versionCode, int notifiedCount, long notifiedTime, boolean neverShowDot) {
        SharedPreferences sp = context.getSharedPreferences("pref_sp_check_update", Context.MODE_PRIVATE);
        sp.edit()
            .putInt("pref_newest_version_code", versionCode)
            .putInt("pref_newest_version_notified_count", notifiedCount)
            .putLong("pref_last_notify_time", notifiedTime)
            .putBoolean("pref_current_version_never_show_dot", neverShowDot)
            .commit();
    }
}
