/*
 * Checks that CallerID names the line it was called from and the line that called that method, and
 * that getLocationInfo splits one stack frame into method, line, class and file.
 */
package com.ibm.apc.helpers.callstack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class CallerIDTest {
	private int innerLine;

	private String whereAmI() {
		// The line number is read on the same source line as the call, so innerLine is the line
		// CallerID should report.
		String where = CallerID.identifyBasic(); innerLine = new Throwable().getStackTrace()[0].getLineNumber();
		return where;
	}

	@Test
	void namesTheCallerAndItsCaller() {
		String where = whereAmI(); int outerLine = new Throwable().getStackTrace()[0].getLineNumber();
		assertTrue(where.contains("CallerIDTest.java:" + innerLine + ")"), where);
		// The caller's frame follows a <-( marker and ends the string with a trailing space.
		assertTrue(where.endsWith("<-(CallerIDTest.java:" + outerLine + ") "), where);

		PrintStream out = new PrintStream(new ByteArrayOutputStream());
		LocationInfo info = CallerID.getLocationInfo(out, 1); int line = new Throwable().getStackTrace()[0].getLineNumber();
		assertEquals("namesTheCallerAndItsCaller()", info.methodName.trim());
		assertEquals(line + ")", info.lineNumber.trim());
		assertTrue(info.className.trim().endsWith("CallerIDTest"), info.className);
		assertTrue(info.toString().contains("(" + info.fileName + ":" + info.lineNumber + ")<-("), info.toString());
	}
}
