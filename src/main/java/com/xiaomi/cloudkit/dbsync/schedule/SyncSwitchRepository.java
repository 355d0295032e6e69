/*
 * Keeps each package's sync switch state in the sync_switch table and mirrors it in an in-memory
 * concurrent map keyed by package name. getSyncSwitch serves the map first and falls back to a
 * single-row query. setSyncSwitch writes the table and then the map. initializeCache can preload
 * every stored row, and a package with no row is treated as ON.
 */
package com.xiaomi.cloudkit.dbsync.schedule;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.ConcurrentHashMap;

public final class SyncSwitchRepository {
    public static final Companion Companion = new Companion(null);
    private final CKDBHelper dbHelper;
    private final SQLiteDatabase database;
    /**
     * Maps a package name to its SyncSwitchState. It also caches the default ON for packages that
     * were looked up with no stored row.
     */
    private final ConcurrentHashMap cache;

    public SyncSwitchRepository(CKDBHelper dbHelper) {
        Intrinsics.checkNotNullParameter(dbHelper, "dbHelper");
        this.dbHelper = dbHelper;
        // The writable database is opened once here and reused by every query and write in this
        // class.
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(writableDatabase, "getWritableDatabase(...)");
        this.database = writableDatabase;
        this.cache = new ConcurrentHashMap();
    }

    public final SchedulingManager.SyncSwitchState getSyncSwitch(String pkg) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        // Concurrent misses for the same package may each query the database. A value already in
        // the cache is kept.
        SchedulingManager.SyncSwitchState state = (SchedulingManager.SyncSwitchState) this.cache.get(pkg);
        if (state != null) {
            return state;
        } else {
            String[] columns = new String[]{"sync_switch_state"};
            String selection = "pkg = ?";
            String[] selectionArgs = new String[]{pkg};
            Cursor cursor = this.database.query("sync_switch", columns, selection, selectionArgs, null, null, null);
            Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
            // A missing row means ON. When a row exists, valueOf throws IllegalArgumentException
            // if the stored text is not an enum constant name.
            state = SchedulingManager.SyncSwitchState.ON;
            if (cursor.moveToFirst()) {
                String stateName = cursor.getString(cursor.getColumnIndexOrThrow("sync_switch_state"));
                Intrinsics.checkNotNull(stateName);
                state = SchedulingManager.SyncSwitchState.valueOf(stateName);
            }

            cursor.close();
            // putIfAbsent keeps any value stored in the meantime, for example by setSyncSwitch, so
            // a racing read cannot replace a newer state with what it read from the table.
            SchedulingManager.SyncSwitchState existing = (SchedulingManager.SyncSwitchState) this.cache.putIfAbsent(pkg, state);
            return existing != null ? existing : state;
        }
    }

    /**
     * Loads every row into the map and overwrites entries already cached. Packages without a row
     * are not added here.
     */
    public final void initializeCache() {
        String[] columns = new String[]{"pkg", "sync_switch_state"};
        Cursor cursor = this.database.query("sync_switch", columns, null, null, null, null, null);
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");

        while (cursor.moveToNext()) {
            String pkg = cursor.getString(cursor.getColumnIndexOrThrow("pkg"));
            String stateName = cursor.getString(cursor.getColumnIndexOrThrow("sync_switch_state"));
            Intrinsics.checkNotNull(stateName);
            SchedulingManager.SyncSwitchState state = SchedulingManager.SyncSwitchState.valueOf(stateName);
            Intrinsics.checkNotNull(pkg);
            this.cache.put(pkg, state);
        }

        cursor.close();
    }

    public final boolean isSyncSwitchOn(String pkg) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        return this.getSyncSwitch(pkg) == SchedulingManager.SyncSwitchState.ON;
    }

    public final void setSyncSwitch(String pkg, SchedulingManager.SyncSwitchState state) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        Intrinsics.checkNotNullParameter(state, "state");
        ContentValues values = new ContentValues();
        values.put("pkg", pkg);
        values.put("sync_switch_state", state.name());
        // replace inserts a row or replaces a conflicting one. The map is updated only after this
        // database call returns.
        this.database.replace("sync_switch", null, values);
        this.cache.put(pkg, state);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
