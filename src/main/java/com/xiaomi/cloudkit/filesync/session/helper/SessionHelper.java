/*
 * Runs job-status changes for upload or download transfers on AsyncTask.THREAD_POOL_EXECUTOR and
 * reports the outcome on the main thread. Each public *AndNotify method builds one AsyncTask
 * subclass, starts it and returns it. In doInBackground the task looks up the job manager for its
 * transfer type through SessionJobManager and applies the change. onPostExecute then hands the
 * Boolean to the callback. Per-job actions share JobStatusChangeTask, which applies one abstract
 * status change to each job id; add, pause-all and resume-all have their own task classes.
 */
package com.xiaomi.cloudkit.filesync.session.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.cloudkit.filesync.bean.TransferTaskItem;
import com.xiaomi.cloudkit.filesync.cache.manager.ISessionJobManager;
import com.xiaomi.cloudkit.filesync.cache.manager.SessionJobManager;
import com.xiaomi.cloudkit.filesync.infos.TransferFileBaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionHelper {
    /**
     * UPLOAD and DOWNLOAD map to their helper singletons. Any other value, including null, throws
     * IllegalArgumentException.
     */
    public static ISessionHelper getInstance(TransferTaskItem.TransferType transferType) {
        ISessionHelper iSessionHelper = null;
        if (transferType == TransferTaskItem.TransferType.UPLOAD) {
            iSessionHelper = UploadSessionHelper.getInstance();
        } else if (transferType == TransferTaskItem.TransferType.DOWNLOAD) {
            iSessionHelper = DownloadSessionHelper.getInstance();
        } else {
            throw new IllegalArgumentException("unknown transfer type. " + transferType);
        }
        return iSessionHelper;
    }
    public static AsyncTask addJobAndNotify(Context context, TransferTaskItem.TransferType transferType,
                                            List<TransferFileBaseInfo> fileInfoList, boolean autoResume,
                                            ActionResultCallback resultCallback) {

        // executeOnExecutor with the thread pool lets these tasks run concurrently, rather than
        // one after another as with plain execute().
        return new AddNewJobTask(context, transferType, fileInfoList, autoResume, resultCallback).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds jobs to the ongoing list in the background, with autoStart forwarded to the job
     * manager.
     */
    private static class AddNewJobTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final TransferTaskItem.TransferType type;
        private final List<TransferFileBaseInfo> jobs;
        private final boolean autoStart;
        private final ActionResultCallback callback;
        public AddNewJobTask(Context context, TransferTaskItem.TransferType type,
                             List<TransferFileBaseInfo> jobs, boolean autoStart,
                             ActionResultCallback callback) {
            this.context = context;
            this.type = type;
            // Copies the list so the caller's later changes do not reach the background add.
            this.jobs = new ArrayList<>(jobs);
            this.autoStart = autoStart;
            this.callback = callback;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            return SessionJobManager.getSessionJobManagerProxy(type).addToOngoing(this.jobs, this.autoStart, false);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The callback is invoked without a null check, so a non-null callback is required
            // here.
            callback.onActionResult(this, result);
        }
    }

    /**
     * The map is copied in the task's constructor before the task starts.
     */
    public static AsyncTask pauseAllAndNotify(Context context, TransferTaskItem.TransferType type,
                                              Map<String, Long>jobProgress,ActionResultCallback callback) {
        return new PauseAllTask(context, type, jobProgress, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static AsyncTask pauseAndNotify(Context context, TransferTaskItem.TransferType type,
                                           String job, ActionResultCallback callback) {
        return new PauseTask(context, type, job, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Both removeAndNotify overloads use RemoveTask; this form wraps one id.
     */
    public static AsyncTask removeAndNotify(Context context, TransferTaskItem.TransferType type,
                                            String job, ActionResultCallback callback) {
        return new RemoveTask(context, type, job, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static AsyncTask resumeAllAndNotify(Context context, TransferTaskItem.TransferType type, ActionResultCallback callback) {
        return new ResumeAllTask(context, type, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static AsyncTask resumeFromFailAndNotify(Context context, TransferTaskItem.TransferType type, String job, ActionResultCallback callback) {
        return new ResumeFromFailTask(context, type, job, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static AsyncTask resumeFromPauseAndNotify(Context context, TransferTaskItem.TransferType type, String job, ActionResultCallback callback) {
        return new ResumeFromPauseTask(context, type, job, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes every id in jobList in one background task.
     */
    public static AsyncTask removeAndNotify(Context context, TransferTaskItem.TransferType type,
                                            List<String>jobList, ActionResultCallback callback) {
        return new RemoveTask(context, type, jobList, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }



    /**
     * Moves one job from paused to ongoing.
     */
    private static class ResumeFromPauseTask extends JobStatusChangeTask {
        public ResumeFromPauseTask(Context context, TransferTaskItem.TransferType type, String job, ActionResultCallback callback) {
            super(context, type, job, callback);
        }

        @Override
        protected boolean applyStatusChange(ISessionJobManager manager, String job) {
            return manager.changePauseToOngoing(job);
        }
    }

    /**
     * Moves one job from failed to ongoing.
     */
    private static class ResumeFromFailTask extends JobStatusChangeTask {

        public ResumeFromFailTask(Context context, TransferTaskItem.TransferType type, String job, ActionResultCallback callback) {
            super(context, type, job, callback);
        }

        @Override
        protected boolean applyStatusChange(ISessionJobManager manager, String job) {
            return manager.changeFailToOngoing(job);
        }
    }

    /**
     * The only subclass with both a single-id and a list constructor.
     */
    private static class RemoveTask extends JobStatusChangeTask {
        public RemoveTask(Context context, TransferTaskItem.TransferType type, String job, ActionResultCallback callback) {
            super(context, type, job, callback);
        }

        @Override
        protected boolean applyStatusChange(ISessionJobManager manager, String job) {
            return manager.changeToRemove(job);
        }

        public RemoveTask(Context context, TransferTaskItem.TransferType type, List<String> jobList, ActionResultCallback callback) {
            super(context, type, jobList, callback);
        }
    }

    /**
     * Moves one job from ongoing to paused.
     */
    private static class PauseTask extends JobStatusChangeTask {
        public PauseTask(Context context, TransferTaskItem.TransferType type, String job, ActionResultCallback callback) {
            super(context, type, job, callback);
        }

        @Override
        protected boolean applyStatusChange(ISessionJobManager manager, String job) {
            return manager.changeOngoingToPause(job);
        }
    }

    /**
     * Pauses every ongoing job of type, handing the copied jobProgress map to the job manager.
     */
    private static class PauseAllTask extends AsyncTask<Void, Void, Boolean> {

        private final Context context;
        private final TransferTaskItem.TransferType type;
        private final ActionResultCallback callback;
        private final Map<String, Long> jobProgress;

        public PauseAllTask(Context context, TransferTaskItem.TransferType type, Map<String, Long> jobProgress, ActionResultCallback callback) {
            this.context = context;
            this.type = type;
            this.callback = callback;
            this.jobProgress = new HashMap<>(jobProgress);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return SessionJobManager.getSessionJobManagerProxy(type).changeAllOngoingToPause(this.jobProgress);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The callback is invoked without a null check, so it must be non-null.
            callback.onActionResult(this, result);
        }

    }

    /**
     * Moves every paused and every failed job of type back to ongoing.
     */
    private static class ResumeAllTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final TransferTaskItem.TransferType type;
        private final ActionResultCallback callback;
        public ResumeAllTask(Context context, TransferTaskItem.TransferType type, ActionResultCallback callback) {
            this.context = context;
            this.type = type;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return SessionJobManager.getSessionJobManagerProxy(type).changeAllPauseAndFailToOnGoing();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // As in PauseAllTask, a null callback is not allowed.
            callback.onActionResult(this, result);
        }
    }

    /**
     * Base for actions that change the status of specific job ids. Subclasses supply
     * applyStatusChange, and the id list is fixed at construction.
     */
    private static abstract class JobStatusChangeTask extends AsyncTask<Void, Void, Boolean> {
        private final Context context;
        private final TransferTaskItem.TransferType type;
        private final List<String> jobIds;
        private final ActionResultCallback callback;
        public JobStatusChangeTask(Context context, TransferTaskItem.TransferType type, String job, ActionResultCallback callback) {
            this.context = context;
            this.type = type;
            // A single id becomes a one-element list, so doInBackground handles one path for both
            // constructors.
            this.jobIds = Arrays.asList(job);
            this.callback = callback;
        }
        public JobStatusChangeTask(Context context, TransferTaskItem.TransferType type, List<String> jobList, ActionResultCallback callback) {
            this.context = context;
            this.type = type;
            // Copies the list so that the caller's later changes do not affect the background
            // loop.
            this.jobIds = new ArrayList<>(jobList);
            this.callback = callback;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            ISessionJobManager manager = SessionJobManager.getSessionJobManagerProxy(type);
            // Starts at true and ANDs in each result, so an empty list returns true and any single
            // failure makes the result false. Because it uses &= rather than &&, every job is
            // still attempted after a failure. For example, results true, false, true give false
            // with all three applied.
            boolean isChanged = true;
            for (String jobId : jobIds) {
                isChanged &= applyStatusChange(manager, jobId);
            }
            return isChanged;
        }

        protected abstract boolean applyStatusChange(ISessionJobManager manager, String job);

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The callback is optional here; with null, the change still runs but nothing is
            // reported.
            if (this.callback != null) {
                this.callback.onActionResult(this, result);
            }
        }
    }
}
