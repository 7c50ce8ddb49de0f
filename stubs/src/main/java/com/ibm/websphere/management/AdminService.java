/*
 * Stand-in for the application server's admin service
 * (com.ibm.websphere.management.AdminService), which can't be had outside the server.
 */
package com.ibm.websphere.management;

/**
 * What the admin service tells of this server process.
 */
public class AdminService {

    private final String processType;
    private final String serverType;

    /**
     * @param processType e.g. "UnManagedProcess", "ManagedProcess", "NodeAgent", "DeploymentManager"
     * @param serverType e.g. "APPLICATION_SERVER", "ONDEMAND_ROUTER"
     */
    public AdminService(String processType, String serverType) {
        this.processType = processType;
        this.serverType = serverType;
    }

    public String getProcessType() {
        return processType;
    }

    public String getServerType() {
        return serverType;
    }
}
