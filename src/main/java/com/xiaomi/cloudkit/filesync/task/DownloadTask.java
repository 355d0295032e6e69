/*
 * Downloads one file for a package into a hidden temporary file, hands it to its destination, and
 * collects transfer statistics along the way. onPrepare derives the temporary path and creates the
 * stats object that onTransferFile, the progress callback and onTaskEnd all use, so it has to run
 * before them. onTransferFile streams the file through a downloader chosen for the file info, and
 * onTransferDone moves or copies the result to the target path and notifies the package's
 * provider. onTaskEnd deletes the temporary file and records the final outcome from the StopInfo.
 */
package com.xiaomi.cloudkit.filesync.task;

import movedata.FileMover;
import movedata.MoveFailedException;
import movedata.MoveTimeoutException;
import movedata.MoveRemoteException;

import android.net.Uri;
import android.os.Process;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;
import com.xiaomi.cloudkit.dbsync.sqliteserver.dao.ProviderCaller;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileOperation;
import com.xiaomi.cloudkit.filesync.protocol.FileOperationResponse;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.stat.TransferTaskResultStat;
import com.xiaomi.cloudkit.filesync.task.download.BaseDownloader;
import com.xiaomi.cloudkit.filesync.utils.Coder;
import com.xiaomi.cloudkit.filesync.utils.DiskFileOperator;
import com.xiaomi.cloudkit.filesync.utils.FilePathType;
import com.xiaomi.cloudkit.filesync.utils.FileSyncInitHelper;
import com.xiaomi.cloudkit.filesync.utils.FileSystemUtils;
import com.xiaomi.cloudkit.filesync.utils.LocalPathUtils;
import com.xiaomi.cloudkit.filesync.utils.UriHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class DownloadTask extends TransferBaseTask<FileDownloadInfo> {

    private String downloadPath;
    private TransferTaskResultStat transferStat;
    /**
     * Kept for the stats and the log; the same offset is also handed to the superclass.
     */
    private final long startPos;

    public DownloadTask(RunOnNetworkTask.NetworkTaskContext taskContext, FileDownloadInfo fileInfo, long startPos) {
        super(taskContext, fileInfo, startPos);
        this.startPos = startPos;
    }

    /**
     * Fallback for app-private targets: asks the package's provider for a URI with permission to
     * the target path and copies the temp file's bytes into it. Any failure, including the
     * null-URI TaskFailedException, is rethrown through sneakyThrow, so onTransferDone can call
     * this without declaring checked exceptions.
     */
    private void copyToUri(FileDownloadInfo downloadFileInfo) {
        try {
            ProviderCaller providerCaller = getProviderCaller(downloadFileInfo.pkg);
            Uri fileUri = providerCaller.generateFileUriWithPermission(downloadFileInfo.filePath);
            if (fileUri != null) {
                UriHelper.INSTANCE.copyFromPathToUri(getContext(), this.downloadPath, fileUri);
            } else {
                throw new TaskFailedException(new Exception("uri is null"));
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Gets bytes so far and the total from the downloader, updates the max-speed estimate, then
     * forwards the progress.
     */
    private void onDownloadProgress(long currentLength, long totalLength) {
        this.transferStat.calculateMaxSpeed(currentLength);
        this.reportProgress(currentLength, totalLength);
    }

    /**
     * Skipped when there is no file info; otherwise the stats take the last step reached and the
     * StopInfo, which is null on success.
     */
    private void recordFinalStats() {
        final FileDownloadInfo fileDownloadInfo = this.getTransferFileInfo();
        if (fileDownloadInfo == null) {
            return;
        } else {
            StopInfo stopInfo = this.getStopInfo();
            this.transferStat.setFinishStep(this.getCurrentStep());
            this.transferStat.recordTaskEnd();
            this.transferStat.recordEventByStopInfo(stopInfo);
        }
    }

    @Override
    protected void onTransferDone(FileDownloadInfo downloadFileInfo) {
        String destPath = downloadFileInfo.filePath;
        ProviderCaller providerCaller = getProviderCaller(downloadFileInfo.pkg);
        // When the provider refuses the move, the temp file is discarded and nothing is written
        // back or reported.
        if (!providerCaller.downloadFileCanMove(downloadFileInfo)) {
            try {
                FileSystemUtils.removeFileIfExists(new File(this.downloadPath));
            } catch (IOException e) {
                CKLogger.e("DownloadTask", "", e);
            }
            return;
        }
        // Registers the destination path with the provider before it is written, passing the two
        // codes unchanged.
        providerCaller.setSkipObserverPath(downloadFileInfo.zoneId, downloadFileInfo.filePath,
                new ArrayList<>(Arrays.asList(256, 8)));
        CKLogger.i("DownloadTask", this.getTaskName() + " start move and write back, origin " + this.downloadPath +
                ", goal " + destPath);

        // The path type picks the strategy: public paths are moved directly, while internal and
        // external paths go through FileMover or the URI copy; a null type moves nothing and sends
        // no response.
        FilePathType pathType = LocalPathUtils.getFilePath(downloadFileInfo.filePath);

        if (pathType != null) {
            switch (pathType) {
                case PUBLIC:
                    DiskFileOperator.move(downloadPath, downloadFileInfo.filePath);
                    break;
                case INTERNAL:
                case EXTERNAL:
                    // After any failed FileMover attempt this flag is cleared, so later downloads
                    // skip the mover and copy through the URI.
                    if (FileSyncInitHelper.isSupportMoveData()) {
                        try {
                            // 15 minutes, i.e. 900000 ms, is passed as the mover's timeout.
                            long timeout = TimeUnit.MINUTES.toMillis(15);
                            FileMover.moveFile(
                                    SchedulingManager.appContext, downloadPath,
                                    LocalPathUtils.getParentDirectoryPath(downloadFileInfo.filePath),
                                    downloadFileInfo.fileName, downloadFileInfo.pkg,
                                    504,
                                    false, Process.myUserHandle().hashCode(),
                                    pathType.equals(FilePathType.EXTERNAL),
                                    timeout
                            );
                        } catch (MoveFailedException | MoveRemoteException | MoveTimeoutException |
                                 InterruptedException e) {
                            FileSyncInitHelper.setSupportMoveData(false);
                            CKLogger.e("DownloadTask", this.getTaskName(), e);
                            copyToUri(downloadFileInfo);
                        }
                    } else {
                        copyToUri(downloadFileInfo);
                    }
                    break;
            }

            // Reports the write-back to the owning package through a new ProviderCaller, with the
            // fixed codes 1 and 0 and a null third argument.
            ProviderCaller providerCall = new ProviderCaller(this.getContext(), downloadFileInfo.pkg);
            FileOperation fileOperation = new FileOperation(1,
                    downloadFileInfo);
            providerCall.fileOperationResponse(new FileOperationResponse(fileOperation,
                    0, null));
        }
    }

    @Override
    protected void onTaskEnd(boolean isFail) {
        super.onTaskEnd(isFail);

        try {
            FileSystemUtils.removeFileIfExists(new File(this.downloadPath));
        } catch (IOException e) {
            CKLogger.e("DownloadTask", this.getTaskName(), e);
        }
        this.recordFinalStats();
    }

    @Override
    public void onPrepare(FileDownloadInfo downloadFileInfo) {
        // The temp file sits in the package's download root and is named "." plus the MD5 of the
        // file key, so it is hidden and the same key always maps to the same name.
        File rootFolder = new File(LocalPathUtils.getDownloadPath(downloadFileInfo.pkg, downloadFileInfo.zoneId, downloadFileInfo.filePath));
        File file = new File(rootFolder, "." + Coder.encodeMD5(downloadFileInfo.getKey()));
        this.downloadPath = file.getPath();
        // The stats object is created here and used by every later hook, which is why onPrepare
        // must come first.
        this.transferStat = new TransferTaskResultStat("downloadTask");
        this.transferStat.recordTaskStart();
        this.transferStat.setFileSize(downloadFileInfo.size);
        this.transferStat.setStartPos(startPos);
        CKLogger.i("DownloadTask", this.getTaskName() + " download file name: " + downloadFileInfo.getName() + ", " +
                "download path :" + downloadFileInfo.filePath + ", cache progress :" + startPos);
    }

    @Override
    public void onTransferFile(FileDownloadInfo downloadFileInfo, Network network) throws TaskFailedException, Network.NetworkNotAvailableException {
        try {
            BaseDownloader.DownloadListener downloadListener = (currentLength, totalLength) ->
                    onDownloadProgress(currentLength, totalLength);
            BaseDownloader fileDownloader = BaseDownloader.createFileDownloader(downloadFileInfo);

            this.transferStat.recordTransferStart();
            // Blocks while the data is written into the temp file; the real destination is only
            // touched in onTransferDone.
            fileDownloader.syncDownload(this.getContext(), downloadFileInfo.zoneId, downloadFileInfo.pkg, network,
                    downloadListener, new File(this.downloadPath), false);
            this.transferStat.recordTransferEnd();
        } catch (Network.NetworkNotAvailableException e) {
            throw e;
        } catch (Exception e) {
            this.transferStat.recordTransferEnd();
            CKLogger.e("DownloadTask", this.getTaskName() + " Exception :" + downloadFileInfo, e);
            throwTaskFailed(e);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
