/*
 * Carries one item of data on a subject, with the sending process's name, as a SON message of
 * fixed type 504 that receivers read through the getters.
 */
package com.ibm.ws.p2p.DataConsumption;

import com.ibm.son.mesh.Message;

import java.io.Serializable;

/**
 * The SON message (type 504) that carries data on a subject to a consumer.
 */
public class SonDataConsumptionMessage extends Message {

	private static final long serialVersionUID = 1L;

	private final String senderName;

	private final String subject;

	/**
	 * Typed Serializable so that it can travel inside the message.
	 */
	private final Serializable content;

	public SonDataConsumptionMessage(String senderName, String subject,
			Serializable content) {
		super(504);
		this.senderName = senderName;
		this.subject = subject;
		this.content = content;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSubject() {
		return subject;
	}

	public Serializable getContent() {
		return content;
	}
}
