/*
 * Checks the text FmtUtils produces for nulls, primitive and object arrays, nested arrays, maps,
 * sets, dates, plain objects, throwables and class loaders. Each expected string pins the exact
 * format, so a change to brackets, separators or line breaks in FmtUtils shows up here. Throwable
 * and class-loader output ends lines with the platform separator, while object arrays use a
 * literal newline.
 */
package com.ibm.wsmm.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

class FmtUtilsTest {
	/**
	 * Expectations for throwables and class loaders are built with this separator so they hold on
	 * any platform.
	 */
	private static final String NL = System.getProperty("line.separator");

	@Test
	void fmtArraysMapsSetsAndDates() {
		assertEquals("null", FmtUtils.fmt(null));
		assertEquals("[true, false]", FmtUtils.fmt(new boolean[] { true, false }));
		// A two-dimensional primitive array wraps its rows in spaced brackets, and an empty row
		// prints as [].
		assertEquals("[ [true], [] ]", FmtUtils.fmt(new boolean[][] { { true }, {} }));
		assertEquals("[1, 2][3][-4][5][1.5][2.5][a, b]", FmtUtils.fmt(new int[] { 1, 2 }) + FmtUtils.fmt(new short[] { 3 })
				+ FmtUtils.fmt(new byte[] { -4 }) + FmtUtils.fmt(new long[] { 5 }) + FmtUtils.fmt(new float[] { 1.5f })
				+ FmtUtils.fmt(new double[] { 2.5 }) + FmtUtils.fmt(new String[] { "a", "b" }));
		// An Object array puts a literal newline right after its opening bracket, nested Object
		// arrays too, while a primitive array inside it stays inline.
		assertEquals("[\na, [1]]", FmtUtils.fmt(new Object[] { "a", new int[] { 1 } }));
		assertEquals("[\n[\nx], 7]", FmtUtils.fmt(new Object[] { new Object[] { "x" }, 7 }));
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("k", new int[] { 1 });
		map.put("n", null);
		assertEquals("{k=[1], n=null}", FmtUtils.fmt(map));
		assertEquals("{x, y}", FmtUtils.fmt(new TreeSet<>(java.util.Set.of("y", "x"))));
		// Calendar months are zero-based, hence the constant; the expected text shows a two-digit
		// year and milliseconds padded to three digits.
		Calendar when = new GregorianCalendar(2021, Calendar.DECEMBER, 31, 23, 59, 58);
		when.set(Calendar.MILLISECOND, 7);
		assertEquals("21-12-31 23:59:58.007", FmtUtils.fmt(when.getTime()));
		// fmtTime on the epoch millis must give the same text as fmt on the Date for that instant.
		assertEquals("21-12-31 23:59:58.007", FmtUtils.fmtTime(when.getTimeInMillis()));
		Object plain = new Object();
		assertEquals(plain.toString(), FmtUtils.fmt(plain));
		// fmtInstance ignores toString and prints the class name with the identity hash in
		// decimal.
		assertEquals("java.lang.Object@" + System.identityHashCode(plain), FmtUtils.fmtInstance(plain));
	}

	@Test
	void fmtThrowableFollowsLinkedExceptionsAndShowsClassLoaders() {
		// The cause is printed after a "Linked exception:" header, and the chain ends with "No
		// linked exception." and a blank line.
		String trace = FmtUtils.fmt(new InvocationTargetException(new IllegalStateException("inner")));
		assertTrue(trace.startsWith("java.lang.reflect.InvocationTargetException" + NL), trace);
		assertTrue(trace.contains("Linked exception:" + NL + "java.lang.IllegalStateException: inner" + NL), trace);
		assertTrue(trace.endsWith("No linked exception." + NL + NL), trace);

		String notFound = FmtUtils.fmt(new ClassNotFoundException("Missing"));
		assertTrue(notFound.contains("ContextClassLoader: " + Thread.currentThread().getContextClassLoader()), notFound);
		assertTrue(notFound.contains("Has no parent."), notFound);
		// A loader's output is its own text, a blank line, then "Has no parent." for a loader
		// without one.
		String loaders = FmtUtils.fmt(ClassLoader.getPlatformClassLoader());
		assertEquals(ClassLoader.getPlatformClassLoader() + NL + NL + "Has no parent." + NL, loaders);
	}
}
