/*
 * Throws IllegalStateException with the caller's message unless the current thread equals the main
 * looper's thread, or the given thread.
 */
package com.xiaomi.cloudkit.dbsync.utils;

import android.os.Looper;

public class ThreadGuard {

    public static void checkRunInMainThread(String failMsg) {
        if (!Looper.getMainLooper().getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException(failMsg);
        }
    }
    public static void checkRunInThread(Thread thread, String failMsg) {
        if (!Thread.currentThread().equals(thread)) {
            throw new IllegalStateException(failMsg) ;
        }
    }
}
