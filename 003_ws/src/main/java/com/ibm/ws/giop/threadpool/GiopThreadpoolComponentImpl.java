/*
 * Gates the IIOP proxy thread-pool feature and gives static access to the EJB servant manager. The
 * constructor stores the instance in a static field; initialize then runs a chain of checks, and
 * the first failing check throws ComponentDisabledException. Once every check passes, initialize
 * registers the XDGiopWorkloadRegulator singleton with the WorkloadController. start sets the
 * shared ready flag and caches the servant manager, and stop clears the flag. Static callers reach
 * the servant manager through getEJBServantManager, which looks it up again while nothing is
 * cached.
 */
package com.ibm.ws.giop.threadpool;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.websphere.csi.EJBServantManager;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.ws.exception.ComponentDisabledException;
import com.ibm.ws.exception.ConfigurationError;
import com.ibm.ws.exception.ConfigurationWarning;
import com.ibm.ws.exception.RuntimeError;
import com.ibm.ws.exception.RuntimeWarning;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.giop.Config;
import com.ibm.ws.giop.Constants;
import com.ibm.ws.runtime.component.ComponentImpl;
import com.ibm.ws.runtime.service.EJBContainer;
import com.ibm.ws.runtime.workloadcontroller.WorkloadController;
import com.ibm.ws.xd.util.XD;

/**
 * GiopThreadpoolComponentImpl is a component that checks whether the
 * IIOP proxy can run in this process, registers the workload regulator
 * and provides access to the EJB servant manager.
 */
public class GiopThreadpoolComponentImpl extends ComponentImpl
{
  private static TraceComponent tc = Tr.register(Constants.TRACED_CLASS, Constants.TRACED_CLASS_NAME, 
      Constants.NLS_FILE_NAME);

  private static String thisClassName = "GiopThreadpoolComponentImpl";

  /**
   * Cached from the EJB container's getServantManager; stays null until a lookup succeeds while
   * the component is ready, and is never cleared afterwards.
   */
  private static EJBServantManager ejbServantManager = null;

  /**
   * The most recently constructed instance; the static lookups call getService on it, so a
   * constructor must have run before initialize or getEJBServantManager.
   */
  private static GiopThreadpoolComponentImpl instance   = null;
  /**
   * True only between start and stop; PooledThread.handleRequest checks it before handing messages
   * to the handler, and setEJBServantManager checks it before any lookup.
   */
  private static boolean                     isReady    = false;

  public GiopThreadpoolComponentImpl()
  {
    String thisMethodName = thisClassName + " - CTOR";
    if (tc.isEntryEnabled()) 
      Tr.entry(tc, thisMethodName);

    instance = this;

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

    isReady = true;

    // grab reference to the ejbServantManager
    setEJBServantManager(this);

    if (tc.isEntryEnabled()) 
      Tr.exit(tc, thisMethodName);
  }

  /**
   * The checks run in a fixed order: proxy config, XD, z/OS, process type, server type, then the
   * EJB container. Because each failure throws, the workload regulator is registered only when
   * every check passes.
   */
  public void initialize(Object config) 
    throws ConfigurationWarning, ConfigurationError, ComponentDisabledException
  {
    final String thisMethodName = thisClassName + ".initialize()";
    if (tc.isEntryEnabled()) 
      Tr.entry(tc, thisMethodName);

    if (!Config.getInstance().isIIOPProxyEnabled())
    {
      String message = thisMethodName + " " +
      "Config.isIIOPProxyEnabled = false";

      if (tc.isDebugEnabled())
        Tr.debug(tc, thisMethodName + " Component disabled 001");

      throw new ComponentDisabledException(message);
    }

    if (!XD.isEnabled())
    {
      if (tc.isDebugEnabled())
        Tr.debug(tc, thisMethodName + " Component disabled 002");

      throw new ComponentDisabledException("XD Disabled");
    }   
    
    if (Constants.isZos())
    {
        if (tc.isDebugEnabled())
        Tr.debug(tc, thisMethodName + " Component disabled 003");

      throw new ComponentDisabledException("Not supported on zOS platform");
    }

    // not supported on nodeAgent or dmgr
    String processType = AdminServiceFactory.getAdminService().getProcessType();
    // Only these two process types are refused; any other process type continues to the
    // server-type check.
    if(processType.equals("NodeAgent") || processType.equals("DeploymentManager"))
    {
        if (tc.isDebugEnabled())
            Tr.debug(tc, thisMethodName + " Component disabled 004");
    
          throw new ComponentDisabledException("Not supported on nodeAgent or dmgr");
    }

    // not supported on ODR
    String serverType = AdminServiceFactory.getAdminService().getServerType();
    
    if(serverType.equals("ONDEMAND_ROUTER"))
    {
        if (tc.isDebugEnabled())
            Tr.debug(tc, thisMethodName + " Component disabled 005");
    
          throw new ComponentDisabledException("Not supported on ODR");
    }    
    
    // EJB container is required.
    EJBContainer ejbContainer = null;
    // A failed lookup is only recorded through FFDC. ejbContainer then stays null, so the null
    // check below disables the component.
    try
    {
      ejbContainer = (EJBContainer)instance.getService(EJBContainer.class);
      if (tc.isDebugEnabled())
        Tr.debug(tc, thisMethodName + " ejbContainer=" + ejbContainer);
    }
    catch (Exception e)
    {
      FFDCFilter.processException(e,
        "com.ibm.ws.giop.threadpool.GiopThreadpoolComponentImpl.initialize", 
        "81", this);
    }
    finally
    {
      // The service is released at once, because initialize only tests whether it exists.
      instance.releaseService(ejbContainer);
    }

    // Now check for EJB container.
    if (ejbContainer == null)
    {
      if (tc.isDebugEnabled())
        Tr.debug(tc, thisMethodName + " Component disabled 004");

      throw new ComponentDisabledException("Can't locate EJBContainer service");
    }   

    // register the workload regulator with the workload controller
    WorkloadController.registerRegulator(XDGiopWorkloadRegulator.getInstance());

    if (tc.isEntryEnabled()) 
      Tr.exit(tc, thisMethodName);
  }

  public void stop()
  {
    // Clearing the flag stops later servant-manager lookups, but a servant manager that is already
    // cached is kept and still returned.
    isReady = false;

    super.stop();
  }

  /**
   * Does nothing unless nothing is cached and the component is ready. A thrown exception or a null
   * container leaves the field null, so the next caller retries the lookup.
   */
  private static void setEJBServantManager(GiopThreadpoolComponentImpl instance)
  {
    final String thisMethodName = thisClassName + ".setEJBServantManager()";
    if (tc.isEntryEnabled()) 
      Tr.entry(tc, thisMethodName + " isReady()==" + isReady());

    if (ejbServantManager == null && isReady())
    {
      EJBContainer ejbContainer = null;

      try
      {
        ejbContainer = (EJBContainer)instance.getService(EJBContainer.class);
        if (tc.isDebugEnabled())
          Tr.debug(tc, thisMethodName + " ejbContainer=" + ejbContainer);

        if (ejbContainer != null)
          ejbServantManager = ejbContainer.getServantManager();
      }
      catch (Exception e)
      {
        FFDCFilter.processException(e,
          "com.ibm.ws.giop.threadpool.GiopThreadpoolComponentImpl.setEJBServantManager", 
          "120");
      }
      finally
      {
        instance.releaseService(ejbContainer);
      }
    }
  }

  /**
   * Before start, or when every lookup so far has failed, this can return null; each call made
   * while the field is null triggers another lookup attempt.
   */
  public static EJBServantManager getEJBServantManager()
  {
    final String thisMethodName = thisClassName + ".getEJBServantManager()";
    if (tc.isEntryEnabled()) 
      Tr.entry(tc, thisMethodName + " isReady()==" + isReady());
    if (ejbServantManager == null)
      setEJBServantManager(instance);

    if (tc.isEntryEnabled()) 
      Tr.exit(tc, thisMethodName + " ejbServantManager=" + ejbServantManager);

    return ejbServantManager;
  }

  public static boolean isReady()
  {
    return isReady;
  }
}
