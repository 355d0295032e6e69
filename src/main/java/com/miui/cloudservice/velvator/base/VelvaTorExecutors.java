package com.miui.cloudservice.velvator.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VelvaTorExecutors {
    /**
     * One shared pool of 6 threads keeps all velvator tasks from using AsyncTask's default serial
     * executor.
     */
    private static ExecutorService executor =
            Executors.newFixedThreadPool(6, new VelvaTorThreadFactory());

    public static ExecutorService getExecutor() {
        return executor;
    }
}
