/*
 * Drives the shared file change monitor against a temporary directory. Subscribers get CREATED,
 * UPDATED and DELETED events for their file, a file already present is reported as CREATED on
 * subscribing, and nothing arrives after unsubscribing. Recorder turns each callback into a string
 * on a queue that the test thread polls, and put replaces a file atomically so that no check sees
 * it half written. The polling period is set to one second for the test and put back afterwards,
 * because the factory hands every caller the same monitor.
 */
package com.ibm.apc.helpers.filechange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.apc.helpers.filechange.APCFileChangeCallback.APCFileChangeType;

class APCFileChangeMonitorTest {
	@TempDir
	Path dir;

	/** Records each event as "file name, type". */
	static class Recorder implements APCFileChangeCallback {
		/**
		 * A blocking queue, because events may arrive on another thread while the test waits on
		 * its own.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<>();

		public void fileSystemEvent(String label, File f, APCFileChangeType change) {
			events.add(f.getName() + " " + change);
		}

		String next() throws InterruptedException {
			// Returns null if no event comes within five seconds, which then fails the equality
			// check.
			return events.poll(5, TimeUnit.SECONDS);
		}
	}

	/** Writes the file in one step, so that no check sees it half written. */
	private void put(Path file, String content) throws Exception {
		// The temporary name is reused: each move takes that file away, so the next write creates
		// it anew.
		Files.move(Files.writeString(dir.resolve("next.tmp"), content), file, StandardCopyOption.ATOMIC_MOVE);
	}

	@Test
	void createdUpdatedDeletedUntilUnsubscribed() throws Exception {
		APCFileChangeMonitor monitor = APCFileChangeMonitorFactory.getFileChangeMonitor();
		assertSame(monitor, APCFileChangeMonitorFactory.getFileChangeMonitor());
		long period = monitor.howOftenAreWeCheckingS();
		monitor.checkEveryS(1);
		Path watched = dir.resolve("watched.txt");
		Path existing = Files.writeString(dir.resolve("existing.txt"), "x");
		Recorder recorder = new Recorder();
		Recorder other = new Recorder();
		try {
			// subscribe returns the canonical path with the . segment resolved, and that returned
			// path is what unsubscribe is given here.
			String path = monitor.subscribe(dir.resolve(".").resolve("watched.txt").toString(), recorder);
			assertEquals(watched.toFile().getCanonicalPath(), path);
			String existingPath = monitor.subscribe(existing.toString(), other);
			assertEquals("existing.txt CREATED", other.next());

			put(watched, "one");
			assertEquals("watched.txt CREATED", recorder.next());
			put(watched, "one two");
			assertEquals("watched.txt UPDATED", recorder.next());
			Files.delete(watched);
			assertEquals("watched.txt DELETED", recorder.next());

			monitor.unsubscribe(path, recorder);
			put(watched, "again");
			// Waiting for the other subscriber's DELETED event gives the monitor time to check
			// again after the rewrite, before recorder is found empty.
			Files.delete(existing);
			assertEquals("existing.txt DELETED", other.next());
			monitor.unsubscribe(existingPath, other);
			assertEquals(List.of(), List.copyOf(recorder.events));
		} finally {
			// Restores the period, so that later users of the shared monitor keep their own rate.
			monitor.checkEveryS(period);
		}
	}

	@Test
	void unsubscribeTakesTheNameSubscribeWasGiven() throws Exception {
		APCFileChangeMonitor monitor = APCFileChangeMonitorFactory.getFileChangeMonitor();
		Files.writeString(dir.resolve("existing.txt"), "x");
		// The name keeps its . segment, so unsubscribe here is given the name as it was passed,
		// not the canonical path that subscribe returned.
		String name = dir.resolve(".").resolve("existing.txt").toString();
		Recorder recorder = new Recorder();
		monitor.subscribe(name, recorder);
		assertEquals("existing.txt CREATED", recorder.next());
		monitor.unsubscribe(name, recorder);
		// subscribed anew, it is told of the file again
		monitor.subscribe(name, recorder);
		assertEquals("existing.txt CREATED", recorder.next());
		monitor.unsubscribe(name, recorder);
	}
}
