/*
 * Fetches photos that a cloud sync has recorded but not yet downloaded, and writes the downloaded
 * bytes into the contacts provider as a sync adapter. getNeedSyncPhotos turns matching data rows
 * into PhotoData entries, one per thumbnail or full photo. writePhotoData or updatePhotoData then
 * stores each entry's bytes together with their SHA-1 digest. Once the digest is in SYNC2
 * (thumbnail) or SYNC4 (photo), the row stops matching SELECTION for that part, so later queries
 * skip it.
 */
package com.miui.cloudservice.contacts;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import com.xiaomi.accountsdk.utils.CloudCoder;
import miui.provider.BatchOperation;

public class PhotoOperations {

    /**
     * One pending download: the data row to update, the file id read from SYNC1 or SYNC3, and
     * "thumbnail" or "photo", which picks the digest column and storage path.
     */
    public static class PhotoData {
        public long mDataId;
        public String mFileId;
        public String mPhotoType;

        public PhotoData(long dataId, String fileId, String photoType) {
            super();
            this.mDataId = dataId;
            this.mFileId = fileId;
            this.mPhotoType = photoType;
        }
    }

    /**
     * getNeedSyncPhotos reads these by index, so 0 is the row id, 1 the thumbnail file id and 2
     * the photo file id; keep the order.
     */
    public static String[] COLUMNS =
            {RawContactsEntity.DATA_ID, Data.SYNC1, Data.SYNC3};

    private static final Uri CONTENT_URI = ContactManagerUtils
            .addCallerIsSyncAdapterParameter(RawContactsEntity.CONTENT_URI);

    /**
     * AND binds tighter than OR, so a non-dirty photo row matches when it has a thumbnail id
     * without a thumbnail digest, or a photo id without a photo digest.
     */
    public static final String SELECTION =
            "dirty=0 AND ("
                    + Data.SYNC2 + " IS NULL AND " + Data.SYNC1 + " IS NOT NULL OR "
                    + Data.SYNC4 + " IS NULL AND " + Data.SYNC3 + " IS NOT NULL) AND "
                    + RawContactsEntity.MIMETYPE + "=" + DatabaseUtils.sqlEscapeString(Photo.CONTENT_ITEM_TYPE)
                    + " AND account_name=? AND "
                    + "account_type=? AND "
                    + "data_set IS NULL ";

    /**
     * Sends a one-operation batch that applies cv to the data row whose _id is dataId, flagged as
     * a sync adapter write.
     */
    public static void updatePhotoUrl(Context context, long dataId, ContentValues cv) {
        BatchOperation batchOperation = new BatchOperation(context.getContentResolver(),
                "com.android.contacts");
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newUpdate(ContactManagerUtils.addCallerIsSyncAdapterParameter(Data.CONTENT_URI));

        builder.withSelection("_id=?", new String[] {
                Long.toString(dataId)
        });
        builder.withValues(cv);

        batchOperation.add(builder.build());
        batchOperation.execute();
    }

    public static void updatePhotoData(Context context, PhotoData photoData, byte[] data)
            throws IOException {
        BatchOperation batchOperation = new BatchOperation(context.getContentResolver(),
                "com.android.contacts");
        Uri uri = ContactManagerUtils.addCallerIsSyncAdapterParameter(ContentUris
                .appendId(Data.CONTENT_URI.buildUpon(), photoData.mDataId).build());
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri);
        File photoFile = null;

        boolean isThumbnail = "thumbnail".equals(photoData.mPhotoType);
        String sha1Digest = CloudCoder.getDataSha1Digest(data);
        // A null digest means nothing is written and no temporary file is made; the call returns
        // quietly.
        if (sha1Digest != null) {
            if (isThumbnail) {
                // thumbnails are stored inline in the data row
                builder.withValue(Photo.PHOTO, data);
                builder.withValue(Data.SYNC2, sha1Digest);
            } else {
                // full-size photos are handed over through a temporary file
                photoFile = new File(context.getFilesDir() + File.separator + photoData.mFileId);
                // The path built above is the same file that openFileOutput creates under the
                // app's files directory, so it can be handed on as a file URI.
                FileOutputStream fos = context.openFileOutput(photoData.mFileId,
                        Context.MODE_PRIVATE);
                boolean written = false;
                try {
                    fos.write(data);
                    fos.flush();
                    written = true;
                } finally {
                    fos.close();
                    // A failed write removes the partial file before the exception propagates, and
                    // the row is not updated.
                    if (!written) {
                        photoFile.delete();
                    }
                }
                // The row receives the file's URI string in data1 rather than the bytes
                // themselves.
                builder.withValue("data1", Uri.fromFile(photoFile).toString());
                builder.withValue(Data.SYNC4, sha1Digest);
            }
            batchOperation.add(builder.build());
            batchOperation.execute();

            // The temporary file is removed only after the batch has run, because it must exist
            // while the update is applied.
            if (photoFile != null && photoFile.exists()) {
                photoFile.delete();
            }
        }
    }

    public static ArrayList<PhotoData> getNeedSyncPhotos(Context context, Account account) {
        // Stays null when the query returns no cursor, so callers must handle null as well as an
        // empty list.
        ArrayList<PhotoData> photoList = null;
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, COLUMNS, SELECTION,
                new String[] {
                        account.name, account.type
                }, null);
        if (cursor != null) {
            photoList = new ArrayList<PhotoData>();
            try {
                while (cursor.moveToNext()) {

                    long dataId = cursor.getLong(0);
                    String fileId = null;

                    // A row can yield two entries. For example, a row with SYNC1 and SYNC3 set but
                    // only SYNC2 filled matches through its photo part, yet still adds a thumbnail
                    // entry here because SYNC1 is not empty.
                    fileId = cursor.getString(1);
                    if (!TextUtils.isEmpty(fileId)) {
                        photoList.add(new PhotoData(dataId, fileId,
                                "thumbnail"));
                    }

                    fileId = cursor.getString(2);
                    if (!TextUtils.isEmpty(fileId)) {
                        photoList.add(new PhotoData(dataId, fileId,
                                "photo"));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return photoList;
    }

    /** Data rows of the profile (isProfile) or of the regular contacts, as the sync adapter writes them. */
    private static Uri dataUri(boolean isProfile) {
        // Profile rows live under the profile URI's "data" path, and regular rows under
        // Data.CONTENT_URI. Both are tagged as sync adapter calls.
        return ContactManagerUtils.addCallerIsSyncAdapterParameter(isProfile
                ? Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data") : Data.CONTENT_URI);
    }

    /** Sets the photo row's values; clearDirty marks what was written as synced. */
    public static void updatePhoto(Context context, long dataId, ContentValues cv, boolean isProfile, boolean clearDirty) {
        context.getContentResolver().update(ContentUris.withAppendedId(dataUri(isProfile), dataId), cv, null, null);
    }

    /** Writes downloaded photo bytes into the photo row (a profile row when isProfile). */
    public static void writePhotoData(Context context, PhotoData photoData, byte[] data, boolean isProfile)
            throws IOException {
        // Regular contacts go through updatePhotoData, which routes full photos through a file.
        // Profile photos of both types are written inline.
        if (!isProfile) {
            updatePhotoData(context, photoData, data);
            return;
        }
        writePhoto(context, photoData, data, true);
    }

    public static void writePhoto(Context context, PhotoData photoData, byte[] data, boolean isProfile) {
        ContentValues values = new ContentValues();
        values.put(Photo.PHOTO, data);
        // Unlike updatePhotoData, a null digest is stored as is here instead of skipping the
        // write.
        values.put("thumbnail".equals(photoData.mPhotoType) ? Data.SYNC2 : Data.SYNC4, CloudCoder.getDataSha1Digest(data));
        updatePhoto(context, photoData.mDataId, values, isProfile, true);
    }
}
