/*
 * Fetches the Xiaomi account through ExtraAccountManager and returns it unchanged. When there is
 * none it logs at info level, so callers must handle null.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import miui.accounts.ExtraAccountManager;

public class AccountUtils {
    public static Account getAccount(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null) {
            Log.i("AccountUtils", "Account is null!");
        }
        return account;
    }
}
