package com.ibm.examples;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import com.ibm.ws.p2p.DataConsumption.DataConsumer;
import com.ibm.ws.p2p.DataConsumption.DataConsumerService;
import com.ibm.ws.p2p.DataConsumption.SonDataConsumerService;
import com.ibm.ws.p2p.P2POverlayConfig;
import com.ibm.ws.p2p.P2POverlayHelper;
import com.ibm.ws.wsgroup.WsMessageEnvelope;
import com.ibm.ws.wsgroup.p2p.P2PShim;
import com.ibm.ws.wsgroup.p2p.SonP2PShimImpl;
import com.ibm.ws.xd.agent.config.manager.prefs.ConfigService;

/**
 * 002_ws: the host's part. Three members of cell c1 run in one JVM, each with a P2P shim and a
 * callback that prints what it gets: s1 broadcasts three envelopes and sends one to s2, s3 stops.
 * Then the data-consumer service of each process: s2 and s3 register consumers of "cpu", s1
 * sends to all consumers, and is told of a new consumer of "mem".
 */
public class P2PExample {

    static final String[] MEMBERS = { "c1\\n1\\s1", "c1\\n1\\s2", "c1\\n1\\s3" };

    /** The host's own messages. */
    static class Text extends WsMessageEnvelope {
        final String text;

        Text(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }

    /** Prints what the shim tells its member. */
    static class Printer implements P2PShim.Callback {
        final String member;

        Printer(String member) {
            this.member = member;
        }

        public void calledWhenSystemIsReady() {
            System.out.println(member + ": ready");
        }

        public void calledWhenNewMemberJoins(String memberName, Properties properties) {
            System.out.println(member + ": " + memberName + " joins");
        }

        public void calledWhenMemberLeaves(String memberName) {
            System.out.println(member + ": " + memberName + " leaves");
        }

        public void calledWhenMessageArrives(String sender, WsMessageEnvelope[] envelopes, int datalength) {
            System.out.println(member + ": from " + sender + " " + Arrays.toString(envelopes) + ", " + datalength + " bytes");
        }
    }

    /** The data-consumer service of the process named c1\n1\server. */
    static DataConsumerService process(String server) throws Exception {
        ConfigService.setConfigService(new ConfigService("c1", "n1", server));
        if (server.equals("s1")) {
            return SonDataConsumerService.getInstance();
        }
        // Other processes of this JVM: the service's own constructor, as each process builds it.
        return new SonDataConsumerService() {
        };
    }

    static DataConsumer printer(String name) {
        return (subject, from, content) -> System.out.println(name + ": " + subject + " from " + from + ": " + content);
    }

    static void pause() throws InterruptedException {
        Thread.sleep(300);
    }

    public static void main(String[] args) throws Exception {
        ConfigService.setConfigService(new ConfigService("c1", "n1", "s1"));
        P2POverlayConfig config = new P2POverlayConfig(List.of(), 30000, false);
        SonP2PShimImpl[] shims = new SonP2PShimImpl[MEMBERS.length];
        for (int i = 0; i < MEMBERS.length; i++) {
            System.out.println("-- " + MEMBERS[i] + " starts");
            shims[i] = new SonP2PShimImpl(MEMBERS[i], "context of " + MEMBERS[i], config);
            shims[i].registerCallback(new Printer(MEMBERS[i]));
            shims[i].start();
            pause();
        }

        System.out.println("-- s1 broadcasts e1, e2, e3 and sends u1 to s2");
        for (String text : new String[] { "e1", "e2", "e3" }) {
            shims[0].broadcastEnvelope(new Text(text));
        }
        pause();
        int length = shims[0].sendEnvelope(new Text("u1"), () -> MEMBERS[1]);
        System.out.println("sent u1, " + length + " bytes");
        pause();

        System.out.println("-- s3 stops; s1 broadcasts e4");
        shims[2].stop();
        shims[0].broadcastEnvelope(new Text("e4"));
        pause();
        System.out.print(shims[0].dumpStateMedium());

        System.out.println("-- data: s2 and s3 consume cpu, s1 sends to all consumers");
        DataConsumerService p1 = process("s1");
        DataConsumerService p2 = process("s2");
        DataConsumerService p3 = process("s3");
        p2.registerAsDataConsumer("cpu", printer("s2 consumer A"));
        p2.registerAsDataConsumer("cpu", printer("s2 consumer B"));
        p3.registerAsDataConsumer("cpu", printer("s3 consumer C"));
        pause();
        p1.sendToAllConsumers("cpu", "42%");
        pause();

        System.out.println("-- s1 asks to hear of consumers of mem; s2 consumes mem; s1 sends to all");
        p1.registerForNewConsumerAnnouncements("mem",
                (subject, id) -> System.out.println("s1: new consumer of " + subject + ": " + id));
        p2.registerAsDataConsumer("mem", printer("s2 consumer M"));
        pause();
        p1.sendToAllConsumers("mem", "1.2 GB");
        pause();

        // The processes end.
        for (int i = 0; i < MEMBERS.length; i++) {
            shims[i].stop();
        }
        for (String member : MEMBERS) {
            P2POverlayHelper.getPeer(member).shutdown();
        }
    }
}
