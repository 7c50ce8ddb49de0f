package com.ibm.wsmm.rqm;

/**
 * A target machine to which a consumer is dispatched
 * (see {@link WhenConsumer#proceed1(Node)}).
 */
public class Node
{
}
