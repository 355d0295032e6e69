/*
 * Maps a task exception to an ErrInfo by looking at its direct cause: the code of an
 * UploadCheckParamException or an OperationFailedException. It also finds an
 * OperationFailedException wrapped one level inside a transfer.TransferException. Any other cause,
 * including null, gives null.
 */
package com.xiaomi.cloudkit.filesync.utils;

import com.xiaomi.cloudkit.filesync.infos.ErrInfo;
import com.xiaomi.cloudkit.filesync.server.exception.OperationFailedException;
import com.xiaomi.cloudkit.filesync.task.BaseTask;
import com.xiaomi.cloudkit.filesync.task.exception.UploadCheckParamException;

import transfer.TransferException;

public class CheckErrUtils {
    public static ErrInfo getErrInfo(BaseTask.TaskException e) {
        Throwable cause = e.getCause();
        if (cause instanceof UploadCheckParamException) {
            return new ErrInfo(((UploadCheckParamException) cause).errorCode);
        }
        if (cause instanceof OperationFailedException) {
            return new ErrInfo(((OperationFailedException) cause).code);
        }
        // This is the imported transfer.TransferException, not BaseDownloader.TransferException,
        // and only one wrapping level is looked through.
        if (cause instanceof TransferException) {
            Throwable transferExceptionCause = cause.getCause();
            if (transferExceptionCause instanceof OperationFailedException) {
                return new ErrInfo(((OperationFailedException) transferExceptionCause).code);
            }
        }
        return null;
    }

}
