package com.ibm.apc.algorithms.internal.networkflow;

/**
 * Thrown when a flow network is misused or its flow problem has no solution.
 */
public class NetworkFlowException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NetworkFlowException(String message) {
        super(message);
    }
}
