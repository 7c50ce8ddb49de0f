/*
 * Distributes CPU (resource slot 0) among the elements of several workload groups over a cluster,
 * one target level after another. The public entry builds a packer from flattened placement and
 * thickness arrays, and initializePacker packs per-element minimum allocations level by level
 * before returning it. The packer path then raises allocations level by level: first toward each
 * element's minimum, then within the group's average budget toward element maxima. The max-flow
 * path instead subtracts the already packed load from capacities and demands and runs a two-phase
 * flow solve per level. Both paths address an element by the same w-major flat position,
 * indices[w] + m.
 */
package com.ibm.apc.algorithms;

import com.ibm.apc.algorithms.internal.networkflow.FlowSolveForPlacementMultiWorkload;
import com.ibm.apc.algorithms.packer.PackerForAPC;
import com.ibm.apc.algorithms.packer.impl.PackerFactoryForAPCImpl;
import com.ibm.apc.helpers.GenericsHelpers;
import com.ibm.apc.helpers.PrintUtils;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class provides a facility to solve load distribution problem
 * with support for multiple application groups over a cluster.
 */

//This class uses the PackerForAPC to do the packing.

public class LoadDistributionMultiGroup 
{
	
	private static final String fullClassName = LoadDistributionMultiGroup.class.getName();
    private static final Logger logger = Logger.getLogger(fullClassName, null);
    /**
     * Separate logger under a "detail." prefix that carries only the FINEST dumps of whole input
     * and result arrays, so they can be enabled apart from the FINER message on logger.
     */
    private static final Logger detailLogger = Logger.getLogger("detail."+fullClassName, null);

    /**
     * Returns loads as [workload][element][instance][resource]. initializePacker runs before the
     * useFlow branch, so both paths start from a packer that already holds the minimum
     * allocations; the flow path reads them back and subtracts them from the input.
     */
    public static float[][][][] solveOptimalLoadDistribution(LoadDistributionInput input)
    {
    	if(detailLogger.isLoggable(Level.FINEST)){
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("minAllocForAppl",input.minAllocForAppl));
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("avgAllocForGroup",input.avgAllocForGroup));
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("limit",input.limit));
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("maxAllocForAppl",input.maxAllocForAppl));
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("minAlloc",input.minAlloc));
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("placement",input.placement3D));
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("guests",input.guests));
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("host",input.host));
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("thickness",input.thickness4D));
		}
    	
    	float[][][][] newResult = null;
    	PackerForAPC apc = initializePacker(input);
        if(input.useFlow)
        {
        	if(logger.isLoggable(Level.FINER)){
    			logger.logp(Level.FINER,fullClassName,"solveOptimalLoadDistribution","Warning: load distro is going old school, using max flow solver.");
    		}
        	//Need oldPlacement for max flow solver.
        	input.getOldData();
        	//Subtract out initial settings for cluster.
        	subtractInitialSettings(input,apc);
            // The flow solver yields a 3D array with no resource dimension; input.getNewResult
            // turns it into this method's 4D return value.
            newResult = input.getNewResult(solveOptimalLoadDistributionWithMaxFlow(input.loadDependentCapacity, input.oldPlacement, input.oldThickness, input.minAllocForAppl, input.maxAllocForAppl, input.avgAllocForGroup, input.targetUtilities));
        }
        else
        {
            newResult = solveOptimalLoadDistributionWithPacker(input, apc);
        }
        
    	if(detailLogger.isLoggable(Level.FINEST)){
 			detailLogger.logp(Level.FINEST,fullClassName,"solveOptimalLoadDistribution", PrintUtils.print("optimalDistribution",newResult));
 		}    	
    	return newResult;
    }

    
//  Subtract out original settings for cluster.
    private static void subtractInitialSettings(LoadDistributionInput input, PackerForAPC apc)
    {
		// The packer returns one row per flat element in the same w-major order initializePacker
		// used, so rows can be regrouped into [w][m]; rows are assigned by reference, not copied.
		float[][][] clusterLoadPlacement=apc.getClusterLoadPlacement();
    	float[][][][] clusterLoad=new float[input.placement3D.length][][][];
    	int i=0;
		for(int w=0;w<clusterLoad.length;w++){
			clusterLoad[w]=new float[input.placement3D[w].length][][];
			for(int m=0;m<clusterLoad[w].length;m++){
				clusterLoad[w][m]=clusterLoadPlacement[i++];
			}
		}
		
		//This segment-- subtract out original load. 
    	for (int w = 0; w < clusterLoad.length; w++) 
	    {    	
	        for (int m = 0; m < clusterLoad[w].length; m++) 
	        {
	        	for (int k = 0; k < clusterLoad[w][m].length; k++) 
	        	{
	        		// Follows host links upward until an entry whose host is negative, then finds
	        		// that topmost node in rootIndices to get the capacity slot pIndex.
	        		int p = input.placement3D[w][m][k];
	                while(input.host[p] >= 0)
	                	p=input.host[p];
	                
	                int pIndex = 0;
	                for(pIndex=0;pIndex<input.rootIndices.length;++pIndex)
	                {
	                	if(input.rootIndices[pIndex] == p)
	        				break;        			
	        		}

	                //Subtract out the cluster load.
	                float reductionInLoad = clusterLoad[w][m][k][0];
	                // Each subtraction is clamped at 0. The same instance load comes off the top
	                // node's capacity, the element's minimum and the group's average at every
	                // level, and the old thickness on that node. Example: capacity 8 minus load 3
	                // gives 5, while a minimum of 2 minus 3 gives 0.
	                input.loadDependentCapacity[pIndex] = Math.max(0, input.loadDependentCapacity[pIndex] - reductionInLoad);
	                for(int t=0;t<input.minAllocForAppl.length; ++t)
                	{
	                	 input.minAllocForAppl[t][w][m] = Math.max(0, input.minAllocForAppl[t][w][m] - reductionInLoad);
	                	 input.avgAllocForGroup[t][w] = Math.max(0, input.avgAllocForGroup[t][w] - reductionInLoad);
	                }
	                input.oldThickness[w][m][pIndex] = Math.max(0, input.oldThickness[w][m][pIndex] - reductionInLoad);
	            }
	        }
	    }         
    }
	

    /**
     * initializes the packer to be ready to rebalance
     * @param input LoadDistributionInput to pack
     * @return The initialized packer
     */
    static PackerForAPC initializePacker(LoadDistributionInput input)
    {   	
    	//flat out the multidim into a 2D
        int[] indices = new int[input.placement3D.length];
        // indices[w] is the flat position of workload w's first element: element counts 2 and 3
        // give indices {0, 2} and 5 flat elements in total.
        int index = 0;
        for(int w = 0; w < indices.length; ++w)
        {
        	indices[w] = index;
        	index += input.placement3D[w].length;
        }
        int[][] placement2D = new int[index][];
        float[][][] thickness2D = new float[index][][];
        for(int w = 0; w < input.placement3D.length; ++w)
        {
        	for(int m = 0; m < input.placement3D[w].length; ++m)
        	{
        		// Rows are stored by reference, so placement2D and thickness2D share their inner
        		// arrays with placement3D and thickness4D.
        		placement2D[indices[w] + m] = input.placement3D[w][m];
        		thickness2D[indices[w] + m] = input.thickness4D[w][m];
        	}
        }
        // Every flat element gets resource count 1; positions come from the shape of
        // minAllocForAppl[0], and any slot that shape does not reach stays 0.
        int[] resourceCounts = new int[index];
        for (int w = 0; w < input.minAllocForAppl[0].length; w++)
            for (int m = 0; m < input.minAllocForAppl[0][w].length; m++) 
                resourceCounts[indices[w] + m] = 1;
        PackerForAPC.PackerFactory packerFactory = new PackerFactoryForAPCImpl();
        PackerForAPC apc = null;
        // Fractional inputs use the factory overload that also takes rhomin, rhomax and underhead;
        // other inputs pass only limit, overhead and threshold.
        if(input instanceof LoadDistributionInputFractional)
        {
        	LoadDistributionInputFractional inputFractional = (LoadDistributionInputFractional)input;
        	apc = packerFactory.make(inputFractional.guests, inputFractional.host,
        			inputFractional.limit, inputFractional.rhomin, inputFractional.rhomax, 
        			inputFractional.overhead, inputFractional.underhead, placement2D, thickness2D, resourceCounts,
        			inputFractional.threshold);
        }
        else
        {
        	apc = packerFactory.make(input.guests, input.host,
                input.limit, input.overhead, placement2D, thickness2D, resourceCounts, input.threshold); 
        }
        // Minimum allocations are packed here, before the caller gets the packer, so both solve
        // paths and subtractInitialSettings see that packed state.
        setMinimumAllocations(apc, input, indices);
        return apc;
    }

    /**
     * Solves the load distribution using the packer.
     * @return returns the solution
     */
    private static float[][][][] solveOptimalLoadDistributionWithPacker(LoadDistributionInput input, PackerForAPC apc)
    {
    	// Same flat offsets as in initializePacker; the two must agree for the reshaping below to
    	// line up.
    	int[] indices = new int[input.placement3D.length];
        int index = 0;
        for(int w = 0; w < indices.length; ++w)
        {
        	indices[w] = index;
        	index += input.placement3D[w].length;
        }
        
        //pack one target level after the other while anything is left
        boolean[] activeAppl = new boolean[input.placement3D.length];
        for (int w = 0; w < activeAppl.length; ++w)
            activeAppl[w] = true;
        // activeElements is shared across levels: an element switched off by packApplInGroup stays
        // off at every later level.
        boolean[] activeElements = new boolean[index];
        for (int w = 0; w < activeElements.length; ++w)
            activeElements[w] = true;
        int startT=0;
        boolean anyLeft = true;
        // Levels are processed in order, and the loop stops early once pack reports that every
        // workload has gone inactive by ending a level with unused budget.
        for (int t = startT; t < input.targetUtilities.length && anyLeft; t++) 
        {
            anyLeft = pack(apc,input, activeAppl, activeElements, indices, t);
        }
        
        // Regroups the packer's flat rows into [w][m] in the same w-major order.
        float[][][] clusterLoadPlacement = apc.getClusterLoadPlacement();
        float[][][][] newResult = new float[input.placement3D.length][][][];
        int i=0;
        for(int w = 0; w < newResult.length; ++w)
        {
            newResult[w] = new float[input.placement3D[w].length][][];
            for(int m = 0; m < newResult[w].length; ++m)
            {
                newResult[w][m] = clusterLoadPlacement[i++];
            }
        }
        return newResult;        
    }


    /**
     * Sets the minimum allocation. This happens
     * before the rebalance begins.
     * @param apc
     * @param input
     * @param indices
     */
    private static void setMinimumAllocations(PackerForAPC apc, LoadDistributionInput input, int[] indices)
    {
        // wList[t] and mList[t] hold the workloads and (w, m) pairs still waiting for their
        // minimum at level t. Everything starts at level 0, and the levels are processed in order
        // so that items pushed to a later level are handled there.
        LinkedList<Integer>[] wList = new LinkedList[input.targetUtilities.length];
        LinkedList<int[]>[] mList = new LinkedList[input.targetUtilities.length];
        for (int t = 0; t < wList.length; t++) 
        {
            wList[t] = GenericsHelpers.newLinkedList();
            mList[t] = GenericsHelpers.newLinkedList();
        }
        for (int w = 0; w < input.minAllocForAppl[0].length; w++) 
        {
            wList[0].add(w);
            for (int m = 0; m < input.minAllocForAppl[0][w].length; m++) 
            {
                mList[0].add(new int[] { w, m });
            }
        }
        for (int t = 0; t < input.targetUtilities.length; t++) 
        {
            setMinimumAllocations(apc, input, indices, wList, mList, t);
        
        }
    }

    /**
     * Uses current target to set the minimum allocations for each workload
     * @param apc
     * @param input
     * @param indices
     * @param wList
     * @param mList
     * @param targetIndex
     */
    private static void setMinimumAllocations(PackerForAPC apc, LoadDistributionInput input, int[] indices, LinkedList<Integer>[] wList, LinkedList<int[]>[] mList,
            int targetIndex) 
    {         
        // Each pair is removed before its attempt; a failed pair moves to the next level, or is
        // dropped if this is the last level (the first dimension of minAllocForAppl is the level
        // count).
        ListIterator<int[]> mIt = mList[targetIndex].listIterator();
            while (mIt.hasNext()) 
            {
                int[] element = mIt.next();
                mIt.remove();
                int index = indices[element[0]] + element[1];
                //if we cannot assign min for one element, put it in the next target
                if (!setMinAllocations(apc, input, targetIndex, element[0], element[1], index, input.minAllocForAppl[targetIndex][element[0]][element[1]])
                        && targetIndex < input.minAllocForAppl.length - 1) 
                {
                    mList[targetIndex + 1].add(element);
                }
            }
        
        // After the elements, each workload at this level uses its spare average budget to pull
        // later-level elements forward; a workload that does not finish is retried at the next
        // level.
        ListIterator<Integer> wIt = wList[targetIndex].listIterator();
            while (wIt.hasNext()) 
            {
                int workloadIndex = wIt.next();
                wIt.remove();
                if (!setMinAllocationsForGroup(apc, input, mList, targetIndex, workloadIndex, indices[workloadIndex]) 
                	&& targetIndex < input.minAllocForAppl.length - 1) 
                {
                    wList[targetIndex + 1].add(workloadIndex);
                }
            }
    }

    /**
     * Sets the minimum allocations of the elements of workload w from the later targets
     * while CPU remains available for the group.
     * @param apc
     * @param input
     * @param mList
     * @param t
     * @param w
     * @param index
     * @return true if you should remove w from the list.
     */
    private static boolean setMinAllocationsForGroup(PackerForAPC apc, LoadDistributionInput input, LinkedList<int[]>[] mList, int t, int w, int index) 
    {
        // Spare budget is this level's group average minus what every element of w already holds:
        // average 10 with holdings 3 and 4 leaves 3.
        float availableCPUForGroup = input.avgAllocForGroup[t][w];
        for (int m = 0; m < input.minAllocForAppl[t][w].length; m++) 
        {
            int pos = index + m;
            availableCPUForGroup -= apc.getClusterAllocation()[pos][0];
        }
        // Reports done only if there was spare budget at the start, no pulled element was left
        // unfinished, and the budget was not used up.
        boolean toDelete = availableCPUForGroup > 0;
        for (int s = t + 1; s < input.targetUtilities.length && availableCPUForGroup > 0; s++) 
        {
            ListIterator<int[]> mIt = mList[s].listIterator();
            while (mIt.hasNext()) 
            {
                int[] id = mIt.next();
                if (id[0] != w)
                    continue;
                mIt.remove();
                // The element's own holding is added back because setMinAllocations compares the
                // budget with that holding; afterwards the new holding is subtracted. With spare 3
                // and a holding of 4 the call sees 7.
                availableCPUForGroup += apc.getClusterAllocation()[index + id[1]][0];
                boolean allTaken = setMinAllocations(apc, input, s, id[0], id[1], index + id[1], availableCPUForGroup);
                availableCPUForGroup -= apc.getClusterAllocation()[index + id[1]][0];
                if (!allTaken) 
                {
                    if (t < input.minAllocForAppl.length - 1) 
                    {
                        // An unfinished element is queued at level t+1, which may be earlier than
                        // the level s it was taken from.
                        mList[t + 1].add(id);
                    }
                    toDelete = false;
                }
                if (availableCPUForGroup <= 0) 
                {
                    toDelete = false;
                    // break ends only this level's scan; the outer loop then stops because the
                    // budget is no longer positive.
                    break;
                }
            }
        }
        return toDelete;
    }

    /**
     * Sets the minimum allocations on all widgets associated with the element
     * @param input
     * @param t
     * @param w
     * @param m
     * @return true if you should remove m from the list.
     */
    private static boolean setMinAllocations(PackerForAPC apc, LoadDistributionInput input, int t, int w, int m, int index, float availableCPUForGroup) 
    {
        // Visits the element's instances in order. Before each one it returns false, so the caller
        // re-queues the element, if the budget is not above the element's current holding. The
        // budget itself is not reduced here; the holding that grows through pack is what the next
        // check sees.
        for (int k = 0; k < input.placement3D[w][m].length; k++) 
        {
            if (availableCPUForGroup <= apc.getClusterAllocation()[index][0]) 
            {
                return false;
            }
            // The outstanding minimum for this instance on node p; zero entries are skipped, which
            // is why both branches below zero it.
            float availableCPUForEntry = input.minAlloc[w][m][k][0];
            int p = input.placement3D[w][m][k];
            if (availableCPUForEntry > 0) 
            {
                // Packs only when node p can take the whole minimum at once.
                if (apc.computeAvailableIncrementOnNode(index, p)[0] >= availableCPUForEntry) 
                {
                    apc.pack(index, new float[] {availableCPUForEntry}, p);
                    input.minAlloc[w][m][k][0] = 0;
                }
                else
                {
                	//if we don't have the CPU, set invalid type
                    input.minAlloc[w][m][k][0] = 0;
                    // The instance's minimum and thickness are both zeroed and a zero-size pack is
                    // recorded on node p.
                    input.thickness4D[w][m][k][0] = 0;
                    apc.pack(index, new float[] {0}, p);
                }
            }
        }
        return true;
    }

    
    /**
     * One level: each element is first raised toward its own level-t minimum, then groups spend
     * what remains of their average. The returned flag comes from packGroup.
     */
    private static boolean pack(PackerForAPC apc, LoadDistributionInput input, boolean[] activeAppl, boolean[] activeElements, int[] indices, int t) 
    {        
        packAppl(apc,input, activeElements, indices, t);
        return packGroup(apc,input, activeAppl, activeElements, indices, t);
    }
    
    /**
     * Sets the CPU for all elements of each active workload.
     * @param apc
     * @param input
     * @param activeAppl
     * @param activeElements
     * @param indices
     * @param t
     * @return true if any workload is still active
     */
    private static boolean packGroup(PackerForAPC apc, LoadDistributionInput input, boolean[] activeAppl, boolean[] activeElements, int[] indices, int t) 
    {
        boolean anyLeft = false;
        for (int w = 0; w < input.avgAllocForGroup[t].length; w++) 
        {
            // Only active workloads are packed. A workload stays active only if it used its level
            // budget to within 0.01, so a group that ends a level with spare budget is never
            // packed again.
            if (activeAppl[w])
                activeAppl[w] = packGroupInner(apc, input, activeElements, w, indices[w], t);
            anyLeft |= activeAppl[w];
        }
        return anyLeft;
    }

    private static boolean packGroupInner(PackerForAPC apc, LoadDistributionInput input, boolean[] activeElements, int w, int index, int t) 
    {
        // Spare budget for this level, the group average minus current holdings, as in
        // packApplInGroup.
        float availableCPUForGroup = input.avgAllocForGroup[t][w];
        for (int m = 0; m < input.minAllocForAppl[t][w].length; m++) 
        {
            int pos = index + m;
            availableCPUForGroup -= apc.getClusterAllocation()[pos][0];
        }

        boolean anyLeft = false;
        // The local copy covers only w's positions (all others stay false), and deactivations made
        // here do not reach the shared flags that packAppl reads at later levels.
        boolean[] activeElementsLocalCopy = new boolean[activeElements.length];
        for (int m = 0; m < input.minAllocForAppl[t][w].length; m++) 
        {
            int pos = index + m;
            activeElementsLocalCopy[pos] = activeElements[pos];
            anyLeft |= activeElementsLocalCopy[pos];
        }
        
        // Spends the budget on later levels' minimums in order while budget remains and an element
        // is active. The requested total is the holding plus min(later minimum, budget), capped by
        // the maximum: holding 2, minimum 5, budget 3 and maximum 4 give min(5, 4) = 4, so 2 more.
        for (int t_ = t + 1; t_ < input.targetUtilities.length && availableCPUForGroup > 0 && anyLeft; t_++) 
        {
            anyLeft = false;
            for (int m = 0; m < input.minAllocForAppl[t_][w].length && availableCPUForGroup > 0; m++) 
            {
                int pos = index + m;
                float allocatedIncrement = packSingleApplInGroup(apc, activeElementsLocalCopy, Math.min(input.minAllocForAppl[t_][w][m], availableCPUForGroup)
                        + apc.getClusterAllocation()[pos][0], input.maxAllocForAppl[w][m], pos);
                availableCPUForGroup -= allocatedIncrement;
                anyLeft |= activeElementsLocalCopy[pos];
            }
        }
        // Any budget left then goes toward each element's maximum, in element order.
        for (int m = 0; m < input.maxAllocForAppl[w].length && availableCPUForGroup > 0; m++) 
        {
            int pos = index + m;
            float allocatedIncrement = packSingleApplInGroup(apc, activeElementsLocalCopy, Math.min(input.maxAllocForAppl[w][m], availableCPUForGroup)
                    + apc.getClusterAllocation()[pos][0], input.maxAllocForAppl[w][m], pos);
            availableCPUForGroup -= allocatedIncrement;
        }
        // Returns false, which deactivates the workload, when more than 0.01 of the budget could
        // not be placed.
        if (availableCPUForGroup > 0.01)
            return false;
        return true;
    }

    private static void packAppl(PackerForAPC apc, LoadDistributionInput input, boolean[] activeElements, int[] indices, int t)
    {      
        for (int w = 0; w < input.minAllocForAppl[t].length; w++) 
        {
            packApplInGroup(apc,input, activeElements, w, indices[w], t);
        }
    }

    private static void packApplInGroup(PackerForAPC apc, LoadDistributionInput input, boolean[] activeElements, int w, int index, int t) 
    {
        float availableCPUForGroup = input.avgAllocForGroup[t][w];
        for (int m = 0; m < input.minAllocForAppl[t][w].length; m++) 
        {
            int pos = index + m;
            availableCPUForGroup -= apc.getClusterAllocation()[pos][0];
        }
        // Raises elements in order toward their level-t minimum, capped by the maximum and by
        // holding plus remaining budget: holding 1, minimum 4, maximum 6 and budget 2 give min(4,
        // 3) - 1 = 2 more. Once earlier elements use up the budget, later elements get nothing.
        for (int m = 0; m < input.minAllocForAppl[t][w].length && availableCPUForGroup > 0; m++) 
        {
            int pos = index + m;
            float allocatedIncrement = packSingleApplInGroup(apc, activeElements, input.minAllocForAppl[t][w][m],
                    Math.min(input.maxAllocForAppl[w][m], availableCPUForGroup + apc.getClusterAllocation()[pos][0]), pos);
            availableCPUForGroup -= allocatedIncrement;
        }
    }

	/**
	 * Returns the amount packed for flat element pos: 0 if it is inactive, already at the
	 * requested total min(minToAllocate, maxToAllocate), or offered no increment by the packer.
	 * Otherwise it packs the smaller of the shortfall and the offer.
	 */
	private static float packSingleApplInGroup(PackerForAPC apc, boolean[] activeElements, float minToAllocate, float maxToAllocate, int pos)
    {
        if (!activeElements[pos])
            return 0;
        float sizeToAllocate = Math.min(minToAllocate, maxToAllocate) - apc.getClusterAllocation()[pos][0];
        if(sizeToAllocate > 0)
        {
            
        	// Only slot 0 of the offered increment limits the size; the whole array is passed back
        	// to pack.
        	float[] increment = apc.computeAvailableIncrement(pos);
            if(increment.length > 0)
            {
            	// Asking for 10, an offer of 9.95 keeps the element active, while an offer of 9.9
            	// switches it off in the array passed in.
            	float allocatableSize = Math.min(increment[0], sizeToAllocate);
            	if (allocatableSize > 0)
                    apc.pack(pos,new float[] {allocatableSize},increment);
            	// If we are getting less than 99% of the requested size, we are done
                if (allocatableSize <= 0.99 * sizeToAllocate)
                    activeElements[pos] = false;
                return allocatableSize;
            }
            else
            {
            	return 0;
            }
        }
        else
        {
        	return 0;
        }
    }


    /**
     * Leading levels with negative target utility are skipped and the first remaining one is
     * solved. getMaxSatisfiedUtility then finds the highest level at or below it that the result
     * meets, and solving resumes just above that level.
     */
    public static float[][][] solveOptimalLoadDistributionWithMaxFlow(float[] loadDependentCapacity, int[][][] oldPlacement, float[][][] oldThickness, float[][][] minAllocForAppl, float[][] maxAllocForAppl, float[][] avgAllocForGroup, float[] targetUtilities)
    {
        boolean[] appl = new boolean[oldPlacement.length];
        float[] utilization = new float[oldPlacement.length];
        float[][] minAlloc = new float[oldPlacement.length][];
        for (int w = 0; w < minAlloc.length; w++)
            minAlloc[w] = new float[oldPlacement[w].length];
        int t = 0;
        while (t < targetUtilities.length && targetUtilities[t] < 0)
        {
            t++;
        }
        float[][][] newResult = solveForTarget(loadDependentCapacity, oldPlacement, oldThickness, minAlloc, minAllocForAppl[t], maxAllocForAppl, utilization, avgAllocForGroup[t], targetUtilities[t]);
        int startT = t;
        t = getMaxSatisfiedUtility(newResult, minAllocForAppl, avgAllocForGroup, targetUtilities, t) + 1;
        // If even the starting level is not met, the utilization and minAlloc bounds carried over
        // from that first solve are reset to zero before any later level.
        if (t < startT + 1) 
        {
            for (int w = 0; w < utilization.length; w++)
                utilization[w] = 0.0f;
            for (int w = 0; w < minAlloc.length; w++) 
            {
                for (int m = 0; m < minAlloc[w].length; m++)
                    minAlloc[w][m] = 0.0f;
            }
        }
        // appl[w] turns true once workload w falls short of the previous level's average. Levels
        // continue only while some workload has not fallen short, and the last solved result is
        // returned.
        while (t < targetUtilities.length && canImprove(appl))
        {
            newResult = advanceUtility(loadDependentCapacity, oldPlacement, oldThickness, minAlloc, minAllocForAppl, maxAllocForAppl, utilization, avgAllocForGroup, appl, targetUtilities, t);
            t++;
        }
        return newResult;
    }


    static float[][][] advanceUtility(float[] loadDependentCapacity, int[][][] oldPlacement, float[][][] oldThickness, float[][] minAlloc, float[][][] minAllocForAppl, float[][] maxAllocForAppl,
            float[] utilization, float[][] avgAllocForGroup, boolean[] appl, float[] targetUtilities, int t) 
    {
        // Both solves also update minAlloc and utilization in place; utilization is then
        // overwritten with this level's workload totals.
        float[][][] newResult = solveForTarget(loadDependentCapacity, oldPlacement, oldThickness, minAlloc, minAllocForAppl[t], maxAllocForAppl, utilization, avgAllocForGroup[t], targetUtilities[t]);
        
        float[][] alloc = getSatisfiedDemand(newResult);
        float[] nextAlloc = getSatisfiedDemand(alloc);
        for (int w = 0; w < appl.length; w++) 
        {
            utilization[w] = nextAlloc[w];
            // A workload is flagged when its total at this level is below the average asked at the
            // level before; level 0 never flags.
            if (t > 0 && nextAlloc[w] < avgAllocForGroup[t - 1][w]) 
            {
                appl[w] = true;
            }
        }
        return newResult;
    }


    static float[][][] solveForTarget(float[] loadDependentCapacity, int[][][] oldPlacement, float[][][] oldThickness, float[][] minAlloc, float[][] minAllocForAppl, float[][] maxAllocForAppl,
            float[] utilization, float[] avgAllocForGroup, float targetUtilization) 
    {
        // The first solve uses element minimums in the demand position. Its per-element totals,
        // capped at those minimums, become minAlloc, and each workload's utilization rises to
        // their sum if that is larger. For example, instance loads 2 and 3 with a minimum of 4
        // give minAlloc 4.
        FlowSolveForPlacementMultiWorkload solver = new FlowSolveForPlacementMultiWorkload(oldPlacement, minAlloc, utilization, minAllocForAppl, avgAllocForGroup, loadDependentCapacity, oldThickness);
        float[][][] newResult = solver.solve();
        for (int w = 0; w < newResult.length; w++) 
        {
            float sum = 0;
            for (int m = 0; m < newResult[w].length; m++) 
            {
                minAlloc[w][m] = 0.0f;
                for (int k = 0; k < newResult[w][m].length; k++)
                    minAlloc[w][m] += newResult[w][m][k];
                minAlloc[w][m] = Math.min(minAlloc[w][m], minAllocForAppl[w][m]);
                sum += minAlloc[w][m];
            }
            utilization[w] = Math.max(sum, utilization[w]);
        }
        // The second solve takes that minAlloc and utilization with maxAllocForAppl in the demand
        // position, and its result is returned.
        solver = new FlowSolveForPlacementMultiWorkload(oldPlacement, minAlloc, utilization, maxAllocForAppl, avgAllocForGroup, loadDependentCapacity, oldThickness);
        return solver.solve();
    }


    static int getMaxSatisfiedUtility(float[][][] newResult, float[][][] minAllocForAppl, float[][] avgAllocForGroup, float[] targetUtilities, int startingIndex) 
    {
        int t = startingIndex;
        float[][] alloc = getSatisfiedDemand(newResult);
        float[] nextAlloc = getSatisfiedDemand(alloc);
        // Scans down from startingIndex. A level passes when every workload's total is within 1 of
        // its average and every element is within 1 of its minimum; an average of 10 with a total
        // of 9.2 passes. Level 0 is never checked, so 0 is returned when no higher level passes.
        while (t > 0) 
        {
            boolean solutionExists = true;
            for (int w = 0; w < minAllocForAppl[t].length; w++) 
            {
                if (avgAllocForGroup[t][w] - nextAlloc[w] > 1) 
                {
                    solutionExists = false;
                    break;
                }
                boolean groupOK = true;
                for (int m = 0; m < minAllocForAppl[t][w].length; m++) {
                    if (minAllocForAppl[t][w][m] - alloc[w][m] > 1)
                        groupOK = false;
                }
                if (!groupOK)
                {
                    solutionExists = false;
                    break;
                }
            }
            if (solutionExists)
            {
                return t;
            }
            t--;
        }
        return t;
    }


    /**
     * Per-workload totals: sums the per-element totals over m.
     */
    static float[] getSatisfiedDemand(float[][] alloc) 
    {
        float[] nextAlloc = new float[alloc.length];
        for (int w = 0; w < nextAlloc.length; w++)
        {
            nextAlloc[w] = 0.0f;
            for (int m = 0; m < alloc[w].length; m++)
                nextAlloc[w] += alloc[w][m];
        }
        return nextAlloc;
    }


    /**
     * Per-element totals: sums each element's instance loads over k.
     */
    static float[][] getSatisfiedDemand(float[][][] newResult) 
    {
        float[][] alloc = new float[newResult.length][];
        for (int w = 0; w < alloc.length; w++)
        {
            alloc[w] = new float[newResult[w].length];
            for (int m = 0; m < alloc[w].length; m++)
            {
                alloc[w][m] = 0.0f;
                for (int k = 0; k < newResult[w][m].length; k++)
                    alloc[w][m] += newResult[w][m][k];
            }
        }
        return alloc;
    }


    /**
     * True while at least one workload has not been flagged; an empty array gives false.
     */
    static boolean canImprove(boolean[] appl) 
    {
        for (int w = 0; w < appl.length; w++)
        {
            if (!appl[w])
                return true;
        }
        return false;
    }

}
