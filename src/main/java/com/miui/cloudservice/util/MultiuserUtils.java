/*
 * Answers multi-user questions: whether the running user is the owner, and whether a non-owner
 * user's account has the same name as the owner's.
 */
package com.miui.cloudservice.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import miui.accounts.ExtraAccountManager;

public class MultiuserUtils {
    public static boolean isOwnerUser() {
        return miui.cloud.os.MultiuserUtils.myUserId() == miui.cloud.os.MultiuserUtils.get_USER_OWNER();
    }

    public static Account getXiaomiAccountOfOwnerUser(Context context) {
        Account[] accountsByTypeAsUser;
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Account account = null;
        // Takes the first account the lookup returns; a null or empty array yields null.
        if (!((accountsByTypeAsUser = miui.cloud.accounts.AccountManager.getAccountsByTypeAsUser(AccountManager.get(context), "com.xiaomi")) == null || accountsByTypeAsUser.length <= 0)) {
            account = accountsByTypeAsUser[0];
        }
        return account;
    }

    public static boolean isCurrentAccountSameWithOwnerUser(Context context) {
        // The owner user always gets false, as does a missing account on either side. Names are
        // compared with TextUtils.equals, which also handles null names.
        if (isOwnerUser()) {
            return false;
        }
        Account xiaomiAccountOfOwnerUser = getXiaomiAccountOfOwnerUser(context);
        Account xiaomiAccount = ExtraAccountManager.getXiaomiAccount(context);
        if (xiaomiAccountOfOwnerUser == null || xiaomiAccount == null || !TextUtils.equals(xiaomiAccountOfOwnerUser.name, xiaomiAccount.name)) {
            return false;
        }
        return true;
    }
}
