/*
 * Guards activities that need the signed-in account. When ExtraAccountManager reports none, it
 * logs a warning under the activity's class name, finishes the activity and returns true so the
 * caller can stop its own setup; otherwise it returns false.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;

import miui.accounts.ExtraAccountManager;
import miui.app.Activity;
import miui.cloud.common.XLogger;

public class AccountNullCheckHelper {
    public static boolean finishActivityIfAccountNull(Activity activity) {
        String tag = activity.getClass().getSimpleName();
        Account account = ExtraAccountManager.getXiaomiAccount(activity);
        if (account == null) {
            XLogger.warn(tag, "No Xiaomi account available! Finish current activity.");
            activity.finish();
            return true;
        }
        return false;
    }
}
