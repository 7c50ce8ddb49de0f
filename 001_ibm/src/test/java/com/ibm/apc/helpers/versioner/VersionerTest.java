/*
 * Checks Versioner equality across copies. A copy equals its parent until either side increments
 * its version, and a copy taken after such a change matches the changed parent but no longer the
 * generation before it. The toString strings fix the ancestry that each copy carries.
 */
package com.ibm.apc.helpers.versioner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class VersionerTest {
	@Test
	void aCopyMatchesItsOriginalUntilEitherChanges() {
		Versioner original = new Versioner();
		Versioner copy = new Versioner(original);
		Versioner copyOfCopy = new Versioner(copy);
		assertEquals(original, copy);
		assertEquals(copy, original);
		assertEquals(original, copyOfCopy);
		assertEquals("{Versioner ancestry=[0,0,0,0,0], version=0}", copyOfCopy.toString());

		copy.incVersion();
		assertNotEquals(original, copy);
		assertNotEquals(copy, original);
		assertEquals(original, copyOfCopy);
		// a copy taken after its parent changed no longer matches the grandparent
		Versioner later = new Versioner(copy);
		assertEquals("{Versioner ancestry=[0,0,0,1,0], version=0}", later.toString());
		assertEquals(copy, later);
		// A copy of later no longer equals original, because copy's incremented version is carried
		// in its ancestry.
		assertNotEquals(original, new Versioner(later));

		Versioner dup = original.dup();
		assertEquals(original, dup);
		original.incVersion();
		assertNotEquals(original, dup);
		// copyOfCopy matched original before this increment and no longer does.
		assertNotEquals(original, copyOfCopy);
		// A string equal to the toString output still does not count as equal.
		assertNotEquals(original, "{Versioner ancestry=[0], version=1}");
		assertEquals("{Versioner ancestry=[0], version=1}", original.toString());
	}
}
