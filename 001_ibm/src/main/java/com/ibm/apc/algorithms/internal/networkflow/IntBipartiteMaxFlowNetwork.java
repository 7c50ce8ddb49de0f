/*
 * Runs preflow-push maximum flow on a bipartite network whose nodes are first two-colored by a
 * breadth-first walk from the source. The coloring in nodeSet then decides which nodes may become
 * active and which must push their excess on at once. Only nodes on the side opposite the source
 * are queued. Each step pushes along two admissible arcs in a row, so flow crosses the bipartition
 * and lands back on the active side.
 */
package com.ibm.apc.algorithms.internal.networkflow;

import com.ibm.apc.helpers.GenericsHelpers;

import java.util.LinkedList;

public class IntBipartiteMaxFlowNetwork extends IntMaxFlowNetwork {

    /**
     * Side of each node: 0 or 1 once colored, -1 while unreached.
     */
    int[] nodeSet;

    /**
     * Counts of nodes colored 0 and 1, raised only in computeNodeSet.
     */
    int n0Number;

    int n1Number;

    // ////////////////////////////////////////////////////////
    // Data structure initializing constructor
    // ////////////////////////////////////////////////////////

    public IntBipartiteMaxFlowNetwork(int noNodes) throws NetworkFlowException {
        // call super constructor
        super(noNodes);
        // initialize nodeset
        nodeSet = new int[noNodes];

        // Every node starts uncolored, so computeNodeSet can tell first visits from checks.
        for (int i = 0; i < noNodes; i++) {

            nodeSet[i] = -1;
        }
        n0Number = 0;
        n1Number = 0;
    }

    void computeNodeSet(int targetNode) throws NetworkFlowException {

        // The source is always side 0. Its neighbours get 1, their neighbours 0, and so on.
        nodeSet[sourceId] = 0;
        n0Number += 1;

        LinkedList myQueue = GenericsHelpers.newLinkedList();
        myQueue.addLast(sourceId);

        while (!myQueue.isEmpty()) {
            int currentNode = (Integer) myQueue.removeFirst();
            LinkedList<Integer> neighbors = this.outboundEdges[currentNode];
            for (Integer nextNodeInt : neighbors) {
                int nextNode = nextNodeInt;

                if (nodeSet[nextNode] == -1) {
                    // if nextNode was not colored before then color it
                    nodeSet[nextNode] = 1 - nodeSet[currentNode];
                    if (nodeSet[nextNode] == 0) {
                        n0Number += 1;
                    } else {
                        n1Number += 1;
                    }
                    myQueue.addLast(nextNodeInt);

                } else if (nodeSet[nextNode] != 1 - nodeSet[currentNode]) {
                    // if nextNode was colored before then check if consistent
                    throw new NetworkFlowException("Not a bipartite graph");
                }
            }
        }
    }

    /**
     * Removes an edge's minimum flow from its capacity and residual and moves that amount of
     * excess from startNode to endNode.
     */
    void removeLowerBounds(int startNode, int endNode) {

        long mf = min_flow[startNode][endNode];

        excess[startNode] -= mf;
        excess[endNode] += mf;

        capacities[startNode][endNode] -= mf;
        residuals[startNode][endNode] -= mf;

        // A node on the source's side is never queued by addActiveNode, so its new excess is
        // pushed out right here.
        if (nodeSet[endNode] == nodeSet[sourceId]) {

            while (excess[endNode] > 0) {
                int nextEdge = getAdmissibleEdge(endNode);
                if (nextEdge >= 0) {
                    long delta = Math.min(excess[endNode], residuals[endNode][nextEdge]);
                    pushFlow(endNode, nextEdge, delta);
                } else {
                    throw new NetworkFlowException("Min flow cannot be stisfied");
                }
            }

        } else {
            // Calls the base version, which skips this class's side filter.
            super.addActiveNode(endNode);

        }

    }

    /**
     * Reverses removeLowerBounds for one edge, then drains any excess this puts on a non-source
     * side-0 startNode.
     */
    void restoreLowerBounds(int startNode, int endNode) {

        excess[startNode] += min_flow[startNode][endNode];
        excess[endNode] -= min_flow[startNode][endNode];

        capacities[startNode][endNode] += min_flow[startNode][endNode];
        residuals[startNode][endNode] += min_flow[startNode][endNode];

        if (nodeSet[startNode] == 0 && startNode != sourceId) {

            while (excess[startNode] > 0) {
                int nextEdge = getAdmissibleEdge(startNode);
                if (nextEdge >= 0) {
                    long delta = Math.min(excess[startNode], residuals[startNode][nextEdge]);
                    pushFlow(startNode, nextEdge, delta);
                } else {
                    throw new NetworkFlowException("Min flow cannot be satisfied: " + startNode + " " + excess[startNode]);
                }
            }

        }

    }

    void addActiveNode(int nodeNo) {

        // Only nodes with excess on the far side from the source, other than the sink, are queued.
        if (excess[nodeNo] > 0f && nodeSet[nodeNo] != nodeSet[sourceId] && nodeNo != sinkId) {
            activeNodes.addLast(nodeNo);
        }
    }

    // ////////////////////////////////////////////////////////
    // Preflow-push algorithm methods.
    // ////////////////////////////////////////////////////////

    void preprocess() {
        // Coloring must come first, since the methods here read nodeSet during the base
        // preprocessing.
        computeNodeSet(sinkId);
        super.preprocess();
    }

    void push_relabel(int activeNode) {

        int nextEdge = getAdmissibleEdge(activeNode);
        if (nextEdge >= 0) {

            int nextNextEdge = getAdmissibleEdge(nextEdge);
            if (nextNextEdge >= 0) {
                // Push Smart
                long smart1 = Math.min(excess[activeNode], residuals[activeNode][nextEdge]);
                // Example: excess 5, residual 3 on the first arc, middle excess 0, residual 2 on
                // the second: smart1 = 3, smart2 = 2, smart3 = 2.
                long smart2 = Math.min(smart1,
                                        Math.min(smart1 + excess[nextEdge], residuals[nextEdge][nextNextEdge]));
                long smart3 = Math.min(smart2 + excess[nextEdge], residuals[nextEdge][nextNextEdge]);

                pushFlow(activeNode, nextEdge, smart2);
                pushFlow(nextEdge, nextNextEdge, smart3);

            } else {

                // With no admissible arc out of the middle node, it is relabeled, unless it is the
                // source, which takes the flow directly.
                if (nextEdge != sourceId) {
                    relabel(nextEdge);
                } else {
                    pushFlow(activeNode, nextEdge, Math.min(excess[activeNode], residuals[activeNode][nextEdge]));
                }
            }
        } else {
            relabel(activeNode);
        }
    }

}
