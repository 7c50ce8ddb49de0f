/*
 * Tests how the WorkUnitHandler strategy treats the requests the ORB gives it. It reads each
 * request into a GIOPRequestMessage. It hands that message to the MessageHandler set on
 * PooledThread, or dispatches it at once if no handler is set. All tests share one strategy, built
 * on a started component and a pool that runs work on the calling thread, so each assertion can
 * follow its call directly. Dispatching a request appends its operation to ran. keep() installs a
 * handler that stores the elements, so tests can inspect the message and dispatch it themselves.
 */
package com.ibm.ws.giop.threadpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.transport.TransportConnection;
import com.ibm.ejs.oa.UserKey;
import com.ibm.rmi.iiop.Connection;
import com.ibm.rmi.iiop.IIOPInputStream;
import com.ibm.rmi.iiop.Message;
import com.ibm.rmi.iiop.RequestMessageImpl;
import com.ibm.rmi.iiop.WorkUnitImpl;
import com.ibm.ws.giop.Config;
import com.ibm.ws.giop.Constants;
import com.ibm.ws.giop.TestHost;
import com.ibm.ws.giop.message.GIOPMessageContext;
import com.ibm.ws.giop.message.GIOPRequestMessage;

/** The ORB hands requests to the thread-pool strategy: each is read, then handled or dispatched. */
class RequestTest {

    /**
     * An object key wrapping the user key "bean", which TestHost's servant manager maps to
     * "app#module#bean".
     */
    static final byte[] OBJECT_KEY = ObjectKey.create(UserKey.create("bean".getBytes(StandardCharsets.UTF_8)));

    /**
     * Built once in startServerAndOrb and shared by every test.
     */
    static WorkUnitHandler strategy;

    final List<String> ran = new ArrayList<>();
    final List<WorkQueueElement> kept = new ArrayList<>();

    @BeforeAll
    static void startServerAndOrb() throws Exception {
        TestHost.registerServices();
        GiopThreadpoolComponentImpl component = new GiopThreadpoolComponentImpl();
        component.initialize(null);
        component.start();
        strategy = new WorkUnitHandler();
        // a pool that runs each request on the calling thread, so that the tests need not wait
        strategy.init(new com.ibm.ws.util.ThreadPool("test", 1) {
            // Runs each request on the caller, so its effects are visible as soon as
            // startWorkerThread returns.
            public void execute(Runnable command) {
                command.run();
            }
        }, new Properties(), new Object[0]);
        // Initialised twice: first with the pool, properties and arguments, then with the ORB.
        strategy.init(new ORB());
    }

    @BeforeEach
    void reset() {
        TestHost.registerServices();
        // Each test starts with no handler and automatic mode, and the regulator is set back to
        // starting after a quiesce test.
        PooledThread.setMessageHandler(null);
        Config.getInstance().__operatingMode = Config.__MODE_AUTOMATIC;
        XDGiopWorkloadRegulator.getInstance().starting();
    }

    WorkUnitImpl request(String operation, int... contextIds) {
        ServiceContext[] contexts = new ServiceContext[contextIds.length];
        for (int i = 0; i < contexts.length; i++) {
            contexts[i] = new ServiceContext(contextIds[i]);
        }
        // An empty stream: everything the strategy reads comes from the message itself.
        return request(new RequestMessageImpl(operation, contexts, OBJECT_KEY), new IIOPInputStream(new byte[0]));
    }

    WorkUnitImpl request(Message message, IIOPInputStream in) {
        Connection conn = new Connection(new TransportConnection("srv", 9810, "client", 50123));
        // The connection gives the target srv:9810 and the source client:50123. Dispatching
        // records the operation in ran.
        return new WorkUnitImpl(conn, message, in, () -> ran.add(((RequestMessageImpl) message).getOperation()));
    }

    /** Keeps every request, as a queueing handler does. */
    GIOPRequestMessage keep(WorkUnitImpl workUnit) {
        // List.add returns true, which tells the strategy that the handler has taken the request,
        // so it is not dispatched.
        PooledThread.setMessageHandler(kept::add);
        strategy.startWorkerThread(workUnit);
        // The message of the element just kept.
        return kept.get(kept.size() - 1).getRequestMessage();
    }

    @Test
    void withoutHandlerRequestIsDispatchedAtOnce() {
        strategy.startWorkerThread(request("buy"));
        assertEquals(List.of("buy"), ran);
    }

    @Test
    void handlerGetsRequestReadAndDispatchesItLater() {
        WorkUnitImpl workUnit = request("buy", Constants.SID_IBM_ORB_UNKNOWN_001);
        GIOPRequestMessage message = keep(workUnit);
        assertEquals(List.of(), ran);
        // The target comes from the connection's first host and port, the source from its second
        // pair.
        assertEquals("srv:9810 client:50123", message.getHostname_target() + ":" + message.getPortnumber_target()
                + " " + message.getHostname_source() + ":" + message.getPortnumber_source());
        assertEquals("buy", message.getEjbMethodName());
        assertEquals("app#module#bean", message.getEjbJ2eeName());
        // The J2EE name "app#module#bean" is split at '#' into application, module and bean names.
        assertEquals("app module bean", message.getEjbApplicationName() + " " + message.getEjbModuleName() + " "
                + message.getEjbBeanName());
        assertSame(workUnit.getMessage(), message.getORBRequestMessage());

        // The kept element runs only when dispatch is called.
        kept.get(0).dispatch();
        assertEquals(List.of("buy"), ran);
    }

    @Test
    void requestWhoseFragmentsFollowIsReadFromTheStream() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The stream carries the request itself: the operation as UTF, a count of 1 service
        // context, its id, the key length and the key bytes. The message is created empty, so all
        // of these are read from the stream.
        out.writeUTF("browse");
        out.writeInt(1);
        out.writeInt(Constants.SID_IBM_ORB_UNKNOWN_001);
        out.writeInt(OBJECT_KEY.length);
        out.write(OBJECT_KEY);
        IIOPInputStream in = new IIOPInputStream(bytes.toByteArray());

        GIOPRequestMessage message = keep(request(new RequestMessageImpl(), in));
        assertEquals("browse", message.getEjbMethodName());
        assertEquals("app#module#bean", message.getEjbJ2eeName());
        assertEquals(1, message.getServiceContexts().length);
        assertEquals(bytes.size(), in.available(), "the stream is left for the servant to read");
    }

    @Test
    void objectKeyWithoutUserKeyGivesNoJ2eeName() {
        GIOPRequestMessage message = keep(request(
                new RequestMessageImpl("buy", new ServiceContext[0], "foreign".getBytes()), new IIOPInputStream(new byte[0])));
        assertEquals("buy", message.getEjbMethodName());
        assertEquals(null, message.getEjbJ2eeName());
    }

    @Test
    void sourceFromServiceContextsOrOperatingMode() {
        // In automatic mode, both contexts together mark a client. The WLM context alone leaves
        // the source unknown.
        GIOPRequestMessage client = keep(request("buy", Constants.SID_IBM_ORB_UNKNOWN__WLM_001, Constants.SID_IBM_ORB_UNKNOWN_001));
        assertTrue(client.isSourceClient());
        assertEquals(Constants.SOURCE_CLIENT, client.getSource());
        GIOPRequestMessage other = keep(request("buy", Constants.SID_IBM_ORB_UNKNOWN__WLM_001));
        assertFalse(other.isSourceClient());
        assertFalse(other.isSourceServlet());
        assertEquals(Constants.SOURCE_UNKNOWN, other.getSource());

        Config.getInstance().__operatingMode = Config.__MODE_STANDALONE;
        // Standalone mode makes a request with no service contexts a client.
        GIOPRequestMessage standalone = keep(request("buy"));
        assertEquals(Constants.SOURCE_CLIENT, standalone.getSource());
        assertTrue(standalone.isSourceClient());

        Config.getInstance().__operatingMode = Config.__MODE_EMBEDDED;
        // In embedded mode, the context that marks a client in automatic mode gives servlet
        // instead.
        GIOPRequestMessage embedded = keep(request("buy", Constants.SID_IBM_ORB_UNKNOWN_001));
        assertEquals(Constants.SOURCE_SERVLET, embedded.getSource());
        assertTrue(embedded.isSourceServlet());
        assertFalse(embedded.isSourceClient());

        GIOPMessageContext context = GIOPMessageContext.allocate();
        // A context from allocate() with the 001 id reports client, and setSource then overrides
        // that.
        context.setServiceContexts(new ServiceContext[] { new ServiceContext(Constants.SID_IBM_ORB_UNKNOWN_001) });
        assertFalse(context.isSourceServlet());
        assertEquals(Constants.SOURCE_CLIENT, context.getSource());
        context.setSource(Constants.SOURCE_SERVLET);
        assertTrue(context.isSourceServlet());
        assertFalse(context.isSourceClient());
    }

    @Test
    void quiesceRunsKeptRequestsAndRunsNoNewOnes() {
        // The kept request has not run yet.
        keep(request("buy"));
        XDGiopWorkloadRegulator regulator = XDGiopWorkloadRegulator.getInstance();
        // quiesce returns true after dispatching the request the handler was holding.
        assertTrue(regulator.quiesce());
        assertEquals(List.of("buy"), ran);

        strategy.startWorkerThread(request("browse"));
        // While quiescing, a new request is neither run nor handed to the handler.
        assertEquals(List.of("buy"), ran);
        assertEquals(1, kept.size(), "no request is handed to the handler while quiescing");

        regulator.starting();
        // After starting(), requests go to the handler again.
        strategy.startWorkerThread(request("browse"));
        assertEquals(2, kept.size());
    }
}
