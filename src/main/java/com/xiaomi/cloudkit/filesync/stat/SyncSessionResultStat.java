/*
 * Collects the outcome and timing of one file sync session in a lazily created, process-wide
 * single instance. recordSyncSessionStart captures the local time of day and a monotonic start
 * stamp. recordSyncSessionEnd adds the span since that stamp to totalDuration and clears the
 * stamp, so starts and ends must alternate. recordEventByStopInfoAndRelease turns a stop info into
 * a result string and then drops the instance, so the next getInstance call builds a fresh one
 * with zeroed totals.
 */
package com.xiaomi.cloudkit.filesync.stat;

import android.os.SystemClock;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.task.BaseTask;

import java.util.TimeZone;

/**
 * FileSyncSession 结果上报
 */
public class SyncSessionResultStat {

    /**
     * Holds raw SystemClock.elapsedRealtime stamps, where -1 means not set; checkTimestamp rejects
     * a stamp that is still -1.
     */
    private static class HelperVariable {

        // Session 执行开始的时间
        private long sessionStart = -1;

        // 上一次 Pause 的时间
        private long lastPause = -1;

        // 上一次 End 的时间
        private long lastEnd = -1;

        // Resume 开始的时间
        private long resumeStart = -1;

        // Pause 结束的时间
        private long pauseEnd = -1;

        // Wait 开始的时间点
        private long waitStart = -1;

        // Pause 开始的时间
        private long pauseStart = -1;

    }

    // 操作结果
    private enum Result {
        SUCCESS, FAIL, CANCEL
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    private static volatile SyncSessionResultStat instance;

    // 每日 00:00 至当前的毫秒数
    @SuppressWarnings("FieldCanBeLocal")
    private long startTimeOfDay;

    // 运行总耗时
    private long totalDuration;

    // Pause 至 Session 结束的耗时
    private long sessionDuration;

    // 同步结果
    private String result;

    // 同步失败的消息
    private String failMessage;

    // Helper
    private final HelperVariable helperVariable;

    private SyncSessionResultStat() {
        helperVariable = new HelperVariable();
    }

    /**
     * Guards end calls: a recordSyncSessionEnd without a preceding recordSyncSessionStart sees -1
     * here and throws IllegalStateException.
     */
    private void checkTimestamp(final long timestamp) {
        if (timestamp == -1L) {
            throw new IllegalStateException("invalid timestamp");
        }
    }

    private long millisSinceLocalMidnight() {
        long now = System.currentTimeMillis();
        // Millis since epoch plus the raw offset, wrapped into a single day. For example, UTC+8 at
        // 01:00 local time gives 17:00 UTC plus 8h, which is 25h and wraps to 1h; daylight saving
        // time is ignored.
        long dayMillis = 1000L * 60 * 60 * 24;
        // The outer addition of dayMillis and the second modulo keep the result in [0, dayMillis)
        // even when the first remainder is negative.
        long millis = ((now + TimeZone.getDefault().getRawOffset()) % dayMillis + dayMillis)
                % dayMillis;
        return millis;
    }

    /**
     * Only a non-null result releases the instance; with a null result it just logs and keeps the
     * accumulated durations.
     */
    private void reportIfResult() {
        if (result == null) {
            CKLogger.i("SyncSessionResultStat", "syncSessionStat result is null, ignore");
            return;
        }
        clearInstance();
    }

    private void clearInstance() {
        instance = null;
    }

    /**
     * The unlocked read skips locking once the instance exists, and the second check inside the
     * lock stops two racing threads from each creating one.
     */
    public static SyncSessionResultStat getInstance() {
        if (instance == null) {
            synchronized (SyncSessionResultStat.class) {
                if (instance == null) {
                    instance = new SyncSessionResultStat();
                }
            }
        }
        return instance;
    }

    /**
     * A null stop info counts as success and a cancelled one as CANCEL; any other stop info is
     * FAIL with a message built from its error. Every branch sets a result, so reportIfResult here
     * always clears the instance.
     */
    public void recordEventByStopInfoAndRelease(BaseTask.StopInfo stopInfo) {
        if (stopInfo == null) {
            result = Result.SUCCESS.name();
        } else if (stopInfo.isCancelled()) {
            result = Result.CANCEL.name();
        } else {
            result = Result.FAIL.name();
            failMessage = StatUtils.getFailMsgByException(stopInfo.error);
        }
        reportIfResult();
    }

    public void recordSyncSessionEnd() {
        checkTimestamp(helperVariable.sessionStart);
        // Uses += so several start and end pairs add up: for example, 3000 ms and then 2000 ms
        // gives 5000 ms.
        totalDuration += SystemClock.elapsedRealtime() - helperVariable.sessionStart;
        // While pauseStart is still -1, sessionDuration is 0.
        sessionDuration = helperVariable.pauseStart == -1L ? 0
                : helperVariable.sessionStart - helperVariable.pauseStart;
        // Resetting to -1 makes a second end without a new start throw.
        helperVariable.sessionStart = -1L;
    }

    public void recordSyncSessionStart() {
        startTimeOfDay = millisSinceLocalMidnight();
        // elapsedRealtime is monotonic and keeps counting during sleep, so wall-clock changes do
        // not skew durations.
        helperVariable.sessionStart = SystemClock.elapsedRealtime();
    }

    public void setResult(String result) {
        this.result = result;
    }

}
