/*
 * Keeps session transfer jobs in memory, in one HashMap per transfer direction keyed by a string
 * job key, and holds the current Account. The update methods look up a job, build a new
 * SessionJobInfo that copies the fields they leave unchanged and stamps the given update time, and
 * put it back under the key. Bulk methods move jobs between states, ONGOING to PAUSE and PAUSE or
 * FAIL back to ONGOING. Query methods copy the map values into a new list, filter by status, sort
 * by a timestamp and optionally cap the size. No method is synchronized.
 */
package com.xiaomi.cloudkit.filesync.cache.db;

import android.accounts.Account;
import android.content.Context;

import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.infos.SessionJobInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SessionJobDatabase {
    private Account account ;
    /**
     * Maps each TransferType to an inner raw Map from job key to SessionJobInfo; getJobMap creates
     * each inner map on first access.
     */
    private Map jobsByType = new HashMap() ;
    /**
     * Never returns null: a direction without a map gets an empty one stored and returned, so even
     * read-only queries register an empty map for that type.
     */
    private Map getJobMap(TransferTaskItem.TransferType transferType) {
        Map map = (Map)this.jobsByType.get(transferType) ;
        if (map == null) {
            map = new HashMap() ;
            this.jobsByType.put(transferType, map) ;
        }
        return map ;
    }
    /**
     * Replaces only progress and last update time; returns 1 when a job with the key exists, and 0
     * otherwise with the map left unchanged.
     */
    private long updateProgressOfJob(TransferTaskItem.TransferType transferType, String key, long progress, long utcLastUpdateTime) {
        SessionJobInfo info = (SessionJobInfo)this.getJobMap(transferType).get(key) ;
        if (info!=null) {
            SessionJobInfo newInfo = new SessionJobInfo(info.transferInfo,
                    info.status,
                    info.addTimeMills,
                    utcLastUpdateTime,
                    progress,
                    info.freeNetworkOnly,
                    info.syncAuto);
            this.getJobMap(transferType).put(key, newInfo) ;
            return 1 ;
        }
        return 0 ;
    }

    /**
     * The context is not used; account stays null until updateAccount is called.
     */
    public SessionJobDatabase(Context context) {
    }

    /**
     * Looks the job up by the new transferInfo's key and swaps in that transferInfo, keeping
     * status, add time, progress and both flags; returns 1 if found and 0 if not.
     */
    public long updateJobInfo(TransferTaskItem.TransferType transferType, TransferFileBaseInfo transferInfo, long utcLastUpdateTime) {
        SessionJobInfo info = (SessionJobInfo)this.getJobMap(transferType).get(transferInfo.getKey()) ;
        if (info!=null) {
            SessionJobInfo newInfo = new SessionJobInfo(transferInfo,
                    info.status,
                    info.addTimeMills,
                    utcLastUpdateTime,
                    info.progress,
                    info.freeNetworkOnly,
                    info.syncAuto);
            this.getJobMap(transferType).put(transferInfo.getKey(), newInfo) ;
            return 1 ;
        }
        return 0 ;
    }

    /**
     * Sets only status and update time; an unknown key returns 0 and inserts nothing, so a new job
     * has to go in through insertOrUpdateJobInfoIfExist.
     */
    public long updateJobStatus(TransferTaskItem.TransferType transferType, String key, SessionJobInfo.SessionJobStatus status, long utcLastUpdateTime) {
        SessionJobInfo info = (SessionJobInfo)this.getJobMap(transferType).get(key) ;
        if (info!=null) {
            SessionJobInfo newInfo = new SessionJobInfo(info.transferInfo,
                    status,
                    info.addTimeMills,
                    utcLastUpdateTime,
                    info.progress,
                    info.freeNetworkOnly,
                    info.syncAuto);
            this.getJobMap(transferType).put(key, newInfo) ;
            return 1 ;
        }
        return 0 ;
    }

    /**
     * Combines the two updates above: replaces status and transferInfo in one step under
     * transferInfo's key, keeping add time and progress.
     */
    public long updateJobStatusAndInfo(TransferTaskItem.TransferType transferType, SessionJobInfo.SessionJobStatus status, TransferFileBaseInfo transferInfo, long utcLastUpdateTime) {
        SessionJobInfo info = (SessionJobInfo)this.getJobMap(transferType).get(transferInfo.getKey()) ;
        if (info!=null) {
            SessionJobInfo newInfo = new SessionJobInfo(transferInfo,
                    status,
                    info.addTimeMills,
                    utcLastUpdateTime,
                    info.progress,
                    info.freeNetworkOnly,
                    info.syncAuto);
            this.getJobMap(transferType).put(transferInfo.getKey(), newInfo) ;
            return 1 ;
        }
        return 0 ;
    }

    /**
     * Moves every ONGOING job of the direction to PAUSE, leaves other states alone, and returns 1
     * whether or not any job changed.
     */
    public long changeAllOngoingToPause(TransferTaskItem.TransferType transferType, long utcLastUpdateTime) {
        Map map = this.getJobMap(transferType) ;
        for(Object elemFromMap : map.values()) {
            SessionJobInfo eachElem = (SessionJobInfo)elemFromMap ;
            if (eachElem.status == SessionJobInfo.SessionJobStatus.ONGOING) {
                SessionJobInfo newInfo = new SessionJobInfo(eachElem.transferInfo,
                        SessionJobInfo.SessionJobStatus.PAUSE,
                        eachElem.addTimeMills,
                        utcLastUpdateTime,
                        eachElem.progress,
                        eachElem.freeNetworkOnly,
                        eachElem.syncAuto);
                map.put(newInfo.transferInfo.getKey(), newInfo) ;
            }
        }
        return 1 ;
    }

    /**
     * Writes each given progress value first, skipping keys with no job, then pauses the ongoing
     * jobs, so paused jobs keep their latest progress. Example: progress {a=40} with job a ONGOING
     * leaves a at PAUSE with progress 40.
     */
    public long changeAllOngoingToPause(TransferTaskItem.TransferType transferType, Map<String, Long> progress, long utcLastUpdateTime) {
        Map map = this.getJobMap(transferType) ;
        for(Map.Entry<String, Long> entry : progress.entrySet()) {
            this.updateProgressOfJob(transferType, entry.getKey(), entry.getValue(), utcLastUpdateTime) ;
        }
        return this.changeAllOngoingToPause(transferType, utcLastUpdateTime) ;
    }

    /**
     * The same per-key progress write as above, without touching status; keys with no job are
     * ignored.
     */
    public void updateJobProgress(TransferTaskItem.TransferType transferType, Map<String, Long> progress, long utcLastUpdateTime) {
        Map map = this.getJobMap(transferType) ;
        for(Map.Entry<String, Long> entry : progress.entrySet()) {
            SessionJobInfo info = (SessionJobInfo)map.get(entry.getKey()) ;
            if (info != null) {
                map.put(entry.getKey(), new SessionJobInfo(info.transferInfo,
                        info.status,
                        info.addTimeMills,
                        utcLastUpdateTime,
                        entry.getValue(),
                        info.freeNetworkOnly,
                        info.syncAuto)) ;
            }
        }
    }

    /**
     * Resumes paused and failed jobs as ONGOING with their stored progress; SUCCESS and other
     * states are untouched, and the result is always 1.
     */
    public long changeAllPauseAndFailToOnGoing(TransferTaskItem.TransferType transferType, long utcLastUpdateTime) {
        Map map = this.getJobMap(transferType) ;
        for(Object elemFromMap : map.values()) {
            SessionJobInfo eachElem = (SessionJobInfo)elemFromMap ;
            if (eachElem.status == SessionJobInfo.SessionJobStatus.PAUSE ||
                    eachElem.status == SessionJobInfo.SessionJobStatus.FAIL) {
                SessionJobInfo newInfo = new SessionJobInfo(eachElem.transferInfo,
                        SessionJobInfo.SessionJobStatus.ONGOING,
                        eachElem.addTimeMills,
                        utcLastUpdateTime,
                        eachElem.progress,
                        eachElem.freeNetworkOnly,
                        eachElem.syncAuto);
                map.put(newInfo.transferInfo.getKey(), newInfo) ;
            }
        }
        return 1 ;
    }

    public Account getAccount() {
        return this.account ;
    }

    /**
     * Replaces the held account; no jobs are cleared.
     */
    public void updateAccount(Account account) {
        this.account = account ;
    }

    /**
     * Sets the freeNetworkOnly flag on one job; returns 1 when the key exists, else 0.
     */
    public long changeFreeNetworkOnly(TransferTaskItem.TransferType transferType, String key, boolean newFreeNetworkOnly, long utcLastUpdateTime) {
        Map map = this.getJobMap(transferType) ;
        SessionJobInfo info = (SessionJobInfo)map.get(key);
        if (info != null) {
            SessionJobInfo newInfo = new SessionJobInfo(info.transferInfo, info.status, info.addTimeMills, utcLastUpdateTime, info.progress, newFreeNetworkOnly, info.syncAuto);
            map.put(key, newInfo);
            return 1 ;
        }

        return 0 ;
    }

    /**
     * Applies the flag only to jobs marked syncAuto and counts every job it rewrites, even when
     * the flag already had that value: three jobs, two of them auto, gives 2.
     */
    public long changeFreeNetworkOnlyForAutoSyncJob(TransferTaskItem.TransferType transferType, boolean newFreeNetworkOnly, long utcLastUpdateTime) {
        Map map = this.getJobMap(transferType) ;
        long status = 0 ;
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            SessionJobInfo info = (SessionJobInfo) entry.getValue();
            if (info.syncAuto) {
                SessionJobInfo newInfo = new SessionJobInfo(info.transferInfo, info.status, info.addTimeMills, utcLastUpdateTime, info.progress, newFreeNetworkOnly, info.syncAuto);
                map.put(entry.getKey(), newInfo);
                status += 1 ;
            }
        }
        return status;
    }

    /**
     * Counts jobs in the direction whose status is the same constant as the given one; gives 0 for
     * an empty or new direction.
     */
    public int getJobCountByStatus(TransferTaskItem.TransferType transferType, SessionJobInfo.SessionJobStatus status) {
        int count = 0 ;
        Map map = this.getJobMap(transferType) ;
        for (Object elemFromMap : map.values()) {
            SessionJobInfo eachElem = (SessionJobInfo)elemFromMap ;
            if (eachElem.status == status) {
                count = count + 1 ;
            }
        }
        return count ;
    }

    /**
     * Returns the oldest ONGOING jobs by addTimeMills, ascending, capped at count. Example: five
     * ongoing jobs with count 3 give the three earliest added. The result is the copied list or a
     * subList view of it, never the internal map, and a negative count makes subList throw.
     */
    public List<SessionJobInfo> queryOngoingJobInfosOrderByAddTime(TransferTaskItem.TransferType transferType, int count) throws JSONException {
        Map map = this.getJobMap(transferType) ;
        List<SessionJobInfo> filteredJobs = new ArrayList(map.values()) ;
        Iterator<SessionJobInfo> it = filteredJobs.iterator() ;
        while (it.hasNext()) {
            SessionJobInfo nextOne = it.next() ;
            if (nextOne.status != SessionJobInfo.SessionJobStatus.ONGOING) {
                it.remove();
            }
        }
        // Collections.sort is stable, so jobs with equal add times keep the map's iteration order.
        Collections.sort(filteredJobs, new Comparator<SessionJobInfo>() {
            @Override
            public int compare(SessionJobInfo lhs, SessionJobInfo rhs) {
                return Long.compare(lhs.addTimeMills, rhs.addTimeMills) ;
            }
        });
        return filteredJobs.size() > count? filteredJobs.subList(0, count) : filteredJobs ;
    }

    /**
     * Like the query above, but also drops jobs flagged freeNetworkOnly, leaving only ongoing jobs
     * allowed on any network.
     */
    public List<SessionJobInfo> getOngoingJobInfosWithAnyNetworkOrderByAddTime(TransferTaskItem.TransferType transferType, int count) throws JSONException {
        Map map = this.getJobMap(transferType) ;
        List<SessionJobInfo> filteredJobs = new ArrayList(map.values()) ;
        Iterator<SessionJobInfo> it = filteredJobs.iterator() ;
        while (it.hasNext()) {
            SessionJobInfo nextOne = it.next() ;
            if (nextOne.status != SessionJobInfo.SessionJobStatus.ONGOING) {
                it.remove();
            } else {
                if (nextOne.freeNetworkOnly) {
                    it.remove();
                }
            }
        }
        Collections.sort(filteredJobs, new Comparator<SessionJobInfo>() {
            @Override
            public int compare(SessionJobInfo lhs, SessionJobInfo rhs) {
                return Long.compare(lhs.addTimeMills, rhs.addTimeMills) ;
            }
        });
        return filteredJobs.size() > count? filteredJobs.subList(0, count) : filteredJobs ;
    }

    /**
     * Collects every ONGOING, PAUSE or FAIL job, oldest added first, with no size cap.
     */
    public List<SessionJobInfo> queryInWorkJobsOrderByAddTime(TransferTaskItem.TransferType transferType) throws JSONException {
        Map map = this.getJobMap(transferType) ;
        List<SessionJobInfo> filteredJobs = new ArrayList(map.values()) ;
        Iterator<SessionJobInfo> it = filteredJobs.iterator() ;
        while (it.hasNext()) {
            SessionJobInfo nextOne = it.next() ;
            if (nextOne.status != SessionJobInfo.SessionJobStatus.ONGOING &&
            nextOne.status != SessionJobInfo.SessionJobStatus.PAUSE &&
                    nextOne.status != SessionJobInfo.SessionJobStatus.FAIL) {
                it.remove();
            }
        }
        Collections.sort(filteredJobs, new Comparator<SessionJobInfo>() {
            @Override
            public int compare(SessionJobInfo lhs, SessionJobInfo rhs) {
                return Long.compare(lhs.addTimeMills, rhs.addTimeMills) ;
            }
        });
        return filteredJobs ;
    }

    /**
     * Returns SUCCESS jobs in ascending lastUpdateTimeMills, least recently updated first, capped
     * at count.
     */
    public List<SessionJobInfo> querySuccessJobsOrderByUpdateTime(TransferTaskItem.TransferType transferType, int count) throws JSONException {
        Map map = this.getJobMap(transferType) ;
        List<SessionJobInfo> filteredJobs = new ArrayList(map.values()) ;
        Iterator<SessionJobInfo> it = filteredJobs.iterator() ;
        while (it.hasNext()) {
            SessionJobInfo nextOne = it.next() ;
            if (nextOne.status != SessionJobInfo.SessionJobStatus.SUCCESS) {
                it.remove();
            }
        }
        Collections.sort(filteredJobs, new Comparator<SessionJobInfo>() {
            @Override
            public int compare(SessionJobInfo lhs, SessionJobInfo rhs) {
                return Long.compare(lhs.lastUpdateTimeMills, rhs.lastUpdateTimeMills) ;
            }
        });
        return filteredJobs.size() > count? filteredJobs.subList(0, count) : filteredJobs ;
    }

    /**
     * Direct lookup; null when no job has the key.
     */
    public SessionJobInfo querySessionJobInfo(TransferTaskItem.TransferType transferType, String key) throws JSONException {
        Map map = this.getJobMap(transferType) ;
        return (SessionJobInfo)map.get(key) ;
    }

    /**
     * The result follows the order of keys, skips keys with no job, and repeats a job once per
     * duplicate key.
     */
    public List<SessionJobInfo> queryJobInfosByKeys(TransferTaskItem.TransferType transferType, List<String> keys) throws JSONException {
        Map map = this.getJobMap(transferType) ;
        List<SessionJobInfo> list = new ArrayList() ;
        for(String key : keys) {
            if (map.containsKey(key)) {
                list.add((SessionJobInfo)map.get(key)) ;
            }
        }
        return list ;
    }

    /**
     * Null when no job has the key, otherwise that job's status.
     */
    public SessionJobInfo.SessionJobStatus querySessionJobStatus(TransferTaskItem.TransferType transferType, String key) throws JSONException {
        Map map = this.getJobMap(transferType) ;
        SessionJobInfo info = (SessionJobInfo)map.get(key) ;
        return info != null? info.status : null ;
    }

    /**
     * Inserts or overwrites under info.transferInfo's key with no check, dropping any previous
     * progress and flags for that key, and always returns 1.
     */
    public long insertOrUpdateJobInfoIfExist(TransferTaskItem.TransferType transferType, SessionJobInfo info) {
        Map map = this.getJobMap(transferType) ;
        map.put(info.transferInfo.getKey(), info) ;
        return 1 ;
    }

    /**
     * Empties only the given direction's jobs; the other direction and the account are kept.
     */
    public void clearData(TransferTaskItem.TransferType transferType) {
        Map map = this.getJobMap(transferType) ;
        map.clear() ;
    }

}
