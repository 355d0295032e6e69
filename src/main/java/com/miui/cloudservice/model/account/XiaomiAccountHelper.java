/*
 * Returns the name of the account given by ExtraAccountManager, or null when there is no account
 * or its name is empty.
 */
package com.miui.cloudservice.model.account;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import miui.accounts.ExtraAccountManager;

public class XiaomiAccountHelper {
    public static String getAccountName(Context context) {
        Account account = ExtraAccountManager.getXiaomiAccount(context);
        if (account == null || TextUtils.isEmpty(account.name)) {
            return null;
        }
        return account.name;
    }
}
