/*
 * Stores, in the private preferences file "pref_cta_provision", the time the user's
 * sync-compliance agreement was first observed.
 */
package com.miui.cloudservice.cta;

import android.content.Context;

import com.miui.cloudservice.util.PermissionUtils;

public class CtaProvisionStore {
    private static void saveProvisionTime(Context context, long time) {
        // commit() writes synchronously, so the time is saved before the caller continues.
        context.getSharedPreferences("pref_cta_provision", Context.MODE_PRIVATE).edit().putLong("provision_time", time).commit();
    }

    public static long getProvisionTime(Context context) {
        // -1 means no time has been recorded yet.
        return context.getSharedPreferences("pref_cta_provision", Context.MODE_PRIVATE).getLong("provision_time", -1);
    }

    public static void recordProvisionTimeIfAbsent(Context context) {
        // Only the first call writes a time; later calls keep that first value.
        if (getProvisionTime(context) < 0) {
            saveProvisionTime(context, System.currentTimeMillis());
        }
    }

    public static void provisionIfAccepted(Context context) {
        // The time is recorded only once the agreement flag is set, and only if none has been
        // stored yet.
        if (PermissionUtils.isPermissionFlagSet(context, "key_user_agree_sync_compliance_permission")) {
            recordProvisionTimeIfAbsent(context);
        }
    }
}
