/*
 * Extends AsyncTask with launch helpers that return false instead of throwing when an executor
 * rejects the task, and defines two static thread pools for that purpose. executeOnDefault lets a
 * subclass choose its executor through getExecutor, and when that returns null it falls back to
 * the platform thread pool. A task instance can be launched only once; a second launch throws
 * IllegalStateException from AsyncTask, which these helpers do not catch.
 */
package com.dortalor.boilerplate.utils;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ExecutorAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

  public static class ThreadPools {

    public static final BlockingQueue<Runnable> backgroundQueue;
    public static final ThreadFactory backgroundThreadFactory;
    public static final ThreadFactory poolThreadFactory;
    public static final BlockingQueue<Runnable> poolQueue;
    public static final Executor primaryExecutor;
    public static final Executor secondaryExecutor;
    public static final int cpuCount;
    public static final int corePoolSize;
    public static final int maxPoolSize;
    static {
      // For example, 4 cores give a core size of 5 and a maximum of 9 threads.
      cpuCount = Runtime.getRuntime().availableProcessors();

      corePoolSize = cpuCount + 1;

      maxPoolSize = cpuCount * 2 + 1;

      // ThreadPoolExecutor queues tasks once the core threads are busy and adds threads up to the
      // maximum only after these 128 slots fill; beyond that, tasks are rejected.
      poolQueue = new LinkedBlockingQueue<Runnable>(128);
      poolThreadFactory = new AsyncTaskThreadFactory();
      primaryExecutor = new ThreadPoolExecutor(
          corePoolSize,
          maxPoolSize,
          1,
          TimeUnit.SECONDS,
          poolQueue,
          poolThreadFactory
      );
      backgroundThreadFactory = new BackgroundThreadFactory();
      backgroundQueue = new LinkedBlockingQueue<Runnable>(128);
      secondaryExecutor = new ThreadPoolExecutor(
          corePoolSize,
          maxPoolSize,
          1,
          TimeUnit.SECONDS,
          backgroundQueue,
          backgroundThreadFactory
      );
    }

    /**
     * Both factories name threads "AsyncTask #n" with separate counters, so thread names can
     * repeat across the two pools.
     */
    public static class BackgroundThreadFactory implements ThreadFactory {
      public final AtomicInteger counter = new AtomicInteger(1);

      @Override public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AsyncTask #" + counter.getAndIncrement());
      }
    }

    public static class AsyncTaskThreadFactory implements ThreadFactory {

      public final AtomicInteger counter = new AtomicInteger(1);

      @Override public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AsyncTask #" + counter.getAndIncrement());
      }
    }
  }

  /**
   * Returns false only on RejectedExecutionException, which happens when primaryExecutor's threads
   * and queue are all full.
   */
  public boolean executeOnPool(Params... params) {
    try {
      this.executeOnExecutor(ThreadPools.primaryExecutor, params);
      return true;
    } catch (RejectedExecutionException e) {
      return false;
    }
  }

  public boolean executeOnDefault(Params... params) {
    Executor executor = this.getExecutor();
    if (executor == null) {
      executor = this.getDefaultExecutor();
    }
    try {
      executeOnExecutor(executor, params);
      return true;
    } catch (RejectedExecutionException e) {
      return false;
    }
  }

  public boolean executeSerially(Params... params) {
    try {
      executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
      return true;
    } catch (RejectedExecutionException e) {
      return false;
    }
  }

  public boolean executeOnThreadPool(Params... params) {
    try {
      this.executeOnExecutor(ExecutorAsyncTask.THREAD_POOL_EXECUTOR, params);
      return true;
    } catch (RejectedExecutionException e) {
      return false;
    }
  }

  /**
   * Returning null makes executeOnDefault use getDefaultExecutor.
   */
  public abstract Executor getExecutor();

  public final Executor getDefaultExecutor() {
    return ExecutorAsyncTask.THREAD_POOL_EXECUTOR;
  }

  public abstract void onCompleted(boolean task);

}
