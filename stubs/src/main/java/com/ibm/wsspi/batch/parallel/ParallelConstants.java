/*
 * Stand-in for the batch runtime's parallel-job constants
 * (com.ibm.wsspi.batch.parallel.ParallelConstants), which can't be had outside the server.
 * Each SPI name is the SPI's class name.
 */
package com.ibm.wsspi.batch.parallel;

/**
 * Names of the parallel-job SPIs and of the subjob properties.
 */
public class ParallelConstants {
    public static final String PARAMETERIZER_SPI = "com.ibm.wsspi.batch.parallel.Parameterizer";
    public static final String LIFECYCLE_SPI = "com.ibm.wsspi.batch.LifeCycle";
    public static final String SYNCHRONIZATION_SPI = "com.ibm.wsspi.batch.parallel.logicalTX.Synchronization";
    public static final String SUBJOB_COLLECTOR_SPI = "com.ibm.wsspi.batch.parallel.status.SubJobCollector";
    public static final String SUBJOB_ANALYZER_SPI = "com.ibm.wsspi.batch.parallel.status.SubJobAnalyzer";

    /** Subjob property: the name of the parallel job the subjob belongs to. */
    public static final String PARALLEL_JOBNAME_PROPERTY = "com.ibm.wsspi.batch.parallel.jobname";
    /** Subjob property: the logical transaction ID of the parallel job. */
    public static final String LTXID_PROPERTY = "com.ibm.wsspi.batch.parallel.logicalTXID";
}
