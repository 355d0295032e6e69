package com.xiaomi.cloudkit.filesync.cache.manager;

import com.xiaomi.cloudkit.filesync.infos.SessionJobInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;

import java.util.List;
import java.util.Map;

/**
 * One instance is bound to a single transfer type, so every key and count below refers only to
 * jobs of that type. Mutating calls that return true also post a status-changed notification to
 * the main thread.
 */
public interface ISessionJobManager {

    /**
     * Add job to ongoing status
     *
     * @param jobInfos job infos
     * @param isPrivate job is private or not
     * @param isDirectory job is directory info or not
     * @return add success/fails
     */
    boolean addToOngoing(
            List<TransferFileBaseInfo> jobInfos, boolean isPrivate, boolean isDirectory);

    /**
     * Change job status from ongoing to pause
     * <p>
     * @param progress optional progress of job, if job exists, update progress of job to the value
     * @return change success/fails
     */
    boolean changeAllOngoingToPause(Map<String, Long> progress);

    /**
     * Change job status from pause or fail to ongoing
     * <p>
     * @return change success/fails
     */
    boolean changeAllPauseAndFailToOnGoing();

    /**
     * Change job status from fail -> ongoing
     * @param jobKey job unique key
     * @return change success/fails
     */
    boolean changeFailToOngoing(String jobKey);

    /**
     * Change job status from ongoing to pause
     * @param jobKey job unique key
     * @return change success/fails
     */
    boolean changeOngoingToPause(String jobKey);

    /**
     * Change job status from pause to ongoing
     * @param jobKey job unique key
     * @return change success/fails
     */
    boolean changePauseToOngoing(String jobKey);

    /**
     * Change job status from ongoing to fail
     * @param jobInfo jobinfo to fail
     * @return change success/fails
     */
    boolean changeToFail(TransferFileBaseInfo jobInfo);

    /**
     * Change job status from ongoing/pause/fail to remove
     * @param jobKey job unique key
     * @return change success/fails
     */
    boolean changeToRemove(String jobKey);

    /**
     * Change job status from ongoing to success
     * @param jobInfo jobinfo to success
     * @return change success/fails
     */
    boolean changeToSuccess(TransferFileBaseInfo jobInfo);

    /**
     * Get job count by status
     * @param status job status
     * @return count of job
     */
    int getJobCountByStatus(SessionJobInfo.SessionJobStatus status);

    /**
     * Get Session jobinfos  by unique key list
     *
     * @param jobKeyList jobkey list
     * @return session jobinfos list
     */
    List<SessionJobInfo> getJobInfosByKeys(List<String> jobKeyList);

    /**
     * Get ongoing Session jobinfos order by add time
     * <p>
     * @param limit count of jobinfo to return
     * @return session jobinfos list
     */
    List<SessionJobInfo> getOngoingJobInfosOrderByAddTime(int limit);

    /**
     * Get ongoing Session jobinfos order by add time with all network type
     * <p>
     * @param limit count of jobinfo to return
     * @return session jobinfos list
     */
    List<SessionJobInfo> getOngoingJobInfosWithAnyNetworkOrderByAddTime(int limit);

    /**
     * Update job progress
     * @param progress job progress
     */
    void updateJobProgress(Map<String, Long> progress);
}
