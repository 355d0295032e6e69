/*
 * Wraps SQLiteDatabase delete, replace, insert and update so that a full disk is logged and
 * reported as -1 instead of thrown. Only SQLiteFullException is caught; other exceptions still
 * reach the caller.
 */
package com.miui.cloudservice.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;

import miui.cloud.common.XLogger;

public class SqliteUtils {
    public static int deleteSafely(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        try {
            return db.delete(table, whereClause, whereArgs);
        } catch (SQLiteFullException e) {
            XLogger.error("SQLiteUtils", "disk full, when delete table %s %s", table, e);
            // -1 lets callers tell a full disk from a delete that matched 0 rows.
            return -1;
        }
    }

    public static long replaceSafely(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        try {
            return db.replace(table, nullColumnHack, values);
        } catch (SQLiteFullException e) {
            XLogger.error("SQLiteUtils", "disk full, when replace for table %s %s", table, e);
            // replace and insert already return -1 on other failures, so -1 from them does not
            // single out the disk-full case.
            return -1;
        }
    }

    public static long insertSafely(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        try {
            return db.insert(table, nullColumnHack, values);
        } catch (SQLiteFullException e) {
            XLogger.error("SQLiteUtils", "disk full, when insert table %s %s", table, e);
            return -1;
        }
     }

     public static int updateSafely(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return db.update(table, values, whereClause, whereArgs);
        } catch (SQLiteFullException e) {
            XLogger.error("SQLiteUtils", "disk full, when update table %s %s", table, e);
            // As with delete, 0 means no row matched, while -1 means a full disk stopped the
            // update.
            return -1;
        }
     }
}
