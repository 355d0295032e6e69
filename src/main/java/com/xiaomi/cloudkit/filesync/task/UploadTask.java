/*
 * Uploads a local file to cloud storage in three stages: it stages a copy under an upload
 * directory, sends that copy, then fetches the server's record of the new file. onPrepare chooses
 * how to stage the copy from the path type: a direct copy, a data move, or a copy through a
 * content URI from the owning app's provider. It then validates the result. onTransferFile uploads
 * the staged file and keeps the returned remote id, and onTransferDone looks that id up, caches
 * the metadata, notifies the app and deletes the staged copy. A TransferTaskResultStat created in
 * onPrepare records timings and speed across these steps and is closed in onTaskEnd.
 */
package com.xiaomi.cloudkit.filesync.task;

import movedata.MoveDataHelper;
import movedata.MoveDataException;
import movedata.MoveDataRemoteException;
import movedata.MoveDataTimeoutException;

import android.net.Uri;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;
import com.xiaomi.cloudkit.dbsync.sqliteserver.dao.ProviderCaller;
import com.xiaomi.cloudkit.filesync.cache.manager.SyncDataManager;
import com.xiaomi.cloudkit.filesync.protocol.FileOperation;
import com.xiaomi.cloudkit.filesync.protocol.FileOperationResponse;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.server.exception.ProtocolBadContentException;
import com.xiaomi.cloudkit.filesync.server.protocol.CheckResponse;
import com.xiaomi.cloudkit.filesync.server.protocol.ManagementProtocol;
import com.xiaomi.cloudkit.filesync.server.protocol.SFSFileTransferProtocol;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestIOException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;
import com.xiaomi.cloudkit.filesync.stat.TransferTaskResultStat;
import com.xiaomi.cloudkit.filesync.task.exception.UploadCheckParamException;
import com.xiaomi.cloudkit.filesync.utils.CheckFileNameHelper;
import com.xiaomi.cloudkit.filesync.utils.DiskFileOperator;
import com.xiaomi.cloudkit.filesync.utils.FilePathType;
import com.xiaomi.cloudkit.filesync.utils.FileSyncInitHelper;
import com.xiaomi.cloudkit.filesync.utils.FileSystemUtils;
import com.xiaomi.cloudkit.filesync.utils.LocalPathUtils;
import com.xiaomi.cloudkit.filesync.utils.UriHelper;

import lombok.SneakyThrows;

import transfer.TransferException;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class UploadTask extends TransferBaseTask<FileUploadInfo> {

    private String localFilePath;
    /**
     * Kept for the statistics; the base class receives the same value for the initial progress.
     */
    private final long startPosition;

    /**
     * Set by onTransferFile from the upload result and read by onTransferDone to look up the
     * uploaded file.
     */
    private String remoteFileId;
    private TransferTaskResultStat taskResultStat;

    public UploadTask(NetworkTaskContext context, FileUploadInfo fileInfo, long startPosition) {
        super(context, fileInfo, startPosition);
        this.startPosition = startPosition;
    }

    /**
     * The checks run in order and the first failing one throws. The staged file must exist, the
     * declared size (not the staged file's) must be non-zero and at most 4294967296 bytes (2^32),
     * and the name must pass validateFilename. A declared size of 4294967297 fails the size check
     * even when the file exists.
     */
    private void checkUploadParam(FileUploadInfo uploadFileInfo, String uploadFilePath) throws UploadCheckParamException {
        if (FileSystemUtils.isNotExists(getContext(), uploadFilePath)) {
            throw new UploadCheckParamException(CheckResponse.ERROR_FILE_NOT_FOUND, "文件不存在");
        } else if (0 == uploadFileInfo.size) {
            throw new UploadCheckParamException(CheckResponse.CLIENT_ERROR_FILE_SIZE_ZERO, "文件大小为0");
        } else if (uploadFileInfo.size > 4294967296L) {
            throw new UploadCheckParamException(CheckResponse.ERROR_FILE_SIZE_LARGER_THAN_4G, "文件大小超过4G");
        }
        CheckFileNameHelper.validateFilename(uploadFileInfo.getName());
    }

    @Override
    protected void onPrepare(FileUploadInfo task) throws TaskFailedException {
        taskResultStat = new TransferTaskResultStat("uploadTask");
        taskResultStat.recordTaskStart();
        taskResultStat.setStartPos(startPosition);
        taskResultStat.setFileSize(task.size);

        String taskPath = task.filePath;
        FilePathType type = LocalPathUtils.getFilePath(taskPath);
        CKLogger.i("UploadTask", getTaskName() + " start copy file origin " + taskPath);
        // With an unrecognised path type, nothing is staged or validated and localFilePath stays
        // null.
        if (type != null) {
            // The staged copy keeps the original fileName inside a directory derived from the
            // package, zone and source path.
            localFilePath = LocalPathUtils.getUploadPath(task.pkg, task.zoneId, task.filePath) + File.separator + task.fileName;
            switch (type) {
                case PUBLIC:
                    DiskFileOperator.copy(taskPath, localFilePath);
                    break;
                case EXTERNAL:
                case INTERNAL:
                    if (FileSyncInitHelper.isSupportMoveData()) {
                        try {
                            MoveDataHelper.moveData(SchedulingManager.appContext, taskPath,
                                    LocalPathUtils.getParentDirectoryPath(localFilePath), task.fileName,
                                    SchedulingManager.appContext.getPackageName(), 504,
                                    true, android.os.Process.myUserHandle().hashCode(),
                                    type.equals(FilePathType.EXTERNAL), 900000L);
                            // A successful move leaves the switch here, so the provider copy below
                            // is skipped.
                            break;
                        } catch (MoveDataException | MoveDataTimeoutException | MoveDataRemoteException | InterruptedException e) {
                            // moving is not available, fall back to copying through the provider uri
                            FileSyncInitHelper.setSupportMoveData(false);
                        }
                    }
                    // Reached when moving is unsupported or the move just failed.
                    copyFileFromUri(task);
                    break;
            }
            // Validation runs on the staged copy, and a failure is rethrown through
            // throwTaskFailed as a task failure.
            try {
                checkUploadParam(task, localFilePath);
                CKLogger.i("UploadTask", getTaskName() + " file uri path:" + task.getPath());
            } catch (UploadCheckParamException e) {
                throwTaskFailed(e);
            }
        }
    }

    /**
     * Asks the owning app's provider for a permission-granted URI to the source file and copies
     * its content to localFilePath; a null URI fails the task.
     */
    private void copyFileFromUri(FileUploadInfo task) throws TaskFailedException {
        ProviderCaller providerCaller = getProviderCaller(task.pkg);
        Uri fileUri = providerCaller.generateFileUriWithPermission(task.filePath);
        if (fileUri == null) {
            throw new TaskFailedException(new Exception("uri is null"));
        } else {
            UriHelper.INSTANCE.copyFromUriToPath(getContext(), fileUri, localFilePath);
        }
    }

    @SneakyThrows
    @Override
    protected void onTransferFile(FileUploadInfo task, Network network) throws Network.NetworkNotAvailableException {
        try {
            CKLogger.i("UploadTask", getTaskName() + " Upload SFS file : " + task);
            // Each progress callback updates the maximum-speed statistic before the throttled
            // progress report.
            SFSFileTransferProtocol.IProgressListener listener = (curPos, total) -> onUploadProgress(curPos, total);
            taskResultStat.recordTransferStart();
            remoteFileId = SFSFileTransferProtocol.upload(task.zoneId, task.pkg
                    , network, listener, task, new File(localFilePath), false);
            taskResultStat.recordTransferEnd();
        } catch (Network.NetworkNotAvailableException e) {
            throw e;
        } catch (TransferException e) {
            taskResultStat.recordTransferEnd();
            // A full cloud space is reported to the app through its provider before the task
            // fails; the base class's onTaskEnd maps the same case to its own error code.
            if (e.getCause() instanceof OperationFailedException) {
                if (((OperationFailedException) e.getCause()).code == CheckResponse.ERROR_CLOUD_SPACE_FULL) {
                    getProviderCaller(task.pkg).reportFileSyncError("云存储空间不足"
                            , CheckResponse.ERROR_CLOUD_SPACE_FULL);
                }
            }
            throwTaskFailed(e);
            CKLogger.e("UploadTask", getTaskName() + " Exception :" + task, e);

        } catch (Exception e) {
            taskResultStat.recordTransferEnd();
            throwTaskFailed(e);
            CKLogger.e("UploadTask", getTaskName() + " Exception :" + task, e);
        }
    }

    private void onUploadProgress(long curPos, long total) {
        taskResultStat.calculateMaxSpeed(curPos);
        reportProgress(curPos, total);
    }

    @Override
    protected void onTransferDone(FileUploadInfo task) throws TaskFailedException {
        List<SyncCloudFileInfo> newInfos;
        // Metadata is fetched over any network, and each listed failure is wrapped in a
        // TaskFailedException.
        try {
            newInfos = ManagementProtocol.getSyncFileInfo(Network.forAllowAnyNetwork(getContext())
                    , Collections.singletonList(remoteFileId), task.zoneId, task.pkg);
        } catch (InterruptedException | Network.NetworkNotAvailableException | OperationFailedException
                | RequestIOException | RequestBadResponseException | ProtocolBadContentException | RequestServiceNotAvailableException e) {
            CKLogger.e("UploadTask", getTaskName() + " upload finish, getSyncFileInfo error: ", e);
            throw new TaskFailedException(e);
        }

        // An empty result skips caching and the app notification, but the staged copy is still
        // deleted; only the first returned info is passed to the app.
        if (!newInfos.isEmpty()) {
            SyncDataManager.getSyncManagerProxy().insertOrUpdateCloudFiles(newInfos);
            ProviderCaller providerCaller = new ProviderCaller(getContext(), task.pkg);
            providerCaller.fileOperationResponse(
                    new FileOperationResponse(new FileOperation(2, task), 0, newInfos.get(0))
            );
        }
        DiskFileOperator.delete(localFilePath);
    }

    /**
     * Super runs first so the failure reason is recorded. On cancel the staged copy is deleted
     * here, and the statistics are closed on every end.
     */
    @Override
    protected void onTaskEnd(boolean isCanceled) {
        super.onTaskEnd(isCanceled);
        if (isCanceled) {
            DiskFileOperator.delete(localFilePath);
        }
        taskResultStat.recordTaskEnd();
    }

}
