/*
 * Tests the per-sender orderer that puts messages into sequence, using a real job queue and short
 * timeouts. orderer() builds one for sender "c\n\s1" with a startup timeout and a missing-message
 * timeout. It feeds one shared consumer, which records what the orderer releases by itself from
 * scheduled jobs; processObject returns what is released directly. process() submits a plain
 * broadcast of length 10. runJobsDueWithin() waits on a latch scheduled just behind the timeout
 * under test.
 */
package com.ibm.ws.wsgroup.p2p;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.son.mesh.JobQueue;
import com.ibm.ws.wsgroup.WsMessageEnvelope;
import com.ibm.ws.wsgroup.p2p.WsMessageEnvelopeOrderer.Dead;
import com.ibm.ws.wsgroup.p2p.WsMessageEnvelopeOrderer.Disabled;

/** The orderer's rules, with short timeouts. */
class WsMessageEnvelopeOrdererTest {

    final JobQueue jobs = new JobQueue("orderer test");
    final WsMessageEnvelope e1 = new WsMessageEnvelope(), e2 = new WsMessageEnvelope(), e3 = new WsMessageEnvelope(),
            e4 = new WsMessageEnvelope(), u4 = new WsMessageEnvelope();

    /** What the orderer hands on by itself. */
    final List<List<WsMessageEnvelope>> consumed = new ArrayList<>();
    /**
     * The boxed length passed with each release, parallel to consumed.
     */
    final List<Integer> consumedLengths = new ArrayList<>();
    /**
     * How many times noteDeath was called. It is read under the consumer's lock.
     */
    int deaths;

    final WsMessageEnvelopeOrderer.Consumer consumer = new WsMessageEnvelopeOrderer.Consumer() {
        // Synchronized on the consumer. The tests lock the consumer when reading its lists,
        // because job-queue threads write them.
        public synchronized void consume(WsMessageEnvelopeOrderer orderer, List<WsMessageEnvelope> envelopes, int boxedLength) {
            consumed.add(envelopes);
            consumedLengths.add(boxedLength);
        }

        public synchronized void noteDeath(WsMessageEnvelopeOrderer orderer) {
            deaths++;
        }
    };

    WsMessageEnvelopeOrderer orderer(long startupTimeout, long missingTimeout) {
        return new WsMessageEnvelopeOrderer("c\\n\\s1", startupTimeout, missingTimeout, jobs, consumer);
    }

    /** A broadcast of length 10 from a sender whose previous message was prev. */
    static List<WsMessageEnvelope> process(WsMessageEnvelopeOrderer o, WsMessageEnvelope env, long prev, long seq)
            throws Exception {
        // Passes prev for both predecessor arguments and zero for both flag bytes. The result is
        // the list of envelopes released by this call.
        return o.processObject(env, 10, prev, prev, seq, (byte) 0, (byte) 0, System.currentTimeMillis()).envelopes;
    }

    /** Waits until the jobs due within delayMillis have run. */
    void runJobsDueWithin(long delayMillis) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // Relies on jobs due earlier running before this latch job. The wait fails after 5
        // seconds.
        jobs.schedule(done::countDown, delayMillis);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    void heldUntilItsPredecessorAndDuplicatesDropped() throws Exception {
        WsMessageEnvelopeOrderer o = orderer(1000, 10000);
        // The first message, with prev 0 and seq 1, is released at once.
        assertEquals(List.of(e1), process(o, e1, 0, 1));
        // e3 names seq 2 as its predecessor, which has not arrived, so it is held.
        assertEquals(List.of(), process(o, e3, 2, 3));
        assertEquals(List.of(), process(o, e3, 2, 3), "duplicate of a held message");
        WsMessageEnvelopeOrderer.ReplyFromProcessObject reply = o.processObject(e2, 10, 1, 1, 2, (byte) 0, (byte) 0, 0);
        assertEquals(List.of(e2, e3), reply.envelopes);
        // e2 fills the gap and releases e2 and then e3, with datalength 10 + 10 = 20.
        assertEquals(20, reply.datalength);
        assertEquals(List.of(), process(o, e2, 1, 2), "duplicate of a released message");
        // A recipient of unicast #4 waits for it, not for broadcast #3.
        assertEquals(List.of(), o.processObject(e4, 10, 3, 4, 5, (byte) 1, (byte) 0, 0).envelopes);
        // u4 with seq 4 releases itself and then the held e4 with seq 5. e4 was waiting on 4
        // rather than on broadcast 3.
        assertEquals(List.of(u4, e4), o.processObject(u4, 10, 3, 3, 4, (byte) 0, (byte) 1, 0).envelopes);
    }

    @Test
    void unknownSenderReleasedFromLowestAfterStartupTimeout() throws Exception {
        // A 50 ms startup timeout. Nothing has been seen from this sender yet.
        WsMessageEnvelopeOrderer o = orderer(50, 10000);
        long start = System.currentTimeMillis();
        assertEquals(List.of(), process(o, e3, 2, 3));
        // With no known position for the sender, both messages are held, even though e2 comes
        // right before e3.
        assertEquals(List.of(), process(o, e2, 1, 2));
        runJobsDueWithin(60);
        synchronized (consumer) {
            // When the startup timeout runs out, a job releases everything held from the lowest,
            // e2, as one batch of length 20 through the consumer.
            assertEquals(List.of(List.of(e2, e3)), consumed);
            assertEquals(List.of(20), consumedLengths);
        }
        // The release did not happen before the 50 ms timeout.
        assertTrue(System.currentTimeMillis() - start >= 50);
        // After that release, seq 4 follows seq 3 and is released directly.
        assertEquals(List.of(e4), process(o, e4, 3, 4));
    }

    @Test
    void missingMessageMakesSenderDeadUntilRevived() throws Exception {
        // A 50 ms missing-message timeout.
        WsMessageEnvelopeOrderer o = orderer(1000, 50);
        assertEquals(List.of(e1), process(o, e1, 0, 1));
        assertEquals(List.of(), process(o, e3, 2, 3));
        // e2 never arrives, so after the timeout the sender is reported dead once and e3 stays
        // held.
        runJobsDueWithin(60);
        synchronized (consumer) {
            assertEquals(1, deaths);
        }
        // While the sender is dead, further messages throw Dead instead of being held.
        assertThrows(Dead.class, () -> process(o, e4, 3, 4));

        o.beRevived();
        // Revival works through a job. Once that job has run, the held e3 has been released
        // through the consumer.
        runJobsDueWithin(0);
        synchronized (consumer) {
            assertEquals(List.of(List.of(e3)), consumed);
        }
        assertEquals(List.of(e4), process(o, e4, 3, 4));
        // The message that was missing arrives after its successor was released, so it is dropped.
        assertEquals(List.of(), process(o, e2, 1, 2), "the missing message, too late");
    }

    @Test
    void disabledDropsHeldMessagesAndRefuses() throws Exception {
        WsMessageEnvelopeOrderer o = orderer(1000, 50);
        process(o, e1, 0, 1);
        process(o, e3, 2, 3);
        // Disabling drops e3, which was held waiting for e2.
        o.setEnabled(false);
        assertThrows(Disabled.class, () -> process(o, e2, 1, 2));
        assertThrows(Disabled.class, o::beRevived);
        // Waits past the missing-message timeout: with the orderer disabled, no death is noted and
        // nothing is released.
        runJobsDueWithin(60);
        synchronized (consumer) {
            assertEquals(0, deaths);
            assertEquals(List.of(), consumed);
        }
    }
}
