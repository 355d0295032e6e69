/*
 * Converts notes between rows of the notes content provider and the JSON used by the cloud note
 * service, and writes notes fetched from the server back into the provider. Three static maps,
 * filled by initCache, link a content digest and a server sync id to a local row id; persist,
 * insert, update and delete keep them current, so initCache has to run before notes parsed from
 * JSON are persisted. Notes read from a cursor are uploaded through toJSON, getPath and
 * resolveConflict, while notes parsed from JSON are matched to local rows by sync id first, then
 * by digest.
 */
package com.miui.cloudservice.notes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.xiaomi.accountsdk.utils.CloudCoder;
import miui.provider.Notes;
import miui.util.ErrorReportUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteEntity extends BaseEntity {
    /**
     * Column order matters: valueOf(Cursor) reads these columns by index 0 to 12, so adding,
     * removing or reordering a column means changing those indices too.
     */
    public static final String[] NOTE_PROJECTIONS = { //
    "_id", //
            "parent_id", //
            "alert_date", //
            "bg_color_id", //
            "created_date", //
            "modified_date", //
            "sync_id", //
            "local_modified", //
            "origin_parent_id", //
            "version", //
            "sync_tag", //
            "snippet", //
            "stick_date", //
    };

    /**
     * Maps the SHA-1 digest of trimmed snippet, parent id and alert date to a local row id; when
     * several rows share a digest, the last one stored wins.
     */
    private static HashMap<String, Long> sDigestMap = new HashMap<String, Long>();

    /**
     * Maps a server sync id to a local row id; it only holds entries with a positive sync id.
     */
    private static HashMap<Long, Long> sSyncMap = new HashMap<Long, Long>();

    /**
     * Inverse of sSyncMap, from local row id to sync id; a row without an entry here has no sync
     * id recorded in the cache.
     */
    private static HashMap<Long, Long> sIdMap = new HashMap<Long, Long>();

    /**
     * Rebuilds all three caches from every row with type=0, and also removes duplicate rows that
     * have the same digest.
     */
    public static void initCache(Context context) throws NoteSyncException {
        sDigestMap.clear();
        sSyncMap.clear();
        sIdMap.clear();
        Cursor note_cursor = context.getContentResolver().query(//
                Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, //
                NOTE_PROJECTIONS, //
                "type=0", //
                null, //
                null);

        if (note_cursor == null) {
            throw new NoteSyncException("Fail to initCache for note, cursor=null");
        }

        try {
            while (note_cursor.moveToNext()) {
                NoteEntity note = NoteEntity.valueOf(note_cursor);
                String digest = getDigest(note.mSnippet, note.mParentId, note.mAlertDate);
                Long oldId = sDigestMap.get(digest);
                // need delete duplicate if note without sync_id
                if (oldId != null) {
                    // A later duplicate that has no sync id is removed outright, using a
                    // version-checked delete, and is left out of the caches.
                    if (note.mSyncId <= 0) {
                        note.delete(context, false, true);
                        continue;
                    } else {
                        Long oldSyncId = sIdMap.get(oldId);
                        // The later row has a sync id but the earlier row with the same digest
                        // does not, so the earlier row is deleted instead. The entity is built
                        // from the current cursor row and then given the earlier row's id, so the
                        // fallback selection on parent, alert date and snippet still matches.
                        if (oldSyncId == null) {
                            NoteEntity oldNote = NoteEntity.valueOf(note_cursor);
                            oldNote.mId = oldId;
                            oldNote.delete(context, false, false);
                        }
                    }
                }
                // If both rows have sync ids, both rows are kept and the digest now points to the
                // later row.
                sDigestMap.put(digest, note.mId);
                if (note.mSyncId > 0) {
                    sSyncMap.put(note.mSyncId, note.mId);
                    sIdMap.put(note.mId, note.mSyncId);
                }
            }
        } finally {
            note_cursor.close();
        }
    }

    /**
     * Returns Long.MIN_VALUE on a miss, so callers test for a positive result.
     */
    public static long getCachedNote(String snippet, long parentId, long alertDate) throws NoteSyncException {
        String digest = getDigest(snippet, parentId, alertDate);
        Long id = sDigestMap.get(digest);
        return (id == null ? Long.MIN_VALUE : id);
    }

    public static long getCachedNote(long syncId) {
        Long id = sSyncMap.get(syncId);
        return (id == null ? Long.MIN_VALUE : id);
    }

    /**
     * Entities built here use endpoint type 1, which makes persist write with a version check on
     * the row that was read.
     */
    public static NoteEntity valueOf(Cursor note_cursor) {
        NoteEntity note = new NoteEntity(1);

        // <<NOTE_PROJECTIONS
        note.mId = note_cursor.getLong(0); // BaseColumns._ID
        note.mParentId = note_cursor.getLong(1);
        note.mAlertDate = note_cursor.getLong(2);
        note.mBgColorId = note_cursor.getInt(3);
        note.mCreatedDate = note_cursor.getLong(4);
        note.mModifiedDate = note_cursor.getLong(5);
        note.mSyncId = note_cursor.getLong(6);
        note.mLocalModified = note_cursor.getInt(7);
        note.mOriginParentId = note_cursor.getLong(8);
        note.mVersion = note_cursor.getInt(9);
        note.mSyncTag = note_cursor.getString(10);
        note.mSnippet = note_cursor.getString(11);
        note.mStickDate = note_cursor.getLong(12);
        // >>NOTE_PROJECTIONS

        return note;
    }

    /**
     * Entities built here use endpoint type 2, so persist has to find the local row through the
     * caches. optLong returns 0 for a missing id, which marks the note as not yet synced.
     */
    public static NoteEntity valueOf(JSONObject note_obj) throws JSONException, NoteSyncException {
        NoteEntity note = new NoteEntity(2);

        note.mSyncId = note_obj.optLong("id");
        // The numeric tag is kept as a string because toJSON and getSyncTag treat the tag as text.
        note.mSyncTag = NotesUtils.formatLong(note_obj.optLong("tag"));
        note.mAlertDate = note_obj.optLong("alertDate");
        note.mBgColorId = note_obj.getInt("colorId");
        note.mCreatedDate = note_obj.getLong("createDate");
        note.mModifiedDate = note_obj.getLong("modifyDate");

        // text data
        note.mDatas = new ArrayList<DataEntity>();
        String content = note_obj.optString("content", "");
        DataEntity dataEnt = DataEntity.newTextData(content);
        note.mDatas.add(dataEnt);

        // parent id
        String status = note_obj.getString("status");
        long folderId = note_obj.optLong("folderId");
        // Maps the server folder to a local parent: folderId 0 becomes parent 0 and folderId 1
        // becomes -2. Any other folder uses its local id when that folder is already known;
        // otherwise the parent becomes -1 and the server folder id is kept in mOriginParentId for
        // resolveIsolated.
        if ("normal".equals(status)) {
            if (folderId == 0L) {
                note.mParentId = 0L;
            } else {
                if (folderId == 1L) {
                    note.mParentId = -2L;
                } else {
                    long parentId = FolderEntity.getFolderIdBySyncId(folderId);
                    if (parentId > 0) {
                        note.mParentId = parentId;
                    } else {
                        note.mOriginParentId = folderId;
                        note.mParentId = -1L;
                    }
                }
            }
        } else {
            // Any status other than "normal" marks the note as deleted (parent -3), and the server
            // folder is kept in mOriginParentId.
            note.mOriginParentId = folderId;
            note.mParentId = -3L;
        }

        // settings
        JSONObject settingObj = note_obj.optJSONObject("setting");
        if (settingObj != null) {
            // call
            JSONObject callObj = settingObj.optJSONObject("call");
            if (callObj != null) {
                String phoneNumber = callObj.getString("phone");
                long callDate = callObj.getLong("time");
                note.mDatas.add(DataEntity.newCallData(phoneNumber, callDate));
            }

            // file data
            JSONArray dataArray = settingObj.optJSONArray("data");

            if (dataArray != null) {
                int dataCount = dataArray.length();
                for (int i = 0; i < dataCount; i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    String cloudId = dataObj.getString("fileId");
                    String mimeType = dataObj.getString("mimeType");
                    String digest = dataObj.getString("digest");

                    note.mDatas.add(DataEntity.newFileData(mimeType, cloudId, digest));
                    // Attachment references in the content are rewritten from the cloud file id to
                    // the digest, which is the form the local text holds. replaceAll treats
                    // cloudId as a regular expression.
                    dataEnt.setContent(dataEnt.getContent().replaceAll(cloudId, digest));
                }
            }

            // sticky date
            note.mStickDate = settingObj.optLong("stickyTime", 0L);
            // A negative sticky time from the server is clamped to 0, meaning not sticky.
            if (note.mStickDate < 0) {
                note.mStickDate = 0L;
            }

            // re-verify note if note is not deleted
            if (!note.isDeleted()) {
                // Verification only runs when a setting object is present.
                note.verify();
            }
        }

        // The snippet is taken after the file ids have been replaced, so its digest matches the
        // one computed for the stored local row.
        note.mSnippet = dataEnt.getContent();

        return note;
    }

    /**
     * Second pass for notes whose folder was still unknown when they were saved (parent -1). By
     * now the folders should have been synced, so the folder is looked up again by its server id.
     */
    public static void resolveIsolated(Context context) throws NoteSyncException {
        Cursor cursor = context.getContentResolver().query(//
                Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, //
                NOTE_PROJECTIONS, //
                "type=0 AND parent_id=-1", //
                null, //
                null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    NoteEntity ent = NoteEntity.valueOf(cursor);
                    long parentId = FolderEntity.getFolderIdBySyncId(ent.mOriginParentId);
                    if (parentId > 0) {
                        ent.mParentId = parentId;
                    } else {
                        // The folder still cannot be found, so the note is moved to parent 0 and
                        // marked modified so that it is uploaded with its new placement.
                        String errmsg = "Cann't find folder(sync_id=" + ent.mOriginParentId + ") for note(sync_id=" + ent.mSyncId + ")";
                        Log.e("NoteEntity", errmsg);
                        ErrorReportUtils.sendExceptionErrorReport(context, new NoteSyncException(errmsg));
                        ent.mParentId = 0L;
                        ent.mLocalModified = 1;
                    }
                    ent.mOriginParentId = 0;

                    // These entities come from a cursor, so persist performs a version-checked
                    // update.
                    ent.persist(context);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Marks every row under the given parent as locally modified. Unlike the queries in this
     * class, this update does not filter on type.
     */
    public static void markNoteDirty(Context context, long folderId) {
        ContentValues values = new ContentValues();
        values.put("local_modified", 1);
        String whereClause = "parent_id=" + folderId;
        context.getContentResolver().update(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, values, whereClause, null);
    }

    /**
     * Returns the notes to upload; the caller owns the cursor and must close it.
     */
    public static Cursor getDirtyCursor(Context context) {
        return context.getContentResolver().query(//
                Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, //
                NOTE_PROJECTIONS, //
                "type=0 AND local_modified=1", //
                null, //
                null);
    }

    /**
     * Example: snippet " hi ", parent 5 and alert 0 give the source "hi|5|0". Only leading and
     * trailing whitespace is ignored, so the snippet must not be null.
     */
    private static String getDigest(String snippet, long parentId, long alertDate) throws NoteSyncException {
        String digestSource = snippet.trim() + '|' + parentId + '|' + alertDate;
        try {
            return CloudCoder.getDataSha1Digest(digestSource.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new NoteSyncException(e);
        }
    }

    private long mId;
    private long mSyncId;
    private long mParentId;
    private long mOriginParentId;
    private String mSyncTag;
    private long mAlertDate;
    private int mBgColorId;
    private long mCreatedDate;
    private long mModifiedDate;
    private int mVersion;
    private long mStickDate;
    private int mLocalModified;
    private ArrayList<DataEntity> mDatas;
    private String mSnippet;

    /**
     * Takes the value 1 (built from a cursor) or 2 (built from JSON); persist picks its strategy
     * from this value.
     */
    private final int mEndpointType;

    private NoteEntity(int endpointType) {
        mEndpointType = endpointType;
    }

    @Override
    public String getCkey(String deviceDigest) {
        // Example: id 12, version 3 and device digest "abc" give "12-3-abc".
        return String.format(Locale.US, "%d-%d-%s", mId, mVersion, deviceDigest);
    }

    @Override
    public String getSyncTag() {
        return mSyncTag;
    }

    @Override
    public String getPath(String account) {
        // A deleted note targets ".../full/<syncId>/delete". A synced note targets its own note
        // path, and a note without a sync id uses the collection path, which creates a new note.
        if (isDeleted()) {
            return NotesUtils.formatUrl("/mic/note/v2/user/%s/full/%d/delete", account, mSyncId);
        } else {
            return (mSyncId > 0 ? NotesUtils.formatUrl("/mic/note/v2/user/%s/note/%d", account, mSyncId) : NotesUtils.formatUrl(
                    "/mic/note/v2/user/%s/note", account));
        }
    }

    @Override
    public boolean isDeleted() {
        return mParentId == -3L;
    }

    /**
     * If more than one text data entry exists, the snippet comes from the last one.
     */
    public ArrayList<DataEntity> loadDatas(Context context) throws NoteSyncException {
        mDatas = DataEntity.getDatasByNote(context, mId);
        for (DataEntity dataEnt : mDatas) {
            if (dataEnt.isTextData()) {
                mSnippet = dataEnt.getContent();
            }
        }
        return mDatas;
    }

    /**
     * Returns false without uploading for a note that was deleted locally and never synced, after
     * deleting its row. Otherwise the note is ready only when its folder's sync id is not
     * negative.
     */
    public boolean readySync(Context context) throws NoteSyncException {
        boolean ready = false;
        if (isDeleted() && mSyncId <= 0) {
            // deleted locally and never synced, just remove it locally
            persist(context);
        } else {
            ready = (getFolderSyncId() >= 0);
        }
        return ready;
    }

    private long getFolderSyncId() {
        // Uses the same folder mapping as toJSON: deleted notes or notes at parent 0 give 0,
        // parent -2 gives 1, and any other parent gives the folder's sync id.
        return (isDeleted() || (mParentId == 0L) ? 0
                : (mParentId == -2L ? 1L : FolderEntity.getSyncIdByFolderId(mParentId)));
    }

    @Override
    public JSONObject toJSON() throws JSONException, NoteSyncException {
        JSONObject noteObj = new JSONObject();
        if (mSyncId > 0) {
            noteObj.put("id", mSyncId);
        }
        if (!TextUtils.isEmpty(mSyncTag)) {
            noteObj.put("tag", mSyncTag);
        }

        noteObj.put("type", "note");

        long folderId = 0;
        if (isDeleted()) {
            noteObj.put("status", "deleted");
            // A deleted note reports the folder it came from, not parent -3.
            folderId = mOriginParentId;
        } else {
            noteObj.put("status", "normal");
            if (mParentId == 0L) {
                folderId = 0;
            } else {
                if (mParentId == -2L) {
                    folderId = 1L;
                } else {
                    folderId = FolderEntity.getSyncIdByFolderId(mParentId);
                }
            }
        }
        // A negative result means the local folder has no server id yet, so the note cannot be
        // sent.
        if (folderId < 0) {
            throw new NoteSyncException("Can't find folder sync id for note, id=" + mId);
        }
        noteObj.put("folderId", folderId);

        noteObj.put("alertDate", mAlertDate);
        noteObj.put("colorId", mBgColorId);
        noteObj.put("createDate", mCreatedDate);
        noteObj.put("modifyDate", mModifiedDate);

        // update snippet
        String snippet = null;
        // Only a dirty text entry supplies content, so an unchanged body is not sent again.
        for (DataEntity dataEnt : mDatas) {
            if (dataEnt.isTextData() && dataEnt.isDirty()) {
                snippet = dataEnt.getContent();
                break;
            }
        }
        // settings
        JSONObject settingObj = new JSONObject();
        // stickyTime is always put, so the setting object is always sent.
        settingObj.put("stickyTime", mStickDate);

        JSONArray dataArray = new JSONArray();
        for (DataEntity dataEnt : mDatas) {
            // build data array
            if (dataEnt.isTextData()) {
                continue;
            }

            if (dataEnt.isCallData()) {
                settingObj.put("call", dataEnt.toJSON());
            } else {
                dataArray.put(dataEnt.toJSON());

                // Reverses the replacement done in valueOf(JSONObject): each attachment digest in
                // the content is replaced by its file id before upload.
                if (snippet != null && !TextUtils.isEmpty(dataEnt.getContent())) {
                    snippet = snippet.replaceAll(dataEnt.getContent(), dataEnt.getFileId());
                }
            }
        }
        if (dataArray.length() > 0) {
            settingObj.put("data", dataArray);
        }
        if (settingObj.length() > 0) {
            noteObj.put("setting", settingObj);
        }

        // content is only sent when the text data is dirty
        if (snippet != null) {
            noteObj.put("content", snippet);
        }

        return noteObj;
    }

    @Override
    public void resolveConflict(Context context, JSONObject response) throws JSONException, NoteSyncException {
        int statusCode = response.getInt("code");
        // Codes 51001, 51002 and 51003 are handled by the log messages they produce: note not
        // found, folder not found, and folder deleted.
        if (statusCode == 51001) {
            Log.e("NoteEntity", "Can't find note, sync_id=" + mSyncId);
            if (isDeleted()) {
                // deleted at local/cloud, just delete locally
                persist(context);
            } else {
                // not deleted but not exists on server, reset
                mSyncId = 0;
                mSyncTag = "";
                mOriginParentId = 0L;
                persistSync(context);

                // mark all data as dirty
                DataEntity.markDataDirty(context, mId);
            }
        } else if (statusCode == 51002) {
            Log.e("NoteEntity", "Can't find folder, mParentId=" + mParentId);
            if (isDeleted()) {
                // deleted at local/cloud, just delete locally
                persist(context);
            } else {
                // Marking the folder dirty has it uploaded again, so the note can be sent on a
                // later pass.
                FolderEntity.markFolderDirty(context, mParentId);
            }
        } else if (statusCode == 51003) {
            Log.e("NoteEntity", "Folder is deleted, mParentId=" + mParentId);
            if (isDeleted()) {
                // deleted at local/cloud, just delete locally
                persist(context);
            } else {
                FolderEntity.markFolderDirty(context, mParentId);
            }
        } else {
            // normal process
            JSONObject entity = SyncManager.getResponseDataObject(response);
            boolean conflict = entity.optBoolean("conflict", false);
            if (conflict) {
                Log.e("NoteEntity", "Conflict with note on server, id=" + mId);
                // reset sync id, wait for sync again
                mSyncId = 0;
                mSyncTag = "";
                persistSync(context);

                // mark all data as dirty
                DataEntity.markDataDirty(context, mId);
            } else {
                // A positive sync id means an existing note was updated, so only the new tag is
                // taken from the response.
                if (mSyncId > 0) {
                    mSyncTag = entity.getString("tag");
                    mLocalModified = 0;
                    try {
                        // If the full persist fails, persistSync still stores the new sync id and
                        // tag, so the server link is not lost; only the local_modified flag stays
                        // set.
                        persist(context);
                    } catch (NoteSyncException e) {
                        Log.d("NoteEntity", "Fail to persist modified flag", e);
                        persistSync(context);
                    }
                } else {
                    // try to extract sync id for added entity
                    JSONObject entry = entity.getJSONObject("entry");
                    mSyncId = entry.getLong("id");
                    mSyncTag = entry.getString("tag");

                    // clear local modified flag
                    mLocalModified = 0;
                    try {
                        persist(context);
                    } catch (NoteSyncException e) {
                        Log.d("NoteEntity", "Fail to persist modified flag", e);
                        persistSync(context);
                    }
                }
            }
        }
    }

    /**
     * Writes only the sync fields, matched by row id with no extra selection, so it cannot fail
     * because of concurrent local edits.
     */
    private void persistSync(Context context) {
        ContentValues values = new ContentValues();
        values.put("sync_id", mSyncId);
        values.put("sync_tag", mSyncTag);
        values.put("origin_parent_id", mOriginParentId);
        Uri uri = ContentUris.withAppendedId(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, mId);
        context.getContentResolver().update(uri, values, null, null);
    }

    @Override
    public void persist(Context context) throws NoteSyncException {
        if (mEndpointType == 1) {
            // fetch from cursor, id cache is up-to-date
            if (isDeleted()) {
                delete(context, false, true);
            } else {
                update(context, false, true);
            }
        } else if (mEndpointType == 2) {
            // temp note from json, check id by sync_id/digest
            if ((mId = getCachedNote(mSyncId)) > 0) {
                if (isDeleted()) {
                    delete(context, true, false);
                } else {
                    update(context, true, false);
                }
            } else if ((mId = getCachedNote(mSnippet, mParentId, mAlertDate)) > 0) {
                if (!isDeleted()) {
                    // A matching row with no sync id is taken to be the same note and is
                    // overwritten without checks. If the matching row is already linked to another
                    // sync id, a new row is inserted.
                    if (sIdMap.get(mId) == null) {
                        // overwrite found note
                        Log.d("NoteEntity", "Try to overwrite unsynced note with same digest: mSyncId=" + mSyncId);
                        update(context, false, false);
                    } else {
                        // insert new note
                        Log.d("NoteEntity", "Try to insert new note with same digest: mSyncId=" + mSyncId);
                        mId = 0;
                        insert(context);
                    }
                }
            } else {
                // A deleted server note with no local match needs no local action.
                if (!isDeleted()) {
                    mId = 0;
                    insert(context);
                }
            }
        } else {
            throw new NoteSyncException("Can't persist temparay note");
        }
    }

    private void insert(Context context) throws NoteSyncException {
        // prepare datas
        ContentValues noteValues = getContentValues();
        ArrayList<ContentValues> valuesList = null;
        if (mDatas != null && !mDatas.isEmpty()) {
            valuesList = new ArrayList<ContentValues>(mDatas.size());
            for (DataEntity dataEnt : mDatas) {
                valuesList.add(dataEnt.getContentValues());
            }
        }
        Uri uri = Notes.Utils.insertNoteAtomic(context, noteValues, valuesList);
        // A null uri gives id 0, which the next check reports as a failure.
        mId = (uri == null ? 0 : Long.parseLong(uri.getLastPathSegment()));
        if (mId <= 0) {
            throw new NoteSyncException("Fail to insert note, sync_id=" + mSyncId + ", uri=" + uri);
        }

        if (mSyncId > 0) {
            sSyncMap.put(mSyncId, mId);
            sIdMap.put(mId, mSyncId);
        }
    }

    private void update(Context context, boolean checkModify, boolean checkVersion) throws NoteSyncException {
        Object[] selectionSet = getSelectionParams(checkModify, checkVersion);
        String selection = (String) selectionSet[0];
        String[] selectionArgs = (String[]) selectionSet[1];

        // prepare datas
        ContentValues noteValues = getContentValues();
        ArrayList<ContentValues> valuesList = null;
        if (mDatas != null && !mDatas.isEmpty()) {
            valuesList = new ArrayList<ContentValues>(mDatas.size());
            for (DataEntity dataEnt : mDatas) {
                valuesList.add(dataEnt.getContentValues());
            }
        }

        // The selection from getSelectionParams is applied together with the row id; a count of 0
        // means the row changed or no longer matches, and the update throws.
        int count = Notes.Utils.updateNoteAtomic(context, mId, noteValues, valuesList, selection, selectionArgs);
        if (count <= 0) {
            throw new NoteSyncException("Fail to update note, _id=" + mId);
        }

        // Keeps the caches in line with the stored sync id: a sync id of 0 removes any old mapping
        // for this row.
        if (mSyncId > 0) {
            sSyncMap.put(mSyncId, mId);
            sIdMap.put(mId, mSyncId);
        } else {
            Long oldSyncId = sIdMap.get(mId);
            if (oldSyncId != null) {
                sSyncMap.remove(oldSyncId);
            }
            sIdMap.remove(mId);
        }
    }

    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("sync_id", mSyncId);
        values.put("sync_tag", mSyncTag);
        values.put("parent_id", mParentId);
        values.put("alert_date", mAlertDate);
        values.put("bg_color_id", mBgColorId);
        values.put("created_date", mCreatedDate);
        values.put("modified_date", mModifiedDate);
        values.put("origin_parent_id", mOriginParentId);
        values.put("local_modified", mLocalModified);
        values.put("snippet", mSnippet);
        values.put("stick_date", mStickDate);
        // Rows are always written as type 0, the type that initCache and the queries select.
        values.put("type", 0);
        values.put("account_id", AccountEntity.getAccountId());
        return values;
    }

    private void delete(Context context, boolean checkModify, boolean checkVersion) throws NoteSyncException {
        Object[] selectionSet = getSelectionParams(checkModify, checkVersion);
        String selection = (String) selectionSet[0];
        String[] selectionArgs = (String[]) selectionSet[1];
        Uri uri = ContentUris.withAppendedId(Notes.CONTENT_NOTE_URI_FOR_SYNC_ADAPTER, mId);
        // A count of 0 means no row matched both the id and the selection, so the delete throws.
        int count = context.getContentResolver().delete(uri, selection, selectionArgs);
        if (count <= 0) {
            throw new NoteSyncException("Fail to delete note, id=" + mId);
        }

        sSyncMap.remove(mSyncId);
        sIdMap.remove(mId);
    }

    /**
     * Returns { selection, selectionArgs }. Example: checkModify and checkVersion both true with
     * version 4 give "local_modified=0 AND version=4" and no arguments.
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
        // With neither check, the row must still match parent, alert date and trimmed snippet.
        // TRIM strips the characters listed in the hex literal, mirroring snippet.trim() in Java.
        if (selection == null) {
            // match the note by parent, alert date and trimmed content
            selection = "parent_id=? AND alert_date=? AND TRIM(snippet,x'090A0D20')=?";
            selectionArgs = new String[] { Long.toString(mParentId), Long.toString(mAlertDate), mSnippet.trim() };
        }

        return new Object[] { selection, selectionArgs };
    }

    /**
     * Checks that attachment references in the text agree with the file data entries. Each file
     * entry adds one to the count for its digest, and each reference in the text uses one up.
     */
    private void verify() throws NoteSyncException {
        HashMap<String, DataEntity> dataMap = new HashMap<String, DataEntity>();
        HashMap<String, Integer> countMap = new HashMap<String, Integer>();
        DataEntity textDataEnt = null;
        for (DataEntity dataEnt : mDatas) {
            if (dataEnt.isTextData()) {
                textDataEnt = dataEnt;
            } else if (dataEnt.isFileData()) {
                String digest = dataEnt.getContent();
                // Duplicate file entries with the same digest raise the count, and dataMap keeps
                // the last of them.
                Integer refCount = countMap.get(digest);
                if (refCount == null) {
                    countMap.put(digest, 1);
                } else {
                    countMap.put(digest, refCount + 1);
                }
                dataMap.put(digest, dataEnt);
            }
        }
        if (textDataEnt == null) {
            throw new NoteSyncException("No text data");
        }

        List<String> medias = NotesUtils.retrieveMedias(textDataEnt.getContent());
        for (String digest : medias) {
            Integer refCount = countMap.get(digest);
            if (refCount == null) {
                Log.e("NoteEntity", "Find an isolated digest in content: " + digest + ", sync_id=" + mSyncId);
            } else if (refCount <= 0) {
                DataEntity dataEnt = dataMap.get(digest);
                mDatas.add(DataEntity.newFileData(dataEnt.getMimeType(), dataEnt.getFileId(), dataEnt.getContent()));
            } else {
                countMap.put(digest, refCount - 1);
            }
        }
        Set<Map.Entry<String, Integer>> entries = countMap.entrySet();
        for (Map.Entry<String, Integer> entry : entries) {
            // A remaining positive count means file entries that no reference in the text uses;
            // they are only logged.
            if (entry.getValue() > 0) {
                Log.e("NoteEntity", "Find an unreferenced digest in data: " + entry.getKey() + ", sync_id=" + mSyncId);
            }
        }
    }
}
