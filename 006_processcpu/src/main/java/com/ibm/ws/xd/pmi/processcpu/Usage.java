package com.ibm.ws.xd.pmi.processcpu;

import java.io.Serializable;
import java.util.Objects;

/**
 * A usage snapshot: a usage clock and the system clock when it was taken, both in
 * nanoseconds, with the user object of the reference it was taken from and the
 * processor count. Base of the process, node and thread usages.
 */
public class Usage implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Changes of the system clock below this value (one clock tick of the node and
	 * process usage clocks, in nanoseconds) give 0.0% utilization.
	 */
	public static final long SYSTEM_RESOLUTION = ProcessCPU.NANOS_PER_TICK;

	/** User object of the reference this usage was taken from. */
	public Object object;

	/** Processors available when this usage was taken. */
	public int processorCount;

	private final long systemClock;

	private final long usageClock;

	/**
	 * Creates a usage taken now.
	 * @param usageClock cumulative usage time in nanoseconds
	 */
	public Usage(long usageClock) {
		this(ProcessCPU.getSystemClock(), usageClock);
	}

	/**
	 * @param systemClock system clock when the usage was taken, in nanoseconds
	 * @param usageClock cumulative usage time in nanoseconds
	 */
	public Usage(long systemClock, long usageClock) {
		this.systemClock = systemClock;
		this.usageClock = usageClock;
	}

	public int getProcessorCount() {
		return processorCount;
	}

	public long getSystemClock() {
		return systemClock;
	}

	public long getUsageClock() {
		return usageClock;
	}

	public Object getUserObject() {
		return object;
	}

	/**
	 * Utilization is the usage change / system clock change from the base usage, in percent.
	 * It may exceed 100% where several processors are used.
	 *
	 * @param base usage this usage is measured from
	 * @return utilization percentage, or 0.0 if the system clock change is below the system resolution
	 * @throws IllegalArgumentException if the two usages were taken for different user objects
	 *    or if the result does not fit in 2^63
	 */
	public double getUtilization(Usage base) {
		if (!Objects.equals(object, base.object)) {
			throw new IllegalArgumentException("Usages of different objects: " + object + ", " + base.object);
		}
		long systemChange = systemClock - base.systemClock;
		if (systemChange < SYSTEM_RESOLUTION) {
			return 0.0;
		}
		try {
			return (double) Math.multiplyExact(Math.subtractExact(usageClock, base.usageClock), 100L) / systemChange;
		} catch (ArithmeticException e) {
			throw new IllegalArgumentException("Utilization past 2^63: usage clocks " + usageClock + ", " + base.usageClock);
		}
	}

	public String toString() {
		return getClass().getSimpleName() + "[object=" + object + ", systemClock=" + systemClock
				+ ", usageClock=" + usageClock + ", processorCount=" + processorCount + "]";
	}
}
