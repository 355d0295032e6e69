/*
 * Implements the SDK's account interface by forwarding both calls unchanged to the platform
 * AccountManager obtained from the constructor's context.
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

public class MibiAccountProvider implements IMibiAccountProvider {
    private AccountManager mAccountManager;

    public MibiAccountProvider(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    @Override
    public Account[] getAccountsByType(String type) {
        return mAccountManager.getAccountsByType(type);
    }

    @Override
    public AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options, Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        // Results, callbacks and errors come straight from AccountManager.getAuthToken; with a
        // non-null activity the platform may show its own login or permission screen, and the
        // callback runs on handler, or on the main thread when handler is null.
        return mAccountManager.getAuthToken(account, authTokenType, options, activity, callback, handler);
    }
}
