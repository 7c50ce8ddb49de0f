package com.ibm.ws.xd.giop.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;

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
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> answer));
    }

    @Test
    void initializerRegistersInterceptorFirstAndOnce() throws Exception {
        ORB orb = new ORB();
        ExtendedORBInitInfo info = orb.getORBInitInfo();
        ServerRequestInterceptor other = orbObject(ServerRequestInterceptor.class, "other");
        info.add_server_request_interceptor(other);

        XDGIOPServerInitializer initializer = new XDGIOPServerInitializer();
        initializer.pre_init(info);
        initializer.pre_init(info); // a second run is reported, not thrown, and adds nothing

        XDGIOPServerInterceptor interceptor = XDGIOPServerInterceptor.getInstance();
        assertEquals(List.of(interceptor, other), orb.getServerRequestInterceptors());
        assertSame(interceptor, orb.resolve_initial_references("XDGIOPServerInterceptor"));
    }

    @Test
    void sendExceptionMarksRequestUntilCleared() throws Exception {
        RequestMessage request = new RequestMessageImpl("buy", new ServiceContext[0], new byte[0]);
        XDGIOPServerInterceptor interceptor = XDGIOPServerInterceptor.getInstance();
        assertFalse(interceptor.isErrorRequest(request));

        interceptor.send_exception(orbObject(ExtendedServerRequestInfo.class, request));
        assertTrue(interceptor.isErrorRequest(request));
        interceptor.clearErrorRequest(request);
        assertFalse(interceptor.isErrorRequest(request));
    }
}
