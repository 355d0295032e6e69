/*
 * Describes one upload or download entry and implements DoneBaseInfo by exposing its time and key.
 * Every field is final except mTime, which setTime can overwrite after construction, so the time
 * can change while the key stays fixed.
 */
package com.xiaomi.cloudkit.filesync.bean;

import com.xiaomi.cloudkit.filesync.infos.DoneBaseInfo;
import com.xiaomi.cloudkit.filesync.infos.ErrInfo;

public class TransferTaskItem implements DoneBaseInfo {
    public long mTime;
    public final DriveFileType fileType;
    public final String fileId;
    public final long progress;
    public final String filePath;
    public final String coverUrl;
    public final ErrInfo errInfo;
    public final String fileName;
    public final long size;
    public final TransferType transferType;
    public final TransferStatus status;
    public final String key;

    /**
     * Direction of a transfer; TransferFileInfo uses the same enum.
     */
    public enum TransferType {
        UPLOAD,
        DOWNLOAD;
    }

    /**
     * Per-item transfer states: waiting, waiting for network, running and paused, ending in
     * failure or done.
     */
    public enum TransferStatus {
        WAITING,
        WAITING_NETWORK,
        RUNNING,
        PAUSE,
        FAIL,
        DONE;
    }

    /**
     * Parameters come in a different order from the fields; transferStatus is stored in status.
     */
    public TransferTaskItem(TransferType transferType, DriveFileType fileType, TransferStatus transferStatus, String fileName, long mTime, String filePath,
                            String fileId, String key, long size, long progress, String coverUrl, ErrInfo errInfo) {
        this.transferType = transferType;
        this.fileType = fileType;
        this.status = transferStatus;
        this.fileName = fileName;
        this.mTime = mTime;
        this.filePath = filePath;
        this.fileId = fileId;
        this.key = key;
        this.size = size;
        this.progress = progress;
        this.coverUrl = coverUrl;
        this.errInfo = errInfo;
    }

    @Override
    public long getTime() {
        return this.mTime;
    }

    @Override
    public void setTime(long time) {
        this.mTime = time;
    }

    @Override
    public String getKey() {
        return this.key;
    }
}
