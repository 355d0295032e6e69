package com.miui.cloudservice;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import localserver.CloudServer;

import org.robolectric.RuntimeEnvironment;

/** Signs a user in as the account app would: a com.xiaomi account holding the server's service token. */
public final class SignIn {
    private SignIn() {
    }

    public static Account as(CloudServer server, String userId) {
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account(userId, "com.xiaomi");
        shadowOf(am).addAccount(account);
        am.setAuthToken(account, "brivator", server.issueAuthToken(userId));
        return account;
    }
}
