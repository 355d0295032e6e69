/*
 * Account and user checks built on the multi-user and account managers. They tell whether the
 * process runs as the owner user, and whether a secondary user holds a Xiaomi account with the
 * same name as the first account of type "com.xiaomi".
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import miui.accounts.ExtraAccountManager;
import miui.cloud.os.MultiuserUtils;

public class AccountUtils {
    public static boolean isMainUser() {
        return MultiuserUtils.myUserId() == MultiuserUtils.get_USER_OWNER();
    }
    /**
     * 判断在辅用户下是否是同一个账户.
     * @param context 上下文
     * @return true 在辅用户下发现的是同一个账户
     */
    public static boolean isSameAccountOnSecondaryUser(Context context) {
        // The name comparison is made only when not running as the owner user.
        if (isMainUser()) {
            return false;
        }
        Account firstXiaomiAccount = getFirstXiaomiAccount(context);
        Account currentXiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        return firstXiaomiAccount != null &&
                currentXiaomiAccount != null &&
                TextUtils.equals(firstXiaomiAccount.name, currentXiaomiAccount.name);
    }

    public static Account getFirstXiaomiAccount(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        AccountManager accountManger = AccountManager.get(context);
        Account[] accounts = miui.cloud.accounts.AccountManager.getAccountsByTypeAsUser(accountManger, "com.xiaomi");

        // A null or empty array gives null; otherwise the first element is returned, in whatever
        // order the account manager listed them.
        if (accounts != null && accounts.length > 0) {
            return accounts[0];
        }

        return null;
    }
}
