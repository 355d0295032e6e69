/*
 * Gives one shared SQLite helper per process for a database file with a single table. The table
 * has one row per authority, keyed on it, with an integer status and a change source string.
 * onCreate builds the table when the file does not exist yet.
 */
package com.miui.cloudservice.sync;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SyncSettingStatusDatabaseHelper extends SQLiteOpenHelper {

    private static final String TABLE_SYNC_STATUS = "sync_status_setting";

    private static final String DATABASE_NAME = "sync_setting_status.db";
    private static final String COL_AUTHORITY_NAME = "authority";
    private static final String COL_STATUS_NAME = "status";
    private static final String COL_CHANGE_RESOURCE_NAME = "change_source";

    private static final String SYNC_STATUS_INFO_TABLE_CREATE =
            String.format("CREATE TABLE %s (%s STRING PRIMARY KEY, %s INT, %s STRING)"
                    , TABLE_SYNC_STATUS, COL_AUTHORITY_NAME, COL_STATUS_NAME, COL_CHANGE_RESOURCE_NAME);

    private static final int DATABASE_VERSION = 1;

    private static volatile SyncSettingStatusDatabaseHelper sInstance = null;

    /**
     * Synchronized so that concurrent first calls build only one helper. The helper keeps the
     * application context rather than the caller's, so the static field never holds on to an
     * activity.
     */
    public static synchronized SyncSettingStatusDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SyncSettingStatusDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    private SyncSettingStatusDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SYNC_STATUS_INFO_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
