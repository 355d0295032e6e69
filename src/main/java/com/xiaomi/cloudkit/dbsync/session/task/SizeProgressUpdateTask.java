package com.xiaomi.cloudkit.dbsync.session.task;

import com.xiaomi.cloudkit.dbsync.schedule.CKPkgInfo;

/**
 * Byte-based progress for each package, for tasks that report by size instead of by step count.
 */
public interface SizeProgressUpdateTask {
    long getTotalSize(CKPkgInfo pkgInfo);

    long getSizeProgress(CKPkgInfo pkgInfo);

    void setSizeProgressListener(SizeProgressChangeListener sizeChangeListener);

    interface SizeProgressChangeListener {
        /**
         * 有任务（{@link CKPkgInfo}）的进度更新
         *
         * @param task    当前执行的任务
         * @param pkgInfo 有任务更新的应用信息
         */
        void onSizeProgressUpdate(CloudKitTask task, CKPkgInfo pkgInfo);

        /**
         * 单个应用完成
         *
         * @param task    当前执行的任务
         * @param pkgInfo 完成的应用信息
         */
        void onSinglePkgCompleted(CloudKitTask task, CKPkgInfo pkgInfo);
    }
}
