/*
 * Tracks in account user data whether the sync provision screen has been shown, and opens
 * SyncDataSettingsActivity while it has not.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.miui.cloudservice.ui.SyncDataSettingsActivity;

public class SyncProvisionHelper {
    public static boolean isProvisionShowed(Context context, Account account) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        String provisionShowed = accountManager.getUserData(account, "key_sync_provision_showed");
        // Only the exact marker string counts as shown; a missing value reads as not shown.
        return TextUtils.equals(provisionShowed, "value_showed");
    }

    public static void setProvisionShowed(Context context, Account account) {
        AccountManager accountManager = AccountManager.get(context);
        accountManager.setUserData(account, "key_sync_provision_showed", "value_showed");
    }

    public static void showProvisionIfNeeded(Context context, Account account) {
        if (isProvisionShowed(context, account)) {
            return;
        }

        // Opening the screen does not store the marker, so it opens again on each call until
        // setProvisionShowed runs.
        Intent intent = new Intent(context, SyncDataSettingsActivity.class);
        context.startActivity(intent);
    }
}
