/*
 * Stand-in for the IBM ORB's extended initializer info (com.ibm.CORBA.iiop.ExtendedORBInitInfo),
 * which can't be had outside the application server.
 */
package com.ibm.CORBA.iiop;

import org.omg.PortableInterceptor.ORBInitInfo;
import org.omg.PortableInterceptor.ORBInitInfoPackage.DuplicateName;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

/**
 * What the IBM ORB hands to its initializers: it can also put a server interceptor first.
 */
public interface ExtendedORBInitInfo extends ORBInitInfo {

    /** Adds the interceptor before those already there. */
    void add_server_request_interceptor_first(ServerRequestInterceptor interceptor, boolean system)
            throws DuplicateName;
}
