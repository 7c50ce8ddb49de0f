package com.ibm.ws.giop;

import java.nio.charset.StandardCharsets;
import java.util.Properties;

import com.ibm.websphere.csi.EJBServantManager;
import com.ibm.websphere.management.AdminService;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.runtime.component.ComponentImpl;
import com.ibm.ws.runtime.service.EJBContainer;
import com.ibm.ws.runtime.service.ORB;
import com.ibm.ws.xd.util.XD;

/**
 * The host's part in the tests: an application server with the extension enabled, its ORB
 * service and an EJB container whose bean for servant key "bean" is app#module#bean.
 */
public class TestHost {

    /**
     * Collects the properties the admin container writes into the ORB; tests clear it before
     * checking.
     */
    public static final Properties orbProps = new Properties();

    /** One servant manager for all tests: the plug-in keeps the first it gets. */
    public static final EJBServantManager servantManager =
            key -> ("app#module#" + new String(key, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);

    /**
     * Puts back an application server with every condition for running met; each test calls it
     * before and after.
     */
    public static void registerServices() {
        XD.setEnabled(true);
        // A process and server type the component runs on, unlike a node agent, dmgr or ODR.
        AdminServiceFactory.setAdminService(new AdminService("UnManagedProcess", "APPLICATION_SERVER"));
        Config.getInstance().iiopProxyEnabled = true;
        ComponentImpl.registerService(ORB.class, (ORB) () -> orbProps);
        ComponentImpl.registerService(EJBContainer.class, (EJBContainer) () -> servantManager);
    }
}
