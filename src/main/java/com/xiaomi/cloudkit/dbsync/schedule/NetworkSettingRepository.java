/*
 * Persists a per-package network preference in the network_setting table of the helper's writable
 * database and reports whether a package is limited to Wi-Fi. Every read goes straight to the
 * database. A package with no row counts as ALL, so it is not Wi-Fi only.
 */
package com.xiaomi.cloudkit.dbsync.schedule;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class NetworkSettingRepository {
    public static final Companion Companion = new Companion(null);
    private final CKDBHelper dbHelper;
    private final SQLiteDatabase database;

    /**
     * Obtains the writable database once here; all later queries and writes reuse this handle.
     */
    public NetworkSettingRepository(CKDBHelper dbHelper) {
        Intrinsics.checkNotNullParameter(dbHelper, "dbHelper");
        this.dbHelper = dbHelper;
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        Intrinsics.checkNotNullExpressionValue(writableDatabase, "getWritableDatabase(...)");
        this.database = writableDatabase;
    }

    /**
     * Reads only the first matching row. A stored name that is not a NetworkState constant makes
     * valueOf throw IllegalArgumentException.
     */
    private SchedulingManager.NetworkState queryNetworkState(String pkg) {
        String[] columns = new String[]{"network_state"};
        String selection = "pkg = ?";
        String[] selectionArgs = new String[]{pkg};
        Cursor cursor = this.database.query("network_setting", columns, selection, selectionArgs, null, null, null);
        Intrinsics.checkNotNullExpressionValue(cursor, "query(...)");
        SchedulingManager.NetworkState state = SchedulingManager.NetworkState.ALL;
        if (cursor.moveToFirst()) {
            String stateName = cursor.getString(cursor.getColumnIndexOrThrow("network_state"));
            Intrinsics.checkNotNull(stateName);
            state = SchedulingManager.NetworkState.valueOf(stateName);
        }

        cursor.close();
        return state;
    }

    public final boolean isNetworkSettingWifiOnly(String pkg) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        return queryNetworkState(pkg) == SchedulingManager.NetworkState.WIFI_ONLY;
    }

    public final void setNetworkSetting(String pkg, SchedulingManager.NetworkState state) {
        Intrinsics.checkNotNullParameter(pkg, "pkg");
        Intrinsics.checkNotNullParameter(state, "state");
        ContentValues values = new ContentValues();
        values.put("pkg", pkg);
        values.put("network_state", state.name());
        // replace issues INSERT OR REPLACE, so a row that conflicts on a unique constraint is
        // replaced instead of raising an error. The state is stored by enum name, which is what
        // queryNetworkState parses back.
        this.database.replace("network_setting", null, values);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
