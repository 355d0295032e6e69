/*
 * Forwards update progress to the fragment's handler as a message whose arg2 is 1 when the key was
 * available.
 */
package com.miui.cloudservice.alipay.provision;

class ProgressReporter implements ProgressCallback {
    final UpdateTask task;

    ProgressReporter(UpdateTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(int progress) {
        // Drops any queued message 100 first, so only the newest value waits in the queue.
        this.task.fragment.handler.removeMessages(100);
        this.task.fragment.handler.obtainMessage(100, progress, this.task.available ? 1 : 0).sendToTarget();
    }
}
