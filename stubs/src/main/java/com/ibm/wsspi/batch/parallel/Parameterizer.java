/*
 * Stand-in for the batch runtime's parameterizer SPI (com.ibm.wsspi.batch.parallel.Parameterizer),
 * which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel;

import java.util.Properties;

/**
 * Divides a parallel job into subjobs.
 */
public abstract class Parameterizer {

    public Parameterizer() {
    }

    /** The number of subjobs and the properties of each. */
    public abstract Parameters parameterize(String jobID, String logicalTransactionID, Properties properties);
}
