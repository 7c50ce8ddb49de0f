/*
 * Calls TestParameterizer2SPI and the collector SPI directly, with no program main. It checks the
 * subjob count and the subjob property names built from the job name and the logical transaction
 * ID. It also checks that a bad property value is refused. Last, it checks the Externalizable
 * round trip and its version check.
 */
package com.ibm.ws.tc.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.ibm.wsspi.batch.parallel.Parameters;

/** The rules of TestParameterizer2SPI and of the collector's Externalizable. */
class SubJobSPITest {

    @Test
    void subJobCountAndNamesFromProperties() {
        Properties parms = new Properties();
        // parallel.jobcount sets the subjob count; wsbatch.count is copied into each subjob
        // unchanged.
        parms.setProperty("parallel.jobcount", "3");
        parms.setProperty("wsbatch.count", "50");
        Parameters parameters = new TestParameterizer2SPI().parameterize("job", "job:7", parms);
        assertEquals(3, parameters.getSubJobCount());
        assertEquals(3, parameters.getSubJobProperties().length);
        Properties third = parameters.getSubJobProperties()[2];
        // Worked example: LTX job:7 becomes job_7, then the job name job, then subjob 3 of 3,
        // numbered from 1 though the array index is 2.
        assertEquals("overdraft.credits.job_7.job.subjob.3.of.3", third.getProperty("overdraft.credits"));
        assertEquals("50", third.getProperty("wsbatch.count"));
        // The checkpoint values not given in parms come out as 180 and 5.
        assertEquals("180", third.getProperty("checkpoint.timeout"));
        assertEquals("5", third.getProperty("checkpoint.interval"));

        // without a colon the logical transaction ID is taken as it is
        Properties first = new TestParameterizer2SPI().parameterize("job", "ltx", new Properties())
                .getSubJobProperties()[0];
        // With empty parms the count is 2, so index 0 is named 1.of.2.
        assertEquals("overdraft.debits.ltx.job.subjob.1.of.2", first.getProperty("overdraft.debits"));
    }

    @Test
    void illegalPropertyIsRefused() {
        Properties parms = new Properties();
        parms.setProperty("checkpoint.interval", "often");
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> new TestParameterizer2SPI().parameterize("job", "job:1", parms));
        // The message is the SPI class name, then key=value of the offending property.
        assertEquals(TestParameterizer2SPI.class.getName() + " : illegal property : checkpoint.interval=often",
                e.getMessage());
    }

    @Test
    void collectedDataSurvivesSerialization() throws Exception {
        // The cast is needed because collect's declared return type is wider than the collector
        // class.
        TestCollectorSPIExternalizable collected = (TestCollectorSPIExternalizable) new TestSubJobCollectorSPI()
                .collect("job", "job:1", "job:1:1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(collected);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // A fresh object read from the bytes must carry the same payload, so writeExternal and
            // readExternal agree on the field order.
            assertEquals("collector foobar!", ((TestCollectorSPIExternalizable) in.readObject()).getPayload());
        }
    }

    @Test
    void unknownVersionIsRefused() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // The stream starts with a long, as the message "version found = 2" shows, and 2 is a
            // version readExternal refuses.
            out.writeLong(2L);
            out.writeObject("from another version");
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // readExternal is fed the stream directly on a no-arg instance, bypassing readObject,
            // so only the version check is tested.
            IOException e = assertThrows(IOException.class, () -> new TestCollectorSPIExternalizable().readExternal(in));
            assertTrue(e.getMessage().startsWith("Detected unknown version of TestCollectorExternalizable - version found = 2"),
                    e.getMessage());
        }
    }
}
