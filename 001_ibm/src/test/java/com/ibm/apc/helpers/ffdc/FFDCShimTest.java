/*
 * Checks that, with no server FFDC present, FFDCShim logs each exception through its own
 * java.util.logging logger at FINER. Each message begins with the source and probe id, then the
 * caller and extra objects where given, and then the exception.
 */
package com.ibm.apc.helpers.ffdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class FFDCShimTest {
	@Test
	void withoutServerFfdcExceptionsGoToTheLog() {
		List<LogRecord> records = new ArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				records.add(record);
			}

			public void flush() {
			}

			public void close() {
			}
		};
		handler.setLevel(Level.ALL);
		Logger logger = Logger.getLogger(FFDCShim.class.getName());
		Level level = logger.getLevel();
		// FINER must be enabled for the records to reach the handler; the old level is restored in
		// finally so that other tests see the logger unchanged.
		logger.setLevel(Level.FINER);
		logger.addHandler(handler);
		try {
			FFDCShim.processException(new IllegalStateException("bad"), "Source", "12");
			FFDCShim.processException(new IllegalStateException("worse"), "Source", "13", "me");
			FFDCShim.processException(new IllegalStateException("worst"), "Source", "14", "me", new Object[] { 1 });
		} finally {
			logger.removeHandler(handler);
			logger.setLevel(level);
		}
		// the first use tells that no server FFDC was found
		assertEquals("Not using WAS FFDC.", records.remove(0).getMessage());
		assertEquals(3, records.size());
		assertEquals(Level.FINER, records.get(0).getLevel());
		assertEquals("processException", records.get(0).getSourceMethodName());
		assertTrue(records.get(0).getMessage().startsWith("Source 12 java.lang.IllegalStateException: bad"), records.get(0).getMessage());
		assertTrue(records.get(1).getMessage().startsWith("Source 13 me java.lang.IllegalStateException: worse"));
		// The extra object array appears through its default toString, ahead of the exception.
		assertTrue(records.get(2).getMessage().startsWith("Source 14 me [Ljava.lang.Object;"));
		assertTrue(records.get(2).getMessage().contains("java.lang.IllegalStateException: worst"));
	}
}
