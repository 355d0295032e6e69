package com.miui.cloudservice.hybrid;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import localserver.CloudServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

/**
 * The account app's token service for a web service id (such as i.mi.com): it signs the account in
 * to the service with a token the local server issues and answers with that token and its STS
 * cookies ("stsCookies", joined by "; "), the cookies the server takes from a web page. Asked
 * without an activity, it issues a fresh token in place of one that was invalidated.
 */
@Implements(AccountManager.class)
public class WebSignInShadow extends ShadowAccountManager {
    public static CloudServer server;

    @Override
    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        issueTokenIfNoneHeld(account, authTokenType);
        AccountManagerFuture<Bundle> future = super.getAuthToken(account, authTokenType, options, activity, callback, handler);
        try {
            Bundle result = future.getResult();
            String serviceToken = result.getString(AccountManager.KEY_AUTHTOKEN).split(",")[0];
            result.putString("stsCookies", "userId=" + account.name + "; serviceToken=" + serviceToken);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return future;
    }

    @Override
    @Implementation
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        issueTokenIfNoneHeld(account, authTokenType);
        return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
    }

    private void issueTokenIfNoneHeld(Account account, String authTokenType) {
        if (peekAuthToken(account, authTokenType) == null) {
            setAuthToken(account, authTokenType, server.issueAuthToken(account.name));
        }
    }
}
