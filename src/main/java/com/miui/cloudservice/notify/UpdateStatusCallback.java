/*
 * Receives the market SDK's update-check status, maps it onto a QueryUpdateTask result in the
 * shared array, and releases the waiting task.
 */
package com.miui.cloudservice.notify;

import com.market.sdk.UpdateInfo;
import com.market.sdk.UpdateListener;

import java.util.concurrent.CountDownLatch;

class UpdateStatusCallback implements UpdateListener {
    final QueryUpdateTask owner;
    final QueryUpdateTask.UpdateResult[] results;
    final CountDownLatch latch;

    UpdateStatusCallback(QueryUpdateTask task, QueryUpdateTask.UpdateResult[] results, CountDownLatch latch) {
        this.owner = task;
        this.results = results;
        this.latch = latch;
    }

    @Override // com.market.sdk.UpdateListener
    public void onUpdateResult(int status, UpdateInfo updateInfo) {
        // Status 0 stores a result with version code, name and update log; 1 stores an empty
        // result; any other code is only logged.
        if (status != 0) {
            if (status != 1) {
                miui.cloud.common.XLogger.loge("QueryUpdateTask", "Error, unexpected updateStatus code : " + status);
            } else {
                results[0] = new QueryUpdateTask.UpdateResult();
            }
        } else {
            QueryUpdateTask.UpdateInfo info = new QueryUpdateTask.UpdateInfo(updateInfo.versionCode, updateInfo.versionName, updateInfo.updateLog);
            results[0] = new QueryUpdateTask.UpdateResult(info);
        }
        // Counted down for every status, so the waiting task wakes even when nothing was stored.
        latch.countDown();
    }
}
