/*
 * Defines and creates the SQLite schema for scheduling.db, where each of the three tables keeps
 * one row per package keyed by its name. The in-progress table flattens a package's priority and
 * last sync time together with two parallel groups of columns, one for file sync state and one for
 * database sync state. SQLiteOpenHelper runs onCreate only when the file is new and onUpgrade only
 * on a version increase; onUpgrade here just logs. The companion constants let every query use the
 * same table and column names.
 */
package com.xiaomi.cloudkit.dbsync.schedule

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.xiaomi.cloudkit.common.utils.CKLogger

class CKDBHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database file does not exist yet; the CREATE TABLE statements have no IF
     * NOT EXISTS, so running them against an existing schema would throw.
     */
    override fun onCreate(db: SQLiteDatabase) {
        CKLogger.d(TAG, "CKDBHelper onCreate")
        // 创建 in_progress_packages 表
        db.execSQL(
            "CREATE TABLE " + TABLE_IN_PROGRESS + " (\n" +
                    "    " + COLUMN_PKG + " TEXT PRIMARY KEY,\n" +
                    "    " + COLUMN_PRIORITY + " TEXT,\n" +
                    "    " + COLUMN_LAST_SYNC_TIME + " INTEGER,\n" +
                    "    " + COLUMN_FILE_ZONES + " TEXT,\n" +
                    "    " + COLUMN_FILE_STATUS + " TEXT,\n" +
                    "    " + COLUMN_FILE_FAIL_CODE + " INTEGER,\n" +
                    "    " + COLUMN_FILE_FAIL_REASON + " TEXT,\n" +
                    "    " + COLUMN_FILE_TOTAL_SIZE + " INTEGER,\n" +
                    "    " + COLUMN_FILE_SIZE_PROGRESS + " INTEGER,\n" +
                    "    " + COLUMN_FILE_IS_BG + " INTEGER,\n" +
                    "    " + COLUMN_FILE_MODE + " TEXT,\n" +
                    "    " + COLUMN_DB_ZONES + " TEXT,\n" +
                    "    " + COLUMN_DB_STATUS + " TEXT,\n" +
                    "    " + COLUMN_DB_FAIL_CODE + " INTEGER,\n" +
                    "    " + COLUMN_DB_FAIL_REASON + " TEXT,\n" +
                    "    " + COLUMN_DB_TOTAL_SIZE + " INTEGER,\n" +
                    "    " + COLUMN_DB_SIZE_PROGRESS + " INTEGER,\n" +
                    "    " + COLUMN_DB_IS_BG + " INTEGER,\n" +
                    "    " + COLUMN_DB_MODE + " TEXT\n" +
                    ")"
        )

        // 创建 sync_switch 表
        db.execSQL(
            "CREATE TABLE " + TABLE_SYNC_SWITCH + " (\n" +
                    "    " + COLUMN_PKG + " TEXT PRIMARY KEY,\n" +
                    "    " + COLUMN_SYNC_SWITCH_STATE + " TEXT DEFAULT 'ON'\n" +
                    ")"
        )

        // 创建 network_setting 表
        db.execSQL(
            "CREATE TABLE " + TABLE_NETWORK_SETTING + " (\n" +
                    "    " + COLUMN_PKG + " TEXT PRIMARY KEY,\n" +
                    "    " + COLUMN_NETWORK_STATE + " TEXT DEFAULT 'ALL'\n" +
                    ")"
        )
    }

    /**
     * Only logs, so raising DATABASE_VERSION leaves existing tables and rows as they were; any
     * schema change needs statements added here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        CKLogger.d(TAG, "CKDBHelper onUpgrade: $oldVersion to $newVersion")
    }

    companion object {
        const val TAG = "CKDBHelper"
        const val DATABASE_NAME = "scheduling.db"
        /**
         * SQLiteOpenHelper compares this with the version stored in the file to decide between
         * onCreate and onUpgrade.
         */
        const val DATABASE_VERSION = 1

        const val TABLE_IN_PROGRESS = "in_progress_packages"
        /**
         * Primary key in all three tables, so each package has at most one row per table; a plain
         * insert of an existing pkg violates the constraint.
         */
        const val COLUMN_PKG = "pkg"
        const val COLUMN_PRIORITY = "priority"

        const val COLUMN_LAST_SYNC_TIME = "last_sync_time"

        /**
         * File columns match CKFileInfo fields, and the db_ columns match CKDBInfo; zones sets go
         * into a single TEXT value, booleans into INTEGER, and needRetry has no column.
         */
        const val COLUMN_FILE_ZONES = "file_zones"
        const val COLUMN_FILE_STATUS = "file_status"
        const val COLUMN_FILE_FAIL_CODE = "file_fail_code"
        const val COLUMN_FILE_FAIL_REASON = "file_fail_reason"
        const val COLUMN_FILE_TOTAL_SIZE = "file_total_size"
        const val COLUMN_FILE_SIZE_PROGRESS = "file_size_progress"
        const val COLUMN_FILE_IS_BG = "file_is_bg"
        const val COLUMN_FILE_MODE = "file_mode"
        const val COLUMN_DB_ZONES = "db_zones"
        const val COLUMN_DB_STATUS = "db_status"
        const val COLUMN_DB_FAIL_CODE = "db_fail_code"
        const val COLUMN_DB_FAIL_REASON = "db_fail_reason"
        const val COLUMN_DB_TOTAL_SIZE = "db_total_size"
        const val COLUMN_DB_SIZE_PROGRESS = "db_size_progress"
        const val COLUMN_DB_IS_BG = "db_is_bg"
        const val COLUMN_DB_MODE = "db_mode"

        const val TABLE_SYNC_SWITCH = "sync_switch"
        /**
         * Rows inserted without this column get 'ON'.
         */
        const val COLUMN_SYNC_SWITCH_STATE = "sync_switch_state"

        const val TABLE_NETWORK_SETTING = "network_setting"
        /**
         * Rows inserted without this column get 'ALL'.
         */
        const val COLUMN_NETWORK_STATE = "network_state"
    }
}
