/*
 * Thin wrappers that force or cancel syncs and set per-account pause, resume and strategy through
 * the sync policy resolvers.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.micloudsdk.sync.MiCloudResolver;
import miui.cloud.content.MiSyncPolicyResolver;

public class SyncPolicyHelper {
    public static void requestSync(Context context, Account account, String authority) {
        MiCloudResolver.requestForceSync(context, account, authority);
    }

    public static void resumeSync(Context context, Account account) {
        MiSyncPolicyResolver.setMiSyncResume(account);
    }

    /**
     * The strategy is kept per account, so it applies to every authority of the account.
     */
    public static void setSyncStrategy(Account account, String authority, int strategy) {
        MiSyncPolicyResolver.setMiSyncStrategy(account, strategy);
    }

    public static void pauseGallerySync(Context context, Account account) {
        // The pause ends 30 * 60 * 1000 = 1,800,000 ms, thirty minutes, from now, and the gallery
        // provider's running sync is cancelled.
        MiSyncPolicyResolver.setMiSyncPauseToTime(account, System.currentTimeMillis() + 30 * 60 * 1000L);
        MiCloudResolver.cancelSync(context, account, "com.miui.gallery.cloud.provider");
    }
}
