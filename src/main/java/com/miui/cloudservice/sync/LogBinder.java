/*
 * Binder endpoint that lets one remote process, identified by pid, write sync log lines and then
 * flush them. Accepted lines are wrapped in LogWriteRunnable and a flush in LogFlushRunnable. Both
 * are submitted to the provider's executors under this binder's logType. The flush frees the
 * provider's slot for pid through release.
 */
package com.miui.cloudservice.sync;

import android.os.RemoteException;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import app.sync.log.ISyncLogger;

class LogBinder extends ISyncLogger.Stub {
    final int logType;
    final String tag;
    final int pid;
    /**
     * Counts only lines handed to the executor; rejected or oversize lines do not add to it.
     */
    private int logCount = 0;
    private boolean released;
    final SyncLogProvider provider;

    LogBinder(SyncLogProvider syncLogProvider, String tag, int pid, int logType) {
        this.provider = syncLogProvider;
        this.tag = tag;
        this.pid = pid;
        this.logType = logType;
    }

    @Override
    public synchronized void writeLog(String tag, String msg) throws RemoteException {
        String logTag;
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
            Log.e("SyncLogProvider", "Tag and msg cannot be null." + '[' + this.tag + ',' + this.pid + ']');
            return;
        }
        String constructTag = provider.formatLogTag(tag, this.tag, this.pid);
        // Past 40 queued lines, or with a tag over 64 or a msg over 512 characters, the line still
        // reaches logcat under the formatted tag but is not queued. Example: a 600-character msg
        // is logged with Log.i, and logCount stays the same.
        if (logCount >= 40) {
            logTag = constructTag;
            Log.e("SyncLogProvider", "Too many log!!!! Only 40 logs are allowed. " + '[' + this.tag + ',' + this.pid + ']');
            Log.i(logTag, msg);
        } else if (tag.length() > 64 || msg.length() > 512) {
            logTag = constructTag;
            Log.e("SyncLogProvider", "Cannot send to file, need: tag length <= 64 , msg length <= 512 " + '[' + this.tag + ',' + this.pid + ']');
            Log.i(logTag, msg);
        } else {
            this.logCount++;
            LogWriteRunnable runnable = new LogWriteRunnable(this, constructTag, msg);
            provider.executors.execute(logType, runnable);
        }
    }

    @Override
    public void dumpLogs(ResultReceiver resultReceiver) throws RemoteException {
        // A null receiver still frees the slot before the throw, so the provider's pid entry is
        // not left held.
        if (resultReceiver == null) {
            release();
            throw new IllegalArgumentException("result receiver is null !");
        }
        this.provider.executors.execute(this.logType, new LogFlushRunnable(this, resultReceiver));
    }

    /**
     * Gives this logger's slot back once, however often it is dumped.
     */
    synchronized void release() {
        if (!released) {
            released = true;
            provider.releaseLogger(pid);
        }
    }
}
