/*
 * Downloads through SFSFileTransferProtocol.download, using the file ids fixed at construction. It
 * adapts the caller's DownloadListener into the protocol's progress listener and throttles the
 * reports. A protocol-level transfer.TransferException is rethrown as
 * BaseDownloader.TransferException.
 */
package com.xiaomi.cloudkit.filesync.task.download;

import android.content.Context;
import android.os.SystemClock;

import com.xiaomi.cloudkit.filesync.server.protocol.SFSFileTransferProtocol;
import com.xiaomi.cloudkit.filesync.server.transport.Network;

public class MiDriveCloudDownloader extends BaseDownloader {

    private final String[] fileIds;

    public MiDriveCloudDownloader(String[] fileIds) {
        this.fileIds = fileIds;
    }

    @Override
    public <T> void syncDownload(
            final Context context,
            String localPath,
            String remotePath,
            Network network,
            DownloadListener listener,
            T notifier,
            boolean useResume) throws TransferException, InterruptedException, Network.NetworkNotAvailableException {
        // A null listener becomes a null protocol listener, so the protocol gets no progress hook
        // at all.
        SFSFileTransferProtocol.IProgressListener progressListener =
                (listener == null) ? null :
                        new SFSFileTransferProtocol.IProgressListener() {
                            // Starting at -2001 makes the first check elapsedRealtime() + 2001 >
                            // 2000, which holds for any non-negative clock value, so the first
                            // report always goes through.
                            private long lastReportTime = -DOWNLOAD_PROGRESS_UPDATE_INTERVAL - 1;

                            @Override
                            public void onProgress(long currentProgress, long totalProgress) {
                                //距上次回调超过 DOWNLOAD_PROGRESS_UPDATE_INTERVAL 毫秒或下载完成时才进行回调
                                if (SystemClock.elapsedRealtime() - lastReportTime > DOWNLOAD_PROGRESS_UPDATE_INTERVAL
                                        || currentProgress >= totalProgress) {
                                    // Clamps current to total, so the listener never sees more
                                    // than 100%; for example a report of (1050, 1000) is passed on
                                    // as (1000, 1000).
                                    listener.onProgress(Math.min(currentProgress, totalProgress), totalProgress);
                                    // The timestamp is taken after the callback returns, so time
                                    // spent in a slow listener also counts toward the next
                                    // interval.
                                    lastReportTime = SystemClock.elapsedRealtime();
                                }
                            }
                        };
        try {
            SFSFileTransferProtocol.download(localPath, remotePath, network,
                    progressListener, notifier, fileIds, useResume);
        } catch (transfer.TransferException e) {
            // Keeps the protocol exception as the cause; CheckErrUtils reads that cause chain to
            // find error codes.
            throw new TransferException(e);
        }
    }
}
