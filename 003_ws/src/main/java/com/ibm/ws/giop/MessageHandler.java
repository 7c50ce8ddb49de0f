package com.ibm.ws.giop;

import com.ibm.ws.giop.threadpool.WorkQueueElement;

/**
 * Takes the requests read by the thread pool (set through
 * PooledThread.setMessageHandler).
 */
public interface MessageHandler
{
    /**
     * Process a request whose message has been read.
     * @return true if the handler took the request and will dispatch it,
     *         false if it is to be dispatched at once
     */
    boolean processMessage(WorkQueueElement workQueueElement);
}
