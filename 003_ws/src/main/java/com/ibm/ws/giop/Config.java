package com.ibm.ws.giop;

import com.ibm.ws.util.FieldInitializer;
import com.ibm.ws.util.ThreadPool;

/**
 * Configuration for the IIOPProxy
 */
public final class Config {
	/** Default number of thread pools */
	private static final int DEFAULT_NUMBER_OF_THREAD_POOLS = 1;
		
	/** Number of thread pools */ 
    public int numberOfThreadPools = DEFAULT_NUMBER_OF_THREAD_POOLS;

    /** Thread pool relative size array */ 
    public int[] relativeThreadPoolSizes = { 100 };

    /** Work queue size */ 
    public int workQueueSize = 96;

    /** Work queue minimum size */ 
    public int minWorkQueueSize = 1;	
    
	/** Operating mode string values */
	private String MODE_STANDALONE  =  "standalone";
	private String MODE_EMBEDDED    =  "embedded";
	private String MODE_AUTOMATIC   =  "automatic";

    /** Operating mode. standalone, embedded or automatic */
    public String mode = MODE_AUTOMATIC;
    
    /** Operating mode int values */
    public static final int  __MODE_STANDALONE = 1;
    public static final int  __MODE_EMBEDDED   = 2;
    public static final int  __MODE_AUTOMATIC  = 3;
    
    /** Current operating mode */
    public int  __operatingMode = __MODE_AUTOMATIC;
	
    /** Does this environment support iiop proxy */
    protected boolean iiopProxyEnabled = true;
    
    /** Are we running unit tests. */
    public static final boolean UNIT_TEST = false;
    
    /**
     * Singleton instance.
     */
    private static Config instance = null;
    
    private ThreadPool _threadPool = null;
    
    /**
     * Synchronized so concurrent first calls build only one Config. The constructor reads system
     * properties once, so later property changes are not seen.
     */
    public static synchronized Config getInstance() {
    	
    	if (instance == null) {
    		instance = new Config();
    	}
    	
    	return instance;
    }
    
    private Config() {
    	
    	// Initialize fields from system properties.
        FieldInitializer.initFromSystemProperties(this);

		/** Set operating mode */
		if (mode.equalsIgnoreCase(MODE_AUTOMATIC)) {
		    __operatingMode = __MODE_AUTOMATIC;
		}

		// The three checks are independent and ignore case. A mode naming none of them leaves
		// __operatingMode unchanged.
		if (mode.equalsIgnoreCase(MODE_EMBEDDED)) {
		    __operatingMode = __MODE_EMBEDDED;
		}

		if (mode.equalsIgnoreCase(MODE_STANDALONE)) {
		    __operatingMode = __MODE_STANDALONE;
		}
		
		// Splits 100 evenly by integer division and drops any remainder: 3 pools get 33 each, 99
		// in total.
		if (numberOfThreadPools > 1) { 
		
			// initialise the thread pool size array
			relativeThreadPoolSizes = new int[numberOfThreadPools];
			
			// Need to split the relative sizes. 
			int op = 100 / numberOfThreadPools;
	
			// More than 100 pools gives 0, which is raised to 1 so every pool keeps a nonzero
			// share.
			if (op <= 0 ) { 
				op = 1;
			}
	
			// initialize them to the same size
			for (int i = 0; i != numberOfThreadPools; i++) { 
				relativeThreadPoolSizes[i] = op;
			}
		}
		else { 
			// Zero or negative counts become 1, and relativeThreadPoolSizes keeps its current
			// value.
			numberOfThreadPools = 1;
		}
    }
    
    
    public void setThreadPool(ThreadPool tp) { 
    	_threadPool = tp;
    }
    
    public ThreadPool getThreadPool() { 
    	return _threadPool;
    }
    
    /** Does this environment support iiop proxy */
    public boolean isIIOPProxyEnabled(){
        return iiopProxyEnabled;
    }
}
