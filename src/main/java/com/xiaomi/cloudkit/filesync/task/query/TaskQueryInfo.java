/*
 * Holds the result of querying a task: a status string, the operation type, task id, raw JSON
 * result, integer progress, a time value and, on failure, an ErrorInfo that lists per-file
 * FailedRecords. Every class here only stores what its constructor receives. Nothing here parses
 * JSON or checks that status is one of the declared constants.
 */
package com.xiaomi.cloudkit.filesync.task.query;

import java.util.List;

import org.json.JSONObject;

public class TaskQueryInfo {

    /**
     * The status values are plain strings, so compare them with equals, not ==.
     */
    public static final String RUNNING = "RUNNING";
    public static final String SUCCESS = "SUCCESS";
    public static final String FAILED = "FAILED";

    public final String status;
    public final String operateType;
    public final String taskId;
    /**
     * This field is not included in toString, so logged output never contains the task's JSON
     * result.
     */
    public final JSONObject taskResult;
    public final int progress;
    public final long currentTime;
    public final ErrorInfo errorInfo;

    public TaskQueryInfo(String status, String operateType, String taskId,
                         JSONObject taskResult, int progress, long currentTime,
                         ErrorInfo errorInfo) {
        this.status = status;
        this.operateType = operateType;
        this.taskId = taskId;
        this.taskResult = taskResult;
        this.progress = progress;
        this.currentTime = currentTime;
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        return "TaskQueryInfo{" +
                "status='" + status + '\'' +
                ", operateType='" + operateType + '\'' +
                ", taskId='" + taskId + '\'' +
                ", progress=" + progress +
                ", currentTime=" + currentTime +
                ", errorInfo=" + errorInfo +
                '}';
    }

    /**
     * Overall failure details: one error code and message, plus an optional list of the individual
     * records that failed.
     */
    public static class ErrorInfo {
        public final int errCode;
        public final String errMessage;
        /**
         * This list may be null; toString prints an empty string in that case instead of "null".
         */
        public final List<FailedRecord> failedRecordList;

        public ErrorInfo(int errCode, String errMessage, List<FailedRecord> failedRecordList) {
            this.errCode = errCode;
            this.errMessage = errMessage;
            this.failedRecordList = failedRecordList;
        }

        @Override
        public String toString() {
            return "ErrorInfo{" +
                    "errCode=" + errCode +
                    ", errMessage='" + errMessage + '\'' +
                    ", failedRecordList=" + (failedRecordList == null ? "" : failedRecordList) +
                    '}';
        }
    }

    /**
     * One item that failed inside a task, with its own error code, name, file id, label and type.
     */
    public static class FailedRecord {
        public final int errCode;
        public final String name;
        public final String fileId;
        public final String label;
        public final String type;

        public FailedRecord(int errCode, String name, String fileId, String label, String type) {
            this.errCode = errCode;
            this.name = name;
            this.fileId = fileId;
            this.label = label;
            this.type = type;
        }

        @Override
        public String toString() {
            return "FailedRecord{" +
                    "errCode=" + errCode +
                    ", name='" + name + '\'' +
                    ", fileId='" + fileId + '\'' +
                    ", label='" + label + '\'' +
                    ", type='" + type + '\'' +
                    '}';
        }
    }
}
