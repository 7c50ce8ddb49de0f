/*
 * Stand-in for the application server's workload controller
 * (com.ibm.ws.runtime.workloadcontroller.WorkloadController), which can't be had outside the server.
 */
package com.ibm.ws.runtime.workloadcontroller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the server's workload regulators, one per name.
 */
public class WorkloadController {

    private static final Map<String, WorkloadRegulator> regulators = new LinkedHashMap<>();

    public static synchronized void registerRegulator(WorkloadRegulator regulator) {
        regulators.put(regulator.getName(), regulator);
    }

    /** The registered regulators, for the server to call when it quiesces or starts. */
    public static synchronized List<WorkloadRegulator> getRegulators() {
        return new ArrayList<>(regulators.values());
    }
}
