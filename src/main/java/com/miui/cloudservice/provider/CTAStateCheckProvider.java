/*
 * Reports whether the user has agreed to the sync compliance permission. It answers the
 * "getCTAState" call with a Bundle holding that flag as a boolean under "cta_state"; every other
 * method and every data operation returns null or zero.
 */
package com.miui.cloudservice.provider;

import logging.Logger;

import com.miui.cloudservice.util.PermissionUtils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class CTAStateCheckProvider extends ContentProvider {

    private static final String CTA_STATE_CHECK = "getCTAState";
    private static final String CTA_STATE_VALUE = "cta_state";

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name must match exactly; neither arg nor extras are read.
        if (CTA_STATE_CHECK.equals(method)) {
            // The flag is looked up through PermissionUtils on each call rather than kept in this
            // provider.
            boolean state = PermissionUtils.isPermissionFlagSet(getContext(), "key_user_agree_sync_compliance_permission");
            Bundle result = new Bundle();
            result.putBoolean(CTA_STATE_VALUE,state);
            Logger.info("CTAStateCheckProvider", "check state : "+state);
            return result;
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
