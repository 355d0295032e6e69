/*
 * Serializable record of a file operation task: its id, a current time, an expiry time, a polling
 * interval and the operation kind. The constructor sets every field once, and toString prints them
 * all.
 */
package com.xiaomi.cloudkit.filesync.task.operation;

import java.io.Serializable;

public class OperationInfo implements Serializable {

    public final String taskId;
    public final long currentTime;
    public final long expireTime;
    public final long interval;
    public final FileOperationType operationType;

    public OperationInfo(String taskId, long currentTime, long expireTime, long interval, FileOperationType type) {
        this.taskId = taskId;
        this.currentTime = currentTime;
        this.expireTime = expireTime;
        this.interval = interval;
        this.operationType = type;
    }

    @Override
    public String toString() {
        return "OperationInfo{" +
                "taskId='" + taskId + '\'' +
                ", currentTime=" + currentTime +
                ", expireTime=" + expireTime +
                ", interval=" + interval +
                ", operationType=" + operationType +
                '}';
    }

    public enum FileOperationType {
        MOVE("MOVE"),
        COPY("COPY"),
        DELETE("DELETE"),
        OVERWRITE("OVERWRITE"),
        /**
         * This is the only constant whose label differs from name(), so code must not swap label
         * for name() here.
         */
        NEW_COPY("NEWCOPY"),
        PPT_TO_PDF_CREATE("PPT_TO_PDF_CREATE"),
        PPT_TO_PDF_SAVE("PPT_TO_PDF_SAVE");

        /**
         * Holds the string form that each constant passes to its constructor.
         */
        public String label;

        FileOperationType(String label) {
            this.label = label;
        }
    }
}
