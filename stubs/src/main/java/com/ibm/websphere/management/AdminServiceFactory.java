/*
 * Stand-in for the application server's admin service factory
 * (com.ibm.websphere.management.AdminServiceFactory), which can't be had outside the server.
 */
package com.ibm.websphere.management;

/**
 * Hands out the process's admin service: a stand-alone application server unless the
 * host sets another.
 */
public class AdminServiceFactory {

    private static AdminService adminService = new AdminService("UnManagedProcess", "APPLICATION_SERVER");

    public static synchronized AdminService getAdminService() {
        return adminService;
    }

    public static synchronized void setAdminService(AdminService service) {
        adminService = service;
    }
}
