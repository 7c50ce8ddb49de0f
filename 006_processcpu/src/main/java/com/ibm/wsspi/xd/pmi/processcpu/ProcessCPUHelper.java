package com.ibm.wsspi.xd.pmi.processcpu;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.xd.pmi.processcpu.ProcessCPU;

/**
 * <p>
 * The ProcessCPUHelper is a singleton class that provides various facilities to 
 * obtain process and system usage information.
 * The system usage information is the process usage information for all 
 * processes within the same node (OS image). 
 * </p>
 * <p>
 * All calls to this class should provide a reference object.
 * That reference object will be used for control and can be set to null. 
 * The process reference created is used when capturing process usage data for a 
 * specific process. Multiple threads can use the same process reference. If a 
 * new process is started, a new process reference must be used to obtain the usage data.
 * When managing usage data, It is better to store the process reference for a 
 * process being tracked than to create it every time. Otherwise the user wishes 
 * to pass their or the subprocess id for a process usage object, then 
 * a create process reference should occur before every call to get a process 
 * usage.
 * </p>
 * <p>
 * The getProcessUsage(ProcessReference) and getNodeUsage(NodeReference) call will 
 * return a corresponding process usage object when invoked. The object is a 
 * 'snapshot' of the process (or node) resource usage data at the time the call 
 * is made. A process usage object contains information about the process. 
 * For getProcessUsage, the call must be provided with a ProcessReference. See 
 * {@link com.ibm.wsspi.xd.pmi.processcpu.ProcessUsage} for more information.
 * </p>
 * <p>
 * The returned usage objects from getProcessUsage and getNodeUsage are used
 * when calculating utilization between two usage objects.
 * </p>
 * 
 * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessUsage
 */
public class ProcessCPUHelper {
	private static final TraceComponent tc = Tr.register(
			ProcessCPU.class,
			"async.pmi",
			"com.ibm.ws.xd.pmi.async.server.resources.asyncpmiserver");
	private static final String thisClassName = "ProcessCPUHelper";
	private static final ProcessCPUHelper instance = new ProcessCPUHelper();
	private static ProcessCPU processCPU = null;

	/**
	 * Singleton class - used the singleton instance.
	 * 
	 * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessCPUHelper#getInstance()
	 */
	private ProcessCPUHelper() {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper - CTOR");
		processCPU = ProcessCPU.getInstance();
		if (tc.isEntryEnabled())
			Tr.exit(tc, "ProcessCPUHelper - CTOR");
	}

	/**
	 * @return singleton instance of the ProcessCPUHelper
	 */
	public static ProcessCPUHelper getInstance() {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper.getInstance()");
		if (processCPU == null) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "ProcessCPUHelper.getInstance() Calling ProcessCPU.getInstance()");
			processCPU = ProcessCPU.getInstance();
			if (processCPU == null) {
				// We have an error condition. ProcessCPU should exist.
				throw new RuntimeException("ProcessCPU failed to initialize");
			}
		}
		if (tc.isEntryEnabled())
			Tr.exit(tc, "ProcessCPUHelper.getInstance()");
		return instance;
	}

	/**
	 * Creates a process reference object which can be used to obtain a process usage object.
	 * Put in the user object field so it can be identified by the user.
	 * <p>
	 * Example process usage utilization as follows:
	 * <pre><code>
	 * double getUtilization(Object nodeUsageObject, Object nodeUsageObject2) {
	 * 	...
	 * 	ProcessCPUHelper pc = ProcessCPUHelper.getInstance();
	 * 	ProcessUsage processUsage;
	 * 	NodeUsage nodeUsage;
	 * 
	 *    // 1st call (very first time) for initial node usage and process usage
	 *    // these would likely be stored for a time in the future when a utilization 
	 *    // value is needed
	 * 	nodeUsage = processCPU.getNodeUsage(processCPU.createNodeReference());
	 * 	processUsage = processCPU.getProcessUsage(processCPU.createProcessReference(threadObj));
	 * 
	 *    // second and more calls done after the previous 2 calls are completed
	 * 	nodeUsage = processCPU.getNodeUsage(processCPU.createNodeReference());
	 * 	processUsage = processCPU.getProcessUsage(processCPU.createProcessReference(threadObj));

	 * 	// utilization can be calculated between 2 process 
	 * 	// or 2 NodeUsage objects from above
	 * 	double nodeUtilization = nodeUsage.getUtilization(nodeUsage2);
	 * 	double processUtilization = processUsage.getUtilization(processUsage2);
	 * 
	 * 	// free memory, set to null to help GC
	 * }
	 * </code></pre>
	 * 
	 * @return a new ProcessReference for the current process
	 * 
	 * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessReference
	 * @see #getProcessUsage(ProcessReference)
	 */
	public ProcessReference createProcessReference() {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper.createProcessReference()");
		ProcessReference processReference = new ProcessReference(processCPU.getProcessId());
		if (tc.isEntryEnabled())
			Tr.exit(tc, "ProcessCPUHelper.createProcessReference()processReference=" + processReference);
		return processReference;
	}

	/**
	 * Creates a process reference object which can be used to obtain a process usage object.
	 * <p>
	 * 
	 * Example process usage utilization as follows:
	 * 
	 *    // 1st call (very first time) for initial node usage and process usage
	 *    // these would likely be stored for a time in the future when a utilization 
	 *    // value is needed
	 * 	nodeUsage = processCPU.getNodeUsage(processCPU.createNodeReference(objID));
	 * 	processUsage = processCPU.getProcessUsage(processCPU.createProcessReference(objID, pid));
	 * 
	 *    // second and more calls done after the previous 2 calls are completed
	 * 	nodeUsage = processCPU.getNodeUsage(processCPU.createNodeReference(objID));
	 * 	processUsage = processCPU.getProcessUsage(processCPU.createProcessReference(objID, pid));

	 * 	// utilization can be calculated between 2 process 
	 * 	// or 2 NodeUsage objects from above
	 * 	double nodeUtilization = nodeUsage.getUtilization(nodeUsage2);
	 * 	double processUtilization = processUsage.getUtilization(processUsage2);
	 * 
	 * 	// free memory, set to null to help GC
	 * 
	 * @param obj to store in user object field of the process usage object returned
	 * @return a new ProcessReference for the current process
	 * 
	 * @see #getProcessUsage(ProcessReference)
	 * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessReference
	 */
	public ProcessReference createProcessReference(Object obj) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper.createProcessReference(Object)");
		ProcessReference processReference = new ProcessReference(obj, processCPU.getProcessId());
		if (tc.isEntryEnabled())
			Tr.exit(tc, "ProcessCPUHelper.createProcessReference(Object) processReference=" + processReference);
		return processReference;
	}

	/**
	 * Creates a non local process reference object which can be used to obtain a process usage object.
	 * 
	 * Example process usage utilization as follows:
	 * <pre><code>

    // 1st call (very first time) for initial node usage and process usage
    // these would likely be stored for a time in the future when a utilization
    // value is needed
    nodeUsage = processCPU.getNodeUsage(processCPU.createNodeReference(objID));
    processUsage = processCPU.getProcessUsage(processCPU.createProcessReference(objID, pid));
    
    // second and more calls done after the previous 2 calls are completed
    nodeUsage = processCPU.getNodeUsage(processCPU.createNodeReference(objID));
    processUsage = processCPU.getProcessUsage(processCPU.createProcessReference(objID, pid));
  
    // utilization can be calculated between 2 process
    //  or 2 NodeUsage objects from above
    double nodeUtilization = nodeUsage.getUtilization(nodeUsage2);
    double processUtilization = processUsage.getUtilization(processUsage2);

    // free memory, set to null to help GC
    * </code></pre>
    * 
    * @param pid to track process CPU usage for
    * @return a new ProcessReference for the given process
    * 
    * @see #getProcessUsage(ProcessReference)
    * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessReference
    */
    public ProcessReference createProcessReference(int pid) {
            if (tc.isEntryEnabled())
                    Tr.entry(tc, "ProcessCPUHelper.createProcessReference(int)");
            ProcessReference processReference = new ProcessReference(pid);
            if (tc.isEntryEnabled())
                    Tr.exit(tc, "ProcessCPUHelper.createProcessReference(int)processReference=" + processReference);
            return processReference;
    }
    
    /**
     * Creates a process reference object which can be used to obtain a process usage object.
     * 
     * Example process usage utilization as follows:
    <pre><code>
    // 1st call (very first time) for initial node usage and process usage
    // these would likely be stored for a time in the future when a utilization
    // value is needed
    nodeUsage = processCPU.getNodeUsage(processCPU.createNodeReference(objID));
    processUsage = processCPU.getProcessUsage(processCPU.createProcessReference(objID, pid));
    
    // second and more calls done after the previous 2 calls are completed
    nodeUsage = processCPU.getNodeUsage(processCPU.createNodeReference(objID));
    processUsage = processCPU.getProcessUsage(processCPU.createProcessReference(objID, pid));
      
    // utilization can be calculated between 2 process
    //  or 2 NodeUsage objects from above
    double nodeUtilization = nodeUsage.getUtilization(nodeUsage2);
    double processUtilization = processUsage.getUtilization(processUsage2);
    
    // free memory, set to null to help GC
     * </code></pre>
     * 
     * @param obj to store in user object field of the process usage object returned
     * @param pid to track process CPU usage for
     * @return a new ProcessReference for the given process
     * 
     * @see #getProcessUsage(ProcessReference)
     * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessReference
     */
    public ProcessReference createProcessReference(Object obj, int pid) {
            if (tc.isEntryEnabled())
                Tr.entry(tc, "ProcessCPUHelper.createProcessReference(Object, int)");
            ProcessReference processReference = new ProcessReference(obj, pid);
            if (tc.isEntryEnabled())
                Tr.exit(tc, "ProcessCPUHelper.createProcessReference(Object, int) processReference=" + processReference);
            return processReference;
    }	
	/**
	 * Returns a usage object representing the collection of resources for a process.
	 * Use the process reference obtained from createProcessReference.
	 * <p>
	 * For each captured process usage object, a full resource data for that point is captured. This means
	 * there is a system clock, CPU usage clock, user object, etc for a process.
	 * <p>
	 * When calculating utilization, 2 usage objects from different time can be used.
	 * The objects must be for the same process.
	 * <p>
	 * 
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.ProcessUsage}.
	 * 
	 * @param processReference reference obtained from createProcessReference
	 * @return an object containing process resource data
	 * 
	 * @see #createProcessReference(Object)
	 */
	public ProcessUsage getProcessUsage(ProcessReference processReference) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper.getProcessUsage()");
		ProcessUsage processUsage = new ProcessUsage(processCPU.getProcessCPUClock(processReference.processId));
		processUsage.object = processReference.object;
		processUsage.processorCount = processCPU.getProcessorCount(processReference.processId);
		if (tc.isEntryEnabled())
			Tr.exit(tc, "ProcessCPUHelper.getProcessUsage() processUsage=" + processUsage);
		return processUsage;
	}

	/**
	 * Creates a node reference object with no user object, which can be used to obtain node data.
	 * <p>
	 * 
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.NodeReference}
	 * 
	 * @return a new NodeReference
	 */
	public NodeReference createNodeReference() {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper.createNodeReference()");
		NodeReference nodeReference = createNodeReference(null);
		if (tc.isEntryEnabled())
			Tr.exit(tc, "ProcessCPUHelper.createNodeReference() nodeReference=" + nodeReference);
		return nodeReference;
	}

	/**
	 * Creates a node reference object which can be used to obtain node data.
	 * The user object passed can be used to identify the object.
	 * <p>
	 * 
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.NodeReference}
	 * 
	 * @param obj A user object to identify the usage object generated from the reference
	 * @return a new NodeReference
	 */
	public NodeReference createNodeReference(Object obj) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper.createNodeReference(Object)");
		NodeReference nodeReference = new NodeReference(obj);
		if (tc.isEntryEnabled())
			Tr.exit(tc, "ProcessCPUHelper.createNodeReference(Object) nodeReference=" + nodeReference);
		return nodeReference;
	}

	/**
	 * Returns a usage object representing the collection of resources for a node.
	 * The user object of the reference is stored in the returned usage object.
	 * <p>
	 * 
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.NodeUsage} for more information.
	 * 
	 * @param nodeReference from createNodeReference
	 * @return an object containing node resource data
	 */
	public NodeUsage getNodeUsage(NodeReference nodeReference) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper.getNodeUsage()");
		NodeUsage nodeUsage = new NodeUsage(processCPU.getNodeClocks());
		nodeUsage.object = nodeReference.object;
		nodeUsage.processorCount = processCPU.getProcessorCount(nodeReference.processId);
		if (tc.isEntryEnabled())
			Tr.exit(tc, "ProcessCPUHelper.getNodeUsage() nodeUsage=" + nodeUsage);
		return nodeUsage;
	}

	/**
	 * Utilization is the node percentage usage of the 2 captured node usage data points.
	 * Node usages from 2 different time can be passed in and utilization 
	 * is calculated from those 2 points.
	 * Total system change is from system clock.
	 * Usage change is from the usage clock of the 2 usage clocks
	 * Usages can be reference to the same or individual objects.
	 * If system clock change is less than system resolution value,
	 * 0.0% will be returned instead of throwing an exception.
	 * <p>
	 * Utilization percentage is a double value between 0.0% and 100%.
	 * However, it is actually returned as a multiplied factor (like 100xx%) when the total  
	 * utilization percent is higher than 100%. Some implementations (like Windows) do not treat
	 * kernel operation as usage time (while AIX and Linux do) so getting 100% utilization 
	 * is achievable on Windows.  
	 * <p>
	 * The utilization percentage is the total utilization for the entire node. 
	 * This means the combined total process usage for all the processes running 
	 * within the same node (as represented by this class) will be reported. 
	 * Therefore any two callers running within the same node, even if the 
	 * ids for both are different,
	 * will get the same returning utilization value. 
	 * If 2 processes are calling this API within the same node and 
	 * ProcessUsage is primarily used, a NodeUsage ID cannot be captured
	 * at the same time. The reason is that the utilization value
	 * from one process will include the other process usage data and will 
	 * not match the utilization that the other process will receive. Therefore,
	 * the captured usage should be a cascade chain, as follows:
	 * NodeUsage1 -- ProcessUsage1 -- ProcessUsage2 -- ProcessUsage3 -- NodeUsage2
	 * and the utilization should only be calculated as Utilization(NodeUsage1, NodeUsage2) 
	 * and Utilization(ProcessUsage1, ProcessUsage2) etc.
	 * The alternative is to have multiple NodeUsage IDs (one for each caller)
	 * and make sure there are no other process usage data captured for the same process 
	 * between NodeUsage objects.  
	 * <p>
	 * Note: When the utilization is returned as a multiplied factor, 
	 * the processor count is available from the node px. 
	 * The total node utilization will be estimated as:
	 * NodeUtilization/NodeProcessorCount%
	 * The total process utilization within a node can be estimated as:
	 * ProcessUtilization/NodePrcessorCount% (where both are calculated on the same object)
	 * <p>
	 * The returned percentage value can be used to convert to the actual  
	 * process/node usage number by multiplying it to the system clock delta.
	 * This means usage amount can be deducted from the utilization percentage. 
	 * The system ticks will be the same as in the usage time because the system clock is 
	 * directly used to get both usage amount and utilization percentage.
	 * The system clock is the absolute time (not per CPU). 
	 * <p>
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.ProcessReference}
	 * 
	 *  @param thisUsage usage object that is measured
	 *  @param baseUsage Base usage object that this usage will be measured from
	 *  
	 * @return utilization percentage between the base & this usage, or 0 if within system resolution
	 * @throws IllegalArgumentException If the values are too high such that the utilization results in a value greater than 2^63 
	 * @see #createNodeReference()
	 * @see #getNodeUsage(NodeReference)
	 */
	public double getUtilization(NodeUsage thisUsage, NodeUsage baseUsage) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, thisClassName + ".getUtilization()");
		double utilization = thisUsage.getUtilization(baseUsage);
		if (tc.isEntryEnabled())
			Tr.exit(tc, thisClassName + ".getUtilization() % = " + utilization);
		return utilization;
	}

	/**
	 * Creates a thread reference object for the current thread, with no user object,
	 * which can be used to obtain a thread usage object.
	 * <p>
	 * For each captured thread usage object, a full resource data for that point is captured.
	 * This means there is a system clock, CPU usage clock, user object, etc for that point.
	 * <p>
	 * When calculating utilization, 2 usage objects from different time can be used in 
	 * {link com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage)}.
	 * Thread utilization can be calculated from 2 thread usages if those 2 usages were 
	 * collected from the same thread. A usage object from a different thread 
	 * cannot be used to calculate utilization.
	 * <p>
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.ThreadReference}
	 * 
	 *  @see com.ibm.wsspi.xd.pmi.processcpu.ThreadReference
	 *  @see #getThreadUsage(ThreadReference)
	 *   
	 * @return a new ThreadReference for the current thread
	 */
	public ThreadReference createThreadReference() {
		if (tc.isEntryEnabled())
			Tr.entry(tc, thisClassName + ".createThreadReference()");
		ThreadReference threadReference = createThreadReference(null);
		if (tc.isEntryEnabled())
			Tr.exit(tc, thisClassName + ".createThreadReference() threadReference=" + threadReference);
		return threadReference;
	}

	/**
	 * Creates a reference object for the current thread which can be used 
	 * to obtain a thread usage object. The reference can be used 
	 * from any thread and it will be referencing to the current running thread
	 * that calls this API.
	 * <p>
	 * The user object passed can be used to identify the object.
	 * <p>
	 * For each captured thread usage object, a full resource data for that point is captured.
	 * This means there is a system clock, CPU usage clock, user object, etc for that point.
	 * <p>
	 * When calculating utilization, 2 usage objects from different time can be used in 
	 * {link com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage)}.
	 * Thread utilization can be calculated from 2 thread usages if those 2 usages were 
	 * collected from the same thread. A usage object from a different thread 
	 * cannot be used to calculate utilization.
	 * <p>
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.ThreadReference}
	 * 
	 *  @param object An object to identify the usage object generated from this reference
	 *  
	 *  @see com.ibm.wsspi.xd.pmi.processcpu.ThreadReference
	 *  @see #getThreadUsage(ThreadReference)
	 *   
	 * @return a new ThreadReference for the current thread
	 * @see #createThreadReference()
	 */
	public ThreadReference createThreadReference(Object object) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, thisClassName + ".createThreadReference(Object)");
		ThreadReference threadReference = new ThreadReference(object, processCPU.getProcessId(), processCPU.getThreadId());
		if (tc.isEntryEnabled())
			Tr.exit(tc, thisClassName + ".createThreadReference(Object) threadReference=" + threadReference);
		return threadReference;
	}

	/**
	 * Returns usage object for the referenced thread. For each captured thread usage object,
	 * a full resource data for that point is captured. This means there is a system clock,
	 * CPU usage clock, user object, etc for that point.
	 * <p>
	 * When calculating utilization, 2 usage objects from different time can be used in 
	 * {link com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage)}.
	 * Thread utilization can be calculated from 2 thread usages if those 2 usages were 
	 * collected from the same thread. A usage object from a different thread 
	 * cannot be used to calculate utilization.
	 * <p>
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.ThreadReference}
	 * 
	 * @param threadReference reference obtained from createThreadReference
	 *  
	 * @return a ThreadUsage representing the collection of this thread resources
	 * @see #createThreadReference()
	 * @see #createThreadReference(Object)
	 */	 
	public ThreadUsage getThreadUsage(ThreadReference threadReference) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, thisClassName + ".createThreadReference()");
		ThreadUsage threadUsage = new ThreadUsage(processCPU.getThreadCPUClock(threadReference.processId, threadReference.threadId));
		threadUsage.object = threadReference.object;
		threadUsage.processorCount = processCPU.getProcessorCount(threadReference.processId);
		if (tc.isEntryEnabled())
			Tr.exit(tc, thisClassName + ".createThreadReference() threadUsage=" + threadUsage);
		return threadUsage;
	}

	/**
	 * Utilization is the percentage usage of the 2 captured thread usage data points.
	 * Thread usages from 2 different time can be passed in and utilization 
	 * is calculated from those 2 points.
	 * Total system change is from system clock.
	 * Usage change is from the usage clock of the 2 usage clocks
	 * If system clock change is less than system resolution value,
	 * 0.0% will be returned instead of throwing an exception.
	 * <p>
	 * Utilization percentage is a double value between 0.0% and 100%.
	 * However, it is actually returned as a multiplied factor (like 100xx%) when the total  
	 * utilization percent is higher than 100%. Some implementations (like Windows) do not treat
	 * kernel operation as usage time (while AIX and Linux do) so getting 100% utilization 
	 * is achievable on Windows.  
	 * <p>
	 * The utilization percentage returned is only for the thread being calculated. This means
	 * all other threads and the process will not be factored into the utilization percentage.
	 * If there are multiple thread usage data, the total thread usages don't have to 
	 * add up to the total utilization percentage - just like PS reporting multiple process usage 
	 * data and they don't have to add up to the system usage percentage.
	 * <p>
	 * The returned percentage value can be used to convert to the actual  
	 * process/node usage number by multiplying it to the system clock delta.
	 * This means usage amount can be deducted from the utilization percentage. 
	 * The system ticks will be the same as in the usage time because the system clock is 
	 * directly used to get both usage amount and utilization percentage.
	 * <p>
	 * See {@link com.ibm.wsspi.xd.pmi.processcpu.ProcessReference}
	 * 
	 *  @param thisUsage usage object that is measured
	 *  @param baseUsage Base usage object that this usage will be measured from
	 *  
	 * @return utilization percentage between the base & this usage, or 0 if within system resolution
	 * @throws IllegalArgumentException If the values are too high such that the utilization results in a value greater than 2^63 or if the thread usage objects are from different threads
	 * @see #createThreadReference()
	 * @see #getThreadUsage(ThreadReference)
	 */
	public double getUtilization(ThreadUsage thisUsage, ThreadUsage baseUsage) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, thisClassName + ".getUtilization()");
		double utilization = thisUsage.getUtilization(baseUsage);
		if (tc.isEntryEnabled())
			Tr.exit(tc, thisClassName + ".getUtilization() % = " + utilization);
		return utilization;
	}
	
	/**
	 * Checks whether the hardware collector is ready.
	 * 
	 * @return boolean ready
	 */
	public boolean isHardwareCollectorReady() {
		return processCPU.isHardwareCollectorReady();
	}
	
	/**
	 * Get current node CPU usage as a percentage.
	 * 
	 * @param nodeReference not used
	 * @return instantaneous CPU usage
	 */ 
	public long getTmpNodeUsagePercent(NodeReference nodeReference) {
		return processCPU.getTmpNodeUsagePercent();
	}

	/**
	 * getSharedPartitionStatistics - Get partition statistics that help determine if node is in 
	 *   a partition that can be donated
	 * 
	 * @return double [] - Contains the following statistics
	 *   Processor Donation (0 == Off, 1 == On)
	 *   XD Node Priority (0 <= priority <= 255)
	 *   Other Node Priority (0 <= priority <= 255)
	 *   Performance: (0.0 means on demand and > 1.0 means donation)
	 *   
	 *   If any of the values are not obtained then a negative number will be returned, except for
	 *   Processor Donation which is mandatory
	 *   
	 */
	public double [] getSharedPartitionStatistics() {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "ProcessCPUHelper.getSharedPartitionStatistics");
		double statVals[] = new double [4];
		processCPU.getSharedPartitionStatistics(statVals);
	
		if (tc.isEntryEnabled()) {
			StringBuffer sb = new StringBuffer();
			sb.append("ProcessCPUHelper.getSharedPartitionStatistics(); ");
			for (int i = 0; i < statVals.length; i++) {
				sb.append("val[").append(i).append("]=").append(statVals[i]).append(", ");
			}
			Tr.exit(tc, sb.toString());
		}
		return statVals;
	}
	/**
	 * isEnableXDSystemStats: returns true if XDSystemStats is enabled
	 * 
	 * @return true/false
	 */
	public boolean isEnableXDSystemStats() {
		final String thisMethod = "isEnableXDSystemStats";
		if (tc.isEntryEnabled())
			Tr.entry(tc, thisClassName + '.' + thisMethod);
		boolean retCode = true;
		retCode = processCPU.isEnableXDSystemStats();

		if (tc.isEntryEnabled())
			Tr.exit(tc, thisClassName + '.' + thisMethod + "; rc=" + retCode);
		return retCode;
	}	
}
