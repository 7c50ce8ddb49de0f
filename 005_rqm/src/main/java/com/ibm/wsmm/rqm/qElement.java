package com.ibm.wsmm.rqm;

/**
 * An element of the request-queue manager's queues. Every consumer
 * ({@link WhenConsumer}) is one.
 */
public class qElement
{
}
