/*
 * Hands ORB work units to a WebSphere thread pool, and on non-z/OS platforms opens private ORB
 * internals through reflection. The constructor resolves the ORB's work-unit and connection
 * classes and some of their declared fields, and caches the static end-fragment value in endFrag.
 * init(threadPool, ...) stores the pool and shares it with Config, and must run before
 * startWorkerThread, which would otherwise dereference a null pool. Each work unit is wrapped in a
 * WorkQueueElement that receives this handler, so the reflected fields stay reachable from every
 * queued unit.
 */
package com.ibm.ws.giop.threadpool;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ThreadPool;
import com.ibm.CORBA.iiop.WorkUnit;
import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.websphere.csi.EJBServantManager;
import com.ibm.websphere.csi.ThreadPoolStrategy;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.giop.Config;
import com.ibm.ws.giop.Constants;

import java.lang.reflect.Field;
import java.util.Properties;

public class WorkUnitHandler implements ThreadPool, ThreadPoolStrategy
{
    /**
     * Registered once per class; every method logs entry and exit only when isEntryEnabled() is
     * true.
     */
    private static TraceComponent tc = Tr.register(Constants.TRACED_CLASS, Constants.TRACED_CLASS_NAME,
            Constants.NLS_FILE_NAME);
    private static String thisClassName = "WorkUnitHandler";
    
    // internal orb classes
    public Field field_WorkUnitImpl_conn = null;
    public Field field_WorkUnitImpl_stream = null;
    
    public Field field_Connection_fragments = null;
    public Field field_Connection_END_FRAG = null;
    
    public Class class_WorkUnitImpl = null;
    public Class class_Connection   = null;
    
    /**
     * Filled once by the constructor; it stays null if any reflective step before it fails.
     */
    public Object endFrag  = null;
    
    /**
     * Shared by all instances and filled lazily by getEJBServantManager().
     */
    private static EJBServantManager ejbServantManager = null;
    
    /**
     * Stays null until init(threadPool, props, args) runs.
     */
    protected com.ibm.ws.util.ThreadPool threadPool = null;
    
    protected Runnable runner = null;    
    
	
	/**
	 * Refuses z/OS before any reflection starts. A failure at any reflective step is sent to FFDC
	 * and swallowed, so that field and every later field stay null while construction still
	 * succeeds.
	 */
	public WorkUnitHandler()
    {
		final String mn = thisClassName + " - CTOR";
		
		if (tc.isEntryEnabled()) Tr.entry(tc, mn);
		
		if (Constants.isZos()) {
			throw new RuntimeException("Not supported on zOS platform");
		}

        try
        {
			class_WorkUnitImpl = Class.forName(Constants.WORK_UNIT_CLASS_NAME_FQ);
    	    class_Connection = Class.forName(Constants.CONNECTION_CLASS_NAME_FQ);
            
            field_WorkUnitImpl_conn = class_WorkUnitImpl.getDeclaredField(Constants.FIELD_NAME_WORK_UNIT_IMPL_CONN);
            field_WorkUnitImpl_conn.setAccessible(true);            
            field_WorkUnitImpl_stream = class_WorkUnitImpl.getDeclaredField(Constants.FIELD_NAME_WORK_UNIT_IMPL_STREAM);
            field_WorkUnitImpl_stream.setAccessible(true);
            
            field_Connection_fragments = class_Connection.getDeclaredField(Constants.FIELD_NAME_CONNECTION_FRAGMENTS);
            field_Connection_fragments.setAccessible(true);
            
            field_Connection_END_FRAG = class_Connection.getDeclaredField(
            		Constants.FIELD_NAME_CONNECTION_END_FRAG);
            field_Connection_END_FRAG.setAccessible(true);
            // Reading with a null target works only for a static field; for an instance field the
            // NullPointerException would land in the catch below.
            endFrag = field_Connection_END_FRAG.get(null);
        }
        catch (Exception ex)
        {
        	FFDCFilter.processException(ex, mn, "102", this);
        }
        
        if (tc.isEntryEnabled()) Tr.exit(tc, mn);
    }
	
	
    /**
     * Only the pool is used, and props and args are ignored. Publishing the pool to Config lets
     * code without a reference to this handler reach it.
     */
    public void init(com.ibm.ws.util.ThreadPool threadPool, Properties props, Object[] args)
    {
        final String mn = thisClassName + ",init()";
        if (tc.isEntryEnabled()) Tr.entry(tc, mn);
        
        this.threadPool = threadPool;
        
        // Make threadPool available to Config
        Config.getInstance().setThreadPool(threadPool);
        
        if (tc.isEntryEnabled()) Tr.exit(tc, mn);
    }
    
    /**
     * A null result from the component is not cached, so the next call asks again.
     */
    public static EJBServantManager getEJBServantManager()
    {
        final String mn = thisClassName + ".getServantManager()";
        if (tc.isEntryEnabled()) Tr.entry(tc, mn);
        
        if (ejbServantManager == null) ejbServantManager = GiopThreadpoolComponentImpl.getEJBServantManager();
        
        if (tc.isEntryEnabled()) Tr.exit(tc, mn + " ejbServantManager=" + ejbServantManager);
        return ejbServantManager;
    }
    
    public void cleanup()
    {
        final String mn = thisClassName + ".cleanup()";
        if (tc.isEntryEnabled()) Tr.entry(tc, mn);
        
        if (tc.isEntryEnabled()) Tr.exit(tc, mn);
    }
	

	// ************* implementation for com.ibm.CORBA.iiop.ThreadPool
	
	public void init(ORB orb)
    {
		final String mn = thisClassName + ".init()";
		if (tc.isEntryEnabled()) Tr.entry(tc, mn + " orb=" + orb);
		
		// this class does not need any special initialization
		if (tc.isEntryEnabled()) Tr.exit(tc, mn);
    }

	/**
	 * A null work unit is skipped. Otherwise each call builds a fresh element and thread wrapper.
	 * If execute is interrupted, the unit is not run and the failure goes only to FFDC.
	 */
	public void startWorkerThread(WorkUnit workUnit)
    {
		final String mn = thisClassName + ".startWorkerThread()";
		if (tc.isEntryEnabled()) Tr.entry(tc, mn + " workUnit=" + workUnit);
        
        if (workUnit != null)
    	{
			// ************* execute into thread pool
			WorkQueueElement workQueueElement = new WorkQueueElement(this, workUnit);
		    
		    PooledThread pooledThread = new PooledThread(workQueueElement);
		    try {
    		    threadPool.execute(pooledThread);
    	    }    
    	    catch(InterruptedException e) {
    	    	FFDCFilter.processException(e, 
    		    	    "com.ibm.ws.giop.threadpool.WorkUnitHandler.startWorkerThread", "156", this);
    	    	// Restores the interrupt flag that the caught exception cleared, so code further
    	    	// up the thread can still see the interrupt.
    	    	Thread.currentThread().interrupt();
    	    }
    	}
    	
    	if (tc.isEntryEnabled()) Tr.exit(tc, mn);
    }
}
