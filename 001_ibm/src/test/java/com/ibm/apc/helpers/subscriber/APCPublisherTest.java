/*
 * Checks how APCPublisher delivers an event according to what each subscriber says it needs for
 * that event type. Subscribers that answer YES share one event that holds the published object
 * itself. A DEEP_COPY subscriber gets its own event, holding a copy made when the event is
 * published. Subscribers that answer NO, and removed ones, get nothing. Publisher is a minimal
 * subclass that exposes invokeEvent for CREATE and DELETE.
 */
package com.ibm.apc.helpers.subscriber;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import com.ibm.apc.helpers.copyable.DeepCopyable;
import com.ibm.apc.helpers.subscriber.APCSubscriber.APCEvent;
import com.ibm.apc.helpers.subscriber.APCSubscriber.APCEventNeed;
import com.ibm.apc.helpers.subscriber.APCSubscriber.APCEventType;

class APCPublisherTest {
	/** What is published: a list of names that can be deep copied. */
	static class Names implements DeepCopyable<Names> {
		final List<String> names = new ArrayList<>();

		public Names deepCopy() {
			Names copy = new Names();
			// Copies the list's contents, so later changes to the original list don't show in the
			// copy.
			copy.names.addAll(names);
			return copy;
		}
	}

	/** Wants creations only, shared or copied. */
	static class Subscriber implements APCSubscriber<Names> {
		final APCEventNeed need;
		final List<APCEvent<Names>> events = new ArrayList<>();

		Subscriber(APCEventNeed need) {
			this.need = need;
		}

		public void notification(APCEvent<Names> event) {
			events.add(event);
		}

		public APCEventNeed interested(APCEventType eventType) {
			// Only CREATE events get the chosen need; every other type, such as the DELETE
			// published below, is declined.
			return eventType == APCEventType.CREATE ? need : APCEventNeed.NO;
		}
	}

	/** A publisher as its callers subclass it. */
	static class Publisher extends APCPublisher<Subscriber, Names> {
		Publisher() {
			super("names");
		}

		public String getClassName() {
			return "Publisher";
		}

		public Logger getLogger() {
			return Logger.getLogger(Publisher.class.getName());
		}

		void created(Names names) {
			invokeEvent(APCEventType.CREATE, names);
		}

		void deleted(Names names) {
			invokeEvent(APCEventType.DELETE, names);
		}
	}

	@Test
	void sharedCopiedOrNoEventPerSubscriber() {
		Publisher publisher = new Publisher();
		Subscriber shared1 = new Subscriber(APCEventNeed.YES);
		Subscriber shared2 = new Subscriber(APCEventNeed.YES);
		Subscriber copying = new Subscriber(APCEventNeed.DEEP_COPY);
		Subscriber none = new Subscriber(APCEventNeed.NO);
		Subscriber removed = new Subscriber(APCEventNeed.YES);
		for (Subscriber s : List.of(shared1, shared2, copying, none, removed))
			publisher.addSubscriber(s);
		// Removed before anything is published, so it must see no event.
		publisher.removeSubscriber(removed);

		Names names = new Names();
		names.names.add("a");
		publisher.created(names);
		// Every subscriber declines the delete, so each list holds at most the create.
		publisher.deleted(names);
		// Changed after publishing: the YES subscribers see b through the same object, while the
		// deep copy still holds only a.
		names.names.add("b");

		assertEquals(1, shared1.events.size());
		// Both YES subscribers received the same event instance.
		assertSame(shared1.events.get(0), shared2.events.get(0));
		assertSame(names, shared1.events.get(0).getThing());
		assertEquals(APCEventType.CREATE, shared1.events.get(0).getEventType());
		assertEquals(1, copying.events.size());
		assertNotSame(shared1.events.get(0), copying.events.get(0));
		assertEquals(List.of("a"), copying.events.get(0).getThing().names);
		assertTrue(none.events.isEmpty() && removed.events.isEmpty());
	}
}
