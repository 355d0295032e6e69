/*
 * Hands out per-caller sync logger binders through a ContentProvider call: "OPEN_SYNC_LOG" checks
 * the caller's permission, reserves one of a limited number of logger slots for its process, and
 * returns a LogBinder tied to the caller's authority, pid and executor slot. The standard query,
 * insert, update, delete and getType entry points all throw. Per-process logger counts live in a
 * lock-guarded map that releaseLogger decrements, and one file log sender is shared by the whole
 * process.
 */
package com.miui.cloudservice.sync;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.miui.cloudservice.logging.LogFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import app.sync.log.ISyncLogger;
import miui.cloud.common.SwitchFileLogSender;

public class SyncLogProvider extends ContentProvider {

    /**
     * Executors are built lazily per slot.
     */
    final SyncLogExecutors executors = new SyncLogExecutors();

    /**
     * Number of loggers currently allocated per calling pid, guarded by synchronizing on the map
     * itself.
     */
    private final SparseArray<Integer> loggerCounts = new SparseArray();

    /**
     * Set in onCreate, so it is null until the provider is created.
     */
    SwitchFileLogSender logger;

    public Bundle call(String method, String arg, Bundle extras) {
        // Both checks run before the switch, so even an unknown method fails with an exception
        // when extras is null.
        if (TextUtils.isEmpty(method) || extras == null) {
            throw new IllegalArgumentException(
                    "Null params! Give method and extras to sync log provider.");
        }

        Bundle result = null;
        switch (method) {
        case "OPEN_SYNC_LOG":
            result = new Bundle();
            // The binder may be null when the caller lacks permission or has hit its logger limit,
            // and the bundle is still returned.
            IBinder remoteLogger = allocateLogger(extras.getString("sync_log_key_authority"));
            result.putBinder("sync_log_key_remote_logger", remoteLogger);
            return result;
        }

        // Any method name other than "OPEN_SYNC_LOG" yields null.
        return null;
    }

    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported delete operation!!!");
    }

    public String getType(Uri uri) {
        throw new UnsupportedOperationException("Unsupported getType operation!!!");
    }

    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Unsupported insert operation!!!");
    }

    public boolean onCreate() {
        // Uses the application context because the sender is a process-wide singleton that
        // outlives this provider.
        logger = SyncLogManagerHolder.getLogger(getContext().getApplicationContext());
        return true;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Unsupported query operation!!!");
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Unsupported update operation!!!");
    }

    private IBinder allocateLogger(String authority) {
        // Read first, since it names the remote process only while this binder call is in
        // progress.
        int callingPid = Binder.getCallingPid();

        // Permission is checked before the authority, so an unauthorized caller gets null rather
        // than an exception.
        if (!hasLogPermission()) {
            Log.e("SyncLogProvider", "No permission to log! Contact us. [" + callingPid + "]");
            return null;
        }

        if (TextUtils.isEmpty(authority)) {
            throw new IllegalArgumentException("Please give a valid authority.");
        }

        // The slot is reserved before the binder is created, and the count it adds is lowered only
        // through releaseLogger.
        if (!reserveLoggerSlot(callingPid)) {
            Log.e("SyncLogProvider",
                    "You have too many logger to allocate any logger.[" + callingPid + "]");
            return null;
        }

        int slot = authorityToSlot(authority);
        ISyncLogger.Stub logger = new LogBinder(this, authority, callingPid, slot);
        logger.asBinder();
        return logger;
    }

    private int authorityToSlot(String authority) {
        // Equal authorities always give the same slot number, so each authority is tied to one
        // executor slot.
        return authority.hashCode() % SyncLogExecutors.SLOT_SIZE;
    }

    private boolean hasLogPermission() {
        // Also passes when this process holds the permission itself, such as when called outside
        // any binder transaction.
        return getContext().checkCallingOrSelfPermission("com.xiaomi.permission.SYNC_TAG_DATA")
                == PackageManager.PERMISSION_GRANTED;
    }

    // allows at most 10 loggers per calling process
    private boolean reserveLoggerSlot(int pid) {
        synchronized (loggerCounts) {
            // Counts are per pid across all authorities: with 9 reserved, the call stores 10 and
            // succeeds, and the next call sees 10 and is refused.
            int reserveCount = loggerCounts.get(pid, 0);
            if (reserveCount >= 10) {
                return false;
            } else {
                loggerCounts.put(pid, reserveCount + 1);
                return true;
            }
        }
    }

    void releaseLogger(int pid) {
        synchronized (loggerCounts) {
            int reserveCount = loggerCounts.get(pid, 0);
            // Each logger releases its slot only once (LogBinder.release), so the count stays at 0
            // or above.
            loggerCounts.put(pid, reserveCount - 1);
        }
    }

    final String formatLogTag(String msg, String authority, int pid) {
        // For "hello", "com.a" and 123 this gives "[com.a,123]:hello".
        return "[" + authority + "," + pid + "]:" + msg;
    }

    static class SyncLogExecutors {

        static final int SLOT_SIZE = 3;

        private final SparseArray<ExecutorService> executors = new SparseArray();

        private SyncLogExecutors() {
        }

        public void execute(int slot, Runnable command) {
            ExecutorService executor;
            // Only lookup and creation hold the lock, and the task is submitted after it is
            // released.
            synchronized (executors) {
                executor = executors.get(slot);
                if (executor == null) {
                    // A single thread per slot runs that slot's tasks one at a time in submission
                    // order.
                    executor = Executors.newSingleThreadExecutor(new SyncLogThreadFactory(slot));
                    executors.put(slot, executor);
                }
            }
            executor.execute(command);
        }

    }

    private static class SyncLogThreadFactory implements ThreadFactory {

        private int threadIndex;

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named by slot, so "SyncLogThread[2]" runs slot 2's work.
            return new Thread(r, "SyncLogThread[" + threadIndex + "]");
        }

        private SyncLogThreadFactory(int index) {
            this.threadIndex = index;
        }
    }

    static class SyncLogManagerHolder {

        private static SwitchFileLogSender logger;

        private SyncLogManagerHolder() {
        }

        public static SwitchFileLogSender getLogger(Context appContext) {
            // Locking on the class ensures only one sender is built even if several callers arrive
            // at once.
            synchronized (SyncLogManagerHolder.class) {
                if (logger == null) {
                    logger = new SwitchFileLogSender(appContext, new SyncLogDirProvider(), 1048576, 2,
                            LogFactory.createLogger());
                }
                return logger;
            }
        }
    }
}
