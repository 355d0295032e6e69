package com.xiaomi.xms.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's connect and disconnect work off the caller's thread, one task at a time, so a
 * disconnect never overtakes the connect queued before it.
 */
final class TaskExecutor {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
