/*
 * Content provider with two roles. The internal path reads, inserts and deletes rows of the
 * sync_status_setting table. Four open-API paths turn inserted values into stat reports through
 * StatSyncStateHelper without storing them. onCreate sets up statistics, registers a network stat
 * callback with the cloud SDK, and obtains the database helper that the table paths need.
 */
package com.miui.cloudservice.stat;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.miui.cloudservice.sync.SyncStatusDbHelper;
import com.miui.cloudservice.util.DbUtils;
import com.xiaomi.micloudsdk.stat.MiCloudNetEventStatInjector;

public class StatProvider extends ContentProvider {
    static final int OPEN_SYNC_SETTING = 0;
    static final int OPEN_SYNC_SWITCH_STATE = 1;
    static final int OPEN_SYNC_RESULT_STATE = 2;
    static final int OPEN_SYNC_PHONE_STATE = 3;
    static final int OPEN_SYNC_TIME_CONSUME = 4;

    static final String AUTHORITY = "com.miui.cloudservice.StatProvider";
    private static final String TAG = "OpenApiStatProvider";
    private SyncStatusDbHelper dbHelper;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes are 0 for internal and 1 to 4 for the open paths. For example, a URI under
        // AUTHORITY with path open_sync_result matches 2 and goes to performSyncResultOpenApiStat.
        URI_MATCHER.addURI(AUTHORITY, "internal", OPEN_SYNC_SETTING);
        URI_MATCHER.addURI(AUTHORITY, "open_switch_state", OPEN_SYNC_SWITCH_STATE);
        URI_MATCHER.addURI(AUTHORITY, "open_sync_result", OPEN_SYNC_RESULT_STATE);
        URI_MATCHER.addURI(AUTHORITY, "open_sync_phone_state", OPEN_SYNC_PHONE_STATE);
        URI_MATCHER.addURI(AUTHORITY, "open_sync_time_consume", OPEN_SYNC_TIME_CONSUME);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the internal path deletes and returns the row count from DbUtils.delete. Any other
        // URI deletes nothing and returns 0.
        switch (URI_MATCHER.match(uri)) {
            case OPEN_SYNC_SETTING:
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Log.v(TAG, "delete sync setting");
                return DbUtils.delete(db,
                        "sync_status_setting",
                        selection,
                        selectionArgs
                );
            default:
                break;
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d(TAG, "insert: ");
        switch (URI_MATCHER.match(uri)) {
            // The only insert that writes to the database; the returned URI carries the new row
            // id.
            case OPEN_SYNC_SETTING:
                return insertSyncSetting(uri, values);
            // The open paths only report stats and write no row, yet the unchanged URI is returned
            // as the result. An unknown path returns null instead.
            case OPEN_SYNC_SWITCH_STATE:
                StatSyncStateHelper.performMasterAutoSyncSwitchOpenApiStat(uri, values);
                break;
            case OPEN_SYNC_RESULT_STATE:
                StatSyncStateHelper.performSyncResultOpenApiStat(uri, values);
                break;
            case OPEN_SYNC_PHONE_STATE:
                StatSyncStateHelper.performSyncPhoneStateOpenApiStat(getContext(), uri, values);
                break;
            case OPEN_SYNC_TIME_CONSUME:
                StatSyncStateHelper.performSyncTimeOpenApiStat(uri, values);
                break;
            default:
                Log.d(TAG, "insert: not match");
                return null;
        }
        return uri;
    }

    private Uri insertSyncSetting(Uri uri, ContentValues values) {
        // The values are reported as a stat before those same values are inserted as a row.
        StatSyncStateHelper.performSyncAutoSwitchOpenApiStat(values);
        long insertedId = DbUtils.insert(dbHelper.getWritableDatabase(),
                "sync_status_setting", null, values);
        Log.v(TAG, "insert id:" + insertedId);
        // The new id is appended as the last path segment, so id 5 on the internal URI gives
        // .../internal/5.
        return ContentUris.withAppendedId(uri, insertedId);
    }

    @Override
    public boolean onCreate() {
        // Providers are created when their process starts, so statistics are set up and the SDK's
        // network callback is registered before the provider serves any call.
        StatHelper.initialStatsIfNeeded(getContext());
        StatReporter.isStatEnabled(getContext());
        MiCloudNetEventStatInjector.getInstance().init(new NetEventStatCallbackImpl());
        // dbHelper is set only here, and delete, insert and query on the internal path depend on
        // it.
        dbHelper = SyncStatusDbHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d(TAG, "query sync setting status");
        // Only the internal path returns a cursor over sync_status_setting, using the caller's
        // projection, filter and sort. Other paths return null.
        switch (URI_MATCHER.match(uri)) {
            case OPEN_SYNC_SETTING:
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                return db.query("sync_status_setting",
                        projection, selection, selectionArgs,
                        null, null, sortOrder);
            default:
                break;
        }
        return null;
    }

    @Override
    public int update(
            Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update call throws a RuntimeException, so changes to the table go through delete
        // and insert.
        throw new RuntimeException("Do not support update().");
    }
}
