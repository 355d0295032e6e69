/*
 * Static helpers for groups of BaseTask: cancelling, checking completion, reading the first
 * recorded stop info, and detaching status listeners. Some accept a null task and others throw
 * NullPointerException on a null element, so callers must know which rule applies.
 */
package com.xiaomi.cloudkit.filesync.utils;

import com.xiaomi.cloudkit.filesync.server.transport.ConnectionAwareNetwork;
import com.xiaomi.cloudkit.filesync.server.transport.Network;
import com.xiaomi.cloudkit.filesync.task.BaseTask;
import com.xiaomi.cloudkit.filesync.task.TransferBaseTask;

import java.util.Collection;
import java.util.List;

public class TaskUtils {
    public static void cancelTaskIfNotNull(BaseTask task) {
        if (task == null) {
            return;
        }
        task.cancel();
    }

    /**
     * Cancels in iteration order; a null element throws at that point, after earlier tasks are
     * already cancelled and before later ones are reached.
     */
    public static void cancelTasks(Collection<? extends BaseTask> tasks) {
        for (BaseTask task : tasks) {
            if (task == null) {
                throw new NullPointerException("task == null");
            }
            cancelTaskIfNotNull(task);
        }
    }

    /**
     * Returns the cause of the recorded error, not the error itself, so the result is null both
     * when no error was recorded and when the error has no cause.
     */
    public static Throwable getErrorCause(BaseTask.StopInfo stopInfo) {
        if (stopInfo == null) {
            throw new IllegalArgumentException("stopInfo == null");
        }

        if (stopInfo.error != null) {
            return stopInfo.error.getCause();
        }

        return null;
    }

    /**
     * Returns the stop info of the first task in list order that has one, or null when none do or
     * the list is empty.
     */
    public static BaseTask.StopInfo getFirstStopInfo(List<? extends BaseTask> tasks) {
        for (BaseTask task : tasks) {
            if (task.getStopInfo() != null) {
                return task.getStopInfo();
            }
        }
        return null;
    }

    public static boolean isTaskDoneOrNull(BaseTask task) {
        if (task == null) {
            return true;
        }
        return BaseTask.TaskState.STATE_DONE.equals(task.getCurrentState());
    }

    /**
     * An empty collection counts as done. The loop stops at the first unfinished task, so a null
     * element throws only if no unfinished task comes before it.
     */
    public static boolean isTasksDone(Collection<? extends BaseTask> tasks) {
        for (BaseTask task : tasks) {
            if (task == null) {
                throw new NullPointerException("task == null");
            }
            if (!isTaskDoneOrNull(task)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only a ConnectionAwareNetwork can lift the restriction; any other network type, including a
     * null network, counts as free-network-only.
     */
    public static boolean isTransferTaskFreeNetworkOnly(TransferBaseTask task) {
        Network network = task.getNetwork();
        if (network instanceof ConnectionAwareNetwork) {
            return ((ConnectionAwareNetwork) network).isFreeNetworkOnly();
        } else {
            return true;
        }
    }

    /**
     * Detaches each task's listener by setting it to null; elements are not null-checked, so a
     * null task throws NullPointerException.
     */
    public static void removeStatusChangeListenerFromTasks(Collection<? extends BaseTask> tasks) {
        for (BaseTask task : tasks) {
            task.setStatusListener(null);
        }
    }
}
