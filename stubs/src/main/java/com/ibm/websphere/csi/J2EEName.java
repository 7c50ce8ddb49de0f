/*
 * Stand-in for the application server's J2EE name (com.ibm.websphere.csi.J2EEName), which
 * can't be had outside the server.
 */
package com.ibm.websphere.csi;

/**
 * The name of a bean: application, module and component; toString gives "app#module#component".
 */
public interface J2EEName {

    String getApplication();

    String getModule();

    String getComponent();
}
