/*
 * Stand-in for the application server's thread pool (com.ibm.ws.util.ThreadPool), which can't
 * be had outside the server: a fixed number of daemon threads over java.util.concurrent.
 */
package com.ibm.ws.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named pool of threads that run the work handed to execute.
 */
public class ThreadPool {

    private final ExecutorService executor;

    /** A pool of size threads named "name : n". */
    public ThreadPool(String name, int size) {
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(size, command -> {
            Thread thread = new Thread(command, name + " : " + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Runs command on one of the pool's threads, queueing it while all are busy. */
    public void execute(Runnable command) throws InterruptedException {
        executor.execute(command);
    }
}
