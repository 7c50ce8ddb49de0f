/*
 * Tests how the server starts and stops the thread-pool component and its admin container, and how
 * settings are read. TestHost registers the host's services before and after each test, so changes
 * a test makes to the shared static settings do not reach the next test. Each refusal case changes
 * exactly one setting from a working host and checks the reason that ends the exception message.
 * The last test builds a fresh Config under system properties.
 */
package com.ibm.ws.giop;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.exception.ComponentDisabledException;
import com.ibm.ws.exception.RuntimeWarning;
import com.ibm.ws.giop.threadpool.GiopThreadpoolAdminContainerImpl;
import com.ibm.ws.giop.threadpool.GiopThreadpoolComponentImpl;
import com.ibm.ws.runtime.component.ComponentImpl;
import com.ibm.ws.runtime.service.EJBContainer;
import com.ibm.ws.runtime.service.ORB;
import com.ibm.ws.runtime.workloadcontroller.WorkloadController;
import com.ibm.ws.runtime.workloadcontroller.WorkloadRegulator;
import com.ibm.ws.xd.util.XD;

/** The server starts and stops the plug-in's component and admin container; its settings. */
class ComponentTest {

    @BeforeEach
    void host() {
        TestHost.registerServices();
    }

    @AfterEach
    void restore() {
        TestHost.registerServices();
    }

    @Test
    void componentRegistersRegulatorAndIsReadyWhileStarted() throws Exception {
        GiopThreadpoolComponentImpl component = new GiopThreadpoolComponentImpl();
        component.initialize(null);
        // initialize registers exactly one workload regulator, named XDGiopWorkloadRegulator.
        assertEquals(List.of("XDGiopWorkloadRegulator"),
                WorkloadController.getRegulators().stream().map(WorkloadRegulator::getName).toList());

        component.start();
        assertTrue(GiopThreadpoolComponentImpl.isReady());
        // Ready only between start and stop. The servant manager is the one the EJB container
        // supplied.
        assertSame(TestHost.servantManager, GiopThreadpoolComponentImpl.getEJBServantManager());
        component.stop();
        assertFalse(GiopThreadpoolComponentImpl.isReady());
    }

    @Test
    void componentIsDisabledWhereItCannotRun() {
        assertDisabled("Config.isIIOPProxyEnabled = false", () -> Config.getInstance().iiopProxyEnabled = false);
        assertDisabled("XD Disabled", () -> XD.setEnabled(false));
        assertDisabled("Not supported on nodeAgent or dmgr",
                () -> AdminServiceFactory.setAdminService(new AdminService("NodeAgent", "APPLICATION_SERVER")));
        assertDisabled("Not supported on ODR",
                () -> AdminServiceFactory.setAdminService(new AdminService("ManagedProcess", "ONDEMAND_ROUTER")));
        assertDisabled("Can't locate EJBContainer service", () -> ComponentImpl.registerService(EJBContainer.class, null));
    }

    private static void assertDisabled(String reason, Runnable setting) {
        // Resets first, so the setting applied next is the only one that differs from a working
        // host.
        TestHost.registerServices();
        setting.run();
        ComponentDisabledException e = assertThrows(ComponentDisabledException.class,
                () -> new GiopThreadpoolComponentImpl().initialize(null));
        assertTrue(e.getMessage().endsWith(reason), e.getMessage());
    }

    @Test
    void adminContainerHooksThreadPoolAndInitializerIntoOrb() throws Exception {
        // orbProps is a shared static object, so it is cleared before checking what start adds to
        // it.
        TestHost.orbProps.clear();
        GiopThreadpoolAdminContainerImpl container = new GiopThreadpoolAdminContainerImpl();
        container.initialize(null);
        container.start();
        // start sets exactly these two ORB properties: the server initializer and the thread-pool
        // strategy class.
        assertEquals(Map.of("org.omg.PortableInterceptor.ORBInitializer", "com.ibm.ws.xd.giop.interceptor.XDGIOPServerInitializer",
                "com.ibm.websphere.threadpool.strategy.implementation", "com.ibm.ws.giop.threadpool.WorkUnitHandler"),
                TestHost.orbProps);

        ComponentImpl.registerService(ORB.class, null);
        // Without an ORB service, start fails with a warning. Disabling the extension then makes
        // initialize refuse.
        assertThrows(RuntimeWarning.class, container::start);
        XD.setEnabled(false);
        assertThrows(ComponentDisabledException.class, () -> container.initialize(null));
    }

    @Test
    void configFromSystemProperties() throws Exception {
        // "many" is not a number, so it tests how an unparsable size is handled.
        Map<String, String> settings = Map.of("mode", "embedded", "numberOfThreadPools", "3",
                "iiopProxyEnabled", "false", "workQueueSize", "many");
        // Each key gets the prefix "com.ibm.ws.giop.Config.", as in "com.ibm.ws.giop.Config.mode".
        // The finally block clears them all, so later Config instances see none of them.
        settings.forEach((field, value) -> System.setProperty("com.ibm.ws.giop.Config." + field, value));
        Config config;
        try {
            // A new instance is built through the private no-argument constructor, so it reads the
            // properties just set.
            Constructor<Config> constructor = Config.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            config = constructor.newInstance();
        } finally {
            settings.keySet().forEach(field -> System.clearProperty("com.ibm.ws.giop.Config." + field));
        }
        assertEquals(Config.__MODE_EMBEDDED, config.__operatingMode);
        // Three pools are sized equally, 33 each.
        assertArrayEquals(new int[] { 33, 33, 33 }, config.relativeThreadPoolSizes);
        assertFalse(config.isIIOPProxyEnabled());
        // The unparsable "many" gives a work queue size of 96.
        assertEquals(96, config.workQueueSize);
    }
}
