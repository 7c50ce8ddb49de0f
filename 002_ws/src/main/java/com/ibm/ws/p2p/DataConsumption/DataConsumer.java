package com.ibm.ws.p2p.DataConsumption;

import java.io.Serializable;

/**
 * Consumes the data sent on the subjects it registered for.
 */
public interface DataConsumer {

	/**
	 * @param from
	 *            the sending process's name
	 */
	void consumeData(String subject, Serializable from, Serializable content);
}
