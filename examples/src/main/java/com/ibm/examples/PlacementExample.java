package com.ibm.examples;

import java.util.Arrays;

import com.ibm.apc.algorithms.LoadDistribution;
import com.ibm.apc.utility.impl.UtilityFunctionLinear;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/**
 * 001_ibm: a placement controller's caller. Three applications with linear
 * utility functions are placed on two nodes; their load is distributed by
 * min-cost flow and by max flow, and the utilities reached are printed.
 */
public class PlacementExample {

    public static void main(String[] args) {
        // load dependent capacity of node0 and node1
        float[] capacity = { 10, 11 };
        // utility 1 is reached at a load of 8, 12 and 8
        UtilityFunction[] utilities = {
                new UtilityFunctionLinear(8, 1),
                new UtilityFunctionLinear(12, 1),
                new UtilityFunctionLinear(8, 1) };
        String[] names = { "shop", "search", "reports" };
        // shop runs on node0, search on both nodes, reports on node1
        int[][] placement = { { 1, 0 }, { 1, 1 }, { 0, 1 } };
        System.out.println("capacity of node0, node1: " + capacity[0] + ", " + capacity[1]);
        for (int app = 0; app < names.length; app++) {
            System.out.println(names[app] + ": " + utilities[app] + " on nodes " + Arrays.toString(placement[app]));
        }

        // no limit per instance; utility bands a quarter wide
        float[][] maxLoadPerInstance = { { 100, 100 }, { 100, 100 }, { 100, 100 } };
        print("min-cost flow", LoadDistribution.solveOptimalDistributionWithMinCostFlow(
                capacity, utilities, maxLoadPerInstance, placement, 0.25f), names, utilities);

        // no minimum load per instance, no bound per application but the utility function's,
        // utility raised level by level
        float[][] minLoadPerInstance = new float[3][2];
        float[] upperBound = { 100, 100, 100 };
        float[] lowerBound = { 0, 0, 0 };
        float[] levels = { 0, 0.25f, 0.5f, 0.75f, 1 };
        print("max flow", LoadDistribution.solveOptimalLoadDistributionWithMaxFlow(
                capacity, placement, minLoadPerInstance, utilities, upperBound, lowerBound, levels),
                names, utilities);
    }

    static void print(String method, float[][] load, String[] names, UtilityFunction[] utilities) {
        System.out.println("load distribution by " + method + ":");
        float[] utility = LoadDistribution.getUtility(load, utilities);
        for (int app = 0; app < load.length; app++) {
            System.out.println("  " + names[app] + ": node0 " + load[app][0] + ", node1 " + load[app][1]
                    + " -> utility " + utility[app]);
        }
    }
}
