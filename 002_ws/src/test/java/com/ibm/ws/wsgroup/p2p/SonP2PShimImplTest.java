/*
 * Tests a shim that gives each group member membership events and messages over the peer overlay.
 * start() builds a full member. It sets the config for the cell named before the first backslash,
 * builds a shim with the given bridged cells, registers a Member as its callback, starts it, and
 * records the shim and the peer for end(). boot() adds bare peers that carry only a node property,
 * to check which peers count as members. Member turns each callback into a string. Its await
 * methods poll until enough events have arrived or 15 seconds have passed.
 */
package com.ibm.ws.wsgroup.p2p;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.ibm.son.mesh.Peer;
import com.ibm.ws.p2p.P2POverlayConfig;
import com.ibm.ws.p2p.P2POverlayHelper;
import com.ibm.ws.wsgroup.WsMessageEnvelope;
import com.ibm.ws.xd.agent.config.manager.prefs.ConfigService;

/** Members of one cell in one JVM, each with a shim, as the host runs them. Each test has a cell of its own. */
class SonP2PShimImplTest {

    /**
     * An envelope whose toString is its text, so message events read like "bc\n\s1: e3".
     */
    static class Text extends WsMessageEnvelope {
        final String text;

        Text(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }

    /** A member: its shim and what its callback was told. */
    static class Member implements P2PShim.Callback {
        SonP2PShimImpl shim;
        final List<String> events = new ArrayList<>();
        /**
         * The sum of the length arguments of all message callbacks, compared against boxed()
         * sizes.
         */
        int datalength;

        public synchronized void calledWhenSystemIsReady() {
            events.add("ready");
        }

        public synchronized void calledWhenNewMemberJoins(String memberName, Properties properties) {
            events.add("join " + memberName);
        }

        public synchronized void calledWhenMemberLeaves(String memberName) {
            events.add("leave " + memberName);
        }

        /**
         * Adds one event per envelope in the batch but adds length only once per call, because
         * length covers the whole batch.
         */
        public synchronized void calledWhenMessageArrives(String sender, WsMessageEnvelope[] envelopes, int length) {
            for (WsMessageEnvelope envelope : envelopes) {
                events.add(sender + ": " + envelope);
            }
            datalength += length;
        }

        /** The first n events, once there are n. */
        synchronized List<String> await(int n) throws InterruptedException {
            // The callbacks never notify. wait(20) releases the monitor so that the synchronized
            // callbacks can add events, and the loop re-checks every 20 ms until the 15-second
            // deadline.
            long deadline = System.currentTimeMillis() + 15000;
            while (events.size() < n && System.currentTimeMillis() < deadline) {
                wait(20);
            }
            // On timeout, the test fails and the message shows the events seen so far.
            assertTrue(events.size() >= n, "only " + events);
            // Returns a copy of the first n events, so events added later do not change what the
            // test checks.
            return new ArrayList<>(events.subList(0, n));
        }

        synchronized List<String> messages() {
            // A message event is recognised by ": ". The ready, join and leave events never
            // contain it.
            return events.stream().filter(e -> e.contains(": ")).toList();
        }

        /** The messages, once there are n. */
        synchronized List<String> awaitMessages(int n) throws InterruptedException {
            long deadline = System.currentTimeMillis() + 15000;
            while (messages().size() < n && System.currentTimeMillis() < deadline) {
                wait(20);
            }
            // No assertion here. The caller's assertEquals shows whatever arrived before the
            // deadline.
            return messages();
        }
    }

    final List<SonP2PShimImpl> shims = new ArrayList<>();
    final List<Peer> peers = new ArrayList<>();

    Member start(String name, String... bridgedCells) throws Exception {
        // For "m\n\s1" the cell is "m"; the node and server names passed here are always "n" and
        // "s".
        ConfigService.setConfigService(new ConfigService(name.substring(0, name.indexOf('\\')), "n", "s"));
        Member member = new Member();
        member.shim = new SonP2PShimImpl(name, null, new P2POverlayConfig(List.of(bridgedCells), 1000, false));
        // Registered before start(), because the tests expect "ready" as the member's first event.
        member.shim.registerCallback(member);
        member.shim.start();
        shims.add(member.shim);
        peers.add(P2POverlayHelper.getPeer(name));
        return member;
    }

    Peer boot(String name, boolean inOdc) {
        // A peer with no shim. Its node property carries the name, empty properties and whether it
        // is in ODC.
        Peer peer = new Peer(new P2PShimNodeProperty(name, new Properties(), inOdc));
        peer.boot();
        peers.add(peer);
        return peer;
    }

    static void drain(Peer peer) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        peer.jobs.add(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    static int boxed(String text) {
        // The boxed size of a text envelope: the amount a receiver's datalength should grow by for
        // it.
        return P2PGroupMessageEnvelope.box(new Text(text)).length;
    }

    @AfterEach
    void end() {
        // Stops the shims before shutting down their peers.
        shims.forEach(SonP2PShimImpl::stop);
        peers.forEach(Peer::shutdown);
    }

    @Test
    void membership() throws Exception {
        // s1 bridges cell "b", which decides the booted peers' fate below.
        Member s1 = start("m\\n\\s1", "b");
        start("m\\n\\s2");
        start("m\\n\\s3");
        List<String> events = s1.await(3);
        assertEquals("ready", events.get(0));
        // The two joins may arrive in either order.
        assertEquals(Set.of("join m\\n\\s2", "join m\\n\\s3"), Set.copyOf(events.subList(1, 3)));

        boot("o\\n\\x", true);
        boot("m\\n\\y", false);
        boot("b\\n\\x", true);
        // Of the three bare peers, only "b\n\x" joins. "o\n\x" is in ODC but in an unbridged cell.
        // "m\n\y" is in s1's own cell but not in ODC. "b\n\x" is in ODC in the bridged cell.
        assertEquals("join b\\n\\x", s1.await(4).get(3));
        String dump = s1.shim.dumpStateMedium();
        assertFalse(dump.contains("o\\n\\x"), "other cell");
        assertFalse(dump.contains("m\\n\\y"), "not in ODC");

        // Only s2's peer is shut down, not its shim, and that alone makes s1 see s2 leave.
        P2POverlayHelper.getPeer("m\\n\\s2").shutdown();
        assertEquals("leave m\\n\\s2", s1.await(5).get(4));
        // Exactly five events: the two bare peers that did not join produced nothing.
        assertEquals(5, s1.events.size());
    }

    @Test
    void broadcastsArriveInOrderAtEveryOtherMember() throws Exception {
        Member s1 = start("bc\\n\\s1");
        Member s2 = start("bc\\n\\s2");
        Member s3 = start("bc\\n\\s3");
        List<String> sent = new ArrayList<>();
        int length = 0;
        // Twelve broadcasts. For each, sent records the expected event and length adds its boxed
        // size.
        for (int i = 1; i <= 12; i++) {
            s1.shim.broadcastEnvelope(new Text("e" + i));
            sent.add("bc\\n\\s1: e" + i);
            length += boxed("e" + i);
        }
        for (Member receiver : List.of(s2, s3)) {
            // Each other member gets all twelve in send order, and its datalength equals the sum
            // of the boxed sizes.
            assertEquals(sent, receiver.awaitMessages(sent.size()));
            assertEquals(length, receiver.datalength);
        }
        // The sender does not hear its own broadcasts.
        assertEquals(List.of(), s1.messages());
    }

    @Test
    void callbackAfterAFailingOneHearsEveryMessage() throws Exception {
        Member s1 = start("cf\\n\\s1");
        // Built by hand rather than with start(), because s2 needs a failing callback registered
        // ahead of its real one.
        ConfigService.setConfigService(new ConfigService("cf", "n", "s"));
        Member s2 = new Member();
        s2.shim = new SonP2PShimImpl("cf\\n\\s2", null, new P2POverlayConfig(List.of(), 1000, false));
        s2.shim.registerCallback(new Member() {
            public void calledWhenMessageArrives(String sender, WsMessageEnvelope[] envelopes, int length) {
                // This first callback throws on every message. The Member registered after it must
                // still hear e1 and e2.
                throw new IllegalStateException("callback fails");
            }
        });
        s2.shim.registerCallback(s2);
        s2.shim.start();
        shims.add(s2.shim);
        peers.add(P2POverlayHelper.getPeer("cf\\n\\s2"));
        s1.shim.broadcastEnvelope(new Text("e1"));
        s1.shim.broadcastEnvelope(new Text("e2"));
        assertEquals(List.of("cf\\n\\s1: e1", "cf\\n\\s1: e2"), s2.awaitMessages(2));
    }

    @Test
    void unicastsAndBroadcastsKeepTheSendersOrder() throws Exception {
        Member s1 = start("uc\\n\\s1");
        Member s2 = start("uc\\n\\s2");
        Member s3 = start("uc\\n\\s3");
        // Waits for s1's ready and both joins, so s2 is known before the unicasts go out.
        s1.await(3);
        // The target name comes from the lambda. On success, the return value is the boxed length
        // of what was sent.
        int u1 = s1.shim.sendEnvelope(new Text("u1"), () -> "uc\\n\\s2");
        int u2 = s1.shim.sendEnvelope(new Text("u2"), () -> "uc\\n\\s2");
        s1.shim.broadcastEnvelope(new Text("b2"));
        assertEquals(boxed("u1"), u1);
        // A target that is not a member sends nothing and returns 0.
        assertEquals(0, s1.shim.sendEnvelope(new Text("u3"), () -> "uc\\n\\nobody"));

        // s2 gets both unicasts and then the broadcast, in the order s1 sent them. s3 gets only
        // the broadcast.
        assertEquals(List.of("uc\\n\\s1: u1", "uc\\n\\s1: u2", "uc\\n\\s1: b2"), s2.awaitMessages(3));
        assertEquals(u1 + u2 + boxed("b2"), s2.datalength);
        assertEquals(List.of("uc\\n\\s1: b2"), s3.awaitMessages(1));
    }

    @Test
    void lostMessageEndsInLeaveAndJoinThenLaterMessages() throws Exception {
        Member s2 = start("ls\\n\\s2");
        // s1 is a bare peer with no shim. The test writes its broadcasts directly through its
        // bcastMgr.
        Peer s1 = P2POverlayHelper.getPeer("ls\\n\\s1");
        peers.add(s1);
        assertEquals(Set.of("ready", "join ls\\n\\s1"), Set.copyOf(s2.await(2)));

        // s1 sends as its BroadcastRateLimiter would; its second broadcast is lost.
        P2PMessageSender sender = new P2PMessageSender();
        s1.bcastMgr.broadcast(new P2PGroupMessageEnvelope[] { sender.createBcast("ls\\n\\s1", new Text("e1")) });
        // e2 is created, and so takes a sequence number, but is never broadcast. That leaves a gap
        // after e1 at s2.
        sender.createBcast("ls\\n\\s1", new Text("e2"));
        s1.bcastMgr.broadcast(new P2PGroupMessageEnvelope[] { sender.createBcast("ls\\n\\s1", new Text("e3")) });

        // After the shim's missing-message timeout (10 s).
        assertEquals(List.of("ls\\n\\s1: e1", "leave ls\\n\\s1", "join ls\\n\\s1", "ls\\n\\s1: e3"),
                s2.await(6).subList(2, 6));
        // After the leave and rejoin, s1's next broadcast is delivered normally.
        s1.bcastMgr.broadcast(new P2PGroupMessageEnvelope[] { sender.createBcast("ls\\n\\s1", new Text("e4")) });
        assertEquals("ls\\n\\s1: e4", s2.await(7).get(6));
    }

    @Test
    void stoppedMemberHearsNoMore() throws Exception {
        Member s1 = start("st\\n\\s1");
        Member s2 = start("st\\n\\s2");
        Member s3 = start("st\\n\\s3");
        s1.await(3);
        // Both s1 and s3 must have seen ready and two joins before s3 stops.
        s3.await(3);
        // Only s3's shim stops. Its peer keeps running.
        s3.shim.stop();
        s1.shim.broadcastEnvelope(new Text("e1"));
        assertEquals(List.of("st\\n\\s1: e1"), s2.awaitMessages(1));
        // Drains s3's peer, so anything it received for e1 has been handled before its state is
        // checked.
        drain(P2POverlayHelper.getPeer("st\\n\\s3"));
        // s3 holds no orderer for s1, so it took in nothing after stopping.
        assertTrue(s3.shim.dumpStateMedium().contains("st\\n\\s1: orderer=null"), "s3 took no message");
        assertEquals(3, s3.events.size());

        String dump = s1.shim.dumpStateMedium();
        for (String member : List.of("st\\n\\s1", "st\\n\\s2", "st\\n\\s3")) {
            // s1's dump still lists all three members, including the stopped s3, because stopping
            // the shim did not make it leave.
            assertTrue(dump.contains("\n" + member + ": addr="), dump);
        }
    }
}
