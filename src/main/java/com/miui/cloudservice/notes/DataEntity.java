/*
 * Wraps one row of the notes provider's data table, linked to a note through note_id, as one of
 * three kinds chosen by MIME type. Text data keeps its text in content. Call data keeps the phone
 * number in data3 and the time in data1. Any other MIME type is file data, with a file_id and a
 * digest stored in content. Rows are read through the sync-adapter data URI by valueOf and
 * getDatasByNote. New entities come from the three factory methods and are written through
 * getContentValues. File bytes move through streams opened on the row's id URI.
 */
package com.miui.cloudservice.notes;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import miui.provider.Notes;

import org.json.JSONException;
import org.json.JSONObject;

public class DataEntity {

    /**
     * Order must match the fixed indexes read in valueOf, from _id at 0 to dirty at 10.
     */
    public static final String[] DATA_PROJECTIONS = new String[] {
        "_id",
        "mime_type",
        "note_id",
        "content",
        "data1",
        "data2",
        "data3",
        "data4",
        "data5",
        "file_id",
        "dirty"
    };

    private long mId;

    private String mMimeType;

    private long mNoteId;

    private String mContent;

    private long mData1;

    private long mData2;

    private String mData3;

    private String mData4;

    private String mData5;

    private String mFileId;

    private int mDirty;

    /**
     * Reads only the row the cursor currently points at; the caller positions the cursor and keeps
     * ownership of it.
     */
    public static DataEntity valueOf(Cursor cursor) {
        DataEntity entity = new DataEntity();
        entity.mId = cursor.getLong(0);
        entity.mMimeType = cursor.getString(1);
        entity.mNoteId = cursor.getLong(2);
        entity.mContent = cursor.getString(3);
        entity.mData1 = cursor.getLong(4);
        entity.mData2 = cursor.getLong(5);
        entity.mData3 = cursor.getString(6);
        entity.mData4 = cursor.getString(7);
        entity.mData5 = cursor.getString(8);
        entity.mFileId = cursor.getString(9);
        entity.mDirty = cursor.getInt(10);
        return entity;
    }

    /**
     * Returns an empty list when the note has no data rows and throws only when the query itself
     * returns null; the cursor is closed in finally even if reading fails.
     */
    public static ArrayList<DataEntity> getDatasByNote(Context context, long noteId)
            throws NoteSyncException {
        Cursor cursor = context.getContentResolver().query(
                Notes.CONTENT_DATA_URI_FOR_SYNC_ADAPTER, DATA_PROJECTIONS, "note_id"
                        + "=" + noteId, null, null);
        if (cursor == null) {
            throw new NoteSyncException("Fail to getDatasByNote, cursor is null, noteId=" + noteId);
        }
        try {
            ArrayList<DataEntity> datas = new ArrayList<DataEntity>(cursor.getCount());
            while (cursor.moveToNext()) {
                datas.add(DataEntity.valueOf(cursor));
            }
            return datas;
        } finally {
            cursor.close();
        }
    }

    /**
     * Queries the "missed" path under the sync-adapter URI; the caller must close the returned
     * cursor, which may be null.
     */
    public static Cursor getFileMissedCursor(Context context) {
        Uri uri = Uri.withAppendedPath(Notes.CONTENT_DATA_URI_FOR_SYNC_ADAPTER, "missed");
        Cursor cursor = context.getContentResolver().query(uri, DATA_PROJECTIONS, null, null, null);
        return cursor;
    }

    /**
     * Entities built by the factory methods keep mId 0 and mDirty 0, so their rows must be written
     * through getContentValues before the file stream methods can address them.
     */
    public static DataEntity newTextData(String content) {
        DataEntity entity = new DataEntity();
        entity.mMimeType = "vnd.android.cursor.item/text_note";
        entity.mContent = content;
        return entity;
    }

    public static DataEntity newCallData(String phoneNumber, long phoneTime) {
        DataEntity entity = new DataEntity();
        entity.mMimeType = "vnd.android.cursor.item/call_note";
        entity.setPhoneNumber(phoneNumber);
        entity.setPhoneTime(phoneTime);
        return entity;
    }

    /**
     * The digest is stored in the content column, which toJSON later sends as "digest".
     */
    public static DataEntity newFileData(String mimeType, String fileId, String digest) {
        DataEntity entity = new DataEntity();
        entity.mMimeType = mimeType;
        entity.mFileId = fileId;
        entity.mContent = digest;
        return entity;
    }

    /**
     * Applies to every data row of the note: each is set dirty and its file_id is replaced with an
     * empty string.
     */
    public static void markDataDirty(Context context, long noteId) {
        ContentValues values = new ContentValues();
        values.put("dirty", 1);
        values.put("file_id", "");
        String selection = "note_id" + "=" + noteId;
        context.getContentResolver().update(Notes.CONTENT_DATA_URI_FOR_SYNC_ADAPTER, values,
                selection, null);
    }

    private DataEntity() {

    }

    /**
     * Call data gives phone and time, and file data gives fileId, mimeType and digest. Text data
     * throws the unchecked UnsupportedOperationException, so callers must test isTextData first.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject entObj = new JSONObject();
        if (isCallData()) {
            entObj.put("phone", getPhoneNumber());
            entObj.put("time", getPhoneTime());
        } else if (isTextData()) {
            throw new UnsupportedOperationException("Can't convert text data to json");
        } else {
            entObj.put("fileId", mFileId);
            entObj.put("mimeType", mMimeType);
            entObj.put("digest", mContent);
        }

        return entObj;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getFileId() {
        return mFileId;
    }

    public boolean isTextData() {
        return "vnd.android.cursor.item/text_note".equals(mMimeType);
    }

    public boolean isCallData() {
        return "vnd.android.cursor.item/call_note".equals(mMimeType);
    }

    /**
     * True for any MIME type other than the text and call types, including a null type.
     */
    public boolean isFileData() {
        return !isTextData() && !isCallData();
    }

    public boolean isDirty() {
        return mDirty != 0;
    }

    /**
     * Writes the whole array to the stream opened on this row's id URI. Open and write failures
     * become NoteSyncException, while a failure on close is only printed.
     */
    public void updateFile(Context context, byte[] data) throws NoteSyncException {
        OutputStream os = null;
        try {
            Uri uri = ContentUris.withAppendedId(Notes.CONTENT_DATA_URI_FOR_SYNC_ADAPTER, mId);
            os = context.getContentResolver().openOutputStream(uri);
            if (os == null) {
                throw new NoteSyncException("Fail to openOutputStream for uri: " + uri);
            }

            os.write(data);
        } catch (FileNotFoundException ex) {
            throw new NoteSyncException(ex);
        } catch (IOException ex) {
            throw new NoteSyncException(ex);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * The field changes only after the provider reports at least one updated row; otherwise the
     * old file id stays and NoteSyncException is thrown.
     */
    public void updateFileId(Context context, String fileId) throws NoteSyncException {
        ContentValues values = new ContentValues();
        values.put("file_id", fileId);
        Uri uri = ContentUris.withAppendedId(Notes.CONTENT_DATA_URI_FOR_SYNC_ADAPTER, mId);
        int count = context.getContentResolver().update(uri, values, null, null);
        if (count <= 0) {
            throw new NoteSyncException("Fail to update file_id, data_id=" + mId);
        }
        mFileId = fileId;
    }

    /**
     * Reads the row's stream into memory in 8192-byte chunks; a 20000-byte file is read as 8192,
     * 8192 and 3616 bytes before read returns -1.
     */
    public byte[] getFileData(Context context) throws NoteSyncException {
        InputStream is = null;
        try {
            Uri uri = ContentUris.withAppendedId(Notes.CONTENT_DATA_URI_FOR_SYNC_ADAPTER, mId);
            is = context.getContentResolver().openInputStream(uri);
            if (is == null) {
                throw new NoteSyncException("Fail to openInputStream for uri: " + uri);
            }

            ByteArrayOutputStream bas = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                bas.write(buffer, 0, len);
            }

            return bas.toByteArray();
        } catch (FileNotFoundException ex) {
            throw new NoteSyncException(ex);
        } catch (IOException ex) {
            throw new NoteSyncException(ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Prefixes a dot to the platform's extension for the MIME type; for example, "image/jpeg"
     * gives ".jpg".
     */
    public String getFileExtension() {
        return "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(mMimeType);
    }

    /**
     * mime_type and dirty are always written, and the other columns depend on the kind. Text
     * writes content, call writes data1 and data3, and file writes content and file_id; nulls are
     * skipped for text and file. note_id is never included, so the caller supplies the note link.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("mime_type", mMimeType);
        values.put("dirty", mDirty);
        if (isTextData()) {
            if (mContent != null) {
                values.put("content", mContent);
            }
        } else if (isCallData()) {
            values.put("data1", mData1);
            values.put("data3", mData3);
        } else {
            if (mContent != null) {
                values.put("content", mContent);
            }
            if (mFileId != null) {
                values.put("file_id", mFileId);
            }
        }
        return values;
    }

    /**
     * Phone number and time live in the generic data3 and data1 columns; data2, data4 and data5
     * are read from the cursor but never written back.
     */
    private String getPhoneNumber() {
        return mData3;
    }

    private void setPhoneNumber(String phoneNumber) {
        mData3 = phoneNumber;
    }

    private long getPhoneTime() {
        return mData1;
    }

    private void setPhoneTime(long phoneTime) {
        mData1 = phoneTime;
    }
}
