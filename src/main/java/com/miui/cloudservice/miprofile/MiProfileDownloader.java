/*
 * Downloads a profile's full photo and thumbnail from cloud storage and writes them into the
 * contacts provider for one raw contact. The static entry point builds a downloader for each call.
 * It skips the work while a shared static map still holds a pending count for the same positive
 * raw contact id. Otherwise it picks which file ids to fetch, records them in the raw contact's
 * photo data row, and fetches the thumbnail and then the photo, trying each up to twice. The
 * per-raw-contact count is decremented when the listener finishes a file, when no file description
 * is returned, or after a second failed attempt. At zero the entry is removed, which lets a later
 * call run.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import cn.sybedor.android.exception.KscException;
import cn.sybedor.android.http.IKscTransferListener;
import cn.sybedor.android.http.KscHttpTransmitter;
import cn.sybedor.android.kss.download.KssDownloader;
import cn.sybedor.android.utils.ContextUtils;

import com.miui.cloudservice.contacts.PhotoOperations;
import com.miui.cloudservice.contacts.ContactManagerUtils;
import com.miui.cloudservice.miprofile.schema.MiProfileItemSchema;
import com.miui.cloudservice.miprofile.schema.MiProfileSchema;
import com.xiaomi.opensdk.file.sdk.FileDownloadRequestResult;
import com.xiaomi.opensdk.file.utils.FileSDKUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import miui.provider.BatchOperation;
import miui.provider.MiProfileResult;

import org.json.JSONObject;

public class MiProfileDownloader {
    private static final String TAG = "MiProfileDownloader";
    
    /**
     * Maps a raw contact id to the number of files still pending for it; every read and write is
     * done inside a block synchronized on this map.
     */
    private static final ConcurrentHashMap<Long, Integer> sDownloadCounterMap = new ConcurrentHashMap<Long, Integer>();

    private Context mContext;
    private MiProfileSchema mProfile;
    private String mPhotoFileId;
    private String mThumbFileId;
    private long mRawContactId;
    /**
     * Id of the Photo data row, set by setupPhotoDataRow; it stays 0 if the raw contact id is
     * negative or the insert returns no URI.
     */
    private long mDataId;

    /**
     * A null profile does nothing; a raw contact already counted as downloading is skipped before
     * any network or provider work.
     */
    public static void download(Context context, MiProfileSchema profile, long rawContactId) {
        if (profile != null) {
            MiProfileDownloader downloader = new MiProfileDownloader(context, profile, rawContactId);
            if (downloader.checkDownloadCounter()) {
                downloader.download();
            }
        }
    }

    private MiProfileDownloader(Context context, MiProfileSchema profile, long rawContactId) {
        mContext = context;
        mProfile = profile;
        mRawContactId = rawContactId;
    }

    /**
     * setupFileIds must run first, because setupPhotoDataRow and the transfer listener read the
     * ids it chooses.
     */
    private void download() {
        if (setupFileIds()) {
            setupPhotoDataRow();
            if (!TextUtils.isEmpty(mThumbFileId)) {
                // Runs with i = 1 and i = 2, so each file gets two attempts; after the second
                // exception the count is decremented so the map entry can still reach zero.
                for (int i = 1; i < 3; i++) {
                    try {
                        // A normal return here does not decrement the count: the listener does
                        // that once the bytes are complete, or download(type, id) does it when no
                        // description comes back.
                        download("thumbnail", mThumbFileId);
                        break;
                    } catch (Exception e) {
                        XLogger.error(TAG, "download(): thumb exception", e);
                        if (i == 2) {
                            decreaseDownloadCounter();
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(mPhotoFileId)) {
                for (int i = 1; i < 3; i++) {
                    try {
                        download("photo", mPhotoFileId);
                        break;
                    } catch (Exception e) {
                        XLogger.error(TAG, "download(): photo exception", e);
                        if (i == 2) {
                            decreaseDownloadCounter();
                        }
                    }
                }
            }
        }
    }

    /**
     * Both ids start empty, so any id left empty at the end is simply not fetched.
     */
    private boolean setupFileIds() {
        mPhotoFileId = "";
        mThumbFileId = "";
        
        if (mProfile.photos == null || mProfile.photos.isEmpty()) {
            // With no photo items, the raw contact's Photo rows are deleted and both ids stay
            // empty, so initDownloadCounter returns false and nothing is fetched.
            MiProfileHelper.deleteRawContactData(mContext, mRawContactId,
                    Photo.CONTENT_ITEM_TYPE);
        } else {
            for (MiProfileItemSchema photo : mProfile.photos) {
                // Only items typed "photo" fill the full-photo id, and only for a raw contact id
                // of 0 or more; every other type fills the thumbnail id, and a later item
                // overwrites an earlier one.
                if (TextUtils.equals("photo", photo.type)) {
                    if (mRawContactId >= 0L) {
                        mPhotoFileId = photo.value;
                        if (!MiProfileHelper.shouldSyncPhoto(mContext)
                                || !MiProfileHelper.shouldDownloadPhoto(mContext, mRawContactId, false, mPhotoFileId, false)) {
                            // Cleared when photo sync is off or the helper decides this file id
                            // need not be downloaded; the last argument is false for the photo and
                            // true for the thumbnail.
                            mPhotoFileId = "";
                        }
                    }
                } else {
                    mThumbFileId = photo.value;
                    if (!MiProfileHelper.shouldSyncPhoto(mContext)
                            || !MiProfileHelper.shouldDownloadPhoto(mContext, mRawContactId, false, mThumbFileId, true)) {
                        mThumbFileId = "";
                    }
                }
            }
        }

        // Returns false when nothing is left to fetch or another download registered this raw
        // contact first.
        if (initDownloadCounter()) {
            XLogger.debug(TAG, "setupFileIds(): " + mProfile.sourceId + ", photo = "
                    + mPhotoFileId + ", thumb = " + mThumbFileId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Raw contact ids of 0 or less are never blocked here.
     */
    private boolean checkDownloadCounter() {
        synchronized (sDownloadCounterMap) {
            if (mRawContactId > 0L && sDownloadCounterMap.containsKey(mRawContactId)) {
                XLogger.warn(TAG, "checkDownloadCounter(): downloading " + mProfile.sourceId + " with count "
                        + sDownloadCounterMap.get(mRawContactId));
                return false;
            }
            return true;
        }
    }

    /**
     * The map is checked again under the lock because it may have changed since
     * checkDownloadCounter ran.
     */
    private boolean initDownloadCounter() {
        synchronized (sDownloadCounterMap) {
            if (mRawContactId > 0L && sDownloadCounterMap.containsKey(mRawContactId)) {
                return false;
            }
            // Counts one per file to fetch: both ids set gives 2, only the thumbnail gives 1, and
            // none gives 0, which adds no entry and returns false.
            int counter = 0;
            if (!TextUtils.isEmpty(mThumbFileId))
                counter++;
            if (!TextUtils.isEmpty(mPhotoFileId))
                counter++;
            if (counter > 0) {
                sDownloadCounterMap.put(mRawContactId, counter);
                XLogger.info(TAG, "initDownloadCounter(): " + mProfile.sourceId + " with count " + counter);
                return true;
            }
            return false;
        }
    }
    
    /**
     * A missing key is ignored. For example, a count of 2 drops to 1 after the thumbnail and to 0
     * after the photo, and the entry is then removed.
     */
    private void decreaseDownloadCounter() {
        synchronized (sDownloadCounterMap) {
            if (sDownloadCounterMap.containsKey(mRawContactId)) {
                sDownloadCounterMap.put(mRawContactId,
                        sDownloadCounterMap.get(mRawContactId) - 1);
                if (sDownloadCounterMap.get(mRawContactId) <= 0) {
                    sDownloadCounterMap.remove(mRawContactId);
                    XLogger.info(TAG, "decreaseDownloadCounter(): downloaded " + mProfile.sourceId);
                }
            }
        }
    }

    /**
     * Makes sure the raw contact has one Photo data row that carries the chosen file ids:
     * data_sync1 holds the thumbnail id and data_sync3 the photo id. data_sync2 and data_sync4 are
     * set to null next to each id that is written.
     */
    private void setupPhotoDataRow() {
        if (mRawContactId >= 0L) {
            long dataId = MiProfileHelper.getPhotoDataId(mContext, mRawContactId, false);
            // A negative id from the helper is treated as no existing row, so a new one is
            // inserted.
            if (dataId < 0L) {
                BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver(),
                        "com.android.contacts");
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newInsert(ContactManagerUtils.addCallerIsSyncAdapterParameter(Data.CONTENT_URI));
                builder.withValue(Data.RAW_CONTACT_ID, mRawContactId);
                builder.withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
                if (!TextUtils.isEmpty(mThumbFileId)) {
                    builder.withValue("data_sync1", mThumbFileId);
                    builder.withValue("data_sync2", null);
                }
                if (!TextUtils.isEmpty(mPhotoFileId)) {
                    builder.withValue("data_sync3", mPhotoFileId);
                    builder.withValue("data_sync4", null);
                }
                batchOperation.add(builder.build());
                Uri uri = batchOperation.execute();
                XLogger.debug(TAG, "setupPhotoDataRow(): insert = " + uri);
                if (uri != null) {
                    // The new row's id is taken from the end of the returned URI.
                    mDataId = ContentUris.parseId(uri);
                } else {
                    XLogger.warn(TAG, "setupPhotoDataRow(): insert failed!");
                }
            } else {
                BatchOperation batchOperation = new BatchOperation(mContext.getContentResolver(),
                        "com.android.contacts");
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newUpdate(ContactManagerUtils.addCallerIsSyncAdapterParameter(Data.CONTENT_URI));
                builder.withSelection(Data._ID + "=?", new String[] {String.valueOf(dataId) });
                if (!TextUtils.isEmpty(mThumbFileId)) {
                    builder.withValue("data_sync1", mThumbFileId);
                    builder.withValue("data_sync2", null);
                }
                if (!TextUtils.isEmpty(mPhotoFileId)) {
                    builder.withValue("data_sync3", mPhotoFileId);
                    builder.withValue("data_sync4", null);
                }
                // The update runs only if there is a file id to store, but the existing row id is
                // kept either way.
                if (!TextUtils.isEmpty(mThumbFileId) || !TextUtils.isEmpty(mPhotoFileId)) {
                    batchOperation.add(builder.build());
                    batchOperation.execute();
                }
                XLogger.debug(TAG, "setupPhotoDataRow(): update data id = " + dataId);
                mDataId = dataId;
            }
        }
    }

    /**
     * Fetches a JSON description of the file. A null result decrements the count and returns
     * without throwing, so the caller's retry loop does not try again. Otherwise the file is
     * downloaded into a temp file named from the source id and type, and the listener handles
     * completion.
     */
    private void download(String type, String id) throws KscException, InterruptedException {
        JSONObject photoJson = MiProfileHttp.requestPhotoJsonObject(mContext, id);
        if (photoJson == null) {
            decreaseDownloadCounter();
        } else {
            Map resultMap = FileSDKUtils.contentKssJsonToMap(photoJson);
            FileDownloadRequestResult info = new FileDownloadRequestResult(resultMap);
            KscHttpTransmitter transmitter = new KscHttpTransmitter(mContext);
            transmitter.setUserAgent(4, getUserAgent(mContext));
            KssDownloader downloader = new KssDownloader(transmitter);
            File target = MiProfileHelper.createTempPhotoFile(mContext, MiProfileResult
                    .getMiProfileFileName(mProfile.sourceId, type));
            downloader.download(target, true, new TransferDownloadListener(type, target), info);
        }
    }
    
    /**
     * Builds the agent string from the package name, the app version and a fixed SDK version
     * string.
     */
    private static String getUserAgent(Context context) {
        return String.format("KssRC4/1.0 %s/%s S3SDK/%s", context.getPackageName(), ContextUtils
                .getAppVersion(context), "0.9.0a");
    }

    /**
     * Tracks received bytes and, once the whole file has arrived, writes it into the contact; the
     * send and position callbacks are left empty.
     */
    private class TransferDownloadListener implements IKscTransferListener {
        String mFileType;
        File mFile;
        /**
         * Starts at -1 so the running total, which starts at 0, cannot match it before
         * setReceiveTotal is called.
         */
        long mReceiveTotal = -1L;
        long mReceived = 0L;

        public TransferDownloadListener(String fileType, File file) {
            mFileType = fileType;
            mFile = file;
            XLogger.debug(TAG, "downloading " + mFileType.toUpperCase() + "..."); 
        }

        public void setSendTotal(long total) {
        }

        public void setReceiveTotal(long total) {
            mReceiveTotal = total;
        }

        public void setSendPos(long index) {
        }

        public void setReceivePos(long index) {
        }

        public void sended(long count) {
        }

        /**
         * Example: with a total of 2048 received as two 1024-byte chunks, only the second call
         * matches. If the sum never equals the total or checkFile fails, nothing is written and
         * the count is not decremented here.
         */
        public void received(long count) {
            mReceived += count;
            if (mReceived == mReceiveTotal && MiProfileHelper.checkFile(mFile)) {
                XLogger.logv("downloaded " + mFileType.toUpperCase() + ": name = "
                        + mProfile.name.formatted + ", size = " + mReceiveTotal);
                XLogger.debug(TAG, "downloaded " + mFileType.toUpperCase() + ": id = "
                        + mProfile.sourceId + ", size = " + mReceiveTotal);
                // For raw contact ids of 0 or less the file is neither written nor counted down.
                if (mRawContactId > 0L) {
                    boolean isPhoto = TextUtils.equals("photo", mFileType);
                    // The bytes are read from the file the helper resolves for this source id and
                    // type.
                    File destFile = MiProfileHelper.getPhotoFile(mContext, mProfile.sourceId, mFileType);
                    byte[] imageData = MiProfileHelper.getByteFromFile(destFile);
                    // The row id comes from setupPhotoDataRow and the tag is the hash code of the
                    // file id as a string; for example, a thumbnail uses mThumbFileId.hashCode().
                    PhotoOperations.PhotoData info = new PhotoOperations.PhotoData(mDataId, String
                            .valueOf(isPhoto ? mPhotoFileId.hashCode()
                                    : mThumbFileId.hashCode()), mFileType);
                    try {
                        PhotoOperations.writePhotoData(mContext, info, imageData, false);
                    } catch (IOException e) {
                        XLogger.error(TAG, "updatePhotoData(): mFileType = " + mFileType, e);
                    }
                    if (isPhoto) {
                        // Only the full photo is also passed to savePhoto; the thumbnail goes
                        // through writePhotoData alone.
                        MiProfileHelper.savePhoto(mContext, mRawContactId, destFile);
                    }
                    
                    // The dirty flag is cleared after each file's write, and the pending count
                    // then drops by one.
                    MiProfileHelper.clearRawContactDirtyFlag(mContext, mRawContactId, false);
                    decreaseDownloadCounter();
                }
            }
        }
    }
}
