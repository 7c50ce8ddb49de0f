/*
 * Walks two hand-written requests through the steps a request-queue manager takes: an admission
 * test, optional queueing, then either dispatch to a node or a drop with a response code. Request
 * implements the WhenConsumer callbacks by printing what is done to it and by storing the enqueue
 * and dequeue decisions. handle calls those callbacks in order, and main feeds it one admitted
 * request and one refused request.
 */
package com.ibm.examples;

import java.io.Serializable;

import com.ibm.wsmm.rqm.Node;
import com.ibm.wsmm.rqm.RefusalReason;
import com.ibm.wsmm.rqm.WhenConsumer;

/**
 * 005_rqm: a request-queue manager's caller. A minimal WhenConsumer is taken through
 * admission, queueing and dispatch to a node; a second one is refused and dropped.
 */
public class RqmExample {

    /**
     * A sentinel compared by identity in responseForReason, so only this instance maps to the
     * overload code; any other reason gives a null code.
     */
    static final RefusalReason OVERLOADED = new RefusalReason();

    /** A request as the queue manager's caller writes it: it prints what is done to it. */
    static class Request extends WhenConsumer {
        final String name;
        final boolean overloaded;
        Serializable enqueueDecision;
        Serializable dequeueDecision;

        Request(String name, boolean overloaded) {
            this.name = name;
            this.overloaded = overloaded;
        }

        public void eagerBalance() {
        }

        /**
         * Null means admitted; handle drops the request on any non-null reason.
         */
        public RefusalReason firstAdmissionTest() {
            return overloaded ? OVERLOADED : null;
        }

        public void setQueued(boolean b) {
            System.out.println(name + ": queued=" + b);
        }

        public RefusalReason proceed1(Node targetMachine) {
            System.out.println(name + ": proceed1 to " + targetMachine);
            return null;
        }

        public Integer responseForReason(RefusalReason reason) {
            return reason == OVERLOADED ? getResponseCodeForOverload() : null;
        }

        public Integer getResponseCodeForOverload() {
            return 503;
        }

        public void drop(Integer responseCode) {
            System.out.println(name + ": dropped with code " + responseCode);
        }

        public String xdNode() {
            return "node1";
        }

        public String server() {
            return "server1";
        }

        public void proceed2(Node targetMachine) {
            System.out.println(name + ": dispatched to " + targetMachine + " (" + dequeueDecision + ")");
        }

        public void addPrivateMsgHeader(String name, String fullname, long receiveTime, long enqueueTime,
                String targetURLpath, long firstAttempt) {
        }

        /**
         * Returns the replaced decision so a caller can show the transition; handle uses it to
         * print the first decision it set.
         */
        public Serializable setEnqueueDecision(Serializable enqueueDecision) {
            Serializable old = this.enqueueDecision;
            this.enqueueDecision = enqueueDecision;
            return old;
        }

        public Serializable getEnqueueDecision() {
            return enqueueDecision;
        }

        public Serializable setDequeueDecision(Serializable dequeueDecision) {
            Serializable old = this.dequeueDecision;
            this.dequeueDecision = dequeueDecision;
            return old;
        }

        public Serializable getDequeueDecision() {
            return dequeueDecision;
        }

        public String formatBase() {
            // For example, GET /shop/cart@server1/node1, which is the prefix of every line handle
            // prints.
            return name + "@" + server() + "/" + xdNode();
        }

        public boolean shouldBypassQueueing() {
            return false;
        }
    }

    /** What the queue manager does with one request. */
    static void handle(WhenConsumer request, Node target) {
        System.out.println(request.formatBase() + ": arrived");
        RefusalReason reason = request.firstAdmissionTest();
        // For the overloaded request, OVERLOADED maps to 503 in responseForReason, so drop prints
        // "dropped with code 503" and nothing else is done.
        if (reason != null) {
            System.out.println(request.formatBase() + ": refused at admission");
            request.drop(request.responseForReason(reason));
            return;
        }
        System.out.println(request.formatBase() + ": admitted");
        // Request always answers false, so an admitted Request is always queued.
        if (!request.shouldBypassQueueing()) {
            request.setEnqueueDecision("max queue length not reached");
            request.setQueued(true);
            Serializable old = request.setEnqueueDecision(WhenConsumer.DIALOG_ENQUE_QUEUED);
            System.out.println(request.formatBase() + ": enqueue decision " + old + " -> " + request.getEnqueueDecision());
        }
        request.eagerBalance();
        // Set before proceed1 so that proceed2 can print it on the dispatch line.
        request.setDequeueDecision(WhenConsumer.DIALOG_DEQUE_DISPATCHED);
        reason = request.proceed1(target);
        // A non-null reason at this late step also ends in drop; Request's proceed1 always returns
        // null, so here only proceed2 runs.
        if (reason == null) {
            request.proceed2(target);
        } else {
            request.drop(request.responseForReason(reason));
        }
    }

    public static void main(String[] args) {
        // An anonymous Node whose toString gives the name printed by proceed1 and proceed2.
        Node node = new Node() {
            public String toString() {
                return "appserver1";
            }
        };
        handle(new Request("GET /shop/cart", false), node);
        handle(new Request("GET /shop/search", true), node);
    }
}
