package com.ibm.ws.giop.threadpool;

/**
 * The class under whose name the IIOPProxy classes write their trace
 * (Constants.TRACED_CLASS).
 */
public class IIOPProxy
{
}
