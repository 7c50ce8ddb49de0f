/*
 * Stand-in for the batch runtime's subjob parameters (com.ibm.wsspi.batch.parallel.Parameters),
 * which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel;

import java.util.Properties;

/**
 * What a Parameterizer returns: the subjob count and one set of properties per subjob.
 */
public class Parameters {
    private int subJobCount;
    private Properties[] subJobProperties;

    public Parameters() {
    }

    public int getSubJobCount() {
        return subJobCount;
    }

    public void setSubJobCount(int subJobCount) {
        this.subJobCount = subJobCount;
    }

    public Properties[] getSubJobProperties() {
        return subJobProperties;
    }

    public void setSubJobProperties(Properties[] subJobProperties) {
        this.subJobProperties = subJobProperties;
    }
}
