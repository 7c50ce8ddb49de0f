package com.ibm.ws.p2p.DataConsumption;

/**
 * Identifies a consuming process to a DataConsumerService.
 */
public interface ConsumerIdentifier {
}
