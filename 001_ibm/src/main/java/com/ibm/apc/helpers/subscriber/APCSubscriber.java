package com.ibm.apc.helpers.subscriber;

import com.ibm.apc.helpers.copyable.DeepCopyable;

/**
 * An APC subscriber interested in one or more APC events
 */
public interface APCSubscriber<Q extends DeepCopyable<Q>> {
  /**
   * Get notification about APC events
   *
   * @param event
   *          Populated event. NEVER NULL
   */
  void notification(APCEvent<Q> event);

  /**
   * Whether we are interested in an event of this type
   *
   * @param eventType
   *          which type of event
   * @return Whether an individual copy of the event is needed, where only share is needed or we're not interested in this kind of event and therefore
   *         the value may not be shared with and/or copied over to this subscriber.
   */
  APCEventNeed interested(APCEventType eventType);

  public static enum APCEventNeed {
    /** An event is not needed */
    NO,
    /** An event is needed - a shared instance is enough */
    YES,
    /** A deep copy of an event is needed */
    DEEP_COPY
  };

  /**
   * An enumeration describing reason for notifying subscribers.
   */
  public enum APCEventType {
    /** A thing was created */
    CREATE,
    /** A thing was deleted */
    DELETE,
    /** A thing was modified */
    MODIFY,
    /** A thing no longer has the same state */
    STATE_CHANGE
  }

  public interface APCEvent<Q> {
    APCSubscriber.APCEventType getEventType();

    Q getThing();
  }
}
