package com.ibm.ws.giop.threadpool;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.giop.Config;
import com.ibm.ws.giop.Constants;
import com.ibm.ws.giop.MessageHandler;

/**
 * PooledThread runs a single work queue element: it reads the
 * incoming message and hands it to the message handler, or
 * dispatches it directly.
 */
public class PooledThread implements Runnable
{    
    private static TraceComponent tc = Tr.register(Constants.TRACED_CLASS, Constants.TRACED_CLASS_NAME, 
		Constants.NLS_FILE_NAME);
   
    private static String thisClassName = "PooledThread";

    // reference to current work element
    protected WorkQueueElement workQueueElement = null;

    /**
     * Shared by all pooled threads and null until setMessageHandler is called; while null every
     * request is dispatched directly.
     */
    private static MessageHandler _messageHandler = null;

    // setup reference to XDGiopWorkloadRegulator
    private static final XDGiopWorkloadRegulator regulator= XDGiopWorkloadRegulator.getInstance();

    /**
     * CTOR
     */
    public PooledThread(WorkQueueElement workQueueElement)
    {
        final String thisMethodName = thisClassName + " - CTOR";
        if (tc.isEntryEnabled()) 
        {
            Tr.entry(tc, thisMethodName+ " workQueueElement=" + workQueueElement);
        } 

        // store reference to work element
        this.workQueueElement  = workQueueElement;

        if (tc.isEntryEnabled()) 
            Tr.exit(tc, thisMethodName);
    }

    public void handleRequest(WorkQueueElement workQueueElement)
    {
        final String thisMethodName = thisClassName + ".handleRequest()";
        
        if (tc.isEntryEnabled()) 
            Tr.entry(tc, thisMethodName + " workQueueElement=" + workQueueElement);

        boolean successfullyDispatched = false;

        // All three conditions must hold for the handler path; otherwise the work unit runs on
        // this thread through dispatch().
        if(GiopThreadpoolComponentImpl.isReady() && 
           !regulator.isServerQuiescing() && 
            _messageHandler != null)
        {          
            // mark the request source according to the operating mode
            switch(Config.getInstance().__operatingMode)
            {
                case Config.__MODE_STANDALONE:
                    workQueueElement.getRequestMessage().setSource(Constants.SOURCE_CLIENT);
                    break;
                case Config.__MODE_EMBEDDED:
                    workQueueElement.getRequestMessage().setSource(Constants.SOURCE_SERVLET);
                    break;
                default:
                   // The return value is discarded; only the call itself is wanted.
                   workQueueElement.getRequestMessage().isSourceClient(); //determine operating mode from address                    
            }
            // Registered with the regulator before the handler gets it; dispatch() removes it
            // again on the fallback path below.
            regulator.addRequest(workQueueElement);

            // A false result means the handler did not take the request, so it still has to be run
            // here.
            successfullyDispatched = _messageHandler.processMessage(workQueueElement);
        }

        if (!successfullyDispatched)
        {
            workQueueElement.dispatch();
        }

        if (tc.isEntryEnabled()) 
            Tr.exit(tc, thisMethodName +
                " Config.getInstance().__operatingMode=" + Config.getInstance().__operatingMode +   
                " successfullyDispatched=" + successfullyDispatched);
    }

    /**
     * Reads and handles the message of a valid work element;
     * an invalid one is dispatched directly.
     */
    public void run()
    {
        final String thisMethodName = thisClassName + ".run()";
        
        if (tc.isEntryEnabled()) 
        {
            Tr.entry(tc, thisMethodName);
        }
        // we need to check for valid state
        if (workQueueElement.isValid())
        {
                // The result is ignored; readMessage always returns true or throws.
                workQueueElement.readMessage();
                                          
                handleRequest(workQueueElement);
        }
        else //work unit is no longer valid do the dispatch
        {
            // dispatch() copes with a null work unit by only recording start and end times.
            workQueueElement.dispatch();
        }

        if (tc.isEntryEnabled()) 
            Tr.exit(tc, thisMethodName + " Exit.");
    }
    
    /**
     * Set the message handler to be used by this pool.
     *
     * @param handler
     */
    public static void setMessageHandler( MessageHandler handler )
    {
        _messageHandler = handler;       
    }
}
