package com.ibm.examples;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.omg.PortableInterceptor.ORBInitializer;
import org.omg.PortableInterceptor.ServerRequestInterceptor;

import com.ibm.CORBA.iiop.ExtendedORBInitInfo;
import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ObjectKey;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.ThreadPool;
import com.ibm.CORBA.transport.TransportConnection;
import com.ibm.ejs.oa.UserKey;
import com.ibm.rmi.iiop.Connection;
import com.ibm.rmi.iiop.IIOPInputStream;
import com.ibm.rmi.iiop.RequestMessageImpl;
import com.ibm.rmi.iiop.WorkUnitImpl;
import com.ibm.websphere.csi.EJBServantManager;
import com.ibm.websphere.csi.ThreadPoolStrategy;
import com.ibm.ws.giop.message.GIOPRequestMessage;
import com.ibm.ws.giop.threadpool.GiopThreadpoolAdminContainerImpl;
import com.ibm.ws.giop.threadpool.GiopThreadpoolComponentImpl;
import com.ibm.ws.giop.threadpool.PooledThread;
import com.ibm.ws.giop.threadpool.WorkQueueElement;
import com.ibm.ws.runtime.component.ComponentImpl;
import com.ibm.ws.runtime.service.EJBContainer;
import com.ibm.ws.runtime.workloadcontroller.WorkloadController;
import com.ibm.ws.runtime.workloadcontroller.WorkloadRegulator;

/**
 * 003_ws: the application server and its ORB hosting the IIOP thread-pool plug-in. The server
 * registers its services and starts the plug-in's admin container and component; the ORB,
 * created from the properties these set, loads the initializer and the thread-pool strategy by
 * name and hands them two requests read from a client's connection. A message handler keeps
 * one request and dispatches it later; the other is dispatched at once.
 */
public class IiopThreadPoolExample {

    static final String ORB_INITIALIZER = "org.omg.PortableInterceptor.ORBInitializer";
    static final String THREAD_POOL_STRATEGY = "com.ibm.websphere.threadpool.strategy.implementation";
    /** The service context the IBM ORB of a client sends with its requests. */
    static final int IBM_CLIENT_CONTEXT = 0x49424D02;

    static final long T0 = System.currentTimeMillis();

    static void log(String text) {
        System.out.printf("%4d ms [%s] %s%n", System.currentTimeMillis() - T0, Thread.currentThread().getName(), text);
    }

    /** A request as the ORB reads it: its work is the bean method's invocation. */
    static WorkUnitImpl request(Connection conn, String operation, String servantKey, CountDownLatch ran) {
        byte[] objectKey = ObjectKey.create(UserKey.create(servantKey.getBytes(StandardCharsets.UTF_8)));
        RequestMessageImpl message = new RequestMessageImpl(operation,
                new ServiceContext[] { new ServiceContext(IBM_CLIENT_CONTEXT) }, objectKey);
        return new WorkUnitImpl(conn, message, new IIOPInputStream(new byte[0]), () -> {
            log("work unit ran: " + servantKey + "." + operation + "()");
            ran.countDown();
        });
    }

    public static void main(String[] args) throws Exception {
        // The server's services: its ORB service and its EJB container with two beans.
        Properties orbProps = new Properties();
        Map<String, String> beans = Map.of("CartKey", "shop#cart.jar#CartBean", "CatalogKey", "shop#catalog.jar#CatalogBean");
        EJBServantManager servantManager = key -> beans.get(new String(key, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        ComponentImpl.registerService(com.ibm.ws.runtime.service.ORB.class, (com.ibm.ws.runtime.service.ORB) () -> orbProps);
        ComponentImpl.registerService(EJBContainer.class, (EJBContainer) () -> servantManager);

        // The server starts the plug-in.
        GiopThreadpoolAdminContainerImpl adminContainer = new GiopThreadpoolAdminContainerImpl();
        adminContainer.initialize(null);
        adminContainer.start();
        GiopThreadpoolComponentImpl component = new GiopThreadpoolComponentImpl();
        component.initialize(null);
        component.start();
        log("ORB properties: " + orbProps);
        for (WorkloadRegulator regulator : WorkloadController.getRegulators()) {
            log("workload regulator: " + regulator.getName());
        }

        // The ORB, created from those properties, loads the initializer and the strategy by name.
        ORB orb = new ORB();
        ORBInitializer initializer = (ORBInitializer) Class.forName(orbProps.getProperty(ORB_INITIALIZER))
                .getDeclaredConstructor().newInstance();
        ExtendedORBInitInfo info = orb.getORBInitInfo();
        initializer.pre_init(info);
        initializer.post_init(info);
        for (ServerRequestInterceptor interceptor : orb.getServerRequestInterceptors()) {
            log("server request interceptor: " + interceptor.name());
        }
        log("initial reference XDGIOPServerInterceptor: "
                + ((ServerRequestInterceptor) orb.resolve_initial_references("XDGIOPServerInterceptor")).name());
        Object strategy = Class.forName(orbProps.getProperty(THREAD_POOL_STRATEGY)).getDeclaredConstructor().newInstance();
        ((ThreadPoolStrategy) strategy).init(new com.ibm.ws.util.ThreadPool("ORB.thread.pool", 2), orbProps, new Object[0]);
        ThreadPool threadPool = (ThreadPool) strategy;
        threadPool.init(orb);

        // The caller's message handler keeps the purchases, to dispatch them later.
        LinkedBlockingQueue<WorkQueueElement> kept = new LinkedBlockingQueue<>();
        PooledThread.setMessageHandler(element -> {
            GIOPRequestMessage message = element.getRequestMessage();
            log("read request " + message.getEjbMethodName()
                    + ": target " + message.getHostname_target() + ":" + message.getPortnumber_target()
                    + ", source " + message.getHostname_source() + ":" + message.getPortnumber_source()
                    + ", J2EE name " + message.getEjbJ2eeName()
                    + ", source " + message.getSource() + " (client " + message.isSourceClient()
                    + ", servlet " + message.isSourceServlet() + ")");
            if (message.getEjbMethodName().equals("buy")) {
                log("handler keeps " + message.getEjbMethodName());
                kept.add(element);
                return true;
            }
            log("handler lets " + message.getEjbMethodName() + " be dispatched at once");
            return false;
        });

        // Two requests arrive on one client connection.
        Connection conn = new Connection(new TransportConnection("srv", 9810, "client", 50123));
        CountDownLatch browsed = new CountDownLatch(1);
        CountDownLatch bought = new CountDownLatch(1);
        threadPool.startWorkerThread(request(conn, "buy", "CartKey", bought));
        threadPool.startWorkerThread(request(conn, "browse", "CatalogKey", browsed));

        // Once the other request has run, the handler's owner dispatches the kept one.
        WorkQueueElement element = kept.poll(5, TimeUnit.SECONDS);
        browsed.await(5, TimeUnit.SECONDS);
        log("dispatching the kept request " + element.getRequestMessage().getEjbMethodName());
        element.dispatch();
        log("both work units ran: " + (bought.await(5, TimeUnit.SECONDS) && browsed.getCount() == 0));

        component.stop();
        adminContainer.stop();
    }
}
