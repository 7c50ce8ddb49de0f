package com.ibm.apc.algorithms.internal.networkflow;

import java.util.LinkedList;

/**
 * Dense n by n matrices hold one capacity and one cost per ordered pair, so memory grows with n².
 * The adjacency lists make traversal proportional to edge count.
 */
public class IntFlowNetwork {

    /**
     * List of node referenes that have an edge ending at this node
     */
    LinkedList[] inboundEdges;

    /**
     * List of node referenes that have an edge starting at this node
     */
    LinkedList[] outboundEdges;

    /**
     * Cost matrix where edge costs are stored
     */
    long[][] costs;

    /**
     * Capacity matrix where edge capacities are stored
     */
    long[][] capacities;

    /**
     * Node objects
     */
    Integer[] nodeObjects;

    /**
     * Number of nodes
     */
    int noNodes;

    /**
     * Epsilon value used to ignore corrections (mostly due to rounding)
     */

    float epsilon = (float) 1E-3;

    // ////////////////////////////////////////////////////////
    // Data structure initializing constructor
    // ////////////////////////////////////////////////////////
    public IntFlowNetwork(int noNodes) throws NetworkFlowException {

        this.noNodes = noNodes;
        inboundEdges = new LinkedList[noNodes];
        outboundEdges = new LinkedList[noNodes];
        for (int i = 0; i < noNodes; i++) {
            inboundEdges[i] = new LinkedList();
            outboundEdges[i] = new LinkedList();
        }
        // One boxed Integer per node is shared by every list, and list removal matches by equals.
        nodeObjects = new Integer[noNodes];
        for (int i = 0; i < noNodes; i++) {
            nodeObjects[i] = i;
        }
        costs = new long[noNodes][noNodes];
        capacities = new long[noNodes][noNodes];
    }

    // ////////////////////////////////////////////////////////
    // Add/Remove edge interface methods.
    // ////////////////////////////////////////////////////////
    public void addEdge(int startNode, int endNode, long capacity, long cost) {

        // Only the upper bound is checked, so a negative index fails in the array access with
        // ArrayIndexOutOfBoundsException.
        if (startNode < noNodes && endNode < noNodes) {
            // Adding the same pair twice appends duplicate list entries, while the matrix cells
            // are overwritten.
            inboundEdges[endNode].addLast(nodeObjects[startNode]);
            outboundEdges[startNode].addLast(nodeObjects[endNode]);
            capacities[startNode][endNode] = capacity;
            costs[startNode][endNode] = cost;
        } else {
            throw new NetworkFlowException("Index out of bounds");
        }

    }

    public void removeEdge(int startNode, int endNode) {

        if (startNode < noNodes && endNode < noNodes) {
            // Removes only the first matching entry. A pair never added leaves the lists unchanged
            // and just zeroes its cells.
            inboundEdges[endNode].remove(nodeObjects[startNode]);
            outboundEdges[startNode].remove(nodeObjects[endNode]);
            capacities[startNode][endNode] = 0;
            costs[startNode][endNode] = 0;
        } else {
            throw new NetworkFlowException("Index out of bounds");
        }

    }

    // ////////////////////////////////////////////////////////
    // To string method. This is not an efficient way of creating
    // string objects. It should be used for debugging purposes only.
    // ////////////////////////////////////////////////////////
    public String toString() {
        String retString = "";
        for (int x = 0; x < capacities.length; x++) {
            retString = retString + x + "\n Inbound edges: {";
            for (Object ynum : inboundEdges[x]) {
                int y = (Integer) ynum;
                // The inbound list of x holds start nodes y, so the cost is read from costs[y][x].
                retString = retString + "(" + y + " cost = " + costs[y][x] + ")";
            }

            retString = retString + "}\n Outbound edges: {";
            for (Object ynum : outboundEdges[x]) {
                int y = (Integer) ynum;
                retString = retString + "(" + y + " cost = " + costs[x][y] + ")";
            }
            retString = retString + "}\n";
        }
        return (retString);
    }

}
