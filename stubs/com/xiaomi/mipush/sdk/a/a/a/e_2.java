// Stand-in for the MiPush SDK's internal stat-database job queue (obfuscated): jobs run one at a
// time on a background thread.
package com.xiaomi.mipush.sdk.a.a.a;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class e_2 {
    public static abstract class a_2 implements Runnable {
    }

    private static volatile e_2 instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static e_2 a(Context context) {
        if (instance == null) {
            synchronized (e_2.class) {
                if (instance == null) {
                    instance = new e_2();
                }
            }
        }
        return instance;
    }

    public void a(a_2 job) {
        executor.execute(job);
    }
}
