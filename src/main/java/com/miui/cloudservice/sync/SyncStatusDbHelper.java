/*
 * Process-wide SQLite helper for sync_setting_status.db at schema version 1, holding one table
 * keyed by authority with an integer status and a change-source string. getInstance creates it
 * lazily under the class lock. The table is created only in onCreate, and onUpgrade does nothing.
 */
package com.miui.cloudservice.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SyncStatusDbHelper extends SQLiteOpenHelper {
    public static final String KEY_AUTHORITY = "authority";
    public static final String KEY_CHANGE_SOURCE = "change_source";
    public static final String KEY_SYNC_STATE = "status";
    public static final String SYNC_TABLE_NAME = "sync_status_setting";
    /**
     * Expands to "CREATE TABLE sync_status_setting (authority STRING PRIMARY KEY, status INT,
     * change_source STRING)".
     */
    private static final String CREATE_TABLE_SQL = String.format("CREATE TABLE %s (%s STRING PRIMARY KEY, %s INT, %s STRING)", SYNC_TABLE_NAME, KEY_AUTHORITY, KEY_SYNC_STATE, KEY_CHANGE_SOURCE);
    private static final String DB_NAME = "sync_setting_status.db";
    private static volatile SyncStatusDbHelper instance = null;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized SyncStatusDbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so that the singleton never holds an Activity or a
            // Service context.
            instance = new SyncStatusDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private SyncStatusDbHelper(Context context) {
        super(context, DB_NAME, (SQLiteDatabase.CursorFactory) null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }
}
