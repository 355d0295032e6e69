/*
 * Turns an activation into sync requests. When the feature mask has the bit value 2 or 4 set, it
 * asks the system sync framework to sync the sms and call_log authorities for the Xiaomi account.
 * When there is no account, it only logs.
 */
package com.miui.cloudservice;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class ActivateEventHandler {
    public static void requestSyncForActivation(Context context, int activateFeature) {
        // Nothing to sync unless one of the sync-related feature bits is set.
        if ((activateFeature & 6) == 0) {
            return;
        }

        final List<String> authorities = new ArrayList<>();
        // Authorities to be synced should be added here.
        authorities.add("sms");
        authorities.add("call_log");
        if (authorities.isEmpty()) {
            return;
        }

        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account != null) {
            for (String authority : authorities) {
                XLogger.info("ActivateEventHandler", "Request sync for " + authority + ". ");
                // Each authority gets its own request with an empty extras Bundle; requestSync
                // only schedules the sync and does not run it here.
                ContentResolver.requestSync(account, authority, new Bundle());
            }
        } else {
            XLogger.info("ActivateEventHandler", "No account. ");
        }
    }

    public static void onDeactivated(Context context, int activateFeature) {
    }
}
