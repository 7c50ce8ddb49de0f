/*
 * Stand-in for the EJB container's servant manager (com.ibm.websphere.csi.EJBServantManager),
 * which can't be had outside the application server.
 */
package com.ibm.websphere.csi;

/**
 * The EJB container's servant manager, which knows the bean behind each servant key.
 */
public interface EJBServantManager {

    /** The serialized J2EE name (see J2EENameFactoryImpl) of the bean with this servant key. */
    byte[] getJ2EENameBytes(byte[] servantKey) throws Exception;
}
