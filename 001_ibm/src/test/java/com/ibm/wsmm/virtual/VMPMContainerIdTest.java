/*
 * Checks that VMPMContainerId equality and hashing rest on the id alone, that toString shows the
 * id with the name in brackets, and that a serialization round trip through byte streams keeps
 * both.
 */
package com.ibm.wsmm.virtual;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

import org.junit.jupiter.api.Test;

class VMPMContainerIdTest {
	@Test
	void identifiedByIdAloneAndSerializable() throws Exception {
		VMPMContainerId vm = new VMPMContainerId("vm-1", "Web VM", true);
		VMPMContainerId renamed = new VMPMContainerId("vm-1", "Renamed", false);
		// A different name and flag with the same id still count as equal, and the Set.of lookup
		// shows the hash codes agree too.
		assertEquals(vm, renamed);
		assertTrue(Set.of(vm).contains(renamed));
		assertNotEquals(vm, new VMPMContainerId("vm-2", "Web VM", true));
		assertNotEquals(vm, "vm-1");
		assertEquals("vm-1(Web VM)", vm.toString());

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(vm);
		}
		VMPMContainerId back;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			back = (VMPMContainerId) in.readObject();
		}
		assertEquals("vm-1(Web VM)", back.toString());
		assertEquals(vm, back);
	}
}
