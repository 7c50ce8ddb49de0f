/*
 * Exercises the loggers from SystemDebugLoggerFactory and SystemLoggerFactory by swapping
 * System.out and System.err for byte buffers before each test and putting the real streams back
 * after it. Each test sets the factory switches before registering the logger it checks, then
 * reads the output back with lines, which also empties the buffer so later assertions see only new
 * text. Expected prefixes are either a fixed epoch stamp, when real time is off, or the NOW
 * pattern, when it is on.
 */
package com.ibm.wsmm.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Loggers from the factories: trace to stdout, warnings and errors to stderr. */
class LoggersTest {
	private static final String NL = System.getProperty("line.separator");
	/**
	 * Regex for a real-time stamp: two-digit year, month and day, then hours, minutes, seconds and
	 * three-digit milliseconds.
	 */
	private static final String NOW = "\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d";
	/**
	 * The PLAIN and SERVER_STARTED keys resolve through this bundle, while UNKNOWN falls back to
	 * the key and its arguments.
	 */
	private static final String BUNDLE = "com.ibm.wsmm.log.LoggersTestMessages";

	/**
	 * Kept so restore can reinstate the real streams; otherwise later tests would keep writing
	 * into this test's buffers.
	 */
	private final PrintStream realOut = System.out;
	private final PrintStream realErr = System.err;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final ByteArrayOutputStream err = new ByteArrayOutputStream();

	@BeforeEach
	void capture() {
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
	}

	@AfterEach
	void restore() {
		System.setOut(realOut);
		System.setErr(realErr);
	}

	/**
	 * Returns the captured text split on the platform separator and resets the buffer; an empty
	 * buffer yields no lines, since splitting an empty string would give one empty line.
	 */
	private static String[] lines(ByteArrayOutputStream stream) {
		String s = stream.toString();
		stream.reset();
		return s.isEmpty() ? new String[0] : s.split(NL);
	}

	@Test
	void debugLoggerWritesTraceToStdout() {
		SystemDebugLoggerFactory factory = new SystemDebugLoggerFactory();
		// With real time off the stamp is time 0 in the local zone, which makes the expected lines
		// exact.
		factory.shouldLoggersUseRealTime(false);
		DebugLogger log = factory.registerDebug(LoggersTest.class, BUNDLE);
		assertTrue(log.isDebugEnabled() && log.isEntryEnabled());
		// The stamp the logger prints for time 0, followed by the name of the class that
		// registered the logger.
		String epoch = String.format("%1$ty-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL: " + LoggersTest.class.getName(), 0L);
		log.debug("state");
		log.debug("count", 5);
		log.entry("run");
		log.entry("run", new int[] { 1, 2 });
		log.exit("run");
		log.exit("run", "done");
		String[] printed = lines(out);
		assertEquals(6, printed.length);
		// Spacing shows the call shape: a message alone gets a space before the marker (" : ", " >
		// ", " < "), while a call with a value puts the marker right after the name and appends
		// the formatted value, as in "> run [1, 2]".
		assertEquals(epoch + " : state", printed[0]);
		assertEquals(epoch + ": count 5", printed[1]);
		assertEquals(epoch + " > run", printed[2]);
		assertEquals(epoch + "> run [1, 2]", printed[3]);
		assertEquals(epoch + " < run", printed[4]);
		assertEquals(epoch + "< run done", printed[5]);

		// A throwable argument is not printed inline: the message line is followed by the
		// exception's text on the next line, and nothing goes to stderr.
		log.debug("failed", new IllegalStateException("bad"));
		printed = lines(out);
		assertEquals(epoch + ": failed", printed[0]);
		assertEquals("java.lang.IllegalStateException: bad", printed[1]);
		assertEquals(0, err.size());

		factory.shouldLoggersUseRealTime(true);
		factory.shouldLoggersLogDebug(false);
		factory.shouldLoggersLogEntry(false);
		// Debug and entry are switched off before registering, so every call on this logger must
		// print nothing.
		DebugLogger quiet = factory.registerDebug("quiet", null);
		assertFalse(quiet.isDebugEnabled() || quiet.isEntryEnabled());
		quiet.debug("x");
		quiet.entry("x", 1);
		quiet.exit("x");
		assertEquals(0, out.size());
		factory.shouldLoggersLogDebug(true);
		factory.registerDebug("comp", null).debug("x");
		// With real time back on the stamp is matched by pattern; a logger registered under a
		// plain string shows that string, here "comp".
		assertTrue(out.toString().matches(NOW + ": comp : x" + NL), out.toString());
	}

	@Test
	void timesFormattedByThreadsAtOnceStayWhole() throws Exception {
		List<Callable<Boolean>> formatters = new ArrayList<>();
		for (int t = 0; t < 4; t++) {
			// Each of the four threads walks its own range of 20,000,000,000 ms starting at t
			// times 400,000,000,000, in steps of 1,000,003 ms, about 20,000 instants each; the
			// extra 3 ms keeps the millisecond field changing.
			long base = t * 400_000_000_000L;
			formatters.add(() -> {
				// A SimpleDateFormat per thread is the reference, since that class is not
				// thread-safe; the shared fmtTime must agree with it under concurrent calls.
				SimpleDateFormat own = new SimpleDateFormat("yy-MM-dd HH:mm:ss.SSS");
				for (long time = base; time < base + 20_000_000_000L; time += 1_000_003L) {
					if (!own.format(new Date(time)).equals(SystemDebugLogger.fmtTime(time)))
						return false;
				}
				return true;
			});
		}
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			// get rethrows any exception from a task, and a false result means some instant
			// formatted differently.
			for (Future<Boolean> result : pool.invokeAll(formatters))
				assertTrue(result.get());
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void firstFailureReportedOncePerSourceProbeAndException() {
		DebugLogger log = new SystemDebugLoggerFactory().registerDebug("comp", null);
		// A failure is reported once per source, probe and exception class: the second
		// IllegalStateException at Source/12 is swallowed, while an IllegalArgumentException at
		// the same probe and a null throwable at probe 13 each print.
		log.ffFilter(new IllegalStateException("one"), "Source", "12", "me", new Object[] { 1 });
		log.ffFilter(new IllegalStateException("two"), "Source", "12", "me", null);
		String[] printed = lines(err);
		// The formatted objs array breaks the report across two lines right after its opening
		// bracket.
		assertEquals("First failure: source=Source, probe=12, callerThis=me, objs=[", printed[0]);
		assertEquals("1], thbl=java.lang.IllegalStateException: one", printed[1]);
		assertFalse(String.join(NL, printed).contains("two"));
		log.ffFilter(new IllegalArgumentException("three"), "Source", "12", "me", null);
		log.ffFilter(null, "Source", "13", "me", null);
		printed = lines(err);
		assertTrue(printed[0].endsWith("thbl=java.lang.IllegalArgumentException: three"), printed[0]);
		assertTrue(String.join(NL, printed).contains("First failure: source=Source, probe=13, callerThis=me, objs=null, thbl=null"));
		assertEquals(0, out.size());
	}

	@Test
	void loggerMessagesComeFromTheResourceBundle() {
		SystemLoggerFactory factory = new SystemLoggerFactory();
		// Registered with a class, so the prefix shows the class name; messages are looked up by
		// key in BUNDLE and the arguments filled in.
		Logger log = factory.register(LoggersTest.class, "test", BUNDLE);
		String prefix = NOW + ": " + LoggersTest.class.getName().replace(".", "\\.") + ": ";
		log.info("PLAIN");
		log.info("SERVER_STARTED", "s1");
		String[] printed = lines(out);
		assertTrue(printed[0].matches(prefix + "Plain message"), printed[0]);
		assertTrue(printed[1].matches(prefix + "Server s1 started"), printed[1]);
		log.warning("SERVER_STARTED", 7);
		log.error("PLAIN");
		// An unknown key prints the key, a colon and its arguments; the pattern allows one or more
		// spaces between them.
		log.error("UNKNOWN", "arg");
		printed = lines(err);
		// warning and error both go to stderr, while info went to stdout.
		assertEquals(3, printed.length);
		assertTrue(printed[0].matches(prefix + "Server 7 started"), printed[0]);
		assertTrue(printed[1].matches(prefix + "Plain message"), printed[1]);
		assertTrue(printed[2].matches(prefix + "UNKNOWN: +arg"), printed[2]);
		assertEquals(0, out.size());

		factory.shouldLoggersLogDebug(false);
		// A missing bundle is reported on stderr at registration, yet the logger still works and
		// prints keys as given.
		Logger unbundled = factory.register("comp", "test", "no.such.Bundle");
		assertTrue(err.toString().startsWith("Failed to get resource bundle named no.such.Bundle" + NL), err.toString());
		err.reset();
		unbundled.warning("PLAIN");
		// Debug was switched off before this logger was registered, so this call leaves no output.
		unbundled.debug("hidden");
		assertTrue(err.toString().matches(NOW + ": comp: PLAIN" + NL), err.toString());
		assertFalse(unbundled.isDebugEnabled());
		assertEquals(0, out.size());
	}
}
