/*
 * Finishes an activity when no Xiaomi account is found and returns true, so the caller can skip
 * the rest of its own resume work; otherwise leaves the activity running and returns false.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.app.Activity;

import miui.accounts.ExtraAccountManager;
import miui.cloud.common.XLogger;

public class PageResumeHelper {
    /**
     * 如果无账号，关闭当前 Activity.
     *
     * @return true表示账号不存在，需要关闭当前activity。
     */
    public static boolean finishIfNoAccount(Activity activity) {
        // Used only as the log tag.
        String className = activity.getClass().getSimpleName();
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(activity);
        if (xiaomiAccount == null) {
            XLogger.warn(className, "No Xiaomi account available! Finish current activity.");
            activity.finish();
            return true;
        }
        return false;
    }
}
