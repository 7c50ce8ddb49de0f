/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), the peer-to-peer network that the server's
 * processes join, which can't be had. Here the peers booted in one JVM find each other: each gets
 * a loopback address with a port of its own and a boot time that grows with each incarnation;
 * joins, leaves, broadcasts, node property changes and TCP messages reach the other peers as
 * copies, on each peer's one job thread.
 */
package com.ibm.son.mesh;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A peer of the overlay. Build it with its node property and the names of the services it runs,
 * then boot() it; shutdown() is its leaving.
 */
public class Peer {
    /** The live peers of this JVM, by address. */
    private static final Map<String, Peer> live = new LinkedHashMap<>();
    private static int nextPort = 9353;
    private static long lastBootTime;

    private static final String NOTIFIER = "AppLevelNodePropertyChangeNotifier";

    public final Node thisNode;
    public final JobQueue jobs;
    public final MemberManager memberMgr = new MemberManager();
    public final List<MembershipMonitor> membershipMonitors = new CopyOnWriteArrayList<>();
    public final TCPManager tcp = new TCPManager();
    public final BroadcastManager bcastMgr = new BroadcastManager(this);

    private final Map<String, Object> services = new HashMap<>();
    private final List<RunAfterPeerBoots> bootMonitors = new ArrayList<>();
    private volatile boolean running;

    /**
     * @param serviceNames the services this peer runs: "AppLevelNodePropertyChangeNotifier"
     */
    public Peer(AppLevelNodeProperty nodeProperty, String... serviceNames) {
        int port;
        long bootTime;
        synchronized (live) {
            port = nextPort++;
            bootTime = Math.max(System.currentTimeMillis(), lastBootTime + 1);
            lastBootTime = bootTime;
        }
        thisNode = new Node(new byte[] { 127, 0, 0, 1 }, port, bootTime, nodeProperty);
        jobs = new JobQueue("SON peer " + thisNode.address());
        for (String name : serviceNames) {
            if (NOTIFIER.equals(name)) {
                services.put(name, new Notifier());
            }
        }
    }

    /** Joins the overlay: this peer learns the live peers, and they learn of it. */
    public void boot() {
        synchronized (live) {
            List<Peer> others = new ArrayList<>(live.values());
            synchronized (this) {
                memberMgr.members.put(thisNode);
                for (Peer other : others) {
                    memberMgr.members.put(other.thisNode.copy());
                }
                running = true;
            }
            live.put(thisNode.address(), this);
            for (Peer other : others) {
                Node copy = thisNode.copy();
                other.jobs.add(() -> other.memberAdded(copy));
            }
        }
        List<RunAfterPeerBoots> monitors;
        synchronized (this) {
            monitors = new ArrayList<>(bootMonitors);
            bootMonitors.clear();
        }
        for (RunAfterPeerBoots monitor : monitors) {
            jobs.add(() -> monitor.runAfterPeerBoots(this));
        }
    }

    /** Leaves the overlay: the other peers see this node removed. */
    public void shutdown() {
        List<Peer> others;
        synchronized (live) {
            live.remove(thisNode.address());
            others = new ArrayList<>(live.values());
            running = false;
        }
        String address = thisNode.address();
        for (Peer other : others) {
            other.jobs.add(() -> other.memberRemoved(address));
        }
        tcp.closeAll();
        jobs.stop();
    }

    public boolean isStateRunning() {
        return running;
    }

    public synchronized void addRunAfterPeerBootsMonitor(RunAfterPeerBoots monitor) {
        bootMonitors.add(monitor);
    }

    public Object lookupService(String name) {
        return services.get(name);
    }

    /** Makes property this node's property and sends a copy of it to every other live peer. */
    public void updateAndBroadcastNodeProperty(AppLevelNodeProperty property) {
        thisNode.setNodeProperty(property);
        String address = thisNode.address();
        for (Peer other : others()) {
            AppLevelNodeProperty copy = copy(property);
            other.jobs.add(() -> other.nodePropertyChanged(address, copy));
        }
    }

    private synchronized void memberAdded(Node node) {
        memberMgr.members.put(node);
        for (MembershipMonitor monitor : membershipMonitors) {
            monitor.onAddNode(node);
        }
    }

    private synchronized void memberRemoved(String address) {
        Node node = memberMgr.members.remove(address);
        if (node != null) {
            for (MembershipMonitor monitor : membershipMonitors) {
                monitor.onRemoveNode(node);
            }
        }
    }

    private synchronized void nodePropertyChanged(String address, AppLevelNodeProperty property) {
        Node node = memberMgr.members.get(address);
        if (node == null) {
            return;
        }
        AppLevelNodeProperty old = node.getNodeProperty();
        node.setNodeProperty(property);
        Notifier notifier = (Notifier) services.get(NOTIFIER);
        if (notifier != null) {
            notifier.fire(node, old, property);
        }
    }

    /** The other live peers. */
    List<Peer> others() {
        synchronized (live) {
            List<Peer> others = new ArrayList<>(live.values());
            others.remove(this);
            return others;
        }
    }

    static Peer lookup(byte[] ip, int port) {
        synchronized (live) {
            return live.get(Node.address(ip, port));
        }
    }

    /** What crosses the network: a copy made through serialization. */
    @SuppressWarnings("unchecked")
    static <T extends Serializable> T copy(T object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                return (T) in.readObject();
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("cannot send " + object, e);
        }
    }

    /** The AppLevelNodePropertyChangeNotifier service. */
    private static class Notifier implements AppLevelNodePropertyChangeNotifier {
        private final List<AppLevelNodePropertyChangeListener> listeners = new CopyOnWriteArrayList<>();

        public void registerChangeListener(AppLevelNodePropertyChangeListener listener) {
            listeners.add(listener);
        }

        void fire(Node node, AppLevelNodeProperty oldProperty, AppLevelNodeProperty newProperty) {
            for (AppLevelNodePropertyChangeListener listener : listeners) {
                listener.AppLevelNodePropertyChange(node.ip, node.tcpPort, oldProperty, newProperty);
            }
        }
    }
}
