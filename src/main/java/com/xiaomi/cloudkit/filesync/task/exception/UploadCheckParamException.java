/*
 * Pairs a numeric error code with the message for failed upload parameter checks; CheckErrUtils
 * reads errorCode back.
 */
package com.xiaomi.cloudkit.filesync.task.exception;

import com.xiaomi.cloudkit.filesync.task.download.BaseDownloader.TransferException;

public class UploadCheckParamException extends TransferException {

    public int errorCode;
    public String message;

    public UploadCheckParamException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
        this.message = message;
    }
}
