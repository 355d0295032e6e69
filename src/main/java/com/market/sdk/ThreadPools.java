/*
 * Builds fixed-size pools with bounded queues whose threads are named per pool, non-daemon and set
 * to the given priority. A full queue drops its oldest waiting task to admit the new one.
 */
package com.market.sdk;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {
  private static class PoolThreadFactory implements ThreadFactory {
    /**
     * Shared by all factories, so each pool gets its own number in its thread names.
     */
    private static final AtomicInteger poolCount = new AtomicInteger(1);
    private final int priority;

    private final ThreadGroup group;

    private final AtomicInteger threadNumber = new AtomicInteger(1);

    private final String namePrefix;

    public PoolThreadFactory(String name, int priority) {
      SecurityManager sm = System.getSecurityManager();
      group = (sm != null) ? sm.getThreadGroup() : Thread.currentThread().getThreadGroup();
      // The third factory created, with name "net", yields threads Po3-net-1, Po3-net-2 and so on.
      namePrefix = "Po" + poolCount.getAndIncrement() + "-" + name + "-";
      this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
      Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
      // Threads inherit daemon status from their creator, so it is cleared here.
      if (t.isDaemon()) {
        t.setDaemon(false);
      }
      if (t.getPriority() != priority) {
        t.setPriority(priority);
      }
      return t;
    }
  }

  public static ThreadPoolExecutor newThreadPool(int threadSize, int queueSize, int priority, String name) {
    ThreadPoolExecutor ret =
        new ThreadPoolExecutor(
            threadSize,
            threadSize,
            60,
            TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(queueSize),
            new PoolThreadFactory(name, priority),
            new ThreadPoolExecutor.DiscardOldestPolicy());
    // Core threads also exit after sixty idle seconds, so an idle pool holds no threads.
    ret.allowCoreThreadTimeOut(true);
    return ret;
  }
}
