/*
 * Two process-wide fixed thread pools, each sized at twice the processor count, for example 16
 * threads apiece on an 8-core device.
 */
package com.miui.cloudservice.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutors {
    public static final ExecutorService primaryPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);

    public static final ExecutorService secondaryPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
}
