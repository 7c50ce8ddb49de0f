/*
 * Checks the typed config options. Setting from a string reports whether the value changed, a
 * string that won't parse throws and leaves the value alone, and resetToDefault restores the
 * construction value and reports whether that was a change.
 */
package com.ibm.apc.helpers.configs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class APCConfigTest {
	@Test
	void setFromStringReportsChangesAndResetRestoresTheDefault() {
		APCConfigInteger option = new APCConfigInteger("retries", 5);
		assertTrue(option.isYourName("retries"));
		// Name matching is case sensitive.
		assertFalse(option.isYourName("Retries"));
		// Setting the value the option already holds reports no change.
		assertFalse(option.setFromString("5"));
		assertTrue(option.setFromString("7"));
		assertEquals(7, option.get());
		assertThrows(NumberFormatException.class, () -> option.setFromString("seven"));
		assertEquals(7, option.get());
		assertEquals("{APCConfigOption name=retries, val=7, def=5}", option.toString());
		assertTrue(option.resetToDefault());
		assertFalse(option.resetToDefault());
		assertEquals(5, option.get());
	}

	@Test
	void eachTypeParsesItsOwnStrings() {
		APCConfigLong big = new APCConfigLong("big", 1L);
		assertTrue(big.setFromString("9000000000"));
		assertEquals(9000000000L, big.get());
		// Nine billion is past the int range, so only the long option accepts it.
		assertThrows(NumberFormatException.class, () -> new APCConfigInteger("i", 1).setFromString("9000000000"));

		APCConfigFloat ratio = new APCConfigFloat("ratio", 0.5f);
		assertTrue(ratio.setFromString("2.5e-1"));
		assertEquals(0.25f, ratio.get());
		assertThrows(NumberFormatException.class, () -> ratio.setFromString("half"));

		APCConfigBoolean flag = new APCConfigBoolean("flag", false);
		assertTrue(flag.setFromString("TRUE"));
		assertTrue(flag.get());
		// yes is not read as true: the value goes back to false, and the call reports that change.
		assertTrue(flag.setFromString("yes"));
		assertFalse(flag.get());
		assertEquals("false", flag.getDefaultAsString());
	}
}
