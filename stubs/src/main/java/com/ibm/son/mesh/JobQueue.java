/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A peer's one job thread: jobs run one at a time, in the order they are due.
 */
public class JobQueue {
    private final ScheduledThreadPoolExecutor executor;

    public JobQueue(String name) {
        executor = new ScheduledThreadPoolExecutor(1, job -> {
            Thread thread = new Thread(job, name);
            thread.setDaemon(true);
            return thread;
        });
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    /** Runs job after the jobs already queued. */
    public void add(Runnable job) {
        schedule(job, 0);
    }

    /** Runs job once delayMillis have passed. Jobs given to a stopped queue are dropped. */
    public void schedule(Runnable job, long delayMillis) {
        try {
            executor.schedule(() -> {
                try {
                    job.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }, delayMillis, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // stopped
        }
    }

    void stop() {
        executor.shutdown();
    }
}
