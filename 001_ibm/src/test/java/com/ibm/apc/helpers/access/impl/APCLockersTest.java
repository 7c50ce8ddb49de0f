/*
 * Exercises the two lockers across threads: the simple locker lets readers share and keeps writers
 * apart, executeUnderLock runs a task under a lock and reports whether it ran, its result and what
 * it threw, and the stacked locker takes each inner locker or, when a timed gain fails, gives back
 * what it took. Contention is probed through elsewhere on a fresh thread, because the test
 * thread's own repeated gains succeed. Each test releases what it gains so that later probes find
 * the locks free.
 */
package com.ibm.apc.helpers.access.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.apc.helpers.access.APCLocker;
import com.ibm.apc.helpers.access.APCLocker.APCLockSubtype;
import com.ibm.apc.helpers.access.APCLocker.ExecuteReturn;

class APCLockersTest {
	private static final APCLockSubtype READ = APCLockSubtype.READ;
	private static final APCLockSubtype WRITE = APCLockSubtype.WRITE;

	/** Runs the task on another thread and waits for its answer. */
	private static boolean elsewhere(java.util.function.BooleanSupplier task) throws Exception {
		FutureTask<Boolean> answer = new FutureTask<>(task::getAsBoolean);
		new Thread(answer).start();
		// The five-second bound turns a probe that hangs into a failed test instead of a stuck
		// run.
		return answer.get(5, TimeUnit.SECONDS);
	}

	@Test
	void simpleLockerReadersShareWritersExclude() throws Exception {
		APCLocker locker = new APCLockerSimpleImpl("m");
		assertEquals("m", locker.getMediatorName());
		assertTrue(locker.gainAccess(READ));
		// The probe gives back its read in the same call, so no read stays held after its thread
		// ends.
		assertTrue(elsewhere(() -> locker.gainAccess(READ, 10, TimeUnit.MILLISECONDS) && locker.relinquishAccess(READ)));
		assertFalse(elsewhere(() -> locker.gainAccess(WRITE, 20, TimeUnit.MILLISECONDS)));
		assertTrue(locker.relinquishAccess(READ));

		assertTrue(locker.gainAccess(WRITE));
		// Write access is reentrant for the holding thread, so this second gain succeeds at once
		// and needs a relinquish of its own.
		assertTrue(locker.gainAccess(WRITE, 10, TimeUnit.MILLISECONDS));
		assertTrue(locker.doesCurrentThreadHaveWriteAccess());
		assertFalse(elsewhere(() -> locker.gainAccess(READ, 20, TimeUnit.MILLISECONDS)));
		locker.relinquishAccess(WRITE);
		// One relinquish after two gains still leaves write access; only the second relinquish
		// clears it.
		assertTrue(locker.doesCurrentThreadHaveWriteAccess());
		locker.relinquishAccess(WRITE);
		assertFalse(locker.doesCurrentThreadHaveWriteAccess());
		assertTrue(elsewhere(() -> locker.gainAccess(WRITE, 10, TimeUnit.MILLISECONDS) && locker.relinquishAccess(WRITE)));
	}

	@Test
	void executeUnderLockHoldsTheLockAndReportsTheOutcome() throws Exception {
		APCLocker simple = new APCLockerSimpleImpl("a");
		APCLocker stacked = new APCLockerStackedImpl("s", simple, new APCLockerSimpleImpl("b"));
		for (APCLocker locker : new APCLocker[] { simple, stacked }) {
			ExecuteReturn<Boolean> ran = locker.executeUnderLock(WRITE, locker::doesCurrentThreadHaveWriteAccess);
			assertTrue(ran.didRun);
			assertTrue(ran.returnVal);
			assertNull(ran.thrown);
			assertFalse(locker.doesCurrentThreadHaveWriteAccess());

			IllegalStateException failure = new IllegalStateException();
			// The exception is captured in thrown instead of escaping executeUnderLock, and the
			// lock is still given back, as the probe below shows.
			ExecuteReturn<Object> threw = locker.executeUnderLock(READ, () -> {
				throw failure;
			});
			assertTrue(threw.didRun);
			assertSame(failure, threw.thrown);
			assertTrue(elsewhere(() -> locker.gainAccess(WRITE, 10, TimeUnit.MILLISECONDS) && locker.relinquishAccess(WRITE)));
		}
	}

	@Test
	void stackedLockerGainsAllOrUndoesItsPartialGains() throws Exception {
		APCLockerSimpleImpl first = new APCLockerSimpleImpl("first");
		APCLockerSimpleImpl second = new APCLockerSimpleImpl("second");
		APCLocker stacked = new APCLockerStackedImpl("both", first, second);
		assertTrue(stacked.gainAccess(WRITE));
		assertTrue(first.doesCurrentThreadHaveWriteAccess() && second.doesCurrentThreadHaveWriteAccess());
		assertTrue(stacked.doesCurrentThreadHaveWriteAccess());
		assertTrue(stacked.relinquishAccess(WRITE));
		assertFalse(first.doesCurrentThreadHaveWriteAccess() || second.doesCurrentThreadHaveWriteAccess());

		// another thread holds the second: a timed gain fails and gives the first back
		CountDownLatch held = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The holder keeps the second locker's write lock until release is counted down, so the
		// stacked gain below meets contention on its second part only.
		Thread holder = new Thread(() -> {
			second.gainAccess(WRITE);
			held.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				// released below
			}
			second.relinquishAccess(WRITE);
		});
		holder.start();
		assertTrue(held.await(5, TimeUnit.SECONDS));
		// The first locker is taken and the second times out after 20 ms. What was taken on the
		// first is then given back, both for this thread and for others.
		assertFalse(stacked.gainAccess(WRITE, 20, TimeUnit.MILLISECONDS));
		assertFalse(first.doesCurrentThreadHaveWriteAccess());
		assertFalse(stacked.doesCurrentThreadHaveWriteAccess());
		assertTrue(elsewhere(() -> first.gainAccess(WRITE, 10, TimeUnit.MILLISECONDS) && first.relinquishAccess(WRITE)));
		release.countDown();
		holder.join(5000);
		assertTrue(stacked.gainAccess(READ, 10, TimeUnit.MILLISECONDS));
		assertTrue(stacked.relinquishAccess(READ));
	}
}
