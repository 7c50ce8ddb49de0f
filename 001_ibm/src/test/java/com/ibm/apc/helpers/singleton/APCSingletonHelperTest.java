/*
 * Checks the holder count of APCSingletonHelper. Each inc adds a holder, the unhook callback runs
 * once when dec brings the count to zero, and the helper is listed as tracked only while it has
 * holders.
 */
package com.ibm.apc.helpers.singleton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class APCSingletonHelperTest {
	/** Lists the singletons still handed out, as printed on stderr. */
	private static String tracked() {
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// listTrackedSingletons prints to System.err, so its output is captured here and the real
		// stream is restored in finally.
		System.setErr(new PrintStream(bytes, true));
		try {
			APCSingletonHelper.listTrackedSingletons();
		} finally {
			System.setErr(err);
		}
		return bytes.toString();
	}

	@Test
	void unhooksWhenTheLastHolderGivesItBack() {
		AtomicInteger unhooks = new AtomicInteger();
		APCSingletonHelper.APCSingletonUnhookCallback callback = unhooks::incrementAndGet;
		APCSingletonHelper helper = new APCSingletonHelper();
		helper.reset(callback);
		helper.inc();
		helper.inc();
		assertTrue(tracked().contains(" singleton " + callback.getClass().getName() + " needs 2 unhooks."));

		helper.dec();
		assertEquals(0, unhooks.get());
		helper.dec();
		assertEquals(1, unhooks.get());
		assertFalse(tracked().contains(callback.getClass().getName()));
		// A dec past zero does not run the callback again.
		helper.dec();
		assertEquals(1, unhooks.get());
	}
}
