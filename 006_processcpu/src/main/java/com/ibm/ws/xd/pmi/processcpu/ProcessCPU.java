package com.ibm.ws.xd.pmi.processcpu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Pattern;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.wsspi.xd.pmi.processcpu.NodeClocks;

/**
 * The Linux collector behind ProcessCPUHelper: node clocks from /proc/stat, process clocks
 * from /proc/&lt;pid&gt;/stat and thread clocks from the JVM. All clocks are in nanoseconds;
 * the system clock is the monotonic clock of the node.
 */
public class ProcessCPU {
	private static final TraceComponent tc = Tr.register(
			ProcessCPU.class,
			"async.pmi",
			"com.ibm.ws.xd.pmi.async.server.resources.asyncpmiserver");

	/** Nanoseconds per clock tick of /proc (USER_HZ, 100 on Linux). */
	static final long NANOS_PER_TICK = 1_000_000_000L / 100;

	private static final Path NODE_STAT = Paths.get("/proc/stat");

	private static final ProcessCPU instance = new ProcessCPU();

	private final ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();

	/** Node clocks at the last getTmpNodeUsagePercent, and the percentage it returned. */
	private NodeClocks lastNodeClocks;
	private long lastNodeUsagePercent;

	private ProcessCPU() {
		lastNodeClocks = getNodeClocks();
	}

	/**
	 * @return the singleton instance
	 */
	public static ProcessCPU getInstance() {
		return instance;
	}

	/**
	 * @return the system clock now: the node's monotonic clock (CLOCK_MONOTONIC on Linux) in nanoseconds
	 */
	static long getSystemClock() {
		return System.nanoTime();
	}

	/**
	 * @return process id of this JVM
	 */
	public int getProcessId() {
		return (int) ProcessHandle.current().pid();
	}

	/**
	 * @return JVM id of the current thread
	 */
	public long getThreadId() {
		return Thread.currentThread().getId();
	}

	/**
	 * @param pid process id
	 * @return cumulative user and system CPU time of the process (utime + stime) in nanoseconds
	 */
	public long getProcessCPUClock(int pid) {
		// /proc/<pid>/stat: "pid (comm) state ...", comm may hold blanks and parentheses;
		// utime and stime are the 14th and 15th fields, the 12th and 13th after comm
		String stat = read(Paths.get("/proc", Integer.toString(pid), "stat"));
		String[] fields = stat.substring(stat.lastIndexOf(')') + 2).trim().split("\\s+");
		long ticks = Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
		if (tc.isDebugEnabled())
			Tr.debug(tc, "ProcessCPU.getProcessCPUClock(" + pid + ") ticks=" + ticks);
		return ticks * NANOS_PER_TICK;
	}

	/**
	 * @param pid process id (this JVM's)
	 * @param tid JVM id of a thread of this JVM
	 * @return cumulative CPU time of the thread in nanoseconds, -1 if the thread is gone
	 */
	public long getThreadCPUClock(int pid, long tid) {
		return threadMXBean.getThreadCpuTime(tid);
	}

	/**
	 * @return cumulative busy and idle time of all processors of the node (/proc/stat),
	 *    with the system clock, in nanoseconds
	 */
	public NodeClocks getNodeClocks() {
		// cpu  user nice system idle iowait irq softirq steal guest guest_nice (guest time is in user and nice)
		String stat = read(NODE_STAT);
		String[] fields = stat.substring(0, stat.indexOf('\n')).trim().split("\\s+");
		long[] ticks = new long[9];
		for (int i = 1; i < ticks.length && i < fields.length; i++) {
			ticks[i] = Long.parseLong(fields[i]);
		}
		long busy = ticks[1] + ticks[2] + ticks[3] + ticks[6] + ticks[7] + ticks[8];
		long idle = ticks[4] + ticks[5];
		if (tc.isDebugEnabled())
			Tr.debug(tc, "ProcessCPU.getNodeClocks() busy ticks=" + busy + " idle ticks=" + idle);
		return new NodeClocks(busy * NANOS_PER_TICK, idle * NANOS_PER_TICK, getSystemClock());
	}

	/**
	 * @param pid process id (this JVM's)
	 * @return logical processors of the node: the cpuN lines of /proc/stat
	 */
	public int getProcessorCount(int pid) {
		return (int) Pattern.compile("^cpu\\d", Pattern.MULTILINE).matcher(read(NODE_STAT)).results().count();
	}

	/**
	 * @return true when the node's CPU statistics (/proc/stat) can be read
	 */
	public boolean isHardwareCollectorReady() {
		return Files.isReadable(NODE_STAT);
	}

	/**
	 * @return busy share of all processors of the node since the previous call (or since this
	 *    collector started), 0 to 100; the previous value when no clock tick has passed since
	 */
	public synchronized long getTmpNodeUsagePercent() {
		NodeClocks nodeClocks = getNodeClocks();
		long busy = nodeClocks.getNodeUsageClock() - lastNodeClocks.getNodeUsageClock();
		long total = busy + nodeClocks.getNodeIdleClock() - lastNodeClocks.getNodeIdleClock();
		if (total > 0) {
			lastNodeUsagePercent = busy * 100 / total;
			lastNodeClocks = nodeClocks;
		}
		return lastNodeUsagePercent;
	}

	/**
	 * Linux has no shared processor partitions: processor donation is off (0) and the
	 * priorities and performance are not obtained (-1).
	 *
	 * @param statVals processor donation, XD node priority, other node priority, performance
	 */
	public void getSharedPartitionStatistics(double[] statVals) {
		statVals[0] = 0;
		for (int i = 1; i < statVals.length; i++) {
			statVals[i] = -1;
		}
	}

	/**
	 * @return true when the node's system statistics are collected, that is when they can be read
	 */
	public boolean isEnableXDSystemStats() {
		return isHardwareCollectorReady();
	}

	private static String read(Path path) {
		try {
			return new String(Files.readAllBytes(path));
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + path, e);
		}
	}
}
