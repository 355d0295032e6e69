/*
 * Turns cloud sync of one data type on or off for an account, either account-wide or for a single
 * SIM subscription, and asks for SIM activation. enableSync reports the choice, bumps a per-type
 * sync version when enabling, and writes the setting. It then cancels any pending or running sync
 * and, when enabling, requests an expedited one. For SMS it also starts a service to upload the
 * phone list.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.accountsdk.activate.ActivateManager;
import com.xiaomi.accountsdk.activate.ActivateServiceResponse;
import com.xiaomi.accountsdk.activate.ActivateStatusReceiver;
import com.xiaomi.accountsdk.activate.IActivateServiceResponse;

import app.sync.util.AnalyticsHelper;
import app.sync.util.SyncSettings;

import miui.cloud.util.MiCloudSyncUtils;
import miui.cloud.util.SyncStateChangedHelper;

public class PreferenceSyncUtil {
    public static boolean isActivated(int subId) {
        // -1 is never treated as activated; any other id needs ActivateStatusReceiver to report
        // status 1.
        return subId != -1 && ActivateStatusReceiver.getActivateStatus(subId) == 1;
    }

    public static void enableSync(Context context, Account account, String type, boolean enabled, int subId, String from) {
        AnalyticsHelper.reportActivateResult(context, from, enabled, "", type);
        if (enabled) {
            // The first enable stores 1, because -1 is the default for no stored version; each
            // later enable adds one, so 3 becomes 4. Disabling leaves the version as it is.
            int version = SyncSettings.getSyncVersion(context, type, -1);
            SyncSettings.setSyncVersion(context, type, version == -1 ? 1 : version + 1);
        }
        // subId -1 writes the account-wide setting and the auto-sync flag with 0 as the SIM
        // argument. Any other id goes through AuthorityUtils for that subscription only.
        if (subId == -1) {
            SyncStateChangedHelper.setBrivaTorSync(context, account, type, from, enabled);
            MiCloudSyncUtils.setAutoSyncForSim(context.getContentResolver(), 0, account, type, enabled);
        } else {
            AuthorityUtils.setSyncEnabledOnSim(context, account, type, subId, enabled, from);
        }
        // Cancelling first drops a sync queued or running under the old setting before a fresh one
        // is requested.
        ContentResolver.cancelSync(account, type);
        if (enabled) {
            requestExpeditedSync(account, type);
        }
        if ("sms".equals(type)) {
            Log.d("PreferenceSyncUtil", "enableSync:startService sms");
            Intent upload = new Intent("com.miui.cloudservice.mms.UPLOAD_PHONE_LIST");
            // An enabled choice maps to 1 and a disabled one to 2; the intent is pinned to this
            // app's own package.
            upload.putExtra("extra_upload_opt", enabled ? 1 : 2);
            upload.setPackage(context.getPackageName());
            context.startService(upload);
        }
    }

    private static void requestExpeditedSync(Account account, String type) {
        Bundle extras = new Bundle();
        // These keys are ContentResolver's manual and expedited sync extras.
        extras.putBoolean("force", true);
        extras.putBoolean("expedited", true);
        ContentResolver.requestSync(account, type, extras);
    }

    public static void promptActivate(Context context, String type, int subId, IActivateServiceResponse.Stub callback, String position) {
        ActivateManager.promptActivate(context, subId, getSyncTypeCode(type), 0, position, new ActivateServiceResponse(callback));
    }

    /**
     * sms maps to 4, call_log to 2, and any other type to 0; the code is handed to promptActivate.
     */
    private static int getSyncTypeCode(String type) {
        if (TextUtils.equals(type, "sms")) {
            return 4;
        }
        if (TextUtils.equals(type, "call_log")) {
            return 2;
        }
        return 0;
    }
}
