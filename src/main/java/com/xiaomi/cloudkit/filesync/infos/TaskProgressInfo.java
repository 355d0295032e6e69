/*
 * Immutable snapshot of progress against total size, plus whether the task is waiting for a
 * network. toString prints all three values for logging.
 */
package com.xiaomi.cloudkit.filesync.infos;

public class TaskProgressInfo {


    public final long progress;
    public final long size;
    public final boolean isWaitNetwork;

    public TaskProgressInfo(long progress, long size, boolean isWaitNetwork) {
        this.progress = progress;
        this.size = size;
        this.isWaitNetwork = isWaitNetwork;
    }

    @Override
    public String toString() {
        return "TaskProgressInfo{" +
                "progress=" + progress +
                ", size=" + size +
                ", isWaitNetwork=" + isWaitNetwork +
                '}';
    }
}
