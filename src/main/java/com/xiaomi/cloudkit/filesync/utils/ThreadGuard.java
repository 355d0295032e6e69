/*
 * Asserts which thread the caller is on, comparing the current Thread object with the main
 * Looper's thread or a given thread, and throws IllegalStateException with the caller's message on
 * mismatch.
 */
package com.xiaomi.cloudkit.filesync.utils;

import android.os.Looper;

public class ThreadGuard {
    public static void checkNotRunInMainThread(String errorMessage) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper.getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException(errorMessage);
        }
    }

    public static void checkRunInMainThread(String errorMessage) {
        Looper mainLooper = Looper.getMainLooper();
        if (!mainLooper.getThread().equals(Thread.currentThread())) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * A null expectedThread always fails, because the current thread is never null.
     */
    public static void checkRunInThread(Thread expectedThread, String errorMessage) {
        if (!Thread.currentThread().equals(expectedThread)) {
            throw new IllegalStateException(errorMessage);
        }
    }
}
