/*
 * Tracks a transfer session's elapsed time, finished file count and bytes, and whether it waited
 * for network. A single segmentStart timestamp, -1 when idle, is opened by recordSessionStart or a
 * lost-network report and closed by recordSessionEnd or a regained-network report, each close
 * adding to totalElapsed.
 */
package com.xiaomi.cloudkit.filesync.stat;

import android.os.SystemClock;

import com.xiaomi.cloudkit.common.utils.CKLogger;

/**
 * TransferSession 结果上报
 *
 * @see SessionType
 */
public class TransferSessionResultStat {

    public static class SessionType {
        public static final String UPLOAD_SESSION = "uploadSession";
        public static final String DOWNLOAD_SESSION = "downloadSession";
    }

    // 类型
    @SuppressWarnings("FieldCanBeLocal")
    private final String sessionType;

    // 总耗时
    private long totalElapsed;
    // 开始的时间戳
    private long segmentStart;
    // 完成数量
    private int finishCount;
    // 完成大小(Byte)
    private long finishSize;
    // 是否等待过网络
    private boolean waitedForNetwork;

    public TransferSessionResultStat(String sessionType) {
        this.sessionType = sessionType;
        segmentStart = -1;
    }

    private boolean hasTransferProgress() {
        // Needs both counters nonzero; e.g. one finished file of 0 bytes still counts as no
        // progress.
        return finishCount != 0 && finishSize != 0;
    }

    private void checkTimestamp(final long timestamp) {
        if (timestamp == -1L) {
            throw new IllegalStateException("invalid timestamp");
        }
    }

    private void markWaitStart() {
        // duplicate wait start
        if (segmentStart != -1L) {
            return;
        }
        segmentStart = SystemClock.elapsedRealtime();
    }

    private void markWaitEnd() {
        // Throws IllegalStateException if no segment is open, e.g. a connected report with no
        // earlier disconnect or session start.
        checkTimestamp(segmentStart);
        totalElapsed += SystemClock.elapsedRealtime() - segmentStart;
        segmentStart = -1L;
        waitedForNetwork = true;
    }

    public void increaseFinishCountAndSize(long delta) {
        finishCount++;
        finishSize += delta;
    }

    public void recordEvent() {
        if (!hasTransferProgress()) {
            CKLogger.i("TransferSessionResultSt", "transfer count or size is zero");
        }
    }

    public void recordSessionEnd() {
        // The session must have been started, and resetting to -1 lets the next start or wait open
        // a new segment.
        checkTimestamp(segmentStart);
        totalElapsed += SystemClock.elapsedRealtime() - segmentStart;
        segmentStart = -1L;
    }

    public void recordSessionStart() {
        segmentStart = SystemClock.elapsedRealtime();
    }

    public void recordWaitNetwork(boolean connected) {
        if (connected) {
            markWaitEnd();
        } else {
            markWaitStart();
        }
    }

}
