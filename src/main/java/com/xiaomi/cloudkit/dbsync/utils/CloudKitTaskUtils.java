/*
 * Null-tolerant helpers over CloudKitTask objects: they cancel tasks, detach status listeners,
 * check completion and read stop information, for one task or for a collection whose null elements
 * are skipped.
 */
package com.xiaomi.cloudkit.dbsync.utils;

import com.xiaomi.cloudkit.dbsync.session.task.CloudKitTask;

import java.util.Collection;
import java.util.List;

public class CloudKitTaskUtils {

    public static void cancelTaskIfNotNull(CloudKitTask cloudKitTask) {
        if (cloudKitTask == null) return;

        cloudKitTask.cancel();
    }

    public static void cancelNonullTasks(Collection<? extends CloudKitTask> tasks) {
        for (CloudKitTask task : tasks) {
            cancelTaskIfNotNull(task);
        }
    }

    /**
     * Throws IllegalArgumentException for a null stopInfo and returns null when no error was
     * recorded; otherwise it unwraps one level to the error's cause.
     */
    public static Throwable getErrorCause(CloudKitTask.StopInfo stopInfo) {
        if (stopInfo == null) throw new IllegalArgumentException("stopInfo == null");
        if (stopInfo.error == null) return null;

        return stopInfo.error.getCause();
    }

    /**
     * Scans in list order and returns the first non-null stop info, or null if no subtask has one
     * or the list is empty.
     */
    public static CloudKitTask.StopInfo getFirstStopInfo(List<? extends CloudKitTask> subTasks) {
        for (CloudKitTask subTask : subTasks) {
            if (subTask.getStopInfo() != null) return subTask.getStopInfo();
        }
        return null;
    }

    /**
     * A null task counts as done, so callers can treat an absent task like a finished one.
     */
    public static boolean isTaskDoneOrNull(CloudKitTask cloudKitTask) {
        if (cloudKitTask == null) {
            return true;
        } else if (CloudKitTask.CloudTaskState.STATE_DONE.equals(cloudKitTask.getCurrentState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An empty collection yields true.
     */
    public static boolean isTasksAllNull(Collection<? extends CloudKitTask> tasks) {
        for (CloudKitTask task : tasks) {
            if (task != null) return false;
        }
        return true;
    }

    public static void removeStatusChangeListenerFromTaskIfNotNull(CloudKitTask cloudKitTask) {
        if (cloudKitTask == null) return;

        cloudKitTask.setStatusListener(null);
    }

    public static void removeStatusChangeListenerFromTasksIfNotNull(Collection<? extends CloudKitTask> tasks) {
        for (CloudKitTask task : tasks) {
            removeStatusChangeListenerFromTaskIfNotNull(task);
        }
    }

}
