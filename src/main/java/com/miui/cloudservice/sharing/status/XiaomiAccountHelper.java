/*
 * Returns the name of the account given by ExtraAccountManager.getXiaomiAccount. It returns null
 * when there is no such account or when the account's name is null or empty.
 */
package com.miui.cloudservice.sharing.status;

import android.accounts.Account;
import android.content.Context;
import android.text.TextUtils;

import miui.accounts.ExtraAccountManager;

public class XiaomiAccountHelper {
    public static String getXiaomiAccountName(Context context) {
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccount != null && !TextUtils.isEmpty(xiaomiAccount.name)) {
            return xiaomiAccount.name;
        }
        return null;
    }
}
