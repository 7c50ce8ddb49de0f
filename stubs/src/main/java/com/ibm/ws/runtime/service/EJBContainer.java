/*
 * Stand-in for the application server's EJB container service
 * (com.ibm.ws.runtime.service.EJBContainer), which can't be had outside the server.
 */
package com.ibm.ws.runtime.service;

import com.ibm.websphere.csi.EJBServantManager;

/**
 * The server's EJB container service.
 */
public interface EJBContainer {

    /** The servant manager of the container's object adapter. */
    EJBServantManager getServantManager();
}
