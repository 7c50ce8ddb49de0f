/*
 * Stand-in for the IBM ORB's service context (com.ibm.CORBA.iiop.ServiceContext), which can't be
 * had outside the application server.
 */
package com.ibm.CORBA.iiop;

/**
 * A service context carried by a GIOP request, known by its id.
 */
public class ServiceContext {

    private final int id;

    public ServiceContext(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
