/*
 * Keeps one provider table in step with a namespace of the personal data cloud through PdcSyncer.
 * onPerformSync downloads first: findRow matches each cloud record to a row by the id column, and
 * the row is then deleted, updated or inserted, with subclasses adding columns through
 * onDownloaded; rows that are dirty here are skipped. It then uploads: readDirtyRows turns dirty
 * rows into create, update or delete records, and onRecordUploaded writes back the server's id and
 * eTag and clears dirty. The eTag is kept in the table as a decimal string and parsed back with
 * Long.parseLong for upload.
 */
package com.miui.cloudservice;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.micloudsdk.pdc.Pdc4SyncServerAdapter;
import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.PdcSyncer;
import com.xiaomi.opensdk.pdc.SyncRecord;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the sync adapters that keep one table of an app's provider in the personal data cloud:
 * each row is a record of the app's namespace, its columns (less _id and the sync columns) the
 * record's content. The table's sync columns hold the record id, its version (eTag), whether the
 * row changed since (dirty) and whether it was deleted. A sync downloads what changed in the cloud,
 * then uploads the rows that changed here.
 */
public abstract class PdcTableSyncAdapter extends AbstractThreadedSyncAdapter {
    private static final String TAG = "PdcTableSyncAdapter";
    protected final Context mContext;
    private final String mApp;
    private final String mNamespace;
    /**
     * Column holding the cloud record id; a null value marks a row that never reached the cloud,
     * which readDirtyRows sends as a create.
     */
    private final String mIdColumn;
    /**
     * Column holding the record's eTag as a decimal string, e.g. eTag 17 is stored as "17" and
     * parsed back to 17 before an update or delete.
     */
    private final String mETagColumn;

    protected PdcTableSyncAdapter(Context context, boolean autoInitialize, String app, String namespace,
            String idColumn, String eTagColumn) {
        super(context, autoInitialize);
        mContext = context;
        mApp = app;
        mNamespace = namespace;
        mIdColumn = idColumn;
        mETagColumn = eTagColumn;
    }

    /** The table, as its sync adapter writes it. */
    protected abstract Uri getTableUri(Account account);

    /** The rows of the table that belong to the account; null for all. */
    protected String getAccountSelection(Account account) {
        // Null adds no account condition. A subclass that returns a selection must use exactly two
        // ? placeholders, which readDirtyRows binds to the account name and then the account type.
        return null;
    }

    /** The columns a downloaded row gets beside its content, such as the account's calendar. */
    protected void onDownloaded(Account account, ContentValues values) {
    }

    /**
     * These five columns are bookkeeping, not content, so readDirtyRows leaves them out of the
     * uploaded JSON.
     */
    private boolean isSyncColumn(String column) {
        return "_id".equals(column) || mIdColumn.equals(column) || mETagColumn.equals(column)
                || "dirty".equals(column) || "deleted".equals(column);
    }

    @Override
    public void onPerformSync(final Account account, Bundle extras, String authority, ContentProviderClient provider,
            final SyncResult syncResult) {
        final Uri table = getTableUri(account);
        Pdc4SyncServerAdapter server = new Pdc4SyncServerAdapter(mApp, mNamespace);
        PdcSyncer syncer = new PdcSyncer(mContext);
        // The download's result is kept, but the upload below runs even when the download failed.
        boolean downloaded = syncer.download(server, new PdcSyncer.DownloadClient() {
            public boolean onBeginDownload() {
                return true;
            }

            public void onEndDownload() {
            }

            public void onServiceUnavailable(long retryInMs) {
                syncResult.delayUntil = retryInMs / 1000;
            }

            public void onResync() {
            }

            public boolean onRecordDownloaded(SyncRecord record) {
                long rowId = findRow(table, record.id);
                if (rowId == DIRTY) {
                    // changed here too: the upload that follows sends this phone's version
                    return true;
                }
                // A deleted record with no matching row (rowId -1) needs no work; a clean matching
                // row is removed.
                if (record.status == Constants.RecordStatus.DELETED) {
                    if (rowId > 0) {
                        mContext.getContentResolver().delete(ContentUris.withAppendedId(table, rowId), null, null);
                        syncResult.stats.numDeletes++;
                    }
                    return true;
                }
                // Content keys become columns with string values; the id, the eTag and a cleared
                // dirty flag are then put over whatever the content held.
                ContentValues values = toValues(record.contentJson);
                values.put(mIdColumn, record.id);
                values.put(mETagColumn, String.valueOf(record.eTag));
                values.put("dirty", 0);
                if (rowId > 0) {
                    mContext.getContentResolver().update(ContentUris.withAppendedId(table, rowId), values, null, null);
                    syncResult.stats.numUpdates++;
                } else {
                    // Only new rows pass through onDownloaded, so a subclass's extra columns are
                    // set once, at insert.
                    onDownloaded(account, values);
                    mContext.getContentResolver().insert(table, values);
                    syncResult.stats.numInserts++;
                }
                return true;
            }
        });
        boolean uploaded = syncer.upload(server, new PdcSyncer.UploadClient() {
            // Set in onBeginUpload, so getNextLocalRecord needs onBeginUpload to have run first.
            private Iterator<Pair<Long, SyncRecord>> dirty;

            public boolean onBeginUpload() {
                dirty = readDirtyRows(account, table).iterator();
                return true;
            }

            public void onEndUpload() {
            }

            public Pair<Long, SyncRecord> getNextLocalRecord() {
                // Returns null once every dirty row read at the start of the upload has been
                // handed out.
                return dirty.hasNext() ? dirty.next() : null;
            }

            public SyncRecord onUploadConflict(Long localId, Constants.ConflictType conflictType, SyncRecord local,
                    SyncRecord remote) {
                // the change made here wins over the cloud's newer version
                return local.status == Constants.RecordStatus.DELETED
                        ? new SyncRecord(remote.eTag, remote.id, null, null, remote.type, null, null,
                                Constants.RecordStatus.DELETED)
                        : PdcSyncer.newSyncRecordForUpdate(remote.eTag, remote.uniqueKey, remote.id, null, local.type,
                                local.contentJson, null);
            }

            public SyncRecord onInvalidRecord(Long localId, SyncRecord invalidRecord, Constants.ErrorType errorType) {
                // The row is only counted here; its dirty flag is not touched, so it is read again
                // on the next sync.
                syncResult.stats.numSkippedEntries++;
                return null;
            }

            public void onRecordUploaded(Long localId, SyncRecord local, SyncRecord remote) {
                Uri row = ContentUris.withAppendedId(table, localId);
                // A local delete is finished by removing the row once the upload for it is
                // reported done.
                if (local.status == Constants.RecordStatus.DELETED) {
                    mContext.getContentResolver().delete(row, null, null);
                    return;
                }
                ContentValues values = new ContentValues();
                // A created record gets its new cloud id here; each uploaded row also stores the
                // server's new eTag and clears dirty.
                values.put(mIdColumn, remote.id);
                values.put(mETagColumn, String.valueOf(remote.eTag));
                values.put("dirty", 0);
                mContext.getContentResolver().update(row, values, null, null);
            }

            public void onServiceUnavailable(long retryInMs) {
                syncResult.delayUntil = retryInMs / 1000;
            }
        });
        // One I/O exception is counted whether the download, the upload or both returned false.
        if (!downloaded || !uploaded) {
            syncResult.stats.numIoExceptions++;
        }
    }

    /**
     * Negative and distinct from -1 (no row); callers test rowId > 0 for an existing clean row.
     */
    private static final long DIRTY = -2;

    /** The row of the record, -1 when there is none, DIRTY when it changed here since the last sync. */
    private long findRow(Uri table, String recordId) {
        if (recordId == null) {
            return -1;
        }
        // Only the first row with this record id is used.
        try (Cursor c = mContext.getContentResolver().query(table, new String[] {"_id", "dirty"}, mIdColumn + "=?",
                new String[] {recordId}, null)) {
            // Example: a row with _id 12 and dirty 1 yields -2 (DIRTY); with dirty 0 it yields 12;
            // no matching row or a null cursor yields -1.
            return c == null || !c.moveToFirst() ? -1 : c.getInt(1) != 0 ? DIRTY : c.getLong(0);
        }
    }

    /** The changed rows as records to upload; a row deleted before it ever reached the cloud is just removed. */
    private java.util.List<Pair<Long, SyncRecord>> readDirtyRows(Account account, Uri table) {
        java.util.List<Pair<Long, SyncRecord>> records = new java.util.ArrayList<>();
        String selection = "dirty=1";
        String accountSelection = getAccountSelection(account);
        String[] args = null;
        // With the calendar subclass the selection becomes "dirty=1 AND calendar_id IN (...)" with
        // args {account name, account type}.
        if (accountSelection != null) {
            selection += " AND " + accountSelection;
            args = new String[] {account.name, account.type};
        }
        try (Cursor c = mContext.getContentResolver().query(table, null, selection, args, null)) {
            while (c != null && c.moveToNext()) {
                long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                String recordId = c.getString(c.getColumnIndexOrThrow(mIdColumn));
                String eTag = c.getString(c.getColumnIndexOrThrow(mETagColumn));
                boolean deleted = c.getInt(c.getColumnIndexOrThrow("deleted")) != 0;
                // Deleted before it ever had a cloud id, so there is nothing to tell the server
                // and the row is dropped now.
                if (deleted && recordId == null) {
                    mContext.getContentResolver().delete(ContentUris.withAppendedId(table, id), null, null);
                } else if (deleted) {
                    // A delete carries only the stored eTag and record id, no content.
                    records.add(Pair.create(id, new SyncRecord(Long.parseLong(eTag), recordId, null, null, mNamespace,
                            null, null, Constants.RecordStatus.DELETED)));
                } else {
                    JSONObject content = new JSONObject();
                    try {
                        // Each non-sync, non-null column goes into the content as a string, e.g. a
                        // label column holding work becomes {"label":"work"}.
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            if (!isSyncColumn(c.getColumnName(i)) && !c.isNull(i)) {
                                content.put(c.getColumnName(i), c.getString(i));
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "bad row " + id, e);
                        // A row whose content can't be built is logged and skipped, staying dirty
                        // for the next sync.
                        continue;
                    }
                    // No record id yet means a create in the cloud; otherwise the row updates its
                    // record at the stored eTag.
                    records.add(Pair.create(id, recordId == null
                            ? PdcSyncer.newSyncRecordForCreate(null, null, null, mNamespace, content, null)
                            : PdcSyncer.newSyncRecordForUpdate(Long.parseLong(eTag), null, recordId, null, mNamespace,
                                    content, null)));
                }
            }
        }
        return records;
    }

    /**
     * Each value is put as a string via optString; a null content gives empty values.
     */
    private static ContentValues toValues(JSONObject content) {
        ContentValues values = new ContentValues();
        if (content != null) {
            for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, content.optString(key));
            }
        }
        return values;
    }
}
