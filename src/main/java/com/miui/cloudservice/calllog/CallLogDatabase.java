/*
 * Reads and edits the system call log provider on behalf of cloud sync. Each row carries the bind
 * id in my_number, the server id in source_id, a tag in sync_1, and a mark_deleted flag.
 * bindCallLogs stamps rows with the current bind id. getDirtyCallLogs drops deleted rows that were
 * never uploaded and collects the rest that need uploading, collapsing local duplicates.
 * updatePushCallLog writes server results back by local _id, and updatePullCallLog applies server
 * entries matched by source_id. bindCallLogs, clearUnsyncedDirtyCallLogs and getDirtyCallLogs are
 * synchronized on the class, while the two update methods are not.
 */
package com.miui.cloudservice.calllog;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.miui.cloudservice.contacts.ContactManagerUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class CallLogDatabase {
    private static final String TAG = "CallLogDatabase";

    /**
     * The lookup helpers read column 0 as the row _id, so _id must stay first.
     */
    public static final String[] PROJECTION_CALL_LOGS = new String[]{CallLog.Calls._ID, "source_id", "sync_1", "mark_deleted", "my_number", "number", "type", "date", "duration", "firewalltype", "forwarded_call"};

    /**
     * Every query uses the sync-adapter URI and sorts by mark_deleted ascending, so live rows come
     * before deleted ones. This makes index 0 of a duplicate list the row that gets kept.
     */
    private static Cursor query(Context context, String[] projection, String selection, String[] selectionArgs) {
        return context.getContentResolver().query(ContactManagerUtils.addCallerIsSyncAdapterParameter(CallLog.Calls.CONTENT_URI), projection, selection, selectionArgs, "mark_deleted ASC");
    }

    public static synchronized void bindCallLogs(Context context, long bindId) {
        Log.d(TAG, "bindCallLogs()...");
        // -1 means no bind id was obtained, so no rows are stamped.
        if (bindId == -1) {
            Log.w(TAG, "bindCallLogs() with bindId == -1, return");
        } else {
            // NULL is tested explicitly because != never matches NULL in SQL. With bindId 42, rows
            // whose my_number is NULL or "7" become "42", and rows already "42" are skipped.
            Cursor c = query(context, new String[]{CallLog.Calls._ID}, "my_number IS NULL OR my_number!=?", new String[]{String.valueOf(bindId)});
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        bindCallLog(context, c.getLong(0), bindId);
                    }
                } finally {
                    c.close();
                }
            }
        }
    }

    static synchronized void clearUnsyncedDirtyCallLogs(Context context) {
        Log.d(TAG, "clearUnsyncedDirtyCallLogs() begin...");
        // A row marked deleted that never received a source_id was never uploaded, so it is
        // removed locally instead of being sent.
        Cursor c = query(context, new String[]{CallLog.Calls._ID}, "source_id IS NULL AND mark_deleted=1", null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    long rowId = c.getLong(0);
                    deleteCallLog(context, rowId);
                }
            } finally {
                c.close();
            }
        }
        Log.d(TAG, "clearUnsyncedDirtyCallLogs() end...");
    }

    public static synchronized ArrayList<CallLogEntry> getDirtyCallLogs(Context context, long bindId) {
        // This runs first so the query below never returns deleted rows that have no server copy.
        clearUnsyncedDirtyCallLogs(context);
        ArrayList<CallLogEntry> dirtyCallLogs = new ArrayList<>();
        // Dirty means either unuploaded rows for this bind id or any marked-deleted row, whatever
        // its my_number, restricted to the listed type values. Rows that createCallLogFromCursor
        // turns into null are skipped.
        Cursor c = query(context, PROJECTION_CALL_LOGS, "((my_number=? AND source_id IS NULL) OR mark_deleted=1) AND (type IN (1,2,3,4,10))", new String[]{String.valueOf(bindId)});
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    CallLogEntry callLog = CallLogEntry.createCallLogFromCursor(c);
                    if (callLog != null) {
                        dirtyCallLogs.add(callLog);
                    }
                }
            } finally {
                c.close();
            }
        }
        dirtyCallLogs = uniqueDirtyCallLogs(context, dirtyCallLogs);
        Log.d(TAG, "getDirtyCallLogs() found " + dirtyCallLogs.size() + " dirty call logs");
        return dirtyCallLogs;
    }

    /**
     * Same-source duplicates are collapsed first, then the entry is matched by source_id. On a
     * match, the row is deleted or its tags are updated. With no match, local rows with the same
     * bind id, number, type and date are removed, and the server entry is inserted unless it is
     * marked deleted.
     */
    public static void updatePullCallLog(Context context, CallLogEntry serverCallLog) {
        Log.d(TAG, "updatePullCallLog(): " + serverCallLog.toJsonObject());
        ensureSingleSyncedCallLog(context, serverCallLog);
        long rowId = findRowIdBySourceId(context, serverCallLog.getSourceId());
        if (rowId != -1) {
            if (serverCallLog.isMarkDeleted()) {
                deleteCallLog(context, rowId);
            } else {
                syncCallLog(context, rowId, serverCallLog);
            }
        } else {
            // This removes local copies of the same call that have not yet been linked to the
            // server id, so the insert below does not duplicate them.
            deleteCallLogs(context, findDuplicateCallLogs(context, serverCallLog));
            if (!serverCallLog.isMarkDeleted()) {
                insertCallLog(context, serverCallLog);
            }
        }
    }

    /**
     * Matches by the local _id carried in the entry. If that row is gone, or the id is not
     * positive, nothing changes.
     */
    public static void updatePushCallLog(Context context, CallLogEntry serverCallLog) {
        Log.d(TAG, "updatePushCallLog(): " + serverCallLog.toJsonObject());
        long rowId = findRowIdById(context, serverCallLog.getId());
        if (rowId == -1) {
            return;
        }
        if (serverCallLog.isMarkDeleted()) {
            deleteCallLog(context, rowId);
        } else {
            syncCallLog(context, rowId, serverCallLog);
        }
    }

    /**
     * Returns the first matching _id, or -1 when there is no match or the cursor is null.
     */
    private static long findRowIdBySourceId(Context context, String sourceId) {
        Cursor c = query(context, PROJECTION_CALL_LOGS, "source_id=?", new String[]{sourceId});
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return -1;
    }

    private static long findRowIdById(Context context, long id) {
        // Ids of zero or below are treated as absent without querying.
        if (id > 0) {
            Cursor c = query(context, PROJECTION_CALL_LOGS, "_id=?", new String[]{String.valueOf(id)});
            if (c != null) {
                try {
                    if (c.moveToFirst()) {
                        return c.getLong(0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return -1;
    }

    private static List<Long> findDuplicateCallLogs(Context context, CallLogEntry callLog) {
        List<Long> ids = new ArrayList<>();
        // The key is bind id, number, type and date. source_id is ignored, so synced and unsynced
        // copies both match.
        Cursor c = query(context, PROJECTION_CALL_LOGS, "my_number=? AND number=? AND type=? AND date=?", new String[]{String.valueOf(callLog.getBindId()), callLog.getNumber(), String.valueOf(callLog.getType()), String.valueOf(callLog.getDate())});
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        if (ids.size() > 1) {
            Log.d(TAG, "findDuplicateCallLogs() found " + ids.size() + " call logs: " + callLog.getId());
        }
        return ids;
    }

    private static void ensureSingleSyncedCallLog(Context context, CallLogEntry callLog) {
        List<Long> duplicateIds = findDuplicateCallLogsExt(context, callLog);
        int numCallLog = duplicateIds.size();
        if (numCallLog > 1) {
            // Keeps index 0, a live row thanks to the sort order, and deletes the rest. For ids
            // [5,9,12], rows 9 and 12 are removed.
            deleteCallLogs(context, duplicateIds.subList(1, numCallLog));
        }
    }

    /**
     * For each dirty entry not yet seen, its duplicate group is fetched. The entry is kept and the
     * group's first id is recorded. Later group members are deleted, even rows outside the dirty
     * list, and recorded as outdated so they are skipped when reached. For example, dirty A(3) and
     * B(8) with group [3,8] keep A, delete row 8, and then skip B.
     */
    private static ArrayList<CallLogEntry> uniqueDirtyCallLogs(Context context, ArrayList<CallLogEntry> dirtyCallLogs) {
        ArrayList<CallLogEntry> uniqueDirtyCallLogs = new ArrayList<>();
        HashSet<Long> dirtyIds = new HashSet<>();
        HashSet<Long> outdatedDirtyIds = new HashSet<>();
        int numCallLog = dirtyCallLogs.size();
        for (int i = 0; i < numCallLog; i++) {
            CallLogEntry callLog = dirtyCallLogs.get(i);
            long id = callLog.getId();
            if (!dirtyIds.contains(id)) {
                if (!outdatedDirtyIds.contains(id)) {
                    List<Long> duplicateIds = findDuplicateCallLogs(context, callLog);
                    int numDuplicatedCallLog = duplicateIds.size();
                    for (int j = 0; j < numDuplicatedCallLog; j++) {
                        long duplicatedId = duplicateIds.get(j);
                        if (!dirtyIds.contains(duplicatedId) && !outdatedDirtyIds.contains(duplicatedId)) {
                            // The first row of a duplicate group is kept, the rest are removed
                            if (j == 0) {
                                uniqueDirtyCallLogs.add(callLog);
                                dirtyIds.add(duplicatedId);
                                Log.d(TAG, "uniqueDirtyCallLogs() found unique call log: " + duplicatedId);
                            } else {
                                deleteCallLog(context, duplicatedId);
                                outdatedDirtyIds.add(duplicatedId);
                            }
                        }
                    }
                }
            }
        }
        return uniqueDirtyCallLogs;
    }

    private static List<Long> findDuplicateCallLogsExt(Context context, CallLogEntry callLog) {
        List<Long> ids = new ArrayList<>();
        // Adding source_id limits matches to copies of the same server entry.
        Cursor c = query(context, PROJECTION_CALL_LOGS, "source_id=? AND my_number=? AND number=? AND type=? AND date=?", new String[]{callLog.getSourceId(), String.valueOf(callLog.getBindId()), callLog.getNumber(), String.valueOf(callLog.getType()), String.valueOf(callLog.getDate())});
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ids.add(c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        if (ids.size() > 1) {
            Log.d(TAG, "findDuplicateCallLogsExt() found " + ids.size() + " call logs");
        }
        return ids;
    }

    private static Uri getUriById(long rowId) {
        return ContactManagerUtils.addCallerIsSyncAdapterParameter(ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, rowId));
    }

    private static Uri getUri() {
        return ContactManagerUtils.addCallerIsSyncAdapterParameter(CallLog.Calls.CONTENT_URI);
    }

    private static void bindCallLog(Context context, long rowId, long bindId) {
        Log.d(TAG, "bindCallLog(): rowId = " + rowId + ", bindId = " + bindId);
        if (rowId == -1) {
            Log.w(TAG, "bindCallLog() with rowId == -1, return");
            return;
        }
        ContentValues cv = new ContentValues();
        // The bind id is stored as a string in my_number, matching the string arguments used in
        // the selections.
        cv.put("my_number", String.valueOf(bindId));
        context.getContentResolver().update(getUriById(rowId), cv, null, null);
    }

    private static void syncCallLog(Context context, long rowId, CallLogEntry callLog) {
        Log.d(TAG, "syncCallLog(): " + rowId);
        if (rowId == -1) {
            Log.w(TAG, "syncCallLog() with rowId == -1, return");
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("source_id", callLog.getSourceId());
        // The source tag is written as a string here, while insertCallLog puts the raw value.
        cv.put("sync_1", String.valueOf(callLog.getSourceTag()));
        context.getContentResolver().update(getUriById(rowId), cv, null, null);
    }

    private static void deleteCallLog(Context context, long rowId) {
        Log.d(TAG, "deleteCallLog(): " + rowId);
        if (rowId == -1) {
            Log.w(TAG, "deleteCallLog() with rowId == -1, return");
        } else {
            context.getContentResolver().delete(getUriById(rowId), null, null);
        }
    }

    private static void deleteCallLogs(Context context, List<Long> rowIds) {
        if (rowIds != null && !rowIds.isEmpty()) {
            // For ids [9,12] the selection becomes "_id IN (9,12)". A null or empty list deletes
            // nothing.
            String selection = "_id IN (" + TextUtils.join(",", rowIds) + ")";
            Log.d(TAG, "deleteCallLogs(): " + selection);
            context.getContentResolver().delete(getUri(), selection, null);
        }
    }

    private static void insertCallLog(Context context, CallLogEntry callLog) {
        Log.d(TAG, "insertCallLog(): " + callLog.toJsonObject());
        ContentValues cv = new ContentValues();
        cv.put("source_id", callLog.getSourceId());
        cv.put("sync_1", callLog.getSourceTag());
        // The only caller inserts non-deleted entries, so from that path this is always 0.
        cv.put("mark_deleted", callLog.isMarkDeleted() ? 1 : 0);
        cv.put("my_number", callLog.getBindId());
        cv.put("number", callLog.getNumber());
        cv.put("type", callLog.getType());
        cv.put("date", callLog.getDate());
        cv.put("duration", callLog.getDuration());
        cv.put("firewalltype", callLog.getFirewallType());
        cv.put("forwarded_call", callLog.isForwardedCall() ? 1 : 0);
        // Unlike updates and deletes, the insert goes to the plain call log URI with
        // allow_voicemails=true instead of through addCallerIsSyncAdapterParameter.
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("allow_voicemails", "true").build(), cv);
    }
}
