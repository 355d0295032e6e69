/*
 * Runs one package's file sync as a chain of steps. It pulls each zone's cloud change list into
 * the local provider, carries out the delete and create-folder operations the provider hands back,
 * pulls again, then queues the provider's downloads and uploads with the transfer sessions. Each
 * runStep call does one step and returns the next one. The ProviderCaller made on the first call
 * is shared by every later step and by onTaskEnd. When no transfer is queued, the scheduler's
 * record is marked successful, or the chain restarts if a retry was requested; when the task
 * stops, onTaskEnd stores a fail code and reason on the package info.
 */
package com.xiaomi.cloudkit.filesync.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo;
import com.xiaomi.cloudkit.dbsync.schedule.SchedulingManager;
import com.xiaomi.cloudkit.dbsync.server.protocol.ErrorCodes;
import com.xiaomi.cloudkit.dbsync.sqliteserver.dao.ProviderCaller;
import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.helper.SyncConfigHelper;
import com.xiaomi.cloudkit.filesync.infos.SyncPageInfo;
import com.xiaomi.cloudkit.filesync.manager.MiDriveAccountManager;
import com.xiaomi.cloudkit.filesync.protocol.CKFileSyncData;
import com.xiaomi.cloudkit.filesync.protocol.CreateFolderInfo;
import com.xiaomi.cloudkit.filesync.protocol.DeleteItemInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileOperation;
import com.xiaomi.cloudkit.filesync.protocol.FileOperationResponse;
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.protocol.SyncCloudFileInfo;
import com.xiaomi.cloudkit.filesync.server.protocol.ManagementProtocol;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestBadResponseException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestIOException;
import com.xiaomi.cloudkit.filesync.server.transport.exception.RequestServiceNotAvailableException;
import com.xiaomi.cloudkit.filesync.session.action.SyncFileOperateHelper;
import com.xiaomi.cloudkit.filesync.session.helper.SessionHelper;

import java.util.ArrayList;
import java.util.List;

public class FileSyncTask extends RunOnNetworkTask {

  private static final String TAG = FileSyncTask.class.getName();

  /**
   * Step tokens compared by identity in runStep; the getters always hand out the same instance of
   * each, so the == checks match.
   */
  private static class SyncTaskStep extends RunTaskStep {
    private static final SyncTaskStep REQUEST_SYNC_FILE_INFO =
        new SyncTaskStep("REQUEST_SYNC_FILE_INFO");
    private static final SyncTaskStep GET_NETWORK_TYPE_FILE_OPERATION =
        new SyncTaskStep("GET_NETWORK_TYPE_FILE_OPERATION");
    private static final SyncTaskStep REQUEST_SYNC_FILE_INFO_AGAIN =
        new SyncTaskStep("REQUEST_SYNC_FILE_INFO_AGAIN");
    private static final SyncTaskStep GET_DOWNLOAD_AND_UPLOAD =
        new SyncTaskStep("GET_DOWNLOAD_AND_UPLOAD");

    public SyncTaskStep(String token) {
      super(token);
    }

    static SyncTaskStep getDownloadAndUploadStep() {
      return GET_DOWNLOAD_AND_UPLOAD;
    }

    static SyncTaskStep getNetworkTypeFileOperationStep() {
      return GET_NETWORK_TYPE_FILE_OPERATION;
    }

    static SyncTaskStep getRequestSyncFileInfoStep() {
      return REQUEST_SYNC_FILE_INFO;
    }

    static SyncTaskStep getRequestSyncFileInfoAgainStep() {
      return REQUEST_SYNC_FILE_INFO_AGAIN;
    }
  }

  /**
   * Runs on the main thread via mainHandler and queues one download in the download session for
   * the current account, passing the free-network-only transfer setting and null as the last
   * argument.
   */
  private static void addDownloadTask(FileDownloadInfo info) {
    SessionHelper.getInstance(TransferTaskItem.TransferType.DOWNLOAD).addTask(SchedulingManager.appContext,
        MiDriveAccountManager.getInstance().getAccount(),
        info, SyncConfigHelper.getTransferWithFreeNetwork(SchedulingManager.appContext), null);
  }

  /**
   * Upload counterpart of addDownloadTask, with the same account, setting and null last argument.
   */
  private static void addUploadTask(FileUploadInfo info) {
    SessionHelper.getInstance(TransferTaskItem.TransferType.UPLOAD).addTask(SchedulingManager.appContext,
        MiDriveAccountManager.getInstance().getAccount(),
        info, SyncConfigHelper.getTransferWithFreeNetwork(SchedulingManager.appContext), null);
  }


  /**
   * Bound to the main looper, so the transfer helpers run there and not on the task's thread;
   * posting returns at once without waiting for them.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final CKPkgInfo pkgInfo;

  /**
   * Null until the first runStep call creates it; every later step and onTaskEnd use this one
   * instance.
   */
  private ProviderCaller providerCaller;

  public FileSyncTask(NetworkTaskContext taskContext,
      CKPkgInfo pkgInfo) {
    super(taskContext);
    this.pkgInfo = pkgInfo;
  }

  /**
   * Zones are synced in list order, and a failure in any zone stops the rest. A missing network
   * propagates, so the base class waits and reruns this whole step from the first zone.
   */
  private void syncAllZones(Network allowAnyNetwork) throws TaskFailedException, Network.NetworkNotAvailableException {
    for (String zone : pkgInfo.getCkFileInfo().getZones()) {
      syncZone(allowAnyNetwork, zone);
    }
  }

  /**
   * Pages through one zone's cloud change list, 200 entries per request, and stores each page in
   * the provider while the server reports more. Example: 450 changes take three requests, with
   * hasMore true, true, false.
   */
  private void syncZone(Network allowAnyNetwork, String zone) throws TaskFailedException, Network.NetworkNotAvailableException {
    // zone entry: containerId#CK#scope
    String[] split = zone.split("#CK#");
    // With no separator, split returns the whole entry, so zoneName is the entry itself and scope
    // falls back to empty; scope is used only in the log line below.
    String zoneName = split[0];
    String scope;
    if (split.length < 2) {
      scope = "";
    } else {
      scope = split[1];
    }
    String initSyncToken = "";
    String syncToken;
    boolean hasMore;

    do {
      //get localSyncToken
      syncToken = providerCaller.getFileSyncToken(zoneName);
      // The token is re-read each pass; if it equals the token used for the previous page,
      // fileSync did not move it forward and the next request would fetch the same page again, so
      // the task fails instead of looping.
      if (TextUtils.equals(initSyncToken, syncToken)) {
        throw new TaskFailedException(
            new RuntimeException(
                "syncToken same with last time " + pkgInfo.getPkg() + getTaskName()));
      }
      try {
        CKLogger.i(TAG, getTaskName() + "SyncTask getSyncData containerId:"
            + zoneName + " scope:" + scope + pkgInfo.getPkg());
        //get SyncPageInfo from Cloud
        SyncPageInfo syncFileInfo =
            ManagementProtocol
                .getSyncData(allowAnyNetwork, syncToken,
                    200, zoneName, pkgInfo.getPkg());
        hasMore = syncFileInfo.hasMore;
        //update localFileInfo from MIDrive
        CKFileSyncData ckFileSyncData = new CKFileSyncData(
            zoneName,
            syncFileInfo.hasMore,
            syncFileInfo.syncToken,
            syncFileInfo.fileInfos);
        // The page's next token travels inside CKFileSyncData, which is how the next pass can read
        // an advanced token back through getFileSyncToken.
        providerCaller.fileSync(ckFileSyncData);
        CKLogger.i(TAG, getTaskName() + "SyncTask fileSync end " + pkgInfo.getPkg()
            + syncFileInfo.fileInfos);
      } catch (Network.NetworkNotAvailableException e) {
        // Rethrown unwrapped so the base task waits for a network instead of failing.
        throw e;
      } catch (Exception e) {
        // Any other error, whether from the request or from the provider, fails the task. The
        // return ends the method if throwTaskFailed comes back, and it lets the compiler treat
        // hasMore as assigned for the loop condition.
        throwTaskFailed(e);
        return;
      }
      initSyncToken = syncToken;
    } while (hasMore);
  }

  /**
   * On a stop, maps the stop error's cause onto a fail code and reason, marks the file side FAIL,
   * pushes the package info to the scheduler and reports the error through the provider; a normal
   * end changes nothing here.
   */
  @Override
  protected void onTaskEnd(boolean stop) {
    super.onTaskEnd(stop);
    CKLogger.i(TAG, "onFinish pkg:" + pkgInfo.getPkg() + " isStop:" + stop);
    if (stop) {
      StopInfo stopInfo = getStopInfo();

      Throwable error = null;
      if (stopInfo == null || stopInfo.error == null) {
        pkgInfo.getCkFileInfo()
            .setFailReason(ErrorCodes.CK_SYNC_UNKNOWN_ERROR.getMessage());
        pkgInfo.getCkFileInfo().setFailCode(ErrorCodes.CK_SYNC_UNKNOWN_ERROR.getCode());
      } else {
        // Only the cause is inspected, so an error with no wrapped cause lands in the last branch,
        // which keeps the wrapper's own message with the unknown-error code.
        error = stopInfo.error.getCause();
        if (error instanceof RequestBadResponseException) {
          pkgInfo.getCkFileInfo().setFailReason(ErrorCodes.BAD_RESPONSE.getMessage());
          pkgInfo.getCkFileInfo().setFailCode(ErrorCodes.BAD_RESPONSE.getCode());
        } else if (error instanceof InterruptedException) {
          pkgInfo.getCkFileInfo().setFailReason(ErrorCodes.INTERRUPTED.getMessage());
          pkgInfo.getCkFileInfo().setFailCode(ErrorCodes.INTERRUPTED.getCode());
        } else if (error instanceof RequestIOException) {
          pkgInfo.getCkFileInfo().setFailReason(ErrorCodes.IO_ERROR.getMessage());
          pkgInfo.getCkFileInfo().setFailCode(ErrorCodes.IO_ERROR.getCode());
        } else if (error instanceof RequestServiceNotAvailableException) {
          pkgInfo.getCkFileInfo().setFailReason(ErrorCodes.SERVICE_NOT_AVAILABLE.getMessage());
          pkgInfo.getCkFileInfo().setFailCode(ErrorCodes.SERVICE_NOT_AVAILABLE.getCode());
        } else {
          pkgInfo.getCkFileInfo().setFailReason(stopInfo.error.getMessage());
          pkgInfo.getCkFileInfo().setFailCode(ErrorCodes.CK_SYNC_UNKNOWN_ERROR.getCode());
        }
      }
      pkgInfo.getCkFileInfo().setStatus(SchedulingManager.Status.FAIL);
      SchedulingManager.INSTANCE.updatePkgInfo(pkgInfo);
      String failReason = pkgInfo.getCkFileInfo().getFailReason();
      if (failReason != null && providerCaller != null) {
        // The fail reason can still be null when an unrecognised error has no message; nothing is
        // reported in that case, nor when the task ended before its first step created the caller.
        providerCaller.reportFileSyncError(failReason, pkgInfo.getCkFileInfo().getFailCode());
      }
    }
  }

  public String getPkg() {
    return pkgInfo.getPkg();
  }

  /**
   * The step order is null start, REQUEST_SYNC_FILE_INFO, GET_NETWORK_TYPE_FILE_OPERATION,
   * REQUEST_SYNC_FILE_INFO_AGAIN, then GET_DOWNLOAD_AND_UPLOAD, which returns null or
   * REQUEST_SYNC_FILE_INFO when a retry is pending. A NetworkNotAvailableException from any step
   * goes to the base class, which reruns that same step once a network is back.
   */
  @Override
  protected RunTaskStep runStep(Network allowAnyNetwork, RunTaskStep currentStep) throws TaskFailedException, Network.NetworkNotAvailableException {
    if (currentStep == null) {
      // providerCaller is created only on the first step; every later step and onTaskEnd rely on
      // it. If the task stops before this, onTaskEnd skips the error report.
      providerCaller = new ProviderCaller(getContext(), pkgInfo.getPkg());
      providerCaller.reportFileSyncStart();
      return SyncTaskStep.getRequestSyncFileInfoStep();
    } else if (SyncTaskStep.getRequestSyncFileInfoStep() == currentStep) {
      syncAllZones(allowAnyNetwork);
      return SyncTaskStep.getNetworkTypeFileOperationStep();
    } else if (SyncTaskStep.getNetworkTypeFileOperationStep() == currentStep) {
      // Zone by zone, asks the provider for its pending network operations and carries them out
      // until it returns a null or empty list.
      for (String zone : pkgInfo.getCkFileInfo().getZones()) {
        String[] split = zone.split("#CK#");
        String zoneName = split[0];
        List<FileOperation> fileOperationNetWorkType = null, lastFileOperationNetWorkType = null;
        do {
          fileOperationNetWorkType = providerCaller.getFileOperationNetWorkType(zoneName);
          if (fileOperationNetWorkType != null && !fileOperationNetWorkType.isEmpty()) {
            // A list equal to the previous one means the last round changed nothing the provider
            // reports, so the task fails rather than loop forever. Operations whose type is not 3
            // or 4, or whose params are unexpected, get no response here, so if the provider keeps
            // returning them, this check ends the task.
            if (lastFileOperationNetWorkType != null && lastFileOperationNetWorkType
                .equals(fileOperationNetWorkType)) {
              throw new TaskFailedException(new RuntimeException(
                  getTaskName() + pkgInfo.getPkg() + ": "
                      + "lastFileOperationNetWorkType same " + " fileOperationNetWorkType "));
            }
            lastFileOperationNetWorkType = fileOperationNetWorkType;
            CKLogger.d(TAG, "getFileOperationNetWorkType " + fileOperationNetWorkType);
            for (FileOperation operation : fileOperationNetWorkType) {
              switch (operation.getType()) {
                // delete
                case 3: {
                  if (operation.getParams() instanceof DeleteItemInfo) {
                    DeleteItemInfo fileDeleteInfo = (DeleteItemInfo) operation.getParams();
                    List<DeleteItemInfo> deleteInfoList = new ArrayList<>();
                    deleteInfoList.add(fileDeleteInfo);
                    try {
                      // The helper takes a list, so the single delete is wrapped in one; the
                      // zero-result response is sent only if the delete returns without throwing.
                      SyncFileOperateHelper
                          .deleteFiles(SchedulingManager.appContext, deleteInfoList, zoneName,
                              pkgInfo.getPkg());
                      providerCaller.fileOperationResponse(
                          new FileOperationResponse(operation, 0, null));
                    } catch (Network.NetworkNotAvailableException e) {
                      throw e;
                    } catch (Exception e) {
                      throwTaskFailed(e);
                    }
                  }
                  break;
                }
                // create folder
                case 4: {
                  if (operation.getParams() instanceof CreateFolderInfo) {
                    CreateFolderInfo createFolderInfo = (CreateFolderInfo) operation.getParams();
                    // Uses a fresh any-network handle rather than the step's network argument, and
                    // its exceptions are not wrapped here; the created folder's cloud info goes
                    // back to the provider with the response.
                    SyncCloudFileInfo folderInfo = ManagementProtocol.createFolder(
                        Network.forAllowAnyNetwork(SchedulingManager.appContext), createFolderInfo.getParentId(),
                        createFolderInfo.getName(), zoneName, createFolderInfo.getShowStatus(),
                        pkgInfo.getPkg());
                    providerCaller.fileOperationResponse(
                        new FileOperationResponse(operation, 0,
                            folderInfo));
                  }
                  break;
                }
              }
            }
          } else {
            break;
          }
        } while (true);
      }
      return SyncTaskStep.getRequestSyncFileInfoAgainStep();
    } else if (SyncTaskStep.getRequestSyncFileInfoAgainStep() == currentStep) {
      // A second pull after the operations above, so the provider's state reflects any cloud
      // changes they caused before the transfers are read.
      syncAllZones(allowAnyNetwork);
      return SyncTaskStep.getDownloadAndUploadStep();
    } else if (SyncTaskStep.getDownloadAndUploadStep() == currentStep) {
      boolean needManagerTransfer = false;
      for (String zone : pkgInfo.getCkFileInfo().getZones()) {
        String[] split = zone.split("#CK#");
        String zoneName = split[0];
        List<FileOperation> downloadTypeList = providerCaller.getFileOperationDownloadType(
            zoneName);
        List<FileOperation> uploadTypeList = providerCaller.getFileOperationUploadType(zoneName);
        // A non-empty list sets needManagerTransfer even when none of its items carry the expected
        // params; the step then returns null without touching the status.
        if (downloadTypeList != null && !downloadTypeList.isEmpty()) {
          for (FileOperation operation : downloadTypeList) {
            if (operation.getParams() instanceof FileDownloadInfo) {
              FileDownloadInfo downloadInfo = (FileDownloadInfo) operation.getParams();
              // The lambda captures the params object; the task is added later on the main thread,
              // possibly after this step has already returned.
              mainHandler.post(() -> FileSyncTask.addDownloadTask(downloadInfo));
            }
          }
          needManagerTransfer = true;
        }
        if (uploadTypeList != null && !uploadTypeList.isEmpty()) {
          for (FileOperation operation : uploadTypeList) {
            if (operation.getParams() instanceof FileUploadInfo) {
              FileUploadInfo uploadInfo = (FileUploadInfo) operation.getParams();
              mainHandler.post(() -> FileSyncTask.addUploadTask(uploadInfo));
            }
          }
          needManagerTransfer = true;
        }
      }

      // With no transfers queued, a pending retry flag is cleared and the chain restarts at the
      // first sync step, reusing the same providerCaller.
      if (!needManagerTransfer) {
        if (pkgInfo.getCkFileInfo().getNeedRetry()) {
          pkgInfo.getCkFileInfo().setNeedRetry(false);
          CKLogger.i(TAG, getTaskName() + pkgInfo.getPkg() + "need to sync file again");
          return SyncTaskStep.getRequestSyncFileInfoStep();
        } else {
          // Updates the scheduler's record found by package name, not this task's pkgInfo; if the
          // scheduler no longer has the package, nothing is marked or reported.
          CKPkgInfo ckPkgInfo = SchedulingManager.INSTANCE
              .getPkgInfoByPkgName(pkgInfo.getPkg());
          if (ckPkgInfo != null) {
            ckPkgInfo.getCkFileInfo().setStatus(SchedulingManager.Status.SUCCESS);
            // lastSyncTime is stamped only when the database side has also succeeded.
            if (ckPkgInfo.getCkDBInfo().getStatus() == SchedulingManager.Status.SUCCESS) {
              ckPkgInfo.setLastSyncTime(System.currentTimeMillis());
            }
            ckPkgInfo.getCkFileInfo().setFailReason(null);
            ckPkgInfo.getCkFileInfo().setFailCode(0);
            SchedulingManager.INSTANCE.updatePkgInfo(ckPkgInfo);
            CKLogger.i(TAG, getTaskName() + pkgInfo.getPkg()
                + "no need to sync file change to SUCCESS");
            providerCaller.reportFileSyncComplete();
          }
        }
      }
    } else {
      // Any token not handled above lands here; waiting steps never do, because the base class
      // handles them before calling this method.
      throw new IllegalStateException("should not reach here");
    }
    return null;
  }

}
