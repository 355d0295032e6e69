/*
 * Adapts the Android AccountManager to the IMibiAccountProvider interface, so SDK code can list
 * accounts and request auth tokens through it; each method passes its arguments unchanged to the
 * manager for the given context.
 */
package com.miui.cloudservice.provider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.elrerel.sdk.IMibiAccountProvider;

public class PayResultCallback implements IMibiAccountProvider {
    /**
     * Obtained once in the constructor and used by both methods.
     */
    private AccountManager accountManager;

    public PayResultCallback(Context context) {
        this.accountManager = AccountManager.get(context);
    }

    @Override
    public Account[] getAccountsByType(String type) {
        return this.accountManager.getAccountsByType(type);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle loginOptions, Activity appActivity, AccountManagerCallback<Bundle> callback, Handler handler) {
        return this.accountManager.getAuthToken(account, authTokenType, loginOptions, appActivity, callback, handler);
    }
}
