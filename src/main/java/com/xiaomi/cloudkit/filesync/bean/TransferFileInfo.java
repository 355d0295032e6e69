/*
 * Immutable snapshot of one file transfer: identity, size, progress, direction, status and error,
 * each set once by the constructor into a public final field.
 */
package com.xiaomi.cloudkit.filesync.bean;

import com.xiaomi.cloudkit.filesync.infos.ErrInfo;

public class TransferFileInfo {
    public final long progress;
    public final String fileId;
    public final String fileName;
    public final long size;
    public final TransferTaskItem.TransferType transferType;
    public final TransferTaskItem.TransferStatus status;
    public final ErrInfo errInfo;

    /**
     * Argument order differs from field order; the transferStatus argument is stored in status.
     */
    public TransferFileInfo(String fileId, String fileName, long size, long progress, TransferTaskItem.TransferType transferType, TransferTaskItem.TransferStatus transferStatus, ErrInfo errInfo) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.size = size;
        this.progress = progress;
        this.transferType = transferType;
        this.status = transferStatus;
        this.errInfo = errInfo;
    }
}
