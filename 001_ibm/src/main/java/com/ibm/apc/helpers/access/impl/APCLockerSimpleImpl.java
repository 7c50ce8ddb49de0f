/*
 * Maps each READ/WRITE subtype onto the read or write half of one ReentrantReadWriteLock and hands
 * the chosen Lock to small static helpers that acquire it, acquire it with a timeout, or release
 * it. Because the lock is reentrant, a thread may gain access several times and must relinquish
 * once per successful gain. executeUnderLock chains these helpers: it acquires, runs the callable,
 * records the outcome and releases in a finally block.
 */
package com.ibm.apc.helpers.access.impl;

import com.ibm.apc.helpers.access.APCLocker;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implementation of APCLocker backed by a single reentrant read/write lock.
 */
public class APCLockerSimpleImpl implements APCLocker {

	private final String name;
	/**
	 * Default non-fair lock: a write holder may also take the read lock, but a thread holding only
	 * the read lock blocks if it asks for the write lock.
	 */
	private final ReentrantReadWriteLock rwl;

	public APCLockerSimpleImpl(String name) {
		this.name = name;
		this.rwl = new ReentrantReadWriteLock();
	}

	public String getMediatorName() {
		return name;
	}

	@Override
	public boolean gainAccess(APCLockSubtype lockSubType) {
		// Any subtype other than READ, null included, selects the write lock.
		return inLock(lockSubType == APCLockSubtype.READ ? rwl.readLock() : rwl.writeLock());
	}

	@Override
	public boolean gainAccess(APCLockSubtype lockSubType, long timeoutTime, TimeUnit timeoutUnits) {
		return inLock(lockSubType == APCLockSubtype.READ ? rwl.readLock() : rwl.writeLock(), timeoutTime,
				timeoutUnits);
	}

	@Override
	public boolean relinquishAccess(APCLockSubtype lockSubType) {
		return outLock(lockSubType == APCLockSubtype.READ ? rwl.readLock() : rwl.writeLock());
	}

	@Override
	public boolean doesCurrentThreadHaveWriteAccess() {
		// Reports only the write hold; read holds by this thread are not checked.
		return rwl.isWriteLockedByCurrentThread();
	}

	/**
	 * Waits without limit, but an interrupt ends the wait; the flag is set again so callers can
	 * still see it, and false is returned.
	 */
	private static boolean inLock(java.util.concurrent.locks.Lock lock) {
		try {
			lock.lockInterruptibly();
			return true;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return false;
	}

	private static boolean inLock(java.util.concurrent.locks.Lock lock, long timeoutTime, TimeUnit timeoutUnits) {
		boolean inLock = false;
		try {
			// Returns false when the time runs out first; a zero or negative timeout does not wait
			// at all.
			inLock = lock.tryLock(timeoutTime, timeoutUnits);
		} catch (InterruptedException e1) {
			Thread.currentThread().interrupt();
		}
		return inLock;
	}

	private static boolean outLock(java.util.concurrent.locks.Lock lock) {
		// unlock throws IllegalMonitorStateException when the calling thread does not hold this
		// lock, so true is returned only after a real release.
		lock.unlock();
		return true;
	}

	@Override
	public <Q> APCLocker.ExecuteReturn<Q> executeUnderLock(APCLocker.APCLockSubtype r,
			Callable<Q> callable) {
		return executeUnderLock(callable, (r == APCLockSubtype.READ ? rwl.readLock() : rwl.writeLock()));
	}
	
	private static <R> APCLocker.ExecuteReturn<R> executeUnderLock(Callable<R> callable, Lock lock) {
		// If the lock is not gained because of an interrupt, the result keeps didRun false and
		// nothing else is set.
		boolean didLock = inLock(lock);
		ExecuteReturn<R> er = new APCLocker.ExecuteReturn<R>();
		if (didLock) {
			try {
				// Set before the call, so didRun is true even when the callable throws.
				er.didRun = true;
				try {
					er.returnVal = callable.call();
				} catch (Exception e) {
					// Checked and unchecked exceptions are kept in the result instead of
					// propagating; an Error still propagates after the finally unlocks.
					er.thrown = e;
				}
			}
			finally {
				outLock(lock);
			}
		}
		return er;	
	}
}
