/*
 * Process-wide fixed pool of five worker threads, started when the class loads and shared through
 * INSTANCE.getInstance().
 */
package com.xiaomi.cloudkit.dbsync.session.manager.session;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 全局线程池
 */
public final class DBSyncGlobalThreadPool {
    public static final DBSyncGlobalThreadPool INSTANCE = new DBSyncGlobalThreadPool();
    private static final ThreadPoolExecutor executor;
    static {
        // With an unbounded LinkedBlockingQueue the pool never grows past the five core threads,
        // and extra tasks wait in the queue. The near-infinite keep-alive and the disabled core
        // timeout keep all five threads alive.
        executor = new ThreadPoolExecutor(
                // 核心线程数
                5,
                // 最大线程数
                5,
                // 超时时间 不超时
                Long.MAX_VALUE, TimeUnit.NANOSECONDS,
                new LinkedBlockingQueue<Runnable>());
        // 预热
        executor.prestartAllCoreThreads();
        executor.allowCoreThreadTimeOut(false);
    }

    private DBSyncGlobalThreadPool() {

    }

    public final ThreadPoolExecutor getInstance() {
        return executor;
    }
}
