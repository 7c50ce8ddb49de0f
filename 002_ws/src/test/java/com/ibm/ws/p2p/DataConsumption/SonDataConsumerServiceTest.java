/*
 * Tests a per-process data-consumer service, with several processes of one cell running in one JVM
 * over the peer overlay. Each test creates its processes with process(). That method installs the
 * process's config, builds its service and records its peer, so that drain() and end() can reach
 * every peer. Consumers and announcement listeners are lambdas that append to shared lists under a
 * lock. The tests register or send, then call drain() before asserting, so that whatever the peers
 * have queued has been handled.
 */
package com.ibm.ws.p2p.DataConsumption;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.ejs.ras.Tr;
import com.ibm.son.mesh.Peer;
import com.ibm.ws.p2p.P2POverlayHelper;
import com.ibm.ws.xd.agent.config.manager.prefs.ConfigService;

/** Several processes of one cell in one JVM, each with its own data-consumer service. */
class SonDataConsumerServiceTest {

    /**
     * Peers of the processes made by process(), in creation order. drain() walks them and end()
     * shuts each down. The second test relies on index 1 being its second process.
     */
    final List<Peer> peers = new ArrayList<>();
    /**
     * One entry per delivery, as "name subject from content", for example "a cpu d1\n\p1 42%". The
     * callbacks lock it because they are fed from the peers' jobs.
     */
    final List<String> received = new ArrayList<>();
    /**
     * Announced identifiers in arrival order, cast so that the tests can read the process name, IP
     * bytes and TCP port.
     */
    final List<SonConsumerIdentifier> announced = new ArrayList<>();

    /** The process c\n\server; each test has a cell of its own. */
    SonDataConsumerService process(String cell, String server) throws Exception {
        // Replaces the global config before the service is built, so processes must be created one
        // after another, each under its own cell and server.
        ConfigService.setConfigService(new ConfigService(cell, "n", server));
        SonDataConsumerService service = new SonDataConsumerService();
        // The peer is looked up by the process name cell + "\n\" + server, for example "d1\n\p2".
        // Announcements and received lines carry the same name.
        peers.add(P2POverlayHelper.getPeer(cell + "\\n\\" + server));
        return service;
    }

    DataConsumer consumer(String name) {
        return (subject, from, content) -> {
            synchronized (received) {
                received.add(name + " " + subject + " " + from + " " + content);
            }
        };
    }

    ConsumerAnnouncementConsumer announcements() {
        return (subject, id) -> {
            synchronized (announced) {
                announced.add((SonConsumerIdentifier) id);
            }
        };
    }

    /** Runs the jobs already queued on the peers: what was sent to them has arrived. */
    void drain() throws InterruptedException {
        for (Peer peer : peers) {
            CountDownLatch done = new CountDownLatch(1);
            // The latch job is queued behind everything already on the peer. When it runs, the
            // earlier jobs have run, provided that the peer takes its jobs in queue order. A wait
            // of more than 5 seconds fails the test.
            peer.jobs.add(done::countDown);
            assertTrue(done.await(5, TimeUnit.SECONDS));
        }
    }

    @AfterEach
    void end() {
        // Shuts down every peer, even when the test failed, so that no overlay traffic reaches a
        // later test.
        peers.forEach(Peer::shutdown);
    }

    @Test
    void dataReachesTheConsumersOfItsSubject() throws Exception {
        SonDataConsumerService p1 = process("d1", "p1");
        SonDataConsumerService p2 = process("d1", "p2");
        SonDataConsumerService p3 = process("d1", "p3");
        // p1 subscribes before any consumer registers, so every "cpu" registration after this
        // point can be announced to it.
        p1.registerForNewConsumerAnnouncements("cpu", announcements());
        p2.registerAsDataConsumer("cpu", consumer("a"));
        p2.registerAsDataConsumer("cpu", consumer("b"));
        p3.registerAsDataConsumer("cpu", consumer("c"));
        p3.registerAsDataConsumer("mem", consumer("m"));
        drain();
        // Four registrations give two announcements. Consumers a and b share process p2 and give
        // one announcement. The "mem" consumer on p3 is not announced to a "cpu" listener.
        assertEquals(List.of("d1\\n\\p2", "d1\\n\\p3"), announced.stream().map(SonConsumerIdentifier::getProcessName).toList());

        p1.sendToAllConsumers("cpu", "42%");
        drain();
        // All three "cpu" consumers get the data, including both on p2, and each reports p1 as the
        // sender. The size check catches duplicates that the Set comparison would hide.
        assertEquals(Set.of("a cpu d1\\n\\p1 42%", "b cpu d1\\n\\p1 42%", "c cpu d1\\n\\p1 42%"), Set.copyOf(received));
        assertEquals(3, received.size());

        received.clear();
        // announced.get(1) is p3's identifier, so only consumer c receives "7%". Consumers a and b
        // on p2 get nothing.
        p1.sendToOneConsumer("cpu", announced.get(1), "7%");
        drain();
        assertEquals(List.of("c cpu d1\\n\\p1 7%"), received);
    }

    @Test
    void newConsumerAnnouncedAndUnregisteredOneNoLongerFed() throws Exception {
        SonDataConsumerService p1 = process("d2", "p1");
        SonDataConsumerService p2 = process("d2", "p2");
        DataConsumer m = consumer("m");
        p1.registerForNewConsumerAnnouncements("mem", announcements());
        p2.registerAsDataConsumer("mem", m);
        drain();
        Peer p2Peer = peers.get(1);
        assertEquals(1, announced.size());
        assertEquals("d2\\n\\p2", announced.get(0).getProcessName());
        // The identifier carries the IP bytes and TCP port of p2's own peer node.
        assertArrayEquals(p2Peer.thisNode.ip, announced.get(0).getIpBytes());
        assertEquals(p2Peer.thisNode.tcpPort, announced.get(0).getTcpPort());

        p2.unregisterAsDataConsumer("mem", m);
        drain();
        p1.sendToAllConsumers("mem", "1 GB");
        drain();
        // After unregistering and draining, the send reaches no one.
        assertEquals(List.of(), received);

        // p1 saw the consumer go: it comes back as a new one.
        p2.registerAsDataConsumer("mem", m);
        drain();
        // The re-registration counts as a new consumer and is announced a second time.
        assertEquals(2, announced.size());
        p1.sendToAllConsumers("mem", "2 GB");
        drain();
        assertEquals(List.of("m mem d2\\n\\p1 2 GB"), received);
    }

    @Test
    void failedSendIsReportedByTheService() throws Exception {
        SonDataConsumerService p1 = process("d4", "p1");
        SonDataConsumerService p2 = process("d4", "p2");
        p2.registerAsDataConsumer("cpu", consumer("a"));
        drain();
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setProperty(Tr.TRACE_PROPERTY, "debug");
        // Trace is switched to debug and System.out is captured. The finally block restores both,
        // even if the send throws.
        System.setOut(new PrintStream(trace, true));
        try {
            // an Object in the list cannot be serialised
            assertDoesNotThrow(() -> p1.sendToAllConsumers("cpu", new ArrayList<>(List.of(new Object()))));
        } finally {
            System.setOut(out);
            System.clearProperty(Tr.TRACE_PROPERTY);
        }
        // The failure shows up only in the trace, naming the target process, because the send
        // itself does not throw.
        assertTrue(trace.toString().contains("IO Exception on send to consumer d4\\n\\p2"), trace.toString());
        drain();
        assertEquals(List.of(), received);
    }

    @Test
    void foreignIdentifierRefused() throws Exception {
        SonDataConsumerService p1 = process("d3", "p1");
        // An identifier that this service did not create is rejected at once, before anything is
        // sent.
        assertThrows(IllegalArgumentException.class, () -> p1.sendToOneConsumer("cpu", new ConsumerIdentifier() {
        }, "x"));
    }
}
