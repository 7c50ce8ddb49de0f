package com.ibm.apc.helpers.subscriber;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.access.APCLocker;
import com.ibm.apc.helpers.access.impl.APCLockerSimpleImpl;
import com.ibm.apc.helpers.copyable.DeepCopyable;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Publisher of APC notifications
 * <p>
 * Each APC publisher maintains a collection of subscribers who can be notified whenever a significant event occurs
 */
public abstract class APCPublisher<T extends APCSubscriber<Q>, Q extends DeepCopyable<Q>> implements APCLocker {

  private final Collection<T> subscribers = GenericsHelpers.newHashSet();

  private final APCLocker lock;

  public APCPublisher(String mediatorName) {
    lock = new APCLockerSimpleImpl(mediatorName);
  }

  /**
   * Add a new subscriber to this publisher
   */
  public synchronized void addSubscriber(T subscriber) {
    subscribers.add(subscriber);
  }

  /**
   * Remove the subscriber from this publisher
   */
  public synchronized void removeSubscriber(T subscriber) {
    subscribers.remove(subscriber);
  }

  public abstract String getClassName();

  public abstract Logger getLogger();

  /**
   * Name of mediator
   */
  @Override
  public String getMediatorName() {
    return lock.getMediatorName();
  }

  @Override
  public <R> ExecuteReturn<R> executeUnderLock(APCLockSubtype lockType, Callable<R> toBeExecutedUnderLock) {
    return lock.executeUnderLock(lockType, toBeExecutedUnderLock);
  }

  @Override
  public boolean gainAccess(APCLockSubtype lockSubtype) {
    final String functionName = "gainAccess(" + lockSubtype + ")";
    final Logger log = getLogger();
    boolean gotOne = lock.gainAccess(lockSubtype);
    if (log.isLoggable(Level.FINER)) {
      log.logp(Level.FINER, getClassName(), functionName, gotOne ? "Got " + lockSubtype + " access." : "FAILED to get "
        + lockSubtype + " access.");
    }
    return gotOne;
  }

  @Override
  public boolean gainAccess(APCLockSubtype lockSubtype, final long howLongToTryToGetLock, final TimeUnit unit) {
    final String functionName =
      "gainReadAccess(" + lockSubtype + "," + howLongToTryToGetLock + "," + unit + ")";
    final Logger log = getLogger();
    boolean gotOne = lock.gainAccess(lockSubtype, howLongToTryToGetLock, unit);
    if (log.isLoggable(Level.FINER)) {
      log.logp(Level.FINER, getClassName(), functionName, gotOne ? "Got " + lockSubtype + " access."
        : "FAILED to get " + lockSubtype + " access.");
    }
    return gotOne;
  }

  @Override
  public boolean relinquishAccess(APCLockSubtype lockSubtype) {
    final String functionName = "relinquishAccess(" + lockSubtype + ")";
    final Logger log = getLogger();
    boolean relinquished = lock.relinquishAccess(lockSubtype);
    if (log.isLoggable(Level.FINER)) {
      log.logp(Level.FINER, getClassName(), functionName, relinquished ? "Relinquished " + lockSubtype + " access."
        : "FAILED to relinquish " + lockSubtype + " access.");
    }
    return relinquished;
  }

  @Override
  public boolean doesCurrentThreadHaveWriteAccess() {
    return lock.doesCurrentThreadHaveWriteAccess();
  }

  /**
   * Notify all interested subscribers about a particular event. Subscribers that only need the event share a single
   * event instance; subscribers that need a deep copy each get their own.
   *
   * @param eventType
   *          what we are notifying about
   */
  protected synchronized void invokeEvent(final APCSubscriber.APCEventType eventType, final Q eventValue) {
    // shared event, created only when a subscriber wants it
    APCEventImpl<Q> firedEvent = null;
    for (final T listener : subscribers) {
      final APCSubscriber.APCEventNeed eventNeed = listener.interested(eventType);
      switch (eventNeed) {
      case NO:
        continue;
      case YES:
        if (null == firedEvent) {
          firedEvent = new APCEventImpl<Q>(eventType, eventValue, false);
        }
        listener.notification(firedEvent);
        continue;
      case DEEP_COPY:
        listener.notification(new APCEventImpl<Q>(eventType, eventValue, true));
        continue;
      }
    }
  }

  /**
   * An implementation of APC event
   */
  private static class APCEventImpl<Q extends DeepCopyable<Q>> implements APCSubscriber.APCEvent<Q> {
    private final static String fullClassName = APCEventImpl.class.getName();
    private final static String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

    /** Copy of what we were notified about or the actual object */
    private final Q thing;

    /** Type of event, for example 'create', 'delete', 'modify' */
    private final APCSubscriber.APCEventType eventType;

    /**
     * @param thing
     *          this gets deep copied when needDeepCopy is set
     */
    public APCEventImpl(final APCSubscriber.APCEventType eventType, final Q thing, final boolean needDeepCopy) {
      this.thing = needDeepCopy ? thing.deepCopy() : thing;
      this.eventType = eventType;
    }

    @Override
    public APCSubscriber.APCEventType getEventType() {
      return eventType;
    }

    @Override
    public Q getThing() {
      return thing;
    }

    @Override
    public String toString() {
      return "{" + shortClassName + " eventType=" + eventType + ",thing=" + thing + "}";
    }
  }
}
