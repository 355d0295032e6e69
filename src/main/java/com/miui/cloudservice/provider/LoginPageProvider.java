/*
 * Handles the pre-login hook "getLoginPrePages" by asking CloudKeyClient to cache the remote key
 * status for this context, and only for the owner user. The call always returns null, so it adds
 * no pages; its effect is the caching step, and a network failure there is logged without stopping
 * the login.
 */
package com.miui.cloudservice.provider;

import logging.Logger;

import com.miui.cloudservice.util.MultiuserUtils;

import cloudkey.CloudKeyClient;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import network.CloudNetworkException;

public class LoginPageProvider extends ContentProvider {

    private static final String KEY_PRE_LOGIN_SYNC = "getLoginPrePages";

    @Override
    public Bundle call(String tag, String method, String arg, Bundle bundle) {
        Logger.debug("LoginPageProvider", "LoginPageProvider, method:" + method);
        if (KEY_PRE_LOGIN_SYNC.equals(method)) {
            // Non-owner users, as in the clone space, skip the caching entirely and get the same
            // null result.
            if (!MultiuserUtils.isOwnerUser()) {
                Logger.debug("LoginPageProvider", "LoginPageProvider, In the mobile clone space, skip the authentication step.");
                return null;
            }
            try {
                // A CloudNetworkException is caught and logged here, so the call still returns
                // normally.
                CloudKeyClient.cacheRemoteStatusWhenLogIn(getContext());
            } catch (CloudNetworkException e) {
                Logger.error("LoginPageProvider", "cacheRemoteStatusWhenLogIn failed", e);
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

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
