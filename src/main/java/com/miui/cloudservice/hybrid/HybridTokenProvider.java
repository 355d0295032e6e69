/*
 * Refreshes the signed-in account's web session for the i.mi.com domain when a caller asks through
 * ContentProvider.call, and copies the returned cookies into the WebView CookieManager. call
 * checks the caller's permission first. The one recognised method then runs setHybridCookies,
 * which wraps the boolean from autoLoginSetCookies in a Bundle. That routine invalidates any
 * cached token, asks AccountManager for a new one and splits its stsCookies string. It stores each
 * cookie under a domain chosen by the cookie's text. The table operations are stubs that return
 * null or 0.
 */
package com.miui.cloudservice.hybrid;

import logging.Logger;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.core.content.PermissionChecker;

import java.io.IOException;

import miui.accounts.ExtraAccountManager;

/**
 * As ContentProvider to set common cookies
 *
 */
public class HybridTokenProvider extends ContentProvider {

    private static final String TAG = "HybridTokenProvider";
    private static final String DOMAIN_I_MI_COM = "i.mi.com";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        checkCallerPermission(method);
        if ("invalidate_cache_and_set_hybrid_cookies_for_account_login".equals(method)) {
            return setHybridCookies();
        }
        return null;
    }

    private Bundle setHybridCookies() {
        // The result is false when no account is signed in, when the auth reply has no cookies, or
        // when the request throws.
        boolean isCookiesSet = autoLoginSetCookies();
        Bundle bundle = new Bundle();
        bundle.putBoolean("invalidate_cache_and_set_hybrid_cookies_for_account_login_result", isCookiesSet);
        return bundle;
    }

    private boolean autoLoginSetCookies() {
        Account account;
        AccountManager am;
        am = AccountManager.get(getContext());

        // at first, check account login state!
        account = ExtraAccountManager.getXiaomiAccount(getContext());
        if (account == null) {
            Logger.i(TAG, "account not login, no need set cookies .");
            return false;
        }

        // clear auth token
        String token = am.peekAuthToken(account, DOMAIN_I_MI_COM);
        // If the cached token were not invalidated, getAuthToken could answer from the cache and
        // the authenticator would not be asked for a fresh reply carrying stsCookies.
        if (!TextUtils.isEmpty(token)) {
            am.invalidateAuthToken(account.type, token);
        }
        // login
        try {
            // No options, activity, callback or handler are passed, and getResult then blocks this
            // thread until the authenticator answers.
            AccountManagerFuture<Bundle> future =
                am.getAuthToken(account, DOMAIN_I_MI_COM, null, null, null, null);
            Bundle res = future.getResult();
            if (res == null) {
                Logger.i(TAG, "AuthToken auto login bundle null .");
                return false;
            }
            String stsCookies = res.getString("stsCookies");
            if (TextUtils.isEmpty(stsCookies)) {
                Logger.i(TAG, "AuthToken auto login stsCookies null .");
                return false;
            }
            // Example: "userId=42; serviceToken=abc" yields two cookies, "userId=42" and
            // "serviceToken=abc".
            String[] cookies = stsCookies.split("; ");
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            for (String cookie : cookies) {
                // user id cookies go to the parent domain, the rest to i.mi.com
                String domain;
                // The match is a case-sensitive substring test. "cUserId=7" and any cookie text
                // containing "userId" go to .mi.com, while "serviceToken=abc" goes to .i.mi.com.
                if (cookie.contains("userId") || cookie.contains("cUserId")) {
                    domain = ".mi.com";
                } else {
                    domain = ".i.mi.com";
                }
                cookieManager.setCookie(domain, cookie);
            }
            // Persists the new cookies now instead of waiting for the CookieManager's own sync.
            cookieManager.flush();
            return true;
        } catch (AuthenticatorException | IOException | OperationCanceledException e) {
            // Any auth failure is only logged, and the method falls through to return false.
            Logger.i(TAG, e);
        }
        return false;
    }

    private void checkCallerPermission(String method) {
        String pkg = getCallingPackage();
        int pid = Binder.getCallingPid();
        int uid = Binder.getCallingUid();
        // The calling pid, uid and package are checked against the CLOUD_MANAGER permission. A
        // denied result aborts the call with a SecurityException naming the method and the caller.
        if (PermissionChecker.checkPermission(getContext(), "com.xiaomi.permission.CLOUD_MANAGER", pid, uid, pkg)
                == -1) {
            throw new SecurityException("PERMISSION DENIED :"
                + getClass().getName() + " method " + method + " from pid " + pid + " uid " + uid
                + " requires com.xiaomi.permission.CLOUD_MANAGER");
       }
    }

    /**
     * The provider holds no table: query, getType and insert return null, and delete and update
     * report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
