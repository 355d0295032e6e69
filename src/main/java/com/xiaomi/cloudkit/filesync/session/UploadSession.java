/*
 * Tracks an upload transfer session's progress and outcome through TransferSession's hooks.
 * onSessionStarting sets up statistics, the upload job manager and a baseline of transmitted
 * bytes. The progress, completion, task-set and waiting hooks then keep the ongoing count, the
 * success and failure key sets, per-package failure lists and a transfer speed up to date. Each
 * such update ends in refreshProgress, which pushes a service progress notification while jobs are
 * ongoing. Per-file progress is published as a whole new map and forwarded to the job manager at
 * most about once a second.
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
import com.xiaomi.cloudkit.filesync.protocol.FileUploadInfo;
import com.xiaomi.cloudkit.filesync.session.params.SessionParams;
import com.xiaomi.cloudkit.filesync.stat.TransferSessionResultStat;
import com.xiaomi.cloudkit.filesync.task.BaseTask;
import com.xiaomi.cloudkit.filesync.task.RunOnNetworkTask;
import com.xiaomi.cloudkit.filesync.task.TransferBaseTask;
import com.xiaomi.cloudkit.filesync.task.UploadTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UploadSession extends TransferSession {
    /**
     * Always replaced by a new map rather than edited; volatile so readers of getProgressInfo see
     * a complete map.
     */
    private volatile Map progressMap = new HashMap();
    private ISessionJobManager uploadJobManager;
    /**
     * Number of jobs the job manager reports as ONGOING, refreshed on start, task-set changes and
     * each completion.
     */
    private int ongoingCount;
    private long lastUpdateTime;
    private boolean waitingNetwork;
    private TrafficSpeedInfo trafficSpeedInfo;
    /**
     * Keys of files whose latest result was a non-cancel failure; a later success for the same key
     * removes it.
     */
    private final Set failedKeys = new HashSet();
    private final Set successKeys = new HashSet();
    private TransferSessionResultStat statResult;
    private long lastProgressTime;
    /**
     * Records when a notification was actually posted; an update that posts nothing leaves the
     * time unchanged.
     */
    private final Runnable updateRunnable = new Runnable() {
        public void run() {
            if (notifyProgressIfNeeded()) {
                lastUpdateTime = System.currentTimeMillis();
            }
        }
    };

    public UploadSession(SessionParams params, SessionListener listener) {
        super(params, listener);
    }

    /**
     * Computes bytes per second from the growth in transmitted bytes since the last sample.
     */
    private void updateSpeed() {
        long now = SystemClock.elapsedRealtime();
        // Skips a zero interval, which would divide by zero.
        if (now == trafficSpeedInfo.mLastTime) {
            return;
        }

        long total = TrafficStats.getUidTxBytes(trafficSpeedInfo.mUid);
        // Keeps the previous speed when no bytes were sent, so a pause does not reset it to zero.
        if (total == trafficSpeedInfo.mTotalBytes) {
            return;
        }

        // Example: 500000 new bytes over 250 ms gives 500000 * 1000 / 250 = 2000000 bytes per
        // second.
        trafficSpeedInfo.speed = (total - trafficSpeedInfo.mTotalBytes) * 1000 / (now - trafficSpeedInfo.mLastTime);
        trafficSpeedInfo.updateData(total, now);
        CKLogger.i("UploadSession", "calculatedSpeed speed:" + trafficSpeedInfo.speed);
    }

    /**
     * Returns true only when it posted a notification.
     */
    private boolean notifyProgressIfNeeded() {
        int onGoingCount = ongoingCount;
        int failCount = failedKeys.size();
        int successCount = successKeys.size();
        long speed = trafficSpeedInfo.speed;
        // Nothing is posted while no job is ongoing. Example: 3 ongoing, 2 succeeded, 1 failed
        // gives ServiceProgressInfo(2, 1, 3, waitingNetwork).
        if (onGoingCount != 0 && onGoingCount + successCount + failCount != 0) {
            CKLogger.i("UploadSession", "onGoingCount:" + onGoingCount + " successCount:" + successCount + " failCount:" + failCount + " waitNetwork:" + waitingNetwork);
            ServiceNotificationHelper.getInstance().updateServiceProgress(requireContext(), getClass().getName(), new ServiceProgressInfo(successCount, failCount, onGoingCount, waitingNetwork));
            return true;
        }
        return false;
    }

    private TransferTaskItem.TransferType uploadTransferType() {
        return TransferTaskItem.TransferType.UPLOAD;
    }

    @Override
    protected TransferBaseTask createTransferTask(RunOnNetworkTask.NetworkTaskContext networkContext, TransferFileBaseInfo task, long offset) {
        return new UploadTask(networkContext, (FileUploadInfo) task, offset);
    }

    @Override
    protected TransferTaskItem.TransferType getTransferType() {
        return uploadTransferType();
    }

    /**
     * Recounts ongoing jobs from the job manager instead of adjusting the count locally.
     */
    @Override
    protected void onTaskSetChanged() {
        ongoingCount = uploadJobManager.getJobCountByStatus(SessionJobInfo.SessionJobStatus.ONGOING);
        refreshProgress();
    }

    @Override
    protected void onSessionStarting() {
        statResult = new TransferSessionResultStat("uploadSession");
        statResult.recordSessionStart();
        uploadJobManager = SessionJobManager.getSessionJobManagerProxy(getTransferType());
        // Must come before refreshProgress, which reads trafficSpeedInfo.
        initTrafficSpeed();
        ongoingCount = uploadJobManager.getJobCountByStatus(SessionJobInfo.SessionJobStatus.ONGOING);
        refreshProgress();
    }

    /**
     * Drops any queued progress update so that none runs after the session ends.
     */
    @Override
    protected void onSessionFinishing() {
        getWorkerHandler().removeCallbacks(updateRunnable);
        recordSessionEnd();
    }

    /**
     * Updates the counters for one finished task; a cancelled task changes neither key set nor the
     * statistics, only the recount and refresh below.
     */
    @Override
    protected void onTaskCompleted(TransferBaseTask task) {
        BaseTask.StopInfo info = task.getStopInfo();
        TransferFileBaseInfo transferFileInfo = task.getTransferFileInfo();
        String fileKey = transferFileInfo.getKey();
        String pkg = transferFileInfo.getPkg();
        // A null stop info means success, which also clears any earlier failure of the same file.
        // Example: key k1 of package A fails, giving {A: [k1]}; a retry succeeds, the list empties
        // and A is dropped, so pkgHasFailTask(A) turns false.
        if (info == null) {
            failedKeys.remove(fileKey);
            List list = (List) failTasks.get(pkg);
            if (list != null) {
                list.remove(fileKey);
                if (list.isEmpty()) {
                    failTasks.remove(pkg);
                }
            }
            successKeys.add(fileKey);
            statResult.increaseFinishCountAndSize(transferFileInfo.getSize());
        } else if (!info.isCancelled()) {
            failedKeys.add(fileKey);
            // Every failed key is stored once in its package's list, so the package stays failed
            // until each of them has succeeded.
            List failKeys = (List) failTasks.get(pkg);
            if (failKeys == null) {
                failKeys = new ArrayList();
                failTasks.put(pkg, failKeys);
            }
            if (!failKeys.contains(fileKey)) {
                failKeys.add(fileKey);
            }
            // Failures count as finished with zero bytes, so only successful uploads add to the
            // transferred size.
            statResult.increaseFinishCountAndSize(0L);
        }
        // Recounted after the counters change so that the notification below shows current
        // numbers.
        ongoingCount = uploadJobManager.getJobCountByStatus(SessionJobInfo.SessionJobStatus.ONGOING);
        updateSpeed();
        refreshProgress();
    }

    @Override
    protected void onTaskAdded(TransferBaseTask task) {

    }

    /**
     * Samples the transmitted-byte total as the baseline for the first speed calculation.
     */
    private void initTrafficSpeed() {
        CKLogger.i("UploadSession", "initTrafficSpeedInfo");
        trafficSpeedInfo = new TrafficSpeedInfo();
        trafficSpeedInfo.mLastTime = SystemClock.elapsedRealtime();
        trafficSpeedInfo.mTotalBytes = TrafficStats.getUidTxBytes(trafficSpeedInfo.mUid);
    }

    /**
     * The map is rebuilt first so that reportJobProgress forwards the new values.
     */
    @Override
    protected void onProgressUpdated(Collection taskList) {
        updateTaskProgress(taskList);
        reportJobProgress();
        updateSpeed();
        refreshProgress();
    }

    private void recordSessionEnd() {
        statResult.recordSessionEnd();
        statResult.recordEvent();
    }

    /**
     * Throttled by elapsed real time. Example: after a report at 10000 ms, a call at 10800 is
     * skipped and one at 11001 reports.
     */
    private void reportJobProgress() {
        long now = SystemClock.elapsedRealtime();
        if (now - this.lastProgressTime > 1000) {
            Map<String, Long> progressList = new HashMap<>();
            if (this.progressMap != null) {
                for (Map.Entry entry : (Set<Map.Entry>) this.progressMap.entrySet()) {
                    progressList.put((String) entry.getKey(), ((TaskProgressInfo) entry.getValue()).progress);
                }
            }
            uploadJobManager.updateJobProgress(progressList);
            this.lastProgressTime = now;
        }

    }

    /**
     * Only tasks in this collection appear in the new map; keys of tasks not passed in drop out.
     */
    private void updateTaskProgress(Collection<TransferBaseTask> taskList) {
        Map map = new HashMap();
        Iterator iterator = taskList.iterator();
        while (iterator.hasNext()) {
            TransferBaseTask task = (TransferBaseTask) iterator.next();
            TaskProgressInfo progress = task.getTaskProgressInfo();
            boolean netWorkTaskStep = RunOnNetworkTask.NetworkTaskStep.isWaitingNetworkStep(task.getCurrentStep());
            // The third value marks whether the task's current step is a waiting-for-network step.
            map.put(task.getTransferFileInfo().getKey(), new TaskProgressInfo(progress.progress, progress.size, netWorkTaskStep));
        }
        progressMap = map;
    }

    /**
     * Refreshes right away so the notification's waiting flag follows the new state.
     */
    @Override
    protected void onWaitingStateChanged(boolean waiting) {
        statResult.recordWaitNetwork(waiting);
        waitingNetwork = waiting;
        refreshProgress();
    }

    /**
     * Cancels any queued run of the update and runs it now on the calling thread, so at most one
     * refresh is pending.
     */
    private void refreshProgress() {
        getWorkerHandler().removeCallbacks(updateRunnable);
        updateRunnable.run();
    }

    public TaskProgressInfo getProgressInfo(String key) {
        return (TaskProgressInfo) progressMap.get(key);
    }

    /**
     * Returns the live map without copying; updateTaskProgress never changes a map once published
     * and swaps in a new one instead.
     */
    public Map<String, TaskProgressInfo> getProgressInfoMap() {
        return progressMap;
    }

    /**
     * True while the package has at least one file that failed and has not since succeeded.
     */
    public boolean pkgHasFailTask(String pkg) {
        return failTasks.containsKey(pkg);
    }

}
