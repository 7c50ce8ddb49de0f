/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A peer's broadcasts: a payload broadcast by one peer is copied to every other live peer and
 * handed, on that peer's job thread, to the processors registered there for the payload's class.
 */
public class BroadcastManager {
    private final Peer peer;
    private final Map<Class<?>, List<BroadcastMessageProcessor>> processors = new HashMap<>();

    BroadcastManager(Peer peer) {
        this.peer = peer;
    }

    public synchronized void register(Class<?> payloadClass, BroadcastMessageProcessor processor) {
        processors.computeIfAbsent(payloadClass, c -> new ArrayList<>()).add(processor);
    }

    public synchronized void unregister(Class<?> payloadClass, BroadcastMessageProcessor processor) {
        List<BroadcastMessageProcessor> registered = processors.get(payloadClass);
        if (registered != null) {
            registered.remove(processor);
        }
    }

    /** Sends payload to the other live peers. */
    public void broadcast(Serializable payload) {
        BroadcastId id = new BroadcastId(peer.thisNode.bootTime);
        for (Peer other : peer.others()) {
            Serializable copy = Peer.copy(payload);
            other.jobs.add(() -> other.bcastMgr.deliver(id, copy));
        }
    }

    private void deliver(BroadcastId id, Serializable payload) {
        List<BroadcastMessageProcessor> targets;
        synchronized (this) {
            targets = new ArrayList<>(processors.getOrDefault(payload.getClass(), List.of()));
        }
        for (BroadcastMessageProcessor processor : targets) {
            processor.processBroadcastMessage(id, payload);
        }
    }
}
