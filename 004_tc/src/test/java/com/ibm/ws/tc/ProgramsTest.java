/*
 * Runs each test program's main with stdout and stderr captured, then checks the printed lines,
 * the stderr text and the parallel job context the program leaves behind. Some tests pick another
 * SPI class through a system property. cleanUp clears those properties and the context after each
 * test, so the next test sees the defaults again.
 */
package com.ibm.ws.tc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContext;
import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContextMgr;
import com.ibm.ws.tc.spi.TestContextSPI;
import com.ibm.wsspi.batch.parallel.ParallelConstants;
import com.ibm.wsspi.batch.parallel.Parameters;

/** Each of the six programs run by its main, on the SPI implementations that ship in grid-spi.properties. */
class ProgramsTest {

    /**
     * Collects stderr over every run in one test; JUnit makes a new instance per test method, so
     * it starts empty each time.
     */
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    interface Program {
        void run() throws Exception;
    }

    /** Runs the program and returns the lines it printed on stdout; stderr goes to err. */
    private List<String> run(Program program) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The original streams are restored in finally, so the console comes back even when the
        // program throws; the exception still reaches the caller.
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        // Autoflush makes each println reach the buffer at once.
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        try {
            program.run();
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
        }
        // lines() splits on any line terminator and yields no empty last element for a trailing
        // newline, so three printed lines give three elements.
        return out.toString().lines().toList();
    }

    @AfterEach
    void cleanUp() {
        System.clearProperty(ParallelConstants.PARAMETERIZER_SPI);
        System.clearProperty(ParallelConstants.SUBJOB_ANALYZER_SPI);
        // Drops the context a program left, so getContext in a later test cannot read it.
        ParallelJobManagerInternalContextMgr.removeContext();
    }

    @Test
    void testCaseStopsAtTheRollbackOfBeforeCompletion() throws Exception {
        // Output stops at before completion, and run returns normally, so the rollback exception
        // reaches stderr without leaving main.
        assertEquals(List.of("parameterizer received control", "lifecycle received control",
                "begin received control", "before completion received control"),
                run(() -> TestCase.main(new String[0])));
        assertTrue(err.toString().startsWith("com.ibm.wsspi.batch.parallel.logicalTX.RollbackLogicalTXException"),
                err.toString());
    }

    @Test
    void analyzerGetsDataRcAndGivesTheReturnCode() throws Exception {
        // The "null" line follows the subjob data step; the rollback analyzer below prints no such
        // line.
        assertEquals(List.of("analyze subjob data received control", "null", "analyze rc received control",
                "getReturnCode received control"), run(() -> TestAnalyzer.main(new String[0])));
    }

    @Test
    void rollbackOfTheAnalyzerIsDealtWith() throws Exception {
        System.setProperty(ParallelConstants.SUBJOB_ANALYZER_SPI, "com.ibm.ws.tc.spi.TestSubJobAnalyzerSPIRollback");
        assertEquals(List.of("analyze subjob data received control", "analyze rc received control",
                "getReturnCode received control and will throw a rollback exception. Deal with it!"),
                run(() -> TestAnalyzer.main(new String[0])));
    }

    @Test
    void collectorIsCalledInASubJobContext() throws Exception {
        assertEquals(List.of("collect subjob data received control"), run(() -> TestCollector.main(new String[0])));
    }

    @Test
    void parameterizerGivesTwoSubJobs() throws Exception {
        // Properties.toString follows hash order, not insertion order, which is why prop2 comes
        // before prop1.
        assertEquals(List.of("parameterizer received control", "subjob 0, properties= {prop2=value1, prop1=value1}",
                "subjob 1, properties= {prop2=value2, prop1=value2}"), run(() -> TestParameterizer.main(new String[0])));
        // The context outlives main because cleanUp runs only after the assertions; both name and
        // ID are foo:1.
        ParallelJobManagerInternalContext ctx = ParallelJobManagerInternalContextMgr.getContext();
        assertEquals("foo:1", ctx.getParallelJobName());
        assertEquals("foo:1", ctx.getLogicalTransactionID());
    }

    @Test
    void parameterizerChosenBySystemProperty() throws Exception {
        System.setProperty(ParallelConstants.PARAMETERIZER_SPI, "com.ibm.ws.tc.spi.TestParameterizer2SPI");
        // Only the count of lines is checked; the result is read back from the context instead.
        assertEquals(2, run(() -> TestParameterizer.main(new String[0])).size());
        Parameters parameters = ParallelJobManagerInternalContextMgr.getContext().getParameters();
        assertEquals(2, parameters.getSubJobCount());
        Properties second = parameters.getSubJobProperties()[1];
        // From LTX foo:1 and job foo:1: the LTX's colon becomes an underscore (foo_1), then the
        // job name, then subjob 2 of 2.
        assertEquals("overdraft.credits.foo_1.foo:1.subjob.2.of.2", second.getProperty("overdraft.credits"));
        assertEquals("overdraft.debits.foo_1.foo:1.subjob.2.of.2", second.getProperty("overdraft.debits"));
    }

    @Test
    void failingParameterizersEndInNullPointerException() throws Exception {
        System.setProperty(ParallelConstants.PARAMETERIZER_SPI, "com.ibm.ws.tc.spi.TestParameterizerSPIFailure");
        // The property is overwritten between the calls, so each run uses the class set just
        // before it, and both must end with NullPointerException thrown out of main.
        assertThrows(NullPointerException.class, () -> run(() -> TestParameterizer.main(new String[0])));
        System.setProperty(ParallelConstants.PARAMETERIZER_SPI, "com.ibm.ws.tc.spi.TestParameterizerSPIFailureThrowsNPE");
        assertThrows(NullPointerException.class, () -> run(() -> TestParameterizer.main(new String[0])));
    }

    @Test
    void failedBeforeCompletionRollsTheLogicalTransactionBack() throws Exception {
        // After the failed before completion come rollback and after completion, in that order.
        assertEquals(List.of("begin received control", "before completion received control",
                "rollback received control", "after completion received control"),
                run(() -> TestSynchronization.main(new String[0])));
        ParallelJobManagerInternalContext ctx = ParallelJobManagerInternalContextMgr.getContext();
        assertTrue(ctx.getLogicalTranactionRolledBack());
        // The ID has a third part here, unlike the foo:1 that the parameterizer program leaves.
        assertEquals("foo:1:2", ctx.getLogicalTransactionID());
    }

    @Test
    void contextsOfTheParallelJobAndOfTheSubJob() throws Exception {
        List<String> lines = run(() -> TestContextSPI.main(new String[0]));
        assertEquals(6, lines.size());
        // The first three lines show the parallel job context through three lookups and the last
        // three the subjob context; the text after "=" in each group's first line is reused so
        // every line can be compared exactly.
        String job = lines.get(0).substring("pjmctx=".length());
        String subJob = lines.get(3).substring("sjictx=".length());
        assertTrue(job.startsWith("com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContext@"), job);
        assertTrue(subJob.startsWith("com.ibm.ws.batch.parallel.context.SubJobInternalContext@"), subJob);
        assertEquals(List.of("pjmctx=" + job, "pjmictx=" + job, "jsmctx=" + job,
                "sjictx=" + subJob, "sjctx=" + subJob, "jsmctx=" + subJob), lines);
        // The two groups must name different objects.
        assertNotEquals(job, subJob);
        // No exception may appear on stderr even though main returned.
        assertFalse(err.toString().contains("Exception"));
    }
}
