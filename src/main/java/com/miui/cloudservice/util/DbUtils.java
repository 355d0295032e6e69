package com.miui.cloudservice.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Row writes of the app's providers on one table of their database.
 */
public class DbUtils {
    /**
     * The new row's id, or -1 when the row could not be inserted (a duplicate key, for example).
     */
    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public static int delete(SQLiteDatabase db, String table, String selection, String[] selectionArgs) {
        return db.delete(table, selection, selectionArgs);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table, values, selection, selectionArgs);
    }
}
