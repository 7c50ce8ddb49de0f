package com.ibm.apc.helpers.deferred.impl;

import com.ibm.apc.helpers.APCNamedThreadFactory;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.deferred.APCExecuteDeferred;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queues up deferred tasks and runs them on a single thread in FIFO order
 * from the list and defers the tasks entirely so that the caller can
 * resume its own task.
 */
public class APCExecuteDeferredImpl implements APCExecuteDeferred {
  /// <context>
  private static final long DEFAULT_KEEPALIVE_S = 60;
  
  /// <data>
  private final BlockingQueue<Runnable> workQueue = GenericsHelpers.newLinkedBlockingQueue();
  private final APCTPEWithPause executor;
  
  /**
   * Allocates the deferred queue mechanism.
   * @param threadName the base name for the deferred queue thread.
   */
  public APCExecuteDeferredImpl(final String threadName) {
    /// Set up the base thread factory that we wish to use.
    final ThreadFactory tf =
      (null == threadName) ?
      Executors.defaultThreadFactory() : new APCNamedThreadFactory(threadName);

    /// Allocate the queue.
    executor = new APCTPEWithPause(1, 1,
      DEFAULT_KEEPALIVE_S, TimeUnit.SECONDS,
      workQueue, tf);

    executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy());
  } /* constructor(String) */

  // <QUEUE RELATED THINGS>
  /**
   * Accepts a new task to run.
   * @param r the deferred task to run.
   */
  public void addTask(final Runnable r) {
    executor.execute(r);
  } /* addTask(Runnable) */
  
  public boolean isShutdown() {
    return executor.isShutdown();
  } /* isShutdown() */
  
  public void shutdown() {
    executor.shutdown();
  } /* shutdown() */
  
  // <START/STOP STUFF>  
  /**
   * Stops all tasks from actually proceeding.
   */
  public void pauseEverything() {
    executor.pause();    
  } /* pauseEverything() */

  /**
   * Starts all tasks running.
   */
  public void unpauseEverything() {
    executor.resume();
  } /* unpauseEverything() */
  
  /**
   * Implements a TPE that can pause, and resume on command.
   */
  public static class APCTPEWithPause extends ThreadPoolExecutor {
    /// <data>
    private final ReentrantLock pauseLock = new ReentrantLock();
    private final Condition pauseCond = pauseLock.newCondition();
    private boolean currentlyPaused;
    
    public APCTPEWithPause(
      final int coreThreads, final int maxThreads,
      final long keepAliveTime, final TimeUnit keepAliveUnit,
      final BlockingQueue<Runnable> workQueue, final ThreadFactory tf) {
      super(coreThreads, maxThreads, keepAliveTime, keepAliveUnit, workQueue, tf);
    } /* constructor(int,int,long,TimeUnit,BlockingQueue,ThreadFactory) */

    /**
     * If the executor is paused stop here. If not, run.
     * @param t the thread that will run the task.
     * @param r the runnable that will be executed.
     */
    @Override
    protected void beforeExecute(final Thread t, final Runnable r) {
      super.beforeExecute(t, r);
      pauseLock.lock();
      try {
        while (currentlyPaused) pauseCond.await();
      } catch (final InterruptedException ie) {
        t.interrupt();
      } finally {
        pauseLock.unlock();
      }
    } /* beforeExecute(Thread,Runnable) */

    /**
     * Pauses all pending and future tasks from actually running.
     */
    public void pause() {
      pauseLock.lock();
      try { currentlyPaused = true; } finally {
        pauseLock.unlock();
      }
    } /* pause() */
    
    /**
     * Release all waiters and let the queue resume processing.
     */
    public void resume() {
      pauseLock.lock();
      try {
        currentlyPaused = false;
        pauseCond.signalAll();
      } finally {
        pauseLock.unlock();
      }      
    } /* resume() */
  } /* public static class APCTPEWithPause */
} /* public class APCExecuteDeferredImpl */
