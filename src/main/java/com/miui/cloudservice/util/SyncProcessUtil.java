/*
 * Starts a forced sync, pauses sync temporarily, or resumes it for one account through the MiCloud
 * sync resolvers.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.micloudsdk.sync.MiCloudResolver;

import miui.cloud.content.MiSyncPolicyResolver;

public class SyncProcessUtil {
    public static void manualSync(Context context, Account account, String authority) {
        MiCloudResolver.requestForceSync(context, account, authority);
    }

    public static void pauseSync(Context context, Account account) {
        // The pause lasts 30 minutes from now (30 * 60 * 1000 = 1,800,000 ms). Any running sync of
        // the gallery cloud provider is then cancelled, and no other authority is cancelled here.
        MiSyncPolicyResolver.setMiSyncPauseToTime(account, System.currentTimeMillis() + 30 * 60 * 1000);
        MiCloudResolver.cancelSync(context, account, "com.miui.gallery.cloud.provider");
    }

    public static void resumeSync(Context context, Account account) {
        MiSyncPolicyResolver.setMiSyncResume(account);
    }
}
