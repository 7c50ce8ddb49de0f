/*
 * Checks the thread names of APCNamedThreadFactory and the base-10 log and random ranges of
 * NumHelpers.
 */
package com.ibm.apc.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class HelpersTest {
	@Test
	void namedThreadsAreNumberedFromOne() throws Exception {
		ThreadFactory factory = new APCNamedThreadFactory("X");
		assertEquals("X_1", factory.newThread(() -> { }).getName());
		assertEquals("X_2", factory.newThread(() -> { }).getName());
		// A null prefix gives names that start with APCNamedThreadFactory.
		assertEquals("APCNamedThreadFactory_1", new APCNamedThreadFactory(null).newThread(() -> { }).getName());

		ExecutorService pool = Executors.newSingleThreadExecutor(new APCNamedThreadFactory("Pool"));
		try {
			// The pool's single worker is the factory's first thread, so it reports Pool_1.
			assertEquals("Pool_1", pool.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	void numHelpers() {
		assertEquals(3.0, NumHelpers.log10(1000), 1e-12);
		assertEquals(-2.0, NumHelpers.log10(0.01), 1e-12);
		Set<Integer> seen = new HashSet<>();
		// 300 draws: the int overload covers both ends of 1 to 3 and must hit each value, while
		// the double overload stays in [-1, 1), never reaching 1.
		for (int i = 0; i < 300; i++) {
			int r = NumHelpers.getRandom(1, 3);
			assertTrue(1 <= r && r <= 3, "" + r);
			seen.add(r);
			double d = NumHelpers.getRandom(-1.0, 1.0);
			assertTrue(-1.0 <= d && d < 1.0, "" + d);
		}
		assertEquals(Set.of(1, 2, 3), seen);
	}
}
