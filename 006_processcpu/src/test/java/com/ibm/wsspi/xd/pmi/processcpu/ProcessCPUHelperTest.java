/*
 * Tests for ProcessCPUHelper that take two usage snapshots of a node, process or thread through a
 * reference, burn CPU on the current thread between them, and check the utilization computed from
 * the pair. Clocks are in nanoseconds. Utilization is the first clock's growth over the third
 * clock's, as a percentage. The tests also check the computation's rules: a result of zero below
 * one clock tick, an overflowing clock, and snapshots of different objects.
 */
package com.ibm.wsspi.xd.pmi.processcpu;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class ProcessCPUHelperTest {
	/**
	 * Nanoseconds per millisecond, the unit every clock here is measured in.
	 */
	private static final long MS = 1_000_000L;

	private final ProcessCPUHelper helper = ProcessCPUHelper.getInstance();

	/** Spins until the current thread has used 200 ms of CPU (at most 10 s). */
	private static void work() {
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		// The 10 s wall-clock deadline ends the loop even if the thread's CPU time never reaches
		// the target.
		long until = threads.getCurrentThreadCpuTime() + 200 * MS;
		long deadline = System.nanoTime() + 10_000 * MS;
		while (threads.getCurrentThreadCpuTime() < until && System.nanoTime() < deadline) {
			// busy
		}
	}

	/** The node's logical processors, as /sys lists them. */
	private static long logicalProcessors() throws IOException {
		try (Stream<Path> cpus = Files.list(Paths.get("/sys/devices/system/cpu"))) {
			// The name pattern counts only cpu0, cpu1 and so on, and skips sibling entries whose
			// names do not end in digits.
			return cpus.filter(cpu -> cpu.getFileName().toString().matches("cpu\\d+")).count();
		}
	}

	@Test
	void nodeUtilizationFromTwoSnapshots() throws IOException {
		NodeUsage base = new NodeUsage(new NodeClocks(0, 0, 0));
		// With the first clock at 500 ms and the third at 1000 ms against a zero base, utilization
		// is 500 / 1000 × 100 = 50.0. With 1500 ms it is 150.0, so a node's utilization is not
		// capped at 100.
		assertEquals(50.0, helper.getUtilization(new NodeUsage(new NodeClocks(500 * MS, 0, 1000 * MS)), base));
		assertEquals(150.0, new NodeUsage(new NodeClocks(1500 * MS, 0, 1000 * MS)).getUtilization(base));

		NodeReference reference = helper.createNodeReference("node");
		NodeUsage node1 = helper.getNodeUsage(reference);
		work();
		NodeUsage node2 = helper.getNodeUsage(reference);
		assertEquals("node", node2.getUserObject());
		assertEquals(logicalProcessors(), node2.getProcessorCount());
		// The check uses 150 ms rather than the full 200 ms of work, to leave room for clock
		// granularity.
		assertTrue(node2.getProcessClock() - node1.getProcessClock() >= 150 * MS);
		double utilization = helper.getUtilization(node2, node1);
		// The ceiling is 100 per logical processor, plus 10 of slack.
		assertTrue(utilization > 0 && utilization <= 100.0 * node2.getProcessorCount() + 10, "" + utilization);
	}

	@Test
	void processUtilizationGrowsWithWork() throws IOException {
		ProcessReference reference = helper.createProcessReference("process");
		ProcessUsage process1 = helper.getProcessUsage(reference);
		work();
		ProcessUsage process2 = helper.getProcessUsage(reference);
		assertEquals("process", process2.getUserObject());
		assertEquals(logicalProcessors(), process2.getProcessorCount());
		assertTrue(process2.getProcessClock() - process1.getProcessClock() >= 150 * MS);
		assertTrue(process2.getSystemClock() > process1.getSystemClock());
		assertTrue(process2.getUtilization(process1) > 0);
	}

	@Test
	void busyThreadAboveSleepingThread() throws Exception {
		CompletableFuture<ThreadReference> sleepingReference = new CompletableFuture<>();
		CountDownLatch done = new CountDownLatch(1);
		// The reference is created on the sleeper itself, because the no-argument
		// createThreadReference is bound to the calling thread. The sleeper then blocks on the
		// latch and uses almost no CPU.
		Thread sleeper = new Thread(() -> {
			sleepingReference.complete(helper.createThreadReference());
			try {
				done.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		sleeper.start();
		// Blocks until the sleeper has published its reference, so no snapshot is taken before the
		// reference exists.
		ThreadReference sleeping = sleepingReference.get();
		ThreadReference busy = helper.createThreadReference();
		ThreadUsage sleeping1 = helper.getThreadUsage(sleeping);
		ThreadUsage busy1 = helper.getThreadUsage(busy);
		work();
		ThreadUsage busy2 = helper.getThreadUsage(busy);
		ThreadUsage sleeping2 = helper.getThreadUsage(sleeping);
		// The sleeper is released only after both second snapshots, so its measured interval
		// contains only idle time.
		done.countDown();
		sleeper.join();

		assertTrue(busy2.getThreadClock() - busy1.getThreadClock() >= 200 * MS);
		double busyUtilization = helper.getUtilization(busy2, busy1);
		double sleepingUtilization = helper.getUtilization(sleeping2, sleeping1);
		assertTrue(sleepingUtilization < 1.0, "sleeping " + sleepingUtilization);
		assertTrue(busyUtilization > sleepingUtilization, busyUtilization + " <= " + sleepingUtilization);
	}

	@Test
	void utilizationRules() {
		NodeUsage base = new NodeUsage(new NodeClocks(0, 0, 0));
		// below the system resolution (one clock tick)
		assertEquals(0.0, new NodeUsage(new NodeClocks(5 * MS, 0, 5 * MS)).getUtilization(base));
		// past 2^63
		NodeUsage huge = new NodeUsage(new NodeClocks(Long.MAX_VALUE, 0, 1000 * MS));
		assertThrows(IllegalArgumentException.class, () -> huge.getUtilization(base));
		// usages of different objects, also through the helper's references
		NodeUsage other = new NodeUsage(new NodeClocks(500 * MS, 0, 1000 * MS));
		// Setting the field directly gives this usage a user object different from the base's,
		// which must make the comparison throw.
		other.object = "other";
		assertThrows(IllegalArgumentException.class, () -> other.getUtilization(base));
		ThreadUsage first = helper.getThreadUsage(helper.createThreadReference("first"));
		ThreadUsage second = helper.getThreadUsage(helper.createThreadReference("second"));
		// References created with different names produce usages that cannot be compared with each
		// other.
		assertThrows(IllegalArgumentException.class, () -> helper.getUtilization(second, first));
	}

	@Test
	void processThatIsNotThere() {
		// Integer.MAX_VALUE is used as a process id that is expected not to exist, so reading its
		// usage fails with an UncheckedIOException.
		ProcessReference reference = helper.createProcessReference(Integer.MAX_VALUE);
		assertThrows(UncheckedIOException.class, () -> helper.getProcessUsage(reference));
	}

	@Test
	void nodeStatistics() {
		assertTrue(helper.isHardwareCollectorReady());
		assertTrue(helper.isEnableXDSystemStats());
		long percent = helper.getTmpNodeUsagePercent(helper.createNodeReference());
		assertTrue(percent >= 0 && percent <= 100, "" + percent);
		// Expects a first element of 0, followed by -1 in each of the three remaining elements.
		assertArrayEquals(new double[] { 0, -1, -1, -1 }, helper.getSharedPartitionStatistics());
	}
}
