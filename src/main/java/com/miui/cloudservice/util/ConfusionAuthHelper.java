/*
 * Stores and reads a per-account authorization flag in the account's user data, and asks the user
 * to confirm the account's credentials. When the system UI version property is empty, or no
 * account is present, the check reports authorized and the setter writes nothing.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.miui.cloudservice.R;

import app.sync.util.SyncCallback;

import miui.accounts.ExtraAccountManager;

public class ConfusionAuthHelper {
    public static boolean isConfusionAuthorized(Context context, Account account) {
        if (!CloudHelper.isMiuiUi()) {
            return true;
        }

        if (account == null) {
            return true;
        }

        AccountManager accountManager = AccountManager.get(context);
        String isAuthorized = accountManager.getUserData(account, "key_confusion_authorized");
        // Only the stored string "false" denies; a missing value or "true" counts as authorized.
        return !String.valueOf(false).equals(isAuthorized);
    }

    public static void setConfusionAuthorized(Context context, boolean isAuthorized) {
        if (!CloudHelper.isMiuiUi()) {
            return;
        }

        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            return;
        }

        AccountManager accountManager = AccountManager.get(context);
        accountManager.setUserData(account, "key_confusion_authorized", String.valueOf(isAuthorized));
    }

    public static void checkAccountCredentials(Activity activity, Account account) {
        AccountManager accountManager = AccountManager.get(activity);
        Bundle options = new Bundle();
        options.putString("service_id", "brivator");
        options.putString("title", activity.getString(R.string.brivator_confusion_check_account_title));
        // With a null handler, AccountManager delivers the result to the SyncCallback on the main
        // thread.
        accountManager.confirmCredentials(account, options, activity, new SyncCallback(activity), null);
    }
}
