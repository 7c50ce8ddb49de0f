/*
 * Stand-in for the server's runtime information (com.ibm.ws.xd.agent.runtime.RuntimeInfo), which
 * can't be had. The process runs stand-alone when the system property
 * com.ibm.ws.xd.agent.runtime.standAlone is true, else as a member of its cell.
 */
package com.ibm.ws.xd.agent.runtime;

/**
 * What kind of process this is.
 */
public class RuntimeInfo {
    private static final RuntimeInfo instance = new RuntimeInfo();

    public static RuntimeInfo instance() {
        return instance;
    }

    public boolean isStandAlone() {
        return Boolean.getBoolean("com.ibm.ws.xd.agent.runtime.standAlone");
    }
}
