/*
 * Download-side callback for PdcSyncer that only logs each event: it keeps no downloaded data,
 * returns true from onBeginDownload and onRecordDownloaded, and takes no action on service
 * unavailability or resync.
 */
package com.miui.cloudservice.miprofile;

import miui.cloud.common.XLogger;

import com.xiaomi.opensdk.pdc.PdcSyncer;
import com.xiaomi.opensdk.pdc.SyncRecord;

public class MiProfileClientDownload implements PdcSyncer.DownloadClient {
    private static final String TAG = "MiProfileClientDownload";

    @Override
    public boolean onBeginDownload() {
        XLogger.debug(TAG, "onBeginDownload()");
        return true;
    }

    @Override
    public void onEndDownload() {
        XLogger.debug(TAG, "onEndDownload()");
    }

    @Override
    public void onServiceUnavailable(long retryInMs) {
        XLogger.debug(TAG, "onServiceUnavailable(): time=" + retryInMs);
    }

    @Override
    public void onResync() {
        XLogger.debug(TAG, "onResync()");
    }

    @Override
    public boolean onRecordDownloaded(SyncRecord remote) {
        // Logs the full record through logv, which takes no tag.
        XLogger.logv("onRecordDownloaded(): record=" + remote);
        return true;
    }
}
