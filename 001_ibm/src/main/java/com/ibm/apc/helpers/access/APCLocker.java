package com.ibm.apc.helpers.access;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Manages thread-access to a mediator using a given locking implementation.
 *
 */
public interface APCLocker {
	public static enum APCLockSubtype {
		READ, WRITE
	};

	public static class ExecuteReturn<R> {
		public boolean didRun = false;
		public R returnVal = null;
		public Exception thrown = null;
	}

	/**
	 * Return the name of the mediator.
	 *
	 * @return
	 * 		The name of the mediator.
	 */
	public String getMediatorName();

	/**
	 * Gain lock access for calling thread. If the calling thread already has
	 * lock access, the maintained lock access count is increased. The calling
	 * thread is blocked until the desired lock access is acquired or the
	 * thread is interrupted.
	 *
	 * @param lockSubType
	 *            Whether to acquire a READ or WRITE lock.
	 * @return
	 * 		Returns true if lock-access attained successfully, false otherwise.
	 */
	public boolean gainAccess(APCLockSubtype lockSubType);

	/**
	 * Gain lock access for calling thread. If the calling thread already has
	 * lock access, the maintained lock access count is increased. The calling
	 * thread is blocked until the desired lock access is acquired, the timeout
	 * elapses or the thread is interrupted.
	 *
	 * @param lockSubType
	 *            Whether to acquire a READ or WRITE lock.
	 * @param timeoutTime
	 *            The maximum time to wait for the lock.
	 * @param timeoutUnits
	 *            The unit of timeoutTime.
	 * @return
	 * 		Returns true if lock-access attained successfully, false otherwise.
	 */
	public boolean gainAccess(APCLockSubtype lockSubType, long timeoutTime, TimeUnit timeoutUnits);

	/**
	 * Relinquish lock access for calling thread. The maintained lock access
	 * count is decreased. If the new access count is 0, the lock access is
	 * relinquished.
	 *
	 * @param lockSubType
	 *            Whether to relinquish the READ or WRITE lock.
	 * @return
	 * 		Returns true if lock-access relinquished successfully, false
	 * 		otherwise.
	 */
	public boolean relinquishAccess(APCLockSubtype lockSubType);

	/**
	 * Determine whether the calling thread currently has the write lock.
	 *
	 * @return
	 * 		Whether the calling thread has the write lock.
	 */
	public boolean doesCurrentThreadHaveWriteAccess();

	/**
	 * Executes the given callable while holding the requested lock, and
	 * releases the lock afterwards.
	 *
	 * @param lockSubType
	 *            {@link APCLockSubtype#READ} or {@link APCLockSubtype#WRITE}.
	 * @param callable
	 *            The callable to be executed under the assigned lock. In particular,
	 *            the callable's {@link Callable#call()} method.
	 * @return
	 * 		Whether the callable ran, its return value and any exception it threw.
	 */
	public <R> ExecuteReturn<R> executeUnderLock(APCLockSubtype lockSubType, Callable<R> callable);
}
