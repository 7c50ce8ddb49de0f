package com.ibm.ws.giop.threadpool;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.exception.ComponentDisabledException;
import com.ibm.ws.exception.ConfigurationError;
import com.ibm.ws.exception.ConfigurationWarning;
import com.ibm.ws.exception.RuntimeError;
import com.ibm.ws.exception.RuntimeWarning;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.giop.Config;
import com.ibm.ws.giop.Constants;
import com.ibm.ws.runtime.component.ContainerImpl;
import com.ibm.ws.runtime.service.ORB;
import com.ibm.ws.xd.util.XD;

import java.util.Properties;

/**
 * Container that, only when the IIOP proxy and XD are both enabled, adds the server ORB
 * initializer and the ThreadPool strategy class to the ORB property-bag at start.
 */
public class GiopThreadpoolAdminContainerImpl extends ContainerImpl
{
   private static TraceComponent tc = Tr.register(Constants.TRACED_CLASS, Constants.TRACED_CLASS_NAME, 
   Constants.NLS_FILE_NAME);

   private static String thisClassName = "GiopThreadpoolAdminContainerImpl";

   // Name and value of ORB property that specifies an alternate strategy 
   // for dispatching work requests in ThreadPool.
   private static final String THREAD_POOL_PROP_NAME =
   "com.ibm.websphere.threadpool.strategy.implementation";
   private static final String THREAD_POOL_PROP_VALUE =
   "com.ibm.ws.giop.threadpool.WorkUnitHandler";

   // Name and value of ORB property that specifies the fully 
   // qualified name of our ORBInitializer
   private static final String SERVER_INITIALIZER_NAME =
   "org.omg.PortableInterceptor.ORBInitializer";
   private static final String SERVER_INITIALIZER_VALUE =
   "com.ibm.ws.xd.giop.interceptor.XDGIOPServerInitializer";

   /**
    * Initialization.
    */
   public void initialize(Object config) throws ConfigurationWarning, ConfigurationError, ComponentDisabledException
   {
      final String thisMethodName = thisClassName + ".initialize()";
      if (tc.isEntryEnabled())
         Tr.entry(tc, thisMethodName);

      // do the rest only if enabled
      checkEnabled();

      if (tc.isEntryEnabled())
         Tr.exit(tc, thisMethodName);

   }

   /**
    * Start runtime services.
    */
   public void start()
      throws RuntimeWarning, RuntimeError 
   {
      final String thisMethodName = thisClassName + ".start()";
      if (tc.isEntryEnabled())
         Tr.entry(tc, thisMethodName);

      // Insert the following hooks in ORB property-bag:
      //    1. IIOP 'server' (accepter) ORB initializer class.
      //    2. WS ThreadPool strategy implementor
      insertOrbHooks();

      if (tc.isEntryEnabled())
         Tr.exit(tc, thisMethodName);
   }

   /**
    * Insert our ORB hooks - "server" portable interceptor initializer
    * and our ThreadPool work strategy implementation - into the
    * ORB property-bag.
    */
   private void insertOrbHooks()
      throws RuntimeWarning 
   {
      final String thisMethodName = thisClassName + ".insertOrbHooks()";
      if (tc.isEntryEnabled())
         Tr.entry(tc, thisMethodName);

      // Inject the server initializer class.
      ORB orb = null;

      try
      {
         // Any failure here, including a null ORB service failing on getOrbProps, is logged and
         // rethrown as a RuntimeWarning rather than a RuntimeError.
         orb = (ORB) super.getService(ORB.class);

         Properties orbProperties = orb.getOrbProps();
         // put replaces any value already set for these keys, so these two classes always win over
         // earlier settings.
         orbProperties.put(SERVER_INITIALIZER_NAME, SERVER_INITIALIZER_VALUE);
         orbProperties.put(THREAD_POOL_PROP_NAME, THREAD_POOL_PROP_VALUE);        
      }
      catch (Exception e)
      {
         String message = thisMethodName + " IIOPProxy: "
         + e.getLocalizedMessage();
         FFDCFilter.processException(e,
                                     "com.ibm.ws.giop.threadpool.GiopThreadpoolComponentImpl.insertServerInitializer",
         "64", this);

         if (tc.isDebugEnabled())
         {
            Tr.debug(tc, message);
            e.printStackTrace();
         }

         throw new RuntimeWarning(message);
      }
      finally
      {
         // Runs on both paths, so orb may still be null here if getService threw.
         super.releaseService(orb);
      }

      if (tc.isEntryEnabled())
         Tr.exit(tc, thisMethodName);
   }

   /**
    * Determine if this component should be activated.
    */
   private void checkEnabled() throws ComponentDisabledException
   {
      final String thisMethodName = thisClassName + ".checkEnabled()";
      // Is this component enabled?
      if (!Config.getInstance().isIIOPProxyEnabled())
      {
         String message = thisMethodName + " " +
         "Config.isIIOPProxyEnabled = false";

         if (tc.isDebugEnabled())
            Tr.debug(tc, thisMethodName + " Component disabled 001");
         throw new ComponentDisabledException(message);
      }

      // Checked only after the IIOP proxy check passes, so a server with both disabled reports the
      // proxy reason.
      if (!XD.isEnabled())
      {
         if (tc.isDebugEnabled())
            Tr.debug(tc, thisMethodName + " Component disabled 002");
         throw new ComponentDisabledException("XD disabled");
      }

   }
}
