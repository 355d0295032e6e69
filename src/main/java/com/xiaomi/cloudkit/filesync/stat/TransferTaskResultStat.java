/*
 * Gathers statistics for one upload or download transfer: task time, accumulated transfer time,
 * outcome and peak speed. recordTaskStart and recordTaskEnd, and recordTransferStart and
 * recordTransferEnd, pair up on monotonic elapsedRealtime stamps. recordTransferStart also opens
 * the task span when none is open. calculateMaxSpeed is fed the byte cursor repeatedly and samples
 * it at most once per second. recordEventByStopInfo sets the outcome and then runs the completion
 * check.
 */
package com.xiaomi.cloudkit.filesync.stat;

import android.os.SystemClock;

import com.xiaomi.cloudkit.filesync.task.BaseTask;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * TransferTask 结果上报
 *
 * @see TaskType
 */
public class TransferTaskResultStat {

    /**
     * A value of -1 marks a stamp that is not set, or that no speed sample has been taken yet.
     */
    private static class HelperVariable {

        /**
         * Minimum gap in milliseconds between speed samples; calls that arrive sooner are ignored,
         * so very short intervals cannot produce inflated peaks.
         */
        public static final long CALCULATE_MAX_SPEED_INTERVAL = 1000L;

        // 传输开始时的时间戳
        private long transferStartTime = -1L;

        // 任务开始时的时间戳
        private long taskStartTime = -1L;

        // 计算速度时，上一次采样时的字节数
        private long lastSampleBytes = -1L;

        // 计算速度时，上一次采样时的时间
        private long lastSampleTime = -1L;

        // 传输开始时的位置
        private long startPos;

        // 总传输耗时
        private long transferredTime;

    }

    /**
     * String values passed to the constructor as taskType.
     */
    public static class TaskType {
        public static final String UPLOAD_TASK = "uploadTask";
        public static final String DOWNLOAD_TASK = "downloadTask";
    }

    // 传输类型
    @SuppressWarnings("FieldCanBeLocal")
    private final String taskType;

    // 文件大小(Byte)
    @SuppressWarnings("FieldCanBeLocal")
    private long fileSize;

    // 从开始至结束的耗时
    @SuppressWarnings("FieldCanBeLocal")
    private long taskDuration;

    // 结束的步骤类型
    @SuppressWarnings("FieldCanBeLocal")
    private String finishStep;

    // 结果状态
    @SuppressWarnings("FieldCanBeLocal")
    private String resultStatus;

    // 失败消息
    @SuppressWarnings("FieldCanBeLocal")
    private String failMessage;

    // 峰值速率(KB/s)
    @SuppressWarnings("FieldCanBeLocal")
    private double maxSpeed;

    // Helper 中转变量
    private final HelperVariable helperVariable;

    public TransferTaskResultStat(String taskType) {
        this.taskType = taskType;
        helperVariable = new HelperVariable();
    }

    private double computeSpeed(long bytesIncrement, long timeIncrement) {
        // B/ms 即 KB/s
        return new BigDecimal((float) bytesIncrement / timeIncrement)
                .setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * A zero fileSize or taskDuration counts as missing, so this stays false until setFileSize and
     * recordTaskEnd have both run.
     */
    private boolean isComplete() {
        return resultStatus != null && fileSize != 0L
                && finishStep != null && taskDuration != 0L;
    }

    private void checkTimestamp(final long timestamp) {
        if (timestamp == -1L) {
            throw new IllegalStateException("invalid timestamp");
        }
    }

    private long getTransferElapsed() {
        // Bytes moved since setStartPos as of the latest speed sample: a startPos of 100 and a
        // last sample at 5100 give 5000.
        return helperVariable.lastSampleBytes - helperVariable.startPos;
    }

    private void checkCompletion() {
        if (!isComplete()) {
            return;
        }
        long elapsed = getTransferElapsed();
        if (elapsed == -1L) {
            if (resultStatus.equals(TransferTaskResultStat.Result.SUCCESS.name())) {

            }
        }
    }

    /**
     * The first call only seeds the sample. Later calls within 1000 ms of the last sample return
     * without changes, so each rate covers at least a second: cursor 0 at t=0 and 2000000 at
     * t=1000 gives 2000.0.
     */
    public void calculateMaxSpeed(long cursor) {
        long now = SystemClock.elapsedRealtime();
        if (helperVariable.lastSampleBytes == -1L && helperVariable.lastSampleTime == -1L) {
            helperVariable.lastSampleBytes = cursor;
            helperVariable.lastSampleTime = now;
            return;
        }

        if (now - helperVariable.lastSampleTime < HelperVariable.CALCULATE_MAX_SPEED_INTERVAL) {
            return;
        }

        double speed = computeSpeed(cursor - helperVariable.lastSampleBytes, now - helperVariable.lastSampleTime);

        // The baseline moves only when a rate is actually computed, so skipped calls do not
        // shorten the next interval.
        helperVariable.lastSampleBytes = cursor;
        helperVariable.lastSampleTime = now;

        // maxSpeed starts at 0.0 and only ever rises.
        maxSpeed = Math.max(speed, maxSpeed);
    }

    /**
     * finishStep and failMessage are written only on failure; success and cancel keep whatever
     * setFinishStep stored.
     */
    public void recordEventByStopInfo(BaseTask.StopInfo stopInfo) {
        if (stopInfo == null) {
            resultStatus = Result.SUCCESS.name();
        } else if (stopInfo.isCancelled()) {
            resultStatus = Result.CANCEL.name();
        } else {
            resultStatus = Result.FAIL.name();
            // lastStep is dereferenced, so a failing stop info needs a non-null last step.
            finishStep = stopInfo.lastStep.stepName;
            failMessage = StatUtils.getFailMsgByException(stopInfo.error);
        }
        checkCompletion();
    }

    public void recordTaskEnd() {
        checkTimestamp(helperVariable.taskStartTime);
        // Uses += so time from several start and end pairs adds up.
        taskDuration += SystemClock.elapsedRealtime() - helperVariable.taskStartTime;
        // This clears the task start, so each recordTaskEnd needs a new task start before it.
        helperVariable.taskStartTime = -1;
    }

    public void recordTaskStart() {
        helperVariable.taskStartTime = SystemClock.elapsedRealtime();
    }

    public void recordTransferEnd() {
        checkTimestamp(helperVariable.transferStartTime);
        // Accumulates across resumed transfers; resetting the start to -1 makes an unmatched end
        // throw.
        helperVariable.transferredTime += SystemClock.elapsedRealtime() - helperVariable.transferStartTime;
        helperVariable.transferStartTime = -1;
    }

    public void recordTransferStart() {
        helperVariable.transferStartTime = SystemClock.elapsedRealtime();
        // Opens the task span when recordTaskStart was not called, so recordTaskEnd has a start;
        // an already open task start is kept.
        if (helperVariable.taskStartTime == -1L) {
            helperVariable.taskStartTime = SystemClock.elapsedRealtime();
        }
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFinishStep(BaseTask.RunTaskStep step) {
        finishStep = step.stepName;
    }

    /**
     * Baseline byte offset that getTransferElapsed subtracts from the latest sampled cursor.
     */
    public void setStartPos(long cursor) {
        helperVariable.startPos = cursor;
    }

    // 任务结果
    private enum Result {
        SUCCESS, FAIL, CANCEL
    }

}
