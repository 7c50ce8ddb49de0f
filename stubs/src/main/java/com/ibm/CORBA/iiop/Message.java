/*
 * Stand-in for the IBM ORB's GIOP message (com.ibm.CORBA.iiop.Message), which can't be had outside
 * the application server.
 */
package com.ibm.CORBA.iiop;

/**
 * A GIOP message.
 */
public interface Message {

    /** Whether more fragments of this message follow on the connection. */
    boolean isFragmentToFollow();
}
