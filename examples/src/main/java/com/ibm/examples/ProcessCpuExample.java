/*
 * Measures CPU use over one second at three levels (node, process and thread) through the
 * ProcessCPUHelper singleton. The main thread takes a usage of each kind, then starts a second
 * thread that samples itself around a one-second sleep. Main then spins for a second, joins that
 * thread and samples again. Each utilization is printed from a pair of samples, with the later one
 * passed first, along with the clock differences in milliseconds and some of the helper's other
 * status values.
 */
package com.ibm.examples;

import com.ibm.wsspi.xd.pmi.processcpu.NodeReference;
import com.ibm.wsspi.xd.pmi.processcpu.NodeUsage;
import com.ibm.wsspi.xd.pmi.processcpu.ProcessCPUHelper;
import com.ibm.wsspi.xd.pmi.processcpu.ProcessReference;
import com.ibm.wsspi.xd.pmi.processcpu.ProcessUsage;
import com.ibm.wsspi.xd.pmi.processcpu.ThreadReference;
import com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage;

import java.util.Arrays;

/**
 * 006_processcpu: a caller of ProcessCPUHelper. Node, process and thread usages are taken
 * before and after a second in which this thread is busy and another one sleeps, and the
 * utilizations between them and the node statistics are printed.
 */
public class ProcessCpuExample {

    public static void main(String[] args) throws InterruptedException {
        ProcessCPUHelper helper = ProcessCPUHelper.getInstance();
        NodeReference nodeReference = helper.createNodeReference("node");
        ProcessReference processReference = helper.createProcessReference("process");
        ThreadReference busyReference = helper.createThreadReference("busy thread");
        // A two-slot holder, needed because the lambda can only capture effectively final locals:
        // slot 0 takes the sleeper's usage before its sleep and slot 1 the one after; the join
        // after main's busy loop makes both writes visible to main.
        ThreadUsage[] sleeping = new ThreadUsage[2];
        Thread sleeper = new Thread(() -> {
            ThreadReference sleepingReference = helper.createThreadReference("sleeping thread");
            sleeping[0] = helper.getThreadUsage(sleepingReference);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the after-sample below is still taken, so an
                // interrupt does not leave slot 1 unset.
                Thread.currentThread().interrupt();
            }
            sleeping[1] = helper.getThreadUsage(sleepingReference);
        });

        // Samples are taken node, process, thread here and in the reverse order afterwards, so
        // each measured interval encloses the narrower one inside it.
        NodeUsage node1 = helper.getNodeUsage(nodeReference);
        ProcessUsage process1 = helper.getProcessUsage(processReference);
        ThreadUsage busy1 = helper.getThreadUsage(busyReference);
        sleeper.start();
        long end = System.nanoTime() + 1_000_000_000L;
        while (System.nanoTime() < end) {
            // busy work
        }
        sleeper.join();
        ThreadUsage busy2 = helper.getThreadUsage(busyReference);
        ProcessUsage process2 = helper.getProcessUsage(processReference);
        NodeUsage node2 = helper.getNodeUsage(nodeReference);

        System.out.println("processors: " + node2.getProcessorCount() + " (available to the JVM: "
                + Runtime.getRuntime().availableProcessors() + ")");
        // Clock differences are divided by 1_000_000, turning nanoseconds into the printed
        // milliseconds with truncation; for example, 1_003_600_000 prints as 1003.
        System.out.printf("node utilization:    %6.1f%% over %d ms (node busy %d ms)%n",
                helper.getUtilization(node2, node1), (node2.getSystemClock() - node1.getSystemClock()) / 1_000_000,
                (node2.getProcessClock() - node1.getProcessClock()) / 1_000_000);
        System.out.printf("process utilization: %6.1f%% (process CPU %d ms)%n",
                process2.getUtilization(process1), (process2.getProcessClock() - process1.getProcessClock()) / 1_000_000);
        // Both pairs hold the earlier sample at index 0 and the later one at index 1, so the same
        // loop body serves the busy thread and the sleeping thread.
        for (ThreadUsage[] usages : new ThreadUsage[][] { { busy1, busy2 }, sleeping }) {
            System.out.printf("%s utilization: %6.1f%% (thread CPU %d ms)%n", usages[1].getUserObject(),
                    helper.getUtilization(usages[1], usages[0]),
                    (usages[1].getThreadClock() - usages[0].getThreadClock()) / 1_000_000);
        }
        System.out.println("hardware collector ready: " + helper.isHardwareCollectorReady());
        System.out.println("node usage now: " + helper.getTmpNodeUsagePercent(nodeReference) + "%");
        System.out.println("shared partition statistics: " + Arrays.toString(helper.getSharedPartitionStatistics()));
        System.out.println("XD system stats enabled: " + helper.isEnableXDSystemStats());
    }
}
