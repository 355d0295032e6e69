/*
 * Gives the process one shared SQLite helper whose only table, pause_sync, stores a resume time
 * per sync authority. getInstance hands every caller the same helper, and the table is created by
 * onCreate when the database file is first created.
 */
package com.miui.cloudservice.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens brivator.db at schema version 1. onUpgrade does nothing, so raising the version leaves
 * existing tables unchanged.
 */
public class CloudDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE = "brivator.db";
    /**
     * Created lazily on the first getInstance call and, in this class, never cleared afterwards.
     */
    private static CloudDbHelper instance = null;

    public CloudDbHelper(Context context) {
        super(context, DATABASE, null, 1);
    }

    public static synchronized CloudDbHelper getInstance(Context context) {
        CloudDbHelper cloudDbHelper;
        synchronized (CloudDbHelper.class) {
            if (instance == null) {
                instance = new CloudDbHelper(context);
            }
            cloudDbHelper = instance;
        }
        return cloudDbHelper;
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(PauseSyncTable.createSql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class PauseSyncTable {
        /**
         * authority is the primary key, so each authority has at most one row holding its resume
         * time.
         */
        public static final String createSql = String.format("CREATE TABLE %s (%s STRING PRIMARY KEY, %s LONG)", "pause_sync", "authority", "resume_time");
    }
}
