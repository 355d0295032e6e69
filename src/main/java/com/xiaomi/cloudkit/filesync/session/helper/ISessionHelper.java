/*
 * Contract for a helper tied to one transfer type, obtained through SessionHelper.getInstance. Job
 * actions return the AsyncTask that performs them and report their boolean outcome through
 * ActionResultCallback. The notify methods prompt the running session, and the progress getters
 * read from it.
 */
package com.xiaomi.cloudkit.filesync.session.helper;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.cloudkit.filesync.infos.TaskProgressInfo;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;
import com.xiaomi.cloudkit.filesync.session.TransferSession;

import java.util.List;
import java.util.Map;

public interface ISessionHelper {
    TransferSession getSession();

    void notifyNewTaskAddedOrStartSessionIfNotExist(Context context, Account account);

    void notifyRequiredNetworkChangedIfExist();

    TaskProgressInfo getTaskProgressInfo(String task);

    Map<String, TaskProgressInfo> getTaskProgressInfoMap();

    /**
     * autoResume is forwarded with the jobs to the job manager when they are added. In
     * DownloadSessionHelper this single-item form wraps the item in a one-element list.
     */
    AsyncTask addTask(Context context, Account account, TransferFileBaseInfo taskItem, boolean autoResume,
                      ActionResultCallback resultCallback);

    AsyncTask addTask(Context context, Account account, List<TransferFileBaseInfo> taskItemList, boolean autoResume,
                      ActionResultCallback resultCallback);

    AsyncTask removeTask(Context context, String task, ActionResultCallback resultCallback);

    /**
     * Removes several jobs in one background task instead of one task per job.
     */
    AsyncTask removeTask(Context context, List<String> removeToken, ActionResultCallback resultCallback);

    /**
     * In DownloadSessionHelper this covers both paused and failed jobs.
     */
    AsyncTask resumeAllTask(Context context, Account account, ActionResultCallback resultCallback);

    AsyncTask pauseAllTask(Context context, Map<String, Long> jobProgress, ActionResultCallback resultCallback);

    AsyncTask pauseTask(Context context, String task, ActionResultCallback resultCallback);

    AsyncTask resumeFromPause(Context context, Account account, String task, ActionResultCallback resultCallback);

    AsyncTask resumeFromFail(Context context, Account account, String task, ActionResultCallback resultCallback);

}
