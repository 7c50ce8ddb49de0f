/*
 * Stand-in for the IBM ORB's extended server request info
 * (com.ibm.CORBA.iiop.ExtendedServerRequestInfo), which can't be had outside the application server.
 */
package com.ibm.CORBA.iiop;

import org.omg.PortableInterceptor.ServerRequestInfo;

/**
 * What the IBM ORB hands to server interceptors: it also gives the request message.
 */
public interface ExtendedServerRequestInfo extends ServerRequestInfo {

    RequestMessage getRequestMessage();
}
