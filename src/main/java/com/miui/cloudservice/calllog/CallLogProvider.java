package com.miui.cloudservice.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

import com.miui.cloudservice.contacts.ContactManagerUtils;

import java.util.ArrayList;

import miui.provider.BatchOperation;

/**
 * The call log sync's view of the system call log provider: which rows belong to a SIM slot's bind
 * id, which rows go up, and how pulled and pushed entries are written back (CallLogDatabase).
 */
public class CallLogProvider {
    private static final String SIM_COLUMN = "simid";

    /** Rows deleted locally that never reached the server need no sync: removed before it. */
    public static void prepare(Context context) {
        CallLogDatabase.clearUnsyncedDirtyCallLogs(context);
    }

    public static void beginSync(Context context) {
        // The system call log provider needs nothing before a sync.
    }

    /** Lets the call log screens show what the sync wrote as a sync adapter. */
    public static void finishSync(Context context) {
        context.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null, false);
    }

    /** Unbound rows made on the slot's SIM are bound to its bind id. */
    public static void assignBindId(Context context, int simSlot, long bindId) {
        bind(context, "my_number IS NULL AND " + SIM_COLUMN + "=?", new String[] {String.valueOf(simSlot)}, bindId);
    }

    /** Unbound rows made on no SIM that is present now are bound to the given slot's bind id. */
    public static void assignBindIdForAbsentSlot(Context context, int simSlot, long bindId) {
        bind(context, "my_number IS NULL", null, bindId);
    }

    private static void bind(Context context, String selection, String[] args, long bindId) {
        ContentValues values = new ContentValues();
        values.put("my_number", String.valueOf(bindId));
        context.getContentResolver().update(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(CallLog.Calls.CONTENT_URI), values, selection, args);
    }

    public static ArrayList<CallLogEntry> queryCallLogsToPush(Context context, long bindId) {
        return CallLogDatabase.getDirtyCallLogs(context, bindId);
    }

    public static void applyPulledCallLog(Context context, CallLogEntry entry, int simSlot, BatchOperation batch) {
        CallLogDatabase.updatePullCallLog(context, entry);
    }

    public static void applyPushedCallLog(Context context, CallLogEntry entry, int simSlot, BatchOperation batch) {
        CallLogDatabase.updatePushCallLog(context, entry);
    }

    /**
     * A full resync begins: the synced rows of the bind id lose their tag; the pull gives it back
     * to each row the server still has (CallLogDatabase.syncCallLog).
     */
    public static void beginCallLogResync(Context context, long bindId) {
        ContentValues values = new ContentValues();
        values.putNull("sync_1");
        context.getContentResolver().update(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(CallLog.Calls.CONTENT_URI), values,
                "my_number=? AND source_id IS NOT NULL", new String[] {String.valueOf(bindId)});
    }

    /** After the pull: synced rows that the server no longer has are removed. */
    public static void endCallLogResync(Context context, long bindId) {
        context.getContentResolver().delete(
                ContactManagerUtils.addCallerIsSyncAdapterParameter(CallLog.Calls.CONTENT_URI),
                "my_number=? AND source_id IS NOT NULL AND sync_1 IS NULL", new String[] {String.valueOf(bindId)});
    }
}
