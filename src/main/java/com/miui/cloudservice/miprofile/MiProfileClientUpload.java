/*
 * Upload-side callback for PdcSyncer that supplies no local records, since getNextLocalRecord
 * returns null, and otherwise mostly logs events. Its one decision is conflict handling: on an
 * ETag conflict it returns the local content re-stamped with the server's eTag, and on any other
 * conflict type it returns the remote record unchanged. Invalid records are answered with null.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import android.util.Pair;

import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.PdcSyncer;
import com.xiaomi.opensdk.pdc.SyncRecord;

public class MiProfileClientUpload implements PdcSyncer.UploadClient {
    private static final String TAG = "MiProfileClientUpload";

    @Override
    public boolean onBeginUpload() {
        XLogger.debug(TAG, "onBeginUpload()");
        return true;
    }

    @Override
    public void onEndUpload() {
        XLogger.debug(TAG, "onEndUpload()");
    }

    @Override
    public Pair<Long, SyncRecord> getNextLocalRecord() {
        return null;
    }

    // We prefer local record in a ETag conflict.
    @Override
    public SyncRecord onUploadConflict(Long localId, Constants.ConflictType conflictType,
            SyncRecord local, SyncRecord remote) {
        XLogger.logv("onUploadConflict(): localId=" + localId
                + ", conflictType=" + conflictType
                + "\nlocal=" + local
                + "\nremote=" + remote);
        if (Constants.ConflictType.ETAG == conflictType) {
            XLogger.warn(TAG, "onUploadConflict(): ETAG conflict, local wins!");
            // Only eTag comes from remote; id, uniqueKey, parentId, type, contentJson,
            // assetEntities and status come from local, so the returned record carries local
            // content under the server's current version tag.
            return new SyncRecord(remote.eTag, local.id, local.uniqueKey, local.parentId,
                    local.type, local.contentJson, local.assetEntities, local.status);
        } else {
            XLogger.warn(TAG, "onUploadConflict(): no ETAG conflict, remote wins!");
            return remote;
        }
    }

    /**
     * Logs the id, error type and record, then returns null whatever the error type.
     */
    @Override
    public SyncRecord onInvalidRecord(Long localId, SyncRecord invalidRecord, Constants.ErrorType errorType) {
        XLogger.logv("onInValidRecord(): localId=" + localId
                + ", errorType=" + errorType
                + "\nlocal=" + invalidRecord);
        // if the whole record is invalid, please return <null>
        return null;
    }

    @Override
    public void onRecordUploaded(Long localId, SyncRecord local, SyncRecord remote) {
        XLogger.debug(TAG, "onRecordUploaded(): localId=" + localId
                + "\nlocal=" + local
                + "\nremote=" + remote);
    }

    @Override
    public void onServiceUnavailable(long retryInMs) {
        XLogger.debug(TAG, "onServiceUnavailable(): time=" + retryInMs);
    }
}
