/*
 * Checks the text output of PrintUtils: primitive arrays up to four levels deep as
 * initializer-like blocks, Object arrays, maps and collections into builders, buffers and writers,
 * and side-by-side array comparison. It also covers interval and time formats, padding, and stack
 * traces that follow linked exceptions. Expected strings use the platform line separator wherever
 * PrintUtils ends lines with it.
 */
package com.ibm.apc.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class PrintUtilsTest {
	private static final String NL = System.getProperty("line.separator");

	/**
	 * Joins the lines and also ends the last one, as the printed blocks do.
	 */
	private static String lines(String... lines) {
		return String.join(NL, lines) + NL;
	}

	@Test
	void arraysOfEveryTypeAndDepth() {
		assertEquals(lines("{ 1, 2 };"), PrintUtils.print(new int[] { 1, 2 }));
		assertEquals(lines("float[] f = { 1.5 };"), PrintUtils.print("f", new float[] { 1.5f }));
		// Each inner array gets its own line, indented two spaces per level, and a null row prints
		// as <null>.
		assertEquals(lines("int[][] x = {", "  { 1, 2 },", "  <null>", "};"),
				PrintUtils.print("x", new int[][] { { 1, 2 }, null }));
		assertEquals(lines("{", "  {", "    { true },", "    { false }", "  },", "  {", "    { true }", "  }", "};"),
				PrintUtils.print(new boolean[][][] { { { true }, { false } }, { { true } } }));
		String fourDeep = lines("{", "  {", "    {", "      { 1, 2 }", "    }", "  },", "  {", "    {", "      { 3 }",
				"    }", "  }", "};");
		assertEquals("byte[][][][] b = " + fourDeep, PrintUtils.print("b", new byte[][][][] { { { { 1, 2 } } }, { { { 3 } } } }));
		assertEquals(fourDeep, PrintUtils.print(new long[][][][] { { { { 1, 2 } } }, { { { 3 } } } }));
		assertEquals(lines("<null>;"), PrintUtils.print((float[][][][]) null));
		// Object arrays use square brackets and no trailing semicolon. A flat String array prints
		// on one line, but once nesting is involved a bare \n follows the opening brackets, even
		// for a nested int array.
		assertEquals("[a, b]", PrintUtils.print(new String[] { "a", "b" }));
		assertEquals("[\na, [\nb, c], d]", PrintUtils.print(new Object[] { "a", new Object[] { "b", "c" }, "d" }));
		assertEquals("[\na, [\n1, 2]]", PrintUtils.print(new Object[] { "a", new int[] { 1, 2 } }));
	}

	@Test
	void mapsAndCollections() throws IOException {
		Map<String, Integer> map = new TreeMap<>(Map.of("a", 1, "b", 2));
		assertEquals("[a=1,b=2]", PrintUtils.print(map));
		// The builder given is appended to, and a null StringBuffer gets a fresh one.
		assertEquals("<[a=1,b=2]", PrintUtils.print(new StringBuilder("<"), map).toString());
		assertEquals("[a=1,b=2]", PrintUtils.print((StringBuffer) null, map).toString());
		StringWriter out = new StringWriter();
		PrintUtils.print(out, (Map<String, Integer>) null);
		assertEquals(PrintUtils.THERE_ISNT_ONE, out.toString());

		// null elements are skipped
		List<String> abc = Arrays.asList("a", null, "c");
		assertEquals("[a,c]", PrintUtils.print((StringBuilder) null, abc).toString());
		assertEquals("[a,c]", PrintUtils.print(new StringBuffer(), abc).toString());
		out = new StringWriter();
		PrintUtils.print(out, abc);
		assertEquals("[a,c]", out.toString());
		// With a label, the elements follow it, each trailed by a space.
		assertEquals("s: 1 2 ", PrintUtils.print("s", List.of(1, 2)));
	}

	@Test
	void taggedCollectionsOnePerLine() throws IOException {
		// After the collection come the tag, line prefix, terminator and indent. Each element goes
		// on its own line with the prefix and two spaces, and the terminator follows the closing
		// bracket.
		assertEquals(">tag=[" + NL + ">  a," + NL + ">  b];" + NL,
				PrintUtils.print(new StringBuilder(), List.of("a", "b"), "tag", ">", ";", 2).toString());
		assertEquals(">tag=[" + NL + ">  a]" + NL, PrintUtils.print(new StringBuffer(), List.of("a"), "tag", ">", 2).toString());
		assertEquals("tag=[];", PrintUtils.print((StringBuilder) null, List.of(), "tag", "", ";", 2).toString());
		// Indent 0; here a null element prints as null instead of being skipped.
		assertEquals("tag=[" + NL + "a," + NL + "null]" + NL,
				PrintUtils.print(new StringBuffer(), Arrays.asList("a", null), "tag", "", 0).toString());
		StringWriter out = new StringWriter();
		PrintUtils.print(out, null, "tag", "", ";", 2);
		// A null collection prints (none) between the brackets.
		assertEquals("tag=[(none)];", out.toString());
	}

	@Test
	void sideBySideMarksDifferences() {
		// Values pair up by position, tab-separated, and ** marks a differing pair. The float form
		// ends lines with \n, the int form with the platform separator.
		assertEquals("1.0\t1.0\n2.0\t3.0\t**\n", PrintUtils.print(new float[][] { { 1, 2 } }, new float[][] { { 1, 3 } }));
		// Only the first array's values are walked, so the extra 2 in the second is not printed.
		assertEquals("1.0\t1.0\n", PrintUtils.print(new float[][][][] { { { { 1 } } } }, new float[][][][] { { { { 1, 2 } } } }));
		assertEquals("1\t1" + NL + "2\t3\t**" + NL, PrintUtils.print(new int[][] { { 1, 2 } }, new int[][] { { 1, 3 } }));
	}

	@Test
	void intervalsTimesAndPadding() {
		assertEquals("01:02:03.004", PrintUtils.getPrintableInterval(3723004));
		assertEquals("00:00:00.999", PrintUtils.getPrintableInterval(999));
		assertEquals("25:00:00.000", PrintUtils.getPrintableInterval(25 * 3600000L));
		Calendar when = new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6, 7);
		when.set(Calendar.MILLISECOND, 8);
		// The calendar says 05:06:07.008 but 05:06:08.008 is printed, so the 1000 is added in
		// milliseconds.
		assertEquals("2020/03/04 05:06:08.008", PrintUtils.getPrintableTime(1000, when.getTime()));
		assertEquals(PrintUtils.THERE_ISNT_ONE, PrintUtils.getPrintableTime(null));
		// A positive width pads on the left with spaces, a negative one pads on the right with the
		// given character, and a longer string is left whole.
		assertEquals("   ab|ab...|abcdef", PrintUtils.padString("ab", 5) + "|" + PrintUtils.padString("ab", -5, '.') + "|"
				+ PrintUtils.padString("abcdef", 3));
		// Null and the empty string both print as THERE_ISNT_ONE; other objects print as their
		// text.
		assertEquals(PrintUtils.THERE_ISNT_ONE + PrintUtils.THERE_ISNT_ONE + "5",
				PrintUtils.safePrintStr(null) + PrintUtils.safePrintStr("") + PrintUtils.safePrintStr(5));
	}

	@Test
	void stackTraceFollowsWrappedAndCausedExceptions() {
		Exception io = new IOException("disk");
		// The wrapper's trace comes first, then a Linked exception: section for its target and
		// another for that target's cause. The trace ends with No linked exception. and a blank
		// line.
		String trace = PrintUtils.getStackTraceStr(new InvocationTargetException(new IllegalStateException("state", io)));
		int target = trace.indexOf("Linked exception:" + NL + "java.lang.IllegalStateException: state");
		int cause = trace.indexOf("Linked exception:" + NL + "java.io.IOException: disk");
		assertTrue(trace.startsWith("java.lang.reflect.InvocationTargetException"), trace);
		assertTrue(0 < target && target < cause, trace);
		assertTrue(trace.endsWith("No linked exception." + NL + NL), trace);
		// The array form prints each frame on a line that starts with a tab and at.
		assertTrue(PrintUtils.getStackTraceStr(io.getStackTrace()).startsWith("\tat " + io.getStackTrace()[0]));
	}
}
