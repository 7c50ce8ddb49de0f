package com.ibm.ws.p2p.DataConsumption;

import java.io.IOException;
import java.io.Serializable;

/**
 * Sends data on a subject to the processes that consume it.
 */
public interface DataConsumerService {

	void registerAsDataConsumer(String subject, DataConsumer consumer);

	void unregisterAsDataConsumer(String subject, DataConsumer consumer);

	/**
	 * consumer is told of each new consumer of subject.
	 */
	void registerForNewConsumerAnnouncements(String subject,
			ConsumerAnnouncementConsumer consumer);

	void sendToAllConsumers(String subject, Serializable content);

	void sendToOneConsumer(String subject,
			ConsumerIdentifier consumerIdentifier, Serializable content)
			throws IOException;
}
