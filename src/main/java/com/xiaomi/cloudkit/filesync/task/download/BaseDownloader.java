/*
 * Defines the abstract contract for file downloads: a progress callback, two exception types and a
 * static factory. Callers get an instance from createFileDownloader, which builds a downloader
 * keyed by the FileDownloadInfo's fileId, and then call syncDownload with local and remote paths,
 * a Network and an optional resume flag.
 */
package com.xiaomi.cloudkit.filesync.task.download;

import android.content.Context;

import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.server.transport.Network;

import java.io.FileNotFoundException;

public abstract class BaseDownloader {

    /**
     * Evaluates to 2000; the listener's own comment ties how often progress callbacks fire to this
     * value.
     */
    public static final long DOWNLOAD_PROGRESS_UPDATE_INTERVAL = 1 * 2 * 1000;

    public interface DownloadListener {
        /**
         * 下载进度的回调，进度更新频率受DOWNLOAD_PROGRESS_UPDATE_INTERVAL限制
         *
         * @param current 当前已经下载的字节
         * @param total   总共需要下载的字节
         */
        void onProgress(long current, long total);
    }

    public static class TransferException extends Exception {

        public TransferException(String message) {
            super(message);
        }

        public TransferException(Throwable cause) {
            super(cause);
        }
    }

    public static class CreateDownloaderFailedException extends Exception {
        public CreateDownloaderFailedException(String message) {
            super(message);
        }
    }

    /**
     * A null info is the only case rejected; otherwise the info's fileId is wrapped in a
     * one-element array for the single concrete downloader this factory builds.
     */
    public static BaseDownloader createFileDownloader(FileDownloadInfo fileDownloadInfo)
            throws CreateDownloaderFailedException {
        if (fileDownloadInfo == null) {
            throw new CreateDownloaderFailedException("create file downloader failed");
        }
        return new MiDriveCloudDownloader(new String[]{fileDownloadInfo.fileId});
    }

    /**
     * Declares the checked failures every caller must handle: transfer errors, interruption, an
     * unavailable network and a file that cannot be found.
     */
    public abstract <T> void syncDownload(final Context context,
                                          String localPath,
                                          String remotePath,
                                          Network network,
                                          DownloadListener listener,
                                          T notifier,
                                          boolean useResume
    ) throws TransferException, InterruptedException, Network.NetworkNotAvailableException, FileNotFoundException;

}
