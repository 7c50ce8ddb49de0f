/*
 * Stand-in for the server's configuration service (com.ibm.ws.xd.agent.config.manager.prefs.ConfigService),
 * which can't be had: it tells the identity of the running process. The host (or a test running
 * several processes in one JVM) sets it before building what reads it.
 */
package com.ibm.ws.xd.agent.config.manager.prefs;

/**
 * The identity of the running process: its cell, node and server names.
 */
public class ConfigService {
    private static ConfigService configService;

    private final String cellName;
    private final String nodeName;
    private final String serverName;

    public ConfigService(String cellName, String nodeName, String serverName) {
        this.cellName = cellName;
        this.nodeName = nodeName;
        this.serverName = serverName;
    }

    public static ConfigService getConfigService() {
        return configService;
    }

    /** Makes configService the running process's identity. */
    public static void setConfigService(ConfigService configService) {
        ConfigService.configService = configService;
    }

    public String getCellName() {
        return cellName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public String getServerName() {
        return serverName;
    }
}
