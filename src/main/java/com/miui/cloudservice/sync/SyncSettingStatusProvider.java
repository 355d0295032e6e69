/*
 * ContentProvider over the single sync_status_setting table of SyncStatusDbHelper. Every method
 * ignores the URI, so any path under the authority reaches the same table. query and delete pass
 * the caller's selection straight through. insert overwrites a row with the same authority, and
 * update throws.
 */
package com.miui.cloudservice.sync;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class SyncSettingStatusProvider extends ContentProvider {
    private static final String TAG = "SyncSettingStatusProvider";
    private SyncStatusDbHelper dbHelper;

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        throw new RuntimeException("Do not support update().");
    }

    @Override
    public boolean onCreate() {
        // Uses the process-wide helper, so this provider and any direct users share one database
        // connection pool.
        this.dbHelper = SyncStatusDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.v(TAG, "query sync setting status");
        return this.dbHelper.getReadableDatabase().query(SyncStatusDbHelper.SYNC_TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        Log.v(TAG, "delete sync setting");
        return readableDatabase.delete(SyncStatusDbHelper.SYNC_TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // replace deletes a row with the same authority primary key before inserting, so inserting
        // "records" twice leaves one row. It returns -1 on failure, which becomes the appended id.
        long replace = this.dbHelper.getReadableDatabase().replace(SyncStatusDbHelper.SYNC_TABLE_NAME, null, contentValues);
        Log.v(TAG, "insert id:" + replace);
        return ContentUris.withAppendedId(uri, replace);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared for any URI.
        return null;
    }
}
