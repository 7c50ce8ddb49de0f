/*
 * Stand-in for the server's group utilities (com.ibm.ws.wsgroup.nd.WsGroupUtil), which can't be had.
 */
package com.ibm.ws.wsgroup.nd;

import com.ibm.ws.xd.agent.config.manager.prefs.ConfigService;

/**
 * Group helpers of a process in a cell.
 */
public class WsGroupUtil {

    /** This process's group member name, "cell\node\server", from its ConfigService identity. */
    public static String getMyName() {
        ConfigService config = ConfigService.getConfigService();
        return config.getCellName() + "\\" + config.getNodeName() + "\\" + config.getServerName();
    }
}
