package com.ibm.ws.p2p.DataConsumption;

/**
 * Told of new consumers of the subjects it registered for.
 */
public interface ConsumerAnnouncementConsumer {

	void consumeNewConsumerAnnouncement(String subject,
			ConsumerIdentifier consumerIdentifier);
}
