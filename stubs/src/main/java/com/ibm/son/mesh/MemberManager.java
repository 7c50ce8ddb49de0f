/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A peer's view of the overlay's membership.
 */
public class MemberManager {

    /** The live nodes this peer knows, itself included. */
    public final Members members = new Members();

    /**
     * The member table, keyed by address. Iteration and entrySet() both yield its Nodes, as
     * snapshots that the peer's job thread may change under.
     */
    public static class Members implements Iterable<Node> {
        private final Map<String, Node> nodes = new LinkedHashMap<>();

        public synchronized int size() {
            return nodes.size();
        }

        public synchronized Iterator<Node> iterator() {
            return new ArrayList<>(nodes.values()).iterator();
        }

        public synchronized Set<Node> entrySet() {
            return new LinkedHashSet<>(nodes.values());
        }

        synchronized void put(Node node) {
            nodes.put(node.address(), node);
        }

        synchronized Node get(String address) {
            return nodes.get(address);
        }

        synchronized Node remove(String address) {
            return nodes.remove(address);
        }
    }
}
