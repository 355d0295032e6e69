// Stand-in for the MiPush SDK's internal stat-database job queue, StatJobQueue: jobs run one at a
// time on a background thread.
package com.xiaomi.mipush.sdk.a.a.a;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatJobQueue {
    public static abstract class Job implements Runnable {
    }

    private static volatile StatJobQueue instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StatJobQueue getInstance(Context context) {
        if (instance == null) {
            synchronized (StatJobQueue.class) {
                if (instance == null) {
                    instance = new StatJobQueue();
                }
            }
        }
        return instance;
    }

    public void execute(Job job) {
        executor.execute(job);
    }
}
