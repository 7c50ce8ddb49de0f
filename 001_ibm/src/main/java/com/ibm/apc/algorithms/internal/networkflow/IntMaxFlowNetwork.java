/*
 * Computes a maximum flow from node 0 to the last node with the preflow-push method, on top of the
 * adjacency lists and capacity and cost matrices of IntFlowNetwork. Callers add edges, optionally
 * with a minimum flow, then call preflow_push, which runs preprocess and then keeps taking the
 * node at the head of the active queue and either pushes along an admissible edge or relabels it.
 * The residual matrix, excess array and distance labels are state shared by all these methods.
 * pushFlow also rewires the adjacency lists, dropping saturated edges and adding reverse edges,
 * and getFlow reads results back from those reverse residuals.
 */
package com.ibm.apc.algorithms.internal.networkflow;

import com.ibm.apc.algorithms.HeapSort;
import com.ibm.apc.helpers.GenericsHelpers;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

public class IntMaxFlowNetwork extends IntFlowNetwork {

    // ////////////////////////////////////////////////////////
    // Preflow-Push related data
    // ////////////////////////////////////////////////////////

    /**
     * Preflow Push algorithm associates an excess value with every node.
     */
    long[] excess;

    /**
     * Stores distance labels
     */
    int[] distance;

    /**
     * Minimum flow.
     */
    long[][] min_flow;

    /**
     * Residual matrix.
     */
    long[][] residuals;

    /**
     * Active node queue.
     */
    LinkedList<Integer> activeNodes = GenericsHelpers.newLinkedList();

    /**
     * Source and sink nodes.
     */
    int sourceId = -1;

    int sinkId = -1;

    /**
     * Flag that is set when lower bounds are removed on the edges
     */

    boolean lowerBoundsRemoved = false;

    // ////////////////////////////////////////////////////////
    // Data structure initializing constructor
    // ////////////////////////////////////////////////////////
    public IntMaxFlowNetwork(int noNodes) throws NetworkFlowException {
        // Call super constructor
        super(noNodes);

        // Initialize all related data structures
        excess = new long[noNodes];
        distance = new int[noNodes];
        // Lower bound (minimum flow) of each edge, indexed [start][end].
        min_flow = new long[noNodes][noNodes];

        // Integer.MAX_VALUE marks a node not yet reached by the search in computeDistance, which
        // only ever lowers labels.
        for (int i = 0; i < this.distance.length; i++) {
            distance[i] = Integer.MAX_VALUE;
        }
        residuals = new long[noNodes][noNodes];

        // Set source and target nodes;
        sourceId = 0;
        // The source is fixed at node 0 and the sink at the last node; its huge excess means the
        // source's own excess never limits a push out of it.
        sinkId = noNodes - 1;
        // initialize the excess as M = 2^63-1
        excess[sourceId] = Long.MAX_VALUE;

    }

    // ////////////////////////////////////////////////////////
    // Add/Remove edge interface methods.
    // ////////////////////////////////////////////////////////

    public void addEdge(int startNode, int endNode, long capacity, long cost, long mf) {
        super.addEdge(startNode, endNode, capacity, cost);
        // A new edge starts with its whole capacity as residual.
        residuals[startNode][endNode] = capacities[startNode][endNode];
        min_flow[startNode][endNode] = mf;

        // Once lower bounds have been removed network-wide, a late edge gets the same treatment at
        // once so all edges stay consistent.
        if (lowerBoundsRemoved) {
            removeLowerBounds(startNode, endNode);
        }
    }

    @Override
    public void addEdge(int startNode, int endNode, long capacity, long cost) {
        this.addEdge(startNode, endNode, capacity, cost, 0);
    }

    @Override
    public void removeEdge(int startNode, int endNode) {
        // Flow carried so far sits in the reverse residual, so pushing that amount back undoes it
        // before the lower bound is restored and the matrices are cleared.
        pushFlow(endNode, startNode, residuals[endNode][startNode]);
        restoreLowerBounds(startNode, endNode);
        super.removeEdge(startNode, endNode);
        min_flow[startNode][endNode] = 0;
    }

    // ////////////////////////////////////////////////////////
    // Utility method to print active nodes
    // ////////////////////////////////////////////////////////
    String getActiveNodeNames() {

        String retString = "";
        for (Iterator i = activeNodes.iterator(); i.hasNext();) {
            retString = retString + i.next() + " ";
        }
        return retString;
    }

	// ////////////////////////////////////////////////////////
	// Preflow-push algorithm methods.
	// ////////////////////////////////////////////////////////

    /**
     * Compute distance labels
     * @param targetNode node the distances are measured to
     */
    void computeDistance(int targetNode) {

        // Breadth-first search backwards from the target over inbound edges, so each label becomes
        // the edge count of a shortest path to the target.
        distance[targetNode] = 0;

        LinkedList myQueue = GenericsHelpers.newLinkedList();
        myQueue.add(targetNode);

        while (!myQueue.isEmpty()) {
            int currentNode = (Integer) myQueue.removeFirst();

            LinkedList<Integer> neighbors = inboundEdges[currentNode];
            for (Integer nextNodeInt : neighbors) {
                int nextNode = nextNodeInt;
                // Because labels start at Integer.MAX_VALUE, this test also serves as the visited
                // check.
                if (distance[nextNode] > distance[currentNode] + 1) {
                    distance[nextNode] = distance[currentNode] + 1;
                    myQueue.addLast(nextNode);
                }
            }
        }

        // Scale distance labels
        int[] indices = HeapSort.sortNonDecreasing(distance);
        // The loop treats indices as the nodes in non-decreasing label order and maps labels to
        // consecutive ranks, so unreachable nodes land one above the largest finite label; labels
        // [2,1,MAX,0] become [2,1,3,0].
        int[] newDistance = new int[distance.length];
        newDistance[indices[0]] = 0;
        // Calculate new distances
        for (int i = 1; i < indices.length; i++) {
            if (distance[indices[i]] == distance[indices[i - 1]]) {

                newDistance[indices[i]] = newDistance[indices[i - 1]];
            } else {
                newDistance[indices[i]] = newDistance[indices[i - 1]] + 1;
            }
        }

        // Update distances

        for (int i = 0; i < distance.length; i++) {
            distance[i] = newDistance[i];
        }
    }

    void removeLowerBounds() {

        // The flag makes this a no-op on repeat calls and also switches addEdge to apply bounds
        // immediately.
        if (lowerBoundsRemoved) {
            return;
        }
        for (int startNode = 0; startNode < noNodes; startNode++) {
            for (Iterator i = outboundEdges[startNode].iterator(); i.hasNext();) {
                Integer endNodeInt = (Integer) i.next();

                removeLowerBounds(startNode, endNodeInt);
            }
        }
        lowerBoundsRemoved = true;

    }

    void removeLowerBounds(int startNode, int endNode) {

        // Forces mf units from start to end up front: with capacity 10 and mf 3, capacity and
        // residual drop to 7, start loses 3 excess and end gains 3, leaving a problem with zero
        // lower bounds.
        long mf = min_flow[startNode][endNode];

        excess[startNode] -= mf;
        excess[endNode] += mf;

        capacities[startNode][endNode] -= mf;
        residuals[startNode][endNode] -= mf;

        addActiveNode(endNode);
    }

    void restoreLowerBounds(int startNode, int endNode) {

        // Undoes removeLowerBounds for one edge; startNode is offered to the queue because its
        // excess rises.
        excess[startNode] += min_flow[startNode][endNode];
        excess[endNode] -= min_flow[startNode][endNode];
        residuals[startNode][endNode] += min_flow[startNode][endNode];
        capacities[startNode][endNode] += min_flow[startNode][endNode];

        addActiveNode(startNode);
    }

    /**
     * Pre-processing phase of the preflow push algorithm
     */
    void preprocess() {
        // Order matters: labels first, then the forced lower-bound flows, which may activate
        // nodes, then saturation of each source edge.
        computeDistance(sinkId);
        removeLowerBounds();

        // Need a Vector copy of outboundEdges for looping over
        // since some of the edges may be deleted during constraint propagation
        // and the loop gets corrupted.

        Vector vList = GenericsHelpers.newVector();
        vList.addAll(this.outboundEdges[sourceId]);
        for (Integer nodeInt : (Vector<Integer>) vList) {
            int node = nodeInt;
            pushFlow(sourceId, node, residuals[sourceId][node]);
        }
        // Compressed ranks are at most n-1, so a source label of n puts it above every other node.
        distance[sourceId] = this.capacities.length;

    }

    void addActiveNode(int nodeNo) {

        // Fix precision issues
        if (Math.abs(excess[nodeNo]) < epsilon) {
            excess[nodeNo] = 0;
        }
        // Only intermediate nodes with positive excess are queued; the source and sink never are.
        if (excess[nodeNo] > 0 && nodeNo != sinkId && nodeNo != sourceId) {
            activeNodes.addLast(nodeObjects[nodeNo]);
        }
    }

    void pushFlow(int startNode, int endNode, long deltaFlow) {

        // Moves deltaFlow along start to end. The end node is queued only if it had no positive
        // excess before, so nodes already active are not appended again.
        residuals[startNode][endNode] -= deltaFlow;

        if (excess[endNode] > 0) {
            excess[endNode] += deltaFlow;
        } else {
            excess[endNode] += deltaFlow;
            addActiveNode(endNode);
        }

        if (excess[startNode] > 0) {
            excess[startNode] -= deltaFlow;
        } else {
            excess[startNode] -= deltaFlow;
        }

        // A saturated edge leaves the adjacency lists so getAdmissibleEdge and relabel skip it; a
        // negative residual is clamped to zero.
        if (residuals[startNode][endNode] <= 0) {
            outboundEdges[startNode].remove(nodeObjects[endNode]);
            inboundEdges[endNode].remove(nodeObjects[startNode]);
            residuals[startNode][endNode] = 0;
        }
        // The first push creates the reverse edge with negated cost and capacity equal to the
        // pushed amount; later pushes enlarge it.
        if (residuals[endNode][startNode] == 0) {
            costs[endNode][startNode] = -costs[startNode][endNode];
            residuals[endNode][startNode] = deltaFlow;
            outboundEdges[endNode].addLast(nodeObjects[startNode]);
            inboundEdges[startNode].addLast(nodeObjects[endNode]);
        } else {
            residuals[endNode][startNode] += deltaFlow;
        }
    }

    void relabel(int activeNode) {

        // The new label is one more than the smallest neighbour label over edges with residual;
        // with neighbour labels 2 and 5 it becomes 3, and with none it stays Integer.MAX_VALUE.
        distance[activeNode] = Integer.MAX_VALUE;
        for (Iterator i = outboundEdges[activeNode].iterator(); i.hasNext();) {
            Integer nextNodeInt = (Integer) i.next();
            int nextNode = nextNodeInt;

            if (residuals[activeNode][nextNode] > 0) {
                // The 1L keeps MAX_VALUE + 1 from overflowing, so the min still yields MAX_VALUE
                // and the cast is exact.
                distance[activeNode] = (int) Math.min(distance[activeNode], distance[nextNode] + 1L);
            }

        }
    }

    /**
     * Returns admissible edge from the activeNode
     * @param activeNode node whose outbound edges are searched
     * @return end node of the first admissible edge, or -1 if there is none
     */
    int getAdmissibleEdge(int activeNode) {

        for (Iterator i = outboundEdges[activeNode].iterator(); i.hasNext();) {
            Integer nextNodeInt = (Integer) i.next();
            int nextNode = nextNodeInt;
            // Admissible means a label exactly one above the neighbour's and positive residual;
            // the first match in list order wins.
            if (distance[activeNode] == distance[nextNode] + 1 && residuals[activeNode][nextNode] > 0) {
                return nextNode;
            }
        }

        return -1;
    }

    void push_relabel(int activeNode) {

        int nextEdge = getAdmissibleEdge(activeNode);
        if (nextEdge >= 0) {
            // With excess 7 and residual 4, 4 units move, the edge saturates and is removed, and
            // the node stays active with 3.
            pushFlow(activeNode, nextEdge, Math.min(excess[activeNode], residuals[activeNode][nextEdge]));
        } else {
            relabel(activeNode);
        }

    }

    Integer getActiveNode() {

        // The head is not removed while its excess is at least epsilon, so one node is worked on
        // until discharged; drained nodes are zeroed and dropped.
        while (!activeNodes.isEmpty()) {
            Integer nodeId = activeNodes.getFirst();

            if (excess[nodeId] >= epsilon) {
                return nodeId;

            } else {
                excess[nodeId] = 0;
                activeNodes.removeFirst();
            }
        }
        return null;

    }

    // Safety measure for termination of the preflow-push algorithm
    long getLimit() {

        // Evaluates l^4 + 3l^2 + l for l nodes; 10 nodes give 10310 iterations.
        long l = capacities.length;
        return 2 * l * l + l + l * l + l * l * l * l;
    }

    /**
     * Find the maximum flow between the defined source and sink nodes.
     */
    public void preflow_push() {

        preprocess();

        Integer activeNode = getActiveNode();
        long counter = 0;
        long l = getLimit();
        while (activeNode != null) {
            push_relabel(activeNode);
            activeNode = getActiveNode();

            // Reaching the limit aborts with NetworkFlowException rather than looping on.
            if (counter >= l) {
                throw new NetworkFlowException("Limit " + getLimit() + " is reached " + activeNode + " epsilon = "
                        + epsilon);
            }
            counter++;
        }

    }

    public long getFlow(int startNode, int endNode) {
        // Edge flow is the amount pushed, held in the reverse residual, plus the lower bound
        // forced earlier; 4 pushed with a bound of 3 gives 7.
        return residuals[endNode][startNode] + min_flow[startNode][endNode];
    }

    // ////////////////////////////////////////////////////////
    // To string method. This is not an efficient way of creating
    // string objects. It should be used for debugging purposes only.
    // ////////////////////////////////////////////////////////
    public String toString() {
        String retString = "";
        for (int x = 0; x < capacities.length; x++) {

            // Besides the base dump, each node shows its label and excess, each edge its residual,
            // and the active queue follows at the end.
            retString = retString + x + " distance = " + distance[x] + " excess = " + excess[x]
                    + "\n Inbound edges: {";
            for (Object ynum : inboundEdges[x]) {
                int y = (Integer) ynum;
                retString = retString + "(" + y + " cost = " + costs[y][x] + " residual = " + residuals[y][x] + ")";
            }

            retString = retString + "}\n Outbound edges: {";
            for (Object ynum : outboundEdges[x]) {
                int y = (Integer) ynum;
                retString = retString + "(" + y + " cost = " + costs[x][y] + " residual = " + residuals[x][y] + ")";
            }
            retString = retString + "}\n";
        }
        retString = retString + "\n" + getActiveNodeNames();
        return (retString);
    }
}
