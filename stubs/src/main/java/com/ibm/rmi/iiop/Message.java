/*
 * Stand-in for the IBM ORB's internal GIOP message (com.ibm.rmi.iiop.Message), which can't be had
 * outside the application server.
 */
package com.ibm.rmi.iiop;

/**
 * A GIOP message as the ORB reads it.
 */
public abstract class Message implements com.ibm.CORBA.iiop.Message {

    private final boolean fragmentToFollow;

    protected Message(boolean fragmentToFollow) {
        this.fragmentToFollow = fragmentToFollow;
    }

    public boolean isFragmentToFollow() {
        return fragmentToFollow;
    }

    /** Reads the message's header, service contexts and payload from the stream. */
    public abstract void read(IIOPInputStream in);
}
