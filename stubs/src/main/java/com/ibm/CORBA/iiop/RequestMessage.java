/*
 * Stand-in for the IBM ORB's GIOP request message (com.ibm.CORBA.iiop.RequestMessage), which can't
 * be had outside the application server.
 */
package com.ibm.CORBA.iiop;

/**
 * A GIOP request: the operation, its service contexts and the target's object key.
 */
public interface RequestMessage extends Message {

    String getOperation();

    ServiceContext[] getServiceContextList();

    byte[] getObjectKey();
}
