/*
 * Immutable pair of long times: one for a file operation and one for when that operation was
 * queried.
 */
package com.xiaomi.cloudkit.filesync.infos;

public class FileOperationTimeInfo {

    public final long fileOperationTime;
    public final long operationQueryTime;

    public FileOperationTimeInfo(long fileOperationTime, long operationQueryTime) {
        this.fileOperationTime = fileOperationTime;
        this.operationQueryTime = operationQueryTime;
    }

}
