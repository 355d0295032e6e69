/*
 * Keeps note folders in step between the local Notes provider and the server. initCache fills
 * three static maps (subject to row id, sync id to row id, and row id to sync id) that persist and
 * resolveConflict read, so it must run before them; insert, update and delete keep the two sync-id
 * maps current afterwards. An entity is built either from a provider cursor (endpoint type 1) or
 * from a server JSON entry (endpoint type 2), and that type decides how persist matches rows.
 * toJSON and getPath describe the upload, and resolveConflict applies the server reply by saving,
 * moving notes or soft-deleting. A parent id of -3 marks a folder as deleted throughout.
 */
package com.miui.cloudservice.notes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;

import miui.provider.Notes;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderEntity extends BaseEntity {

    /**
     * valueOf(Cursor) and initCache read these columns by position, so reordering them breaks
     * both; index 4 is sync_id and index 7 is subject.
     */
    public final static String[] FOLDER_PROJECTIONS = {
        "_id",
        "parent_id",
        "created_date",
        "modified_date",
        "sync_id",
        "local_modified",
        "version",
        "subject",
        "sync_tag",
        "notes_count",
    };

    // 1: read from the local provider, 2: parsed from a server entry
    private final int mEndpointType;

    /**
     * Maps a folder subject to its local row id; when two rows share a subject, the one read last
     * wins.
     */
    private static HashMap<String, Long> sDigestMap = new HashMap<String, Long>();

    /**
     * Maps server sync id to local row id and, in sIdMap, the reverse; only rows with a positive
     * sync id are entered.
     */
    private static HashMap<Long, Long> sSyncMap = new HashMap<Long, Long>();
    private static HashMap<Long, Long> sIdMap = new HashMap<Long, Long>();

    private long mId;
    private long mSyncId;
    private String mSyncTag;
    private long mCreatedDate;
    private long mModifiedDate;
    private String mSubject;
    private long mParentId;
    private int mLocalModified;
    private int mVersion;
    private int mNotesCount;

    /**
     * Clears all three maps before querying folder rows (type=1), so a null cursor throws and
     * leaves them empty rather than stale.
     */
    public static void initCache(Context context) throws NoteSyncException {
        sDigestMap.clear();
        sSyncMap.clear();
        sIdMap.clear();
        // Init cached subjects and sync ids of folders
        String selection = "type=1";
        Cursor cursor = context.getContentResolver()
                .query(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, FOLDER_PROJECTIONS,
                        selection, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    String digest = cursor.getString(7);
                    long syncId = cursor.getLong(4);
                    // Every folder is entered by subject, even one never uploaded, so persist can
                    // match a server entry to an unsynced local folder of the same name.
                    sDigestMap.put(digest, id);
                    if (syncId > 0) {
                        sSyncMap.put(syncId, id);
                        sIdMap.put(id, syncId);
                    }
                }
            } finally {
                cursor.close();
            }
        } else {
            throw new NoteSyncException("Fail to initCache for folder, cursor=null");
        }
    }

    /**
     * Returns Long.MIN_VALUE when absent; callers test for a value greater than zero.
     */
    public static long getFolderIdBySubject(String subject) {
        Long value = sDigestMap.get(subject);
        if (value != null) {
            return value;
        } else {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Same Long.MIN_VALUE sentinel as getFolderIdBySubject for an unknown sync id.
     */
    public static long getFolderIdBySyncId(long syncId) {
        Long value = sSyncMap.get(syncId);
        if (value != null) {
            return value;
        } else {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Reverse lookup with the same Long.MIN_VALUE sentinel.
     */
    public static long getSyncIdByFolderId(long folderId) {
        Long value = sIdMap.get(folderId);
        if (value != null) {
            return value;
        } else {
            return Long.MIN_VALUE;
        }
    }

    /**
     * The cursor must be on a row of a query that used FOLDER_PROJECTIONS, since every field is
     * read by column index.
     */
    public static FolderEntity valueOf(Cursor cursor) {
        FolderEntity entity = new FolderEntity(1);
        entity.mId = cursor.getLong(0);
        entity.mParentId = cursor.getLong(1);
        entity.mCreatedDate = cursor.getLong(2);
        entity.mModifiedDate = cursor.getLong(3);
        entity.mSyncId = cursor.getLong(4);
        entity.mLocalModified = cursor.getInt(5);
        entity.mVersion = cursor.getInt(6);
        entity.mSubject = cursor.getString(7);
        entity.mSyncTag = cursor.getString(8);
        entity.mNotesCount = cursor.getInt(9);
        return entity;
    }

    /**
     * For a server entry, id and tag are optional (optLong gives 0 when absent, so a sync id of 0
     * means no server id), while dates, subject and status are required and throw JSONException if
     * missing. mId, mVersion and mNotesCount stay 0 until persist finds a local row.
     */
    public static FolderEntity valueOf(JSONObject jFolder) throws JSONException {
        FolderEntity entity = new FolderEntity(2);
        entity.mSyncId = jFolder.optLong("id");
        entity.mSyncTag = NotesUtils.formatLong(jFolder.optLong("tag"));
        entity.mCreatedDate = jFolder.getLong("createDate");
        entity.mModifiedDate = jFolder.getLong("modifyDate");
        entity.mSubject = jFolder.getString("subject");
        entity.mLocalModified = 0;
        String status = jFolder.getString("status");
        // Any status other than "normal" becomes parent -3, so isDeleted treats it as deleted.
        if ("normal".equals(status)) {
            entity.mParentId = 0L;
        } else {
            entity.mParentId = -3L;
        }
        return entity;
    }

    /**
     * Folder rows flagged local_modified=1 are those awaiting upload; the caller owns and must
     * close the returned cursor.
     */
    public static Cursor getDirtyCursor(Context context) {
        String selection = "type=1 AND local_modified=1";
        return context.getContentResolver().query(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER,
                FOLDER_PROJECTIONS, selection, null, null);
    }

    /**
     * Reparents every row whose parent is fromFolderId and flags each as locally modified so the
     * moves are uploaded too; returns the affected count, which callers treat as zero or less
     * meaning the folder was already empty.
     */
    public static int moveNotes(Context context, long fromFolderId, long toFolderId)
            throws NoteSyncException {
        if (!checkFolderExists(context, toFolderId)) {
            throw new NoteSyncException("Can't find destination folder, folderId="
                    + toFolderId);
        }
        ContentValues values = new ContentValues();
        values.put("parent_id", toFolderId);
        values.put("local_modified", 1);
        String selection = "parent_id=" + fromFolderId;
        return context.getContentResolver().update(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER,
                values, selection, null);
    }

    /**
     * No existence check; the update count is ignored, so an unknown id changes nothing silently.
     */
    public static void markFolderDirty(Context context, long folderId) {
        ContentValues values = new ContentValues();
        values.put("local_modified", 1);
        String selection = "_id=" + folderId;
        context.getContentResolver().update(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER,
                values, selection, null);
    }

    /**
     * Queries the single row URI for the id; true when any row comes back, and a null cursor
     * throws instead of returning false.
     */
    private static boolean checkFolderExists(Context context, long folderId)
            throws NoteSyncException {
        Uri uri = ContentUris.withAppendedId(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER,
                folderId);
        String[] projections = { "_id" };
        Cursor cursor = context.getContentResolver().query(uri, projections, null, null, null);
        if (cursor != null) {
            try {
                return cursor.getCount() > 0 ? true : false;
            } finally {
                cursor.close();
            }
        } else {
            throw new NoteSyncException("Fail to checkFolderExists, cursor is null, folderId="
                    + folderId);
        }
    }

    private FolderEntity(int endpointType) {
        mEndpointType = endpointType;
    }

    @Override
    /**
     * Get the Content-Key header
     */
    public String getCkey(String deviceDigest) {
        // With mId 12, mVersion 3 and digest "abc" the key is "12-3-abc"; Locale.US keeps the
        // digits in ASCII.
        return String.format(Locale.US, "%d-%d-%s", mId, mVersion, deviceDigest);
    }

    @Override
    /**
     * Get SYNC TAG
     */
    public String getSyncTag() {
        return mSyncTag;
    }

    @Override
    /**
     * Get path for GET/POST/DELETE request
     */
    public String getPath(String accountName) {
        // Deletion is checked first, so a deleted folder always targets the delete path by sync
        // id; readySync keeps deleted folders without a sync id from reaching this.
        if (isDeleted()) {
            return NotesUtils.formatUrl("/mic/note/v2/user/%s/full/%d/delete", accountName, mSyncId);
        } else if (mSyncId > 0) {
            // A folder with a server id addresses itself; one without posts to the collection
            // path, which creates it.
            return NotesUtils.formatUrl("/mic/note/v2/user/%s/folder/%d", accountName, mSyncId);
        } else {
            return NotesUtils.formatUrl("/mic/note/v2/user/%s/folder", accountName);
        }
    }

    @Override
    /**
     * Check whether the folder is marked as deleted
     */
    public boolean isDeleted() {
        return mParentId == -3L;
    }

    public boolean readySync(Context context) throws NoteSyncException {
        boolean readySync = true;
        // A folder deleted locally but never uploaded has nothing on the server, so persist
        // removes it locally and false tells the caller to send no request.
        if (isDeleted() && mSyncId <= 0) {
            persist(context);
            readySync = false;
        }
        return readySync;
    }

    @Override
    /**
     * Convert local folder to JSONObject
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject folderObj = new JSONObject();
        // id and tag are sent only when known, so a new folder goes up with neither.
        if (mSyncId > 0) {
            folderObj.put("id", mSyncId);
        }
        if (!TextUtils.isEmpty(mSyncTag)) {
            folderObj.put("tag", mSyncTag);
        }
        folderObj.put("type", "folder");
        // Status mirrors isDeleted, the inverse of the mapping in valueOf(JSONObject).
        if (isDeleted()) {
            folderObj.put("status", "deleted");
        } else {
            folderObj.put("status", "normal");
        }
        folderObj.put("createDate", mCreatedDate);
        folderObj.put("modifyDate", mModifiedDate);
        folderObj.put("subject", mSubject);
        return folderObj;
    }

    @Override
    public void resolveConflict(Context context, JSONObject jResponse) throws JSONException,
            NoteSyncException {
        final String SYNC_TAG = "FolderEntity";
        // Code 51001 means the server has no folder for this sync id, 51005 means it refused to
        // delete a non-empty folder, and anything else is read as a data object.
        int code = jResponse.getInt("code");
        // Can't find folder by sync_id
        if (code == 51001) {
            Log.e(SYNC_TAG, "Can't find folder, sync_id=" + mSyncId);
            if (!isDeleted()) {
                // 1. Upload to server with sync_id=0
                // 2. Mark as modified local
                mSyncId = 0;
                mSyncTag = "";
                persistSync(context);
                NoteEntity.markNoteDirty(context, mId);
                throw new NoteSyncException("Can't find folder, sync_id=" + mSyncId);
            } else {
                // Deleted locally and missing at server, drop the local folder
                persist(context);
            }
        } else if (code == 51005) {
            Log.e(SYNC_TAG, "Folder is not empty, sync_id=" + mSyncId);
            // When the server rejects a delete and the local folder still holds notes, moving it
            // back to parent 0 restores it; persist then updates the row with the version check.
            if (isDeleted() && mNotesCount > 0) {
                // Move out of the trash
                mParentId = 0L;
                persist(context);
            }
        } else {
            JSONObject jData = SyncManager.getResponseDataObject(jResponse);

            boolean conflict = jData.optBoolean("conflict", false);
            if (conflict) {
                Log.e(SYNC_TAG, "Conflict with folder on server, id=" + mId);
                JSONObject jConflictFolder = jData.getJSONObject("conflictEntry");
                // The server entry becomes an endpoint 2 entity, so its persist matches by sync
                // id, then subject.
                FolderEntity conflictFolder = FolderEntity.valueOf(jConflictFolder);
                if (isDeleted()) {
                    // If only the local side is deleted while the server folder lives, nothing is
                    // done here.
                    if (conflictFolder.isDeleted()) {
                        // Server folder is deleted too, delete local folder only
                        Log.e(SYNC_TAG, "Resolve conflict: server folder is deleted, delete folder "
                                + mId);
                        persist(context);
                    }
                } else {
                    // If the conflicting server folder exists locally, move local notes to that folder
                    long movedTo = getFolderIdBySyncId(conflictFolder.mSyncId);
                    if (movedTo > 0) {
                        Log.e(SYNC_TAG, "Resolve conflict: move notes from folder " + mId +
                                " to folder " + movedTo);
                        int count = moveNotes(context, mId, movedTo);
                        // markDelete runs only when nothing moved, and it still needs
                        // notes_count=0 and an unchanged version.
                        if (count <= 0) {
                            Log.e(SYNC_TAG, "Resolve conflict: mark folder " + mId + " deleted");
                            markDelete(context);
                        }
                    } else {
                        Log.e(SYNC_TAG, "Resolve conflict: overwrite notes in folder "
                                + mId + " with sync_id " + conflictFolder.mSyncId);
                        // persist sets conflictFolder.mId from a subject match or a fresh insert,
                        // and moveNotes needs that id as its destination.
                        conflictFolder.persist(context);
                        // Store the notes in the folder saved from the server entry
                        int count = moveNotes(context, mId, conflictFolder.mId);
                        if (count <= 0) {
                            Log.e(SYNC_TAG, "Resolve conflict: mark folder " + mId + " deleted");
                            markDelete(context);
                        }
                    }
                }
            } else {
                // An existing folder only gets a new tag, while a newly created one takes its id
                // and tag from the returned entry.
                if (mSyncId > 0) {
                    mSyncTag = jData.getString("tag");
                    // Make the local modified flag as off, means there is no
                    // modification to local data since last synchronization
                    mLocalModified = 0;
                    try {
                        // persist for a cursor entity updates with a version check, so a local
                        // edit made since the read makes it throw; the fallback stores only sync
                        // id and tag and leaves the dirty flag set, so the edit is uploaded next
                        // time.
                        persist(context);
                    } catch (NoteSyncException ne) {
                        // Fall back to storing sync_id and sync_tag only
                        Log.d(SYNC_TAG, "Fail to persist modified flag", ne);
                        persistSync(context);
                    }
                } else {
                    JSONObject jEntry = jData.getJSONObject("entry");
                    mSyncId = jEntry.getLong("id");
                    mSyncTag = jEntry.getString("tag");
                    // Make the local modified flag as off, means there is no
                    // modification to local data since last synchronization
                    mLocalModified = 0;
                    try {
                        persist(context);
                    } catch (NoteSyncException ne) {
                        // Fall back to storing sync_id and sync_tag only
                        Log.d(SYNC_TAG, "Fail to persist modified flag", ne);
                        persistSync(context);
                    }
                }
            }
        }
    }

    /**
     * Writes just sync_id and sync_tag by row id, with no conditions and no cache update, and
     * leaves local_modified as it is in the provider.
     */
    private void persistSync(Context context) {
        ContentValues values = new ContentValues();
        values.put("sync_id", mSyncId);
        values.put("sync_tag", mSyncTag);
        Uri uri = ContentUris.withAppendedId(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, mId);
        context.getContentResolver().update(uri, values, null, null);
    }

    @Override
    public void persist(Context context) throws NoteSyncException {
        // A local entity is matched by version only, so an edit since it was read fails the write
        // instead of being overwritten.
        if (mEndpointType == 1) {
            if (isDeleted()) {
                delete(context, false, true);
            } else {
                update(context, false, true);
            }
        } else if (mEndpointType == 2) {
            // A server entry found by sync id is written only where local_modified=0, so unsent
            // local edits are not overwritten.
            mId = getFolderIdBySyncId(mSyncId);
            if (mId > 0) {
                if (isDeleted()) {
                    delete(context, true, false);
                } else {
                    update(context, true, false);
                }
            } else {
                // Matched only by subject, the update falls back to a subject and parent_id match;
                // a deleted server entry with no sync-id match is ignored, as nothing local
                // represents it.
                mId = getFolderIdBySubject(mSubject);
                if (mId > 0) {
                    if (!isDeleted()) {
                        update(context, false, false);
                    }
                } else {
                    if (!isDeleted()) {
                        insert(context);
                    }
                }
            }
        } else {
            throw new NoteSyncException("Can't persist temparay note");
        }
    }

    /**
     * The new row id is parsed from the last segment of the returned URI; a null URI gives 0 and
     * throws. Only the sync-id maps are updated, not the subject map.
     */
    private void insert(Context context) throws NoteSyncException {
        ContentValues values = getContentValues();
        Uri uri = context.getContentResolver().insert(
                Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, values);
        mId = uri != null ? Long.parseLong(uri.getLastPathSegment()) : 0;
        if (mId <= 0) {
            throw new NoteSyncException("Fail to update folder, sync_id=" + mSyncId);
        }
        if (mSyncId > 0) {
            sSyncMap.put(mSyncId, mId);
            sIdMap.put(mId, mSyncId);
        }
    }

    /**
     * Zero affected rows throws; for example, with checkVersion and mVersion 5 while the row is
     * now at version 6, count is 0.
     */
    private void update(Context context, boolean checkModify, boolean checkVersion)
            throws NoteSyncException {
        ContentValues values = getContentValues();
        Uri uri = ContentUris.withAppendedId(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER,
                mId);
        Object[] selectionParams = getSelectionParams(checkModify, checkVersion);
        String selection = (String) selectionParams[0];
        String[] selectionArgs = (String[]) selectionParams[1];
        int count = context.getContentResolver().update(uri, values, selection,
                selectionArgs);
        if (count <= 0) {
            throw new NoteSyncException("Fail to update folder, id=" + mId);
        }
        if (mSyncId > 0) {
            sSyncMap.put(mSyncId, mId);
            sIdMap.put(mId, mSyncId);
        }
    }

    /**
     * With checkModify true and checkVersion false the final selection is "(local_modified=0) AND
     * notes_count=0"; the row is removed from both sync-id maps only after a successful delete.
     */
    private void delete(Context context, boolean checkModify, boolean checkVersion)
            throws NoteSyncException {
        Object[] selectionParams = getSelectionParams(checkModify, checkVersion);
        String selection = (String) selectionParams[0];
        String[] selectionArgs = (String[]) selectionParams[1];
        // Folder can be deleted only when all notes within it have been move out
        selection = "(" + selection + ") AND notes_count=0";
        Uri uri = ContentUris.withAppendedId(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER,
                mId);
        int count = context.getContentResolver().delete(uri, selection, selectionArgs);
        if (count <= 0) {
            throw new NoteSyncException("Fail to delete folder, id=" + mId);
        }
        sSyncMap.remove(mSyncId);
        sIdMap.remove(mId);
    }

    /**
     * Holds the full folder row; type 1 marks it as a folder, and version is not written here.
     */
    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("sync_id", mSyncId);
        values.put("sync_tag", mSyncTag);
        values.put("created_date", mCreatedDate);
        values.put("modified_date", mModifiedDate);
        values.put("subject", mSubject);
        values.put("parent_id", mParentId);
        values.put("local_modified", mLocalModified);
        values.put("type", 1);
        values.put("account_id", AccountEntity.getAccountId());
        return values;
    }

    /**
     * Returns a two-element array of selection and arguments. Both flags true with mVersion 4
     * gives "local_modified=0 AND version=4" with null arguments; both false gives the subject and
     * parent placeholders with mSubject and mParentId as arguments.
     */
    private Object[] getSelectionParams(boolean checkModify, boolean checkVersion) {
        String selection = null;
        String[] selectionArgs = null;
        if (checkModify) {
            selection = "local_modified=0";
        }
        if (checkVersion) {
            if (selection == null) {
                selection = "";
            } else {
                selection += " AND ";
            }
            selection += "version=" + mVersion;
        }
        if (selection == null) {
            // Without other checks, match the folder by subject and parent
            selection = "subject=? AND parent_id=?";
            selectionArgs = new String[] {
                    mSubject,
                    Long.toString(mParentId)
            };
        }

        return new Object[] {
                selection,
                selectionArgs,
        };
    }

    /**
     * Soft delete: parent -3 with the dirty flag set, so the deletion is uploaded next sync. It
     * applies only to an empty folder whose version still matches, and the update count is
     * ignored.
     */
    private void markDelete(Context context) {
        String selection = "_id=? AND notes_count=0 AND version=?";
        String[] selectionArgs = new String[] {
                Long.toString(mId),
                Long.toString(mVersion)
        };

        ContentValues values = new ContentValues();
        values.put("parent_id", -3);
        // Mark this folder modified so the deletion is uploaded at the next
        // synchronization
        values.put("local_modified", 1);
        context.getContentResolver().update(
                Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, values, selection,
                selectionArgs);
    }
}
