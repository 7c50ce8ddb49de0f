/*
 * Treats an ordered list of lockers as one: acquisition walks the list front to back and stops at
 * the first refusal, then releases the locks already taken in reverse order. Release walks back to
 * front over every locker. The public gain and relinquish methods wrap the subtype, and any
 * timeout, in a small helper object, so that the shared private loops can call the right
 * underlying method and label their log messages. executeUnderLock uses the same pair: it runs the
 * callable only after a full acquisition and releases in a finally block.
 */
package com.ibm.apc.helpers.access.impl;

import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.access.APCLocker;

import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Implementation of APCLocker that combines several instances.
 * It acquires lock access for all instances, and relinquishes lock access
 * for all instances. Lock access is acquired in the order the instances
 * were given, and relinquished in the opposite order.
 */
public class APCLockerStackedImpl implements APCLocker {
	private final String name;
	/**
	 * Order matters here: index 0 is locked first and released last. With an empty list, every
	 * gain, release and write-access check succeeds.
	 */
	private final List<APCLocker> underlying = GenericsHelpers.newArrayList();

	/**
	 * Constructs an APCLocker composed of a stack of APCLocker objects passed
	 * in as varargs.
	 * 
	 * @param name
	 * @param lockers
	 */
	public APCLockerStackedImpl(String name, APCLocker... lockers) {
		this.name = name;

		for (APCLocker l : lockers)
			underlying.add(l);
	}

	@Override
	public String getMediatorName() {
		return name;
	}

	@Override
	public boolean doesCurrentThreadHaveWriteAccess() {
		// This starts true, so an empty stack reports write access. The loop stops at the first
		// locker that denies access, so later lockers are not queried.
		boolean rv = true;
		for (APCLocker l : underlying)
			if (!l.doesCurrentThreadHaveWriteAccess()) {
				rv = false;

				if (logger.isLoggable(java.util.logging.Level.FINEST))
					logger.logp(java.util.logging.Level.FINEST, className, "doesCurrentThreadHaveWriteAccess",
							"Do not have write lock on underlying mediator '" + l.getMediatorName() + "'.");
				break;
			}
		return rv;
	}

	@Override
	public <Q> APCLocker.ExecuteReturn<Q> executeUnderLock(
			APCLockSubtype r, Callable<Q> callable) {
		// didRun is set only when every underlying lock was obtained. If acquisition fails, the
		// callable is never invoked and no release is attempted.
		boolean didLock = gainAccess(r);
		ExecuteReturn<Q> er = new ExecuteReturn<Q>();
		if (didLock) {
			try {
				er.didRun = true;
				try {
					// An Exception from the callable is stored in thrown rather than propagated.
					// An Error still escapes, but the finally block releases the locks in either
					// case.
					er.returnVal = callable.call();
				} catch (Exception e) {
					er.thrown = e;
				}
			}
			finally {
				relinquishAccess(r);
			}
		}
		return er;	
	}

	@Override
	public boolean gainAccess(final APCLockSubtype lockSubType) {
		return gainAccess(new GainHelper() {
			@Override
			public boolean gain(APCLocker iLockFacility) {
				return iLockFacility.gainAccess(lockSubType);
			}

			@Override
			public String getAttemptType() {
				return lockSubType.toString();
			}

			@Override
			public boolean relinquish(APCLocker iLockFacility) {
				return iLockFacility.relinquishAccess(lockSubType);
			}
		});
	}

	@Override
	public boolean gainAccess(final APCLockSubtype lockSubType, final long timeoutTime,
			final TimeUnit timeoutUnits) {
		return gainAccess(new GainHelper() {
			@Override
			public boolean gain(APCLocker iLockFacility) {
				// The timeout is passed to each underlying locker separately, so it bounds each
				// step rather than the whole sequence.
				return iLockFacility.gainAccess(lockSubType, timeoutTime, timeoutUnits);
			}

			@Override
			public String getAttemptType() {
				return lockSubType.toString();
			}

			@Override
			public boolean relinquish(APCLocker iLockFacility) {
				return iLockFacility.relinquishAccess(lockSubType);
			}
		});
	}

	@Override
	public boolean relinquishAccess(final APCLockSubtype lockSubType) {
		return relinquishAccess(new RelinquishHelper() {
			@Override
			public String getAttemptType() {
				return lockSubType.toString();
			}

			@Override
			public boolean relinquish(APCLocker iLockFacility) {
				return iLockFacility.relinquishAccess(lockSubType);
			}
		});
	}

	/**
	 * Holds the gain call and its matching release for one subtype, so the private loop can
	 * acquire and, on failure, undo without knowing which public overload called it.
	 */
	private static interface GainHelper {
		boolean gain(APCLocker p);

		String getAttemptType();

		boolean relinquish(APCLocker p);
	}

	private boolean gainAccess(GainHelper h) {
		final String methodName = "gainAccess" + h.getAttemptType();
		ListIterator<APCLocker> i;
		List<APCLocker> lockedUnderAcquiredLockers = GenericsHelpers.newArrayList();
		boolean rv = true;
		for (APCLocker l : underlying) {
			if (h.gain(l))
				lockedUnderAcquiredLockers.add(l);
			else {
				if (logger.isLoggable(java.util.logging.Level.FINEST))
					logger.logp(java.util.logging.Level.FINEST, className, methodName,
							"Failed to acquire " + h.getAttemptType() + " lock on underlying mediator '"
									+ l.getMediatorName() + "'.");
				rv = false;
				break;
			}
		}

		// Example: with lockers A, B and C, where B refuses, only A was recorded and C was never
		// tried, so only A is released here.
		if (!rv) {
			// lock acquisition from underlying failed; unwind.
			i = lockedUnderAcquiredLockers.listIterator(lockedUnderAcquiredLockers.size());
			while (i.hasPrevious()) {
				APCLocker l = i.previous();

				// The result is ignored while unwinding.
				h.relinquish(l);
			}
		} else if (logger.isLoggable(java.util.logging.Level.FINEST))
			logger.logp(java.util.logging.Level.FINEST, className, methodName,
					"Successfully acquired all underlying " + h.getAttemptType() + " locks.");

		return rv;
	}

	private static interface RelinquishHelper {
		String getAttemptType();

		boolean relinquish(APCLocker p);
	}

	private boolean relinquishAccess(RelinquishHelper h) {
		final String methodName = "relinquishAccess" + h.getAttemptType();
		ListIterator<APCLocker> i;
		boolean confirmed, rv = true;

		// Release runs in the reverse of acquisition order and does not stop at a failure, so
		// every locker is asked to release even after one reports false. The result is true only
		// if all of them confirmed.
		i = underlying.listIterator(underlying.size());
		while (i.hasPrevious()) {
			APCLocker l = i.previous();

			confirmed = h.relinquish(l);
			rv = rv && confirmed;

			if (!confirmed) {
				if (logger.isLoggable(java.util.logging.Level.FINEST))
					logger.logp(java.util.logging.Level.FINEST, className, methodName,
							"Failed to relinquish " + h.getAttemptType() + " lock on underlying mediator '"
									+ l.getMediatorName() + "'.");
			}
		}

		if (rv)
			if (logger.isLoggable(java.util.logging.Level.FINEST))
				logger.logp(java.util.logging.Level.FINEST, className, methodName,
						"Successfully relinquished all underlying " + h.getAttemptType() + " locks.");

		return rv;
	}
	private static final String fullClassName = APCLockerStackedImpl.class.getName();
	private static final String className = null;
	private static final Logger logger = Logger.getLogger(fullClassName, null);
}
