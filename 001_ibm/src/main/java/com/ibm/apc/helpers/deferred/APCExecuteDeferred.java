package com.ibm.apc.helpers.deferred;

/**
 * Runs deferred tasks.
 */
public interface APCExecuteDeferred {
  /**
   * Accepts a new task to run as a whole discrete operation.
   * @param r the deferred task to run.
   */
  public void addTask(Runnable r);
  
  /**
   * Stops all tasks from actually proceeding.
   */
  public void pauseEverything();

  /**
   * Starts all tasks running.
   */
  public void unpauseEverything();
  
  /**
   * Shuts down the deferred executor and its queue.
   */
  public void shutdown();
  
  /**
   * Tells whether or not the deferred executor is shut down.
   * @return true if shut down, false if in operation.
   */
  public boolean isShutdown();
}
