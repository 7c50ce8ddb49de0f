/*
 * Tests the XD GIOP server initializer and interceptor against a real ORB. Registration is checked
 * for order and for being done once. The error-request mark that send_exception sets and
 * clearErrorRequest removes is checked alone and from four threads at once. The ORB info objects
 * handed to the interceptor are dynamic proxies built by orbObject.
 */
package com.ibm.ws.xd.giop.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

import com.ibm.CORBA.iiop.ExtendedORBInitInfo;
import com.ibm.CORBA.iiop.ExtendedServerRequestInfo;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.RequestMessage;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.rmi.iiop.RequestMessageImpl;

/** The ORB runs the initializer, then calls the interceptor for requests answered with an exception. */
class InterceptorTest {

    /** What the ORB hands to an interceptor (only getRequestMessage and name are answered). */
    static <T> T orbObject(Class<T> type, Object answer) {
        // The handler returns the same answer for every method whatever its name or arguments, so
        // callers may only invoke methods whose return type accepts that value.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> answer));
    }

    @Test
    void initializerRegistersInterceptorFirstAndOnce() throws Exception {
        ORB orb = new ORB();
        ExtendedORBInitInfo info = orb.getORBInitInfo();
        // A foreign interceptor is registered before the initializer runs, so the expected list
        // shows the XD interceptor is put ahead of it, not appended.
        ServerRequestInterceptor other = orbObject(ServerRequestInterceptor.class, "other");
        info.add_server_request_interceptor(other);

        XDGIOPServerInitializer initializer = new XDGIOPServerInitializer();
        initializer.pre_init(info);
        initializer.pre_init(info); // a second run is reported, not thrown, and adds nothing

        // getInstance returns one shared object, and it must be both what the ORB lists and what
        // it resolves by name.
        XDGIOPServerInterceptor interceptor = XDGIOPServerInterceptor.getInstance();
        assertEquals(List.of(interceptor, other), orb.getServerRequestInterceptors());
        assertSame(interceptor, orb.resolve_initial_references("XDGIOPServerInterceptor"));
    }

    @Test
    void sendExceptionMarksRequestUntilCleared() throws Exception {
        // Empty service contexts and body suffice, since the request only has to be passed to
        // send_exception and queried afterwards.
        RequestMessage request = new RequestMessageImpl("buy", new ServiceContext[0], new byte[0]);
        XDGIOPServerInterceptor interceptor = XDGIOPServerInterceptor.getInstance();
        // The interceptor is shared with the other tests, so each test uses requests it built
        // itself to avoid marks left by another.
        assertFalse(interceptor.isErrorRequest(request));

        // Every call on the proxy returns this request, so send_exception reaches it through the
        // info object.
        interceptor.send_exception(orbObject(ExtendedServerRequestInfo.class, request));
        assertTrue(interceptor.isErrorRequest(request));
        interceptor.clearErrorRequest(request);
        assertFalse(interceptor.isErrorRequest(request));
    }

    @Test
    void requestThreadsMarkAndClearAtOnce() throws Exception {
        XDGIOPServerInterceptor interceptor = XDGIOPServerInterceptor.getInstance();
        List<List<RequestMessage>> requests = new ArrayList<>();
        List<Callable<Object>> marks = new ArrayList<>();
        List<Callable<Object>> clears = new ArrayList<>();
        // Four tasks each own 5000 distinct requests, 20000 in all, so an update lost in the
        // shared marks shows up as an unmarked request.
        for (int t = 0; t < 4; t++) {
            List<RequestMessage> own = new ArrayList<>();
            for (int i = 0; i < 5000; i++) {
                own.add(new RequestMessageImpl("buy", new ServiceContext[0], new byte[0]));
            }
            requests.add(own);
            marks.add(() -> {
                for (RequestMessage request : own) {
                    interceptor.send_exception(orbObject(ExtendedServerRequestInfo.class, request));
                }
                return null;
            });
            clears.add(() -> {
                own.forEach(interceptor::clearErrorRequest);
                return null;
            });
        }
        ExecutorService threads = Executors.newFixedThreadPool(4);
        try {
            // invokeAll waits for every task, and get rethrows what a task threw, so a failure
            // inside a worker fails the test.
            for (Future<Object> done : threads.invokeAll(marks)) {
                done.get();
            }
            // Checked only after all marking has ended, so each of the 20000 requests must be
            // marked.
            assertTrue(requests.stream().flatMap(List::stream).allMatch(interceptor::isErrorRequest));
            for (Future<Object> done : threads.invokeAll(clears)) {
                done.get();
            }
            assertTrue(requests.stream().flatMap(List::stream).noneMatch(interceptor::isErrorRequest));
        } finally {
            // Shutdown sits in finally so the pool's threads end even when an assertion fails.
            threads.shutdown();
        }
    }
}
