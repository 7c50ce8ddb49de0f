/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A peer's protocol layers. A message that arrives goes to the layers added for its type, then
 * to the layers added for all types, until one of them marks it processed.
 */
public class TCPManager {
    private final Map<Integer, List<ProtocolTCP>> layersByType = new HashMap<>();
    private final List<ProtocolTCP> layersForAll = new ArrayList<>();

    public synchronized void addProtocolLayer(ProtocolTCP layer) {
        layersForAll.add(layer);
    }

    public synchronized void addProtocolLayer(ProtocolTCP layer, int type) {
        layersByType.computeIfAbsent(type, t -> new ArrayList<>()).add(layer);
    }

    public synchronized void removeProtocolLayer(ProtocolTCP layer) {
        layersForAll.remove(layer);
        for (List<ProtocolTCP> layers : layersByType.values()) {
            layers.remove(layer);
        }
    }

    void deliver(TCP tcp, Message msg) {
        List<ProtocolTCP> layers;
        synchronized (this) {
            layers = new ArrayList<>(layersByType.getOrDefault(msg.type, List.of()));
            layers.addAll(layersForAll);
        }
        for (ProtocolTCP layer : layers) {
            layer.procMessage(tcp, msg);
            if (msg.isProcessed()) {
                return;
            }
        }
    }

    void closeAll() {
        List<ProtocolTCP> layers = new ArrayList<>();
        synchronized (this) {
            layersByType.values().forEach(layers::addAll);
            layers.addAll(layersForAll);
        }
        for (ProtocolTCP layer : layers) {
            layer.close();
        }
    }
}
