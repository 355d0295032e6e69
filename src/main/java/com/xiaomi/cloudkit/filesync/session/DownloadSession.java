/*
 * Runs a download transfer session: it builds a DownloadTask for each file, records which file
 * keys succeeded or failed, and turns the base session's callbacks into a service progress
 * notification, throttled job progress reports and a statistics record. onSessionStarting must run
 * before the other callbacks, since it creates the job manager, traffic speed tracker and stat
 * object that they read. Every completion, progress and waiting-state callback updates counters
 * and then calls refreshNotification, which cancels any posted progressNotifier and runs it at
 * once. failTasks, a superclass map, groups failed keys by package so callers can ask whether a
 * package still has failures.
 */
package com.xiaomi.cloudkit.filesync.session;

import android.net.TrafficStats;
import android.os.SystemClock;

import com.xiaomi.cloudkit.common.utils.CKLogger;
import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.cache.manager.ISessionJobManager;
import com.xiaomi.cloudkit.filesync.cache.manager.SessionJobManager;
import com.xiaomi.cloudkit.filesync.infos.SessionJobInfo;
import com.xiaomi.cloudkit.filesync.infos.TaskProgressInfo;
import com.xiaomi.cloudkit.filesync.infos.TrafficSpeedInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;
import com.xiaomi.cloudkit.filesync.notification.ServiceNotificationHelper;
import com.xiaomi.cloudkit.filesync.notification.ServiceProgressInfo;
import com.xiaomi.cloudkit.filesync.protocol.FileDownloadInfo;
import com.xiaomi.cloudkit.filesync.session.params.SessionParams;
import com.xiaomi.cloudkit.filesync.stat.TransferSessionResultStat;
import com.xiaomi.cloudkit.filesync.task.BaseTask;
import com.xiaomi.cloudkit.filesync.task.DownloadTask;
import com.xiaomi.cloudkit.filesync.task.RunOnNetworkTask;
import com.xiaomi.cloudkit.filesync.task.TransferBaseTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadSession extends TransferSession {

    /**
     * Holds keys whose latest completion ended in a stop that was not a cancel; a key leaves this
     * set when the same key later completes without a stop.
     */
    private final Set<String> failedKeys = new HashSet<String>();
    /**
     * Only ever added to, so its size counts the distinct keys that finished successfully in this
     * session.
     */
    private final Set<String> successKeys = new HashSet<String>(); // 使用成功的也要缓存，因为进度通知需要
    private long lastNotifyTime;
    private ISessionJobManager downloadJobManager;
    /**
     * Cached ONGOING job count from the job manager, reloaded on start, on task-set changes and
     * after each completion.
     */
    private int ongoingCount;
    private boolean waitingNetwork;
    /**
     * Starts at 0, so the first progress report is sent as soon as the device has been up for more
     * than a second.
     */
    private long lastProgressTime;

    /**
     * updateProgressInfo replaces this map with a new one instead of editing it, and volatile
     * makes each new reference visible to threads calling the getters.
     */
    private volatile Map<String, TaskProgressInfo> progressInfoMap = new HashMap<String, TaskProgressInfo>();
    private TrafficSpeedInfo trafficSpeedInfo;
    private TransferSessionResultStat resultStat;

    /**
     * lastNotifyTime is stamped only when a notification was actually posted.
     */
    private final Runnable progressNotifier = new Runnable() {
        @Override
        public void run() {
            if (updateServiceNotification()) {
                lastNotifyTime = System.currentTimeMillis();
            }
        }
    };

    public DownloadSession(SessionParams sessionParams, SessionListener sessionListener) {
        super(sessionParams, sessionListener);
    }

    /**
     * Reads the counters into locals once and posts them; for example 3 ongoing, 2 succeeded and 1
     * failed posts (2, 1, 3, waitingNetwork). Returns false without posting while nothing is
     * ongoing.
     */
    private boolean updateServiceNotification() {
        final int onGoingCount = this.ongoingCount;
        final int successCount = successKeys.size();
        final int failCount = failedKeys.size();
        long currTrafficSpeed = trafficSpeedInfo.speed;
        if (onGoingCount == 0 || onGoingCount + successCount + failCount == 0) {
            return false;
        }
        CKLogger.i("DownloadSession", "onGoingCount:" + onGoingCount + " successCount:" + successCount + " failCount:" + failCount + " waitNetwork:" + waitingNetwork);
        ServiceNotificationHelper.getInstance().updateServiceProgress(requireContext(), getClass().getName(), new ServiceProgressInfo(
                successCount,
                failCount,
                onGoingCount,
                waitingNetwork
        ));
        return true;
    }

    private TransferTaskItem.TransferType downloadTransferType() {
        return TransferTaskItem.TransferType.DOWNLOAD;
    }

    /**
     * Takes the baseline reading of received bytes for the uid and elapsed time that later speed
     * calculations subtract from.
     */
    private void initTrafficSpeedInfo() {
        CKLogger.i("DownloadSession", "initTrafficSpeedInfo");
        trafficSpeedInfo = new TrafficSpeedInfo();
        trafficSpeedInfo.mLastTime = SystemClock.elapsedRealtime();
        trafficSpeedInfo.mTotalBytes = TrafficStats.getUidRxBytes(trafficSpeedInfo.mUid);
    }

    /**
     * Bytes received since the baseline are scaled to bytes per second; for example 500,000 bytes
     * over 2,000 ms gives 500000 * 1000 / 2000 = 250,000. The early returns prevent division by
     * zero and keep the previous speed when no bytes arrived. The new reading is then passed to
     * updateData.
     */
    private void updateTrafficSpeed() {
        long nowTimeStamp = SystemClock.elapsedRealtime();
        if (nowTimeStamp == trafficSpeedInfo.mLastTime) {
            return;
        }

        long currentTotalBytes = TrafficStats.getUidRxBytes(trafficSpeedInfo.mUid);
        if (currentTotalBytes == trafficSpeedInfo.mTotalBytes) {
            return;
        }

        trafficSpeedInfo.speed = (currentTotalBytes - trafficSpeedInfo.mTotalBytes) * 1000 / (nowTimeStamp - trafficSpeedInfo.mLastTime);

        trafficSpeedInfo.updateData(currentTotalBytes, nowTimeStamp);
        CKLogger.i("DownloadSession", "calculatedSpeed speed:" + trafficSpeedInfo.speed);
    }

    private void finishResultStat() {
        resultStat.recordSessionEnd();
        resultStat.recordEvent();
    }

    /**
     * If the last report was at 10,000 ms, a call at 10,800 ms returns early and a call at 11,001
     * ms reports. Only each key's progress value is sent, not its size or waiting flag.
     */
    private void reportJobProgress() {
        // 保证一秒钟更一次进度信息即可
        long nowMs = SystemClock.elapsedRealtime();
        if (nowMs - lastProgressTime <= 1000) {
            return;
        }
        Map<String, Long> progressMap = new HashMap<String, Long>();
        if (progressInfoMap != null) {
            for (Map.Entry<String, TaskProgressInfo> entry : progressInfoMap.entrySet()) {
                progressMap.put(entry.getKey(), entry.getValue().progress);
            }
        }

        downloadJobManager.updateJobProgress(progressMap);
        lastProgressTime = nowMs;
    }


    /**
     * The map is rebuilt from the given tasks alone, so keys of tasks no longer passed in drop
     * out. Each entry notes whether the task's current step is one that waits for the network.
     */
    private void updateProgressInfo(Collection<TransferBaseTask> tasks) {
        Map<String, TaskProgressInfo> tmpMap = new HashMap<String, TaskProgressInfo>();
        for (TransferBaseTask task : tasks) {
            TaskProgressInfo info = task.getTaskProgressInfo();
            boolean needWaitNetwork = RunOnNetworkTask.NetworkTaskStep.isWaitingNetworkStep(task.getCurrentStep());
            tmpMap.put(task.getTransferFileInfo().getKey(), new TaskProgressInfo(info.progress, info.size, needWaitNetwork));
        }
        progressInfoMap = tmpMap;
    }

    /**
     * Removing queued callbacks first stops an older posted notifier from repeating this update;
     * the run happens on the calling thread, not through the handler.
     */
    private void refreshNotification() {
        getWorkerHandler().removeCallbacks(progressNotifier);
        progressNotifier.run();
    }

    @Override
    protected TransferTaskItem.TransferType getTransferType() {
        return downloadTransferType();
    }

    @Override
    protected void onTaskSetChanged() {
        ongoingCount = downloadJobManager.getJobCountByStatus(
                SessionJobInfo.SessionJobStatus.ONGOING);
        refreshNotification();
    }

    /**
     * downloadJobManager and trafficSpeedInfo are created here; the other callbacks rely on this running
     * first.
     */
    @Override
    protected void onSessionStarting() {
        resultStat = new TransferSessionResultStat("downloadSession");
        resultStat.recordSessionStart();
        downloadJobManager = SessionJobManager.getSessionJobManagerProxy(downloadTransferType());
        initTrafficSpeedInfo();
        ongoingCount = downloadJobManager.getJobCountByStatus(SessionJobInfo.SessionJobStatus.ONGOING);
        refreshNotification();
    }

    /**
     * The pending notifier is removed so it cannot post progress after the finish notification,
     * which reports zero ongoing and no network wait.
     */
    @Override
    protected void onSessionFinishing() {
        getWorkerHandler().removeCallbacks(progressNotifier);
        ServiceNotificationHelper.getInstance().updateServiceFinish(requireContext(), getClass().getName(), new ServiceProgressInfo(
                successKeys.size(),
                failedKeys.size(),
                0,
                false));
        finishResultStat();
    }

    @Override
    protected TransferBaseTask createTransferTask(RunOnNetworkTask.NetworkTaskContext networkTaskContext, TransferFileBaseInfo info, long discardTimeMs) {
        // The cast requires info to be a FileDownloadInfo; any other type throws
        // ClassCastException.
        return new DownloadTask(networkTaskContext, (FileDownloadInfo) info, discardTimeMs);
    }

    @Override
    protected void onTaskAdded(TransferBaseTask task) {
        // 无状态变化操作
    }

    @Override
    protected void onTaskCompleted(TransferBaseTask task) {
        BaseTask.StopInfo stopInfo = task.getStopInfo();
        TransferFileBaseInfo taskFileInfo = task.getTransferFileInfo();
        String key = taskFileInfo.getKey();
        // A null stop info counts as success, so the key is removed from both failure records, and
        // its package entry is dropped once the package's list is empty.
        if (stopInfo == null) {
            failedKeys.remove(key);
            List<String> failList = failTasks.get(taskFileInfo.getPkg());
            if (failList != null) {
                failList.remove(key);
                if (failList.isEmpty()) {
                    failTasks.remove(taskFileInfo.getPkg());
                }
            }
            successKeys.add(key);

            resultStat.increaseFinishCountAndSize(taskFileInfo.getSize());
        } else if (!stopInfo.isCancelled()) {
            failedKeys.add(key);
            List<String> failList = failTasks.get(taskFileInfo.getPkg());
            // Every failed key is stored once in its package's list, so the package stays failed
            // until each of them has succeeded.
            if (failList == null) {
                failList = new ArrayList<String>();
                failTasks.put(taskFileInfo.getPkg(), failList);
            }
            if (!failList.contains(key)) {
                failList.add(key);
            }
            // Failures add to the finish count with zero bytes.
            resultStat.increaseFinishCountAndSize(0L);
        }
        ongoingCount = downloadJobManager.getJobCountByStatus(SessionJobInfo.SessionJobStatus.ONGOING);
        updateTrafficSpeed();
        refreshNotification();
    }

    @Override
    protected void onProgressUpdated(Collection<TransferBaseTask> ongoingTasks) {
        updateProgressInfo(ongoingTasks);
        reportJobProgress();
        updateTrafficSpeed();
        refreshNotification();
    }

    @Override
    protected void onWaitingStateChanged(boolean waitNetwork) {
        resultStat.recordWaitNetwork(waitNetwork);
        waitingNetwork = waitNetwork;
        refreshNotification();
    }

    public TaskProgressInfo getProgressInfo(String key) {
        // Returns null for a key that is not in the latest snapshot of ongoing tasks.
        return this.progressInfoMap.get(key);
    }

    public Map<String, TaskProgressInfo> getProgressInfoMap() {
        // Returns the current snapshot itself; later progress updates swap in a new map and leave
        // this one unchanged.
        return progressInfoMap;
    }

    /**
     * True while the package has a failed key that has not succeeded since.
     */
    public boolean pkgHasFailTask(String pkg) {
        return failTasks.containsKey(pkg);
    }
}
