package com.ibm.ws.giop.threadpool;

/**
 * Clock for the start and end times of the work queue elements.
 */
public class Timer
{
    /**
     * @return the current time in milliseconds
     */
    public static long getTimer()
    {
        return System.currentTimeMillis();
    }
}
