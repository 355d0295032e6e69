/*
 * Creates and hands out the helper for a local SQLite file whose single table, pause_sync, keys
 * rows by authority text with a resume_time number. getInstance keeps one lazily built instance
 * for the process, and onCreate builds the table the first time the database is opened.
 */
package com.miui.cloudservice.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the single "brivator.db" database at schema version 1; onUpgrade does nothing, so raising
 * the version without adding migration code leaves existing tables untouched.
 */
public class BrivaTorDatabaseHelper extends SQLiteOpenHelper {
    private static BrivaTorDatabaseHelper mDatabaseHelper;

    /**
     * Synchronized so two threads calling at once cannot each build a helper; the first caller's
     * context is the one kept.
     */
    public static synchronized BrivaTorDatabaseHelper getInstance(Context context) {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = new BrivaTorDatabaseHelper(context);
        }
        return mDatabaseHelper;
    }

    public BrivaTorDatabaseHelper(Context context) {
        super(context, "brivator.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SyncPauseTable.TABLE_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static class SyncPauseTable {
        public final static String TABLE_CREATE_SQL =
                String.format("CREATE TABLE %s (%s STRING PRIMARY KEY, %s LONG)",
                        "pause_sync", "authority", "resume_time");
    }
}
