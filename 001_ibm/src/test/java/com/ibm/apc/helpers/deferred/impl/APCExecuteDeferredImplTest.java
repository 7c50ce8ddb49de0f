/*
 * Checks the deferred executor. Tasks added while it is paused wait, then run in the order they
 * were added, all on one worker thread named from the executor's name plus _1. Shutdown lets
 * queued tasks finish and drops tasks added after it.
 */
package com.ibm.apc.helpers.deferred.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.apc.helpers.deferred.APCExecuteDeferred;

class APCExecuteDeferredImplTest {
	@Test
	void pausedTasksRunInOrderOnOneNamedThreadOnceUnpaused() throws Exception {
		APCExecuteDeferred deferred = new APCExecuteDeferredImpl("Deferred");
		List<String> ran = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		deferred.pauseEverything();
		for (int i = 1; i <= 5; i++) {
			int n = i;
			deferred.addTask(() -> ran.add(n + "@" + Thread.currentThread().getName()));
		}
		// The latch task is queued last, so its countdown means the five tasks before it have run.
		deferred.addTask(done::countDown);
		// Gives a worker that wrongly ignored the pause time to run something before the test
		// checks that nothing ran.
		Thread.sleep(50);
		assertTrue(ran.isEmpty(), ran.toString());

		deferred.unpauseEverything();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(List.of("1@Deferred_1", "2@Deferred_1", "3@Deferred_1", "4@Deferred_1", "5@Deferred_1"), ran);
		deferred.shutdown();
	}

	@Test
	void shutdownFinishesQueuedTasksAndDropsNewOnes() throws Exception {
		// A null name is accepted.
		APCExecuteDeferred deferred = new APCExecuteDeferredImpl(null);
		List<Integer> ran = new CopyOnWriteArrayList<>();
		CountDownLatch done = new CountDownLatch(1);
		deferred.pauseEverything();
		deferred.addTask(() -> ran.add(1));
		deferred.addTask(done::countDown);
		deferred.shutdown();
		assertTrue(deferred.isShutdown());
		deferred.addTask(() -> ran.add(2));
		deferred.unpauseEverything();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// A short wait, so that a dropped task that ran anyway would show up in ran.
		Thread.sleep(20);
		assertEquals(List.of(1), ran);
		assertFalse(new APCExecuteDeferredImpl("x").isShutdown());
	}
}
