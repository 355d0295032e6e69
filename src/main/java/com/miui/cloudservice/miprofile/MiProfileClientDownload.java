package com.miui.cloudservice.miprofile;

import com.xiaomi.opensdk.pdc.PdcSyncer;
import com.xiaomi.opensdk.pdc.SyncRecord;

/**
 * Download callbacks for the syncer; records are only logged and accepted, none are stored.
 */
public class MiProfileClientDownload implements PdcSyncer.DownloadClient {
    private static final String TAG = "MiProfileClientDownload";

    @Override
    public boolean onBeginDownload() {
        MpLog.d(TAG, "onBeginDownload()");
        return true;
    }

    @Override
    public void onEndDownload() {
        MpLog.d(TAG, "onEndDownload()");
    }

    @Override
    public void onServiceUnavailable(long retryInMs) {
        MpLog.d(TAG, "onServiceUnavailable(): time=" + retryInMs);
    }

    @Override
    public void onResync() {
        MpLog.d(TAG, "onResync()");
    }

    @Override
    public boolean onRecordDownloaded(SyncRecord remote) {
        MpLog.v("onRecordDownloaded(): record=" + remote);
        // True accepts each downloaded record.
        return true;
    }
}
