/*
 * Checks each state predicate of APCThingState by the set of constants it accepts; where builds
 * that set by testing every value in turn.
 */
package com.ibm.apc.helpers.thingstate;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import static com.ibm.apc.helpers.thingstate.APCThingState.*;

class APCThingStateTest {
	private static Set<APCThingState> where(Predicate<APCThingState> test) {
		Set<APCThingState> states = EnumSet.noneOf(APCThingState.class);
		for (APCThingState state : APCThingState.values())
			if (test.test(state))
				states.add(state);
		return states;
	}

	@Test
	void upDownAndTransitionalStates() {
		assertEquals(EnumSet.of(STARTED), where(APCThingState::isUp));
		assertEquals(EnumSet.of(STOPPED, PAUSED, SUSPENDED, FAILED, UNKNOWN), where(APCThingState::isDown));
		assertEquals(EnumSet.of(STOPPING, STARTING, PAUSING, UNPAUSING, SUSPENDING, UNSUSPENDING, MIGRATING),
				where(APCThingState::isTransitionalState));
		// Up or coming up takes STARTED together with every transitional state, including
		// STOPPING, PAUSING and SUSPENDING, which head down.
		assertEquals(EnumSet.of(STARTED, STOPPING, STARTING, PAUSING, UNPAUSING, SUSPENDING, UNSUSPENDING, MIGRATING),
				where(APCThingState::isUpOrComingUp));
		// on the way down no longer counts as really up
		assertEquals(EnumSet.of(STARTED, STARTING, UNPAUSING, UNSUSPENDING, MIGRATING),
				where(APCThingState::isReallyUpOrComingUp));
	}
}
