/*
 * Runs a flush request on the executor: it frees the owning logger's slot, then signals the caller
 * with result code 0 and no data.
 */
package com.miui.cloudservice.sync;

import android.os.ResultReceiver;

class LogFlushRunnable implements Runnable {
    final ResultReceiver receiver;
    final LogBinder owner;

    LogFlushRunnable(LogBinder logBinder, ResultReceiver resultReceiver) {
        this.owner = logBinder;
        this.receiver = resultReceiver;
    }

    @Override
    public void run() {
        LogBinder owner = this.owner;
        owner.release();
        receiver.send(0, null);
    }
}
