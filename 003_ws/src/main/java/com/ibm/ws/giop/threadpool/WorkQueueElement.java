package com.ibm.ws.giop.threadpool;

import com.ibm.CORBA.iiop.Message;
import com.ibm.CORBA.iiop.WorkUnit;
import com.ibm.CORBA.transport.TransportConnection;
import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.rmi.iiop.Connection;
import com.ibm.rmi.iiop.IIOPInputStream;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.giop.Constants;
import com.ibm.ws.giop.message.GIOPRequestMessage;

/**
 * A work queue element wraps an ORB work unit together with the
 * request message read from it, reaching the work unit's connection
 * and stream through the handler's reflective fields.
 */
public class WorkQueueElement
{    
    private static TraceComponent tc = Tr.register(Constants.TRACED_CLASS, Constants.TRACED_CLASS_NAME, 
		Constants.NLS_FILE_NAME);

    private static String thisClassName = "WorkQueueElement";

    // store reference to work unit being processed in this
    // work queue element
    private WorkUnit workUnit = null;
    
    // starting time of queue queue element
    long startTime = 0;

    // ending time of queue queue element
    long endTime = 0;

    // time enqueue and dequeud
    long enqueueTime = 0;
    long dequeueTime = 0;

    // store reference to request message
    private GIOPRequestMessage requestMessage = null;

    // indicate whether user message is ready for processing
    boolean isMessageReady = false;
    
    // reference to work unit handler for this message queue
    WorkUnitHandler workUnitHandler = null;

    /**
     * UNKNOWN at construction and after reset, READY once readMessage has run.
     */
    private int workQueueElementState = STATE_UNKNOWN;
    private static final int STATE_UNKNOWN = 1;
    private static final int STATE_PENDING = 2;
    private static final int STATE_READY   = 3;

    // setup reference to XDGiopWorkloadRegulator
    static final XDGiopWorkloadRegulator regulator = XDGiopWorkloadRegulator.getInstance();

    /**
     * CTOR
     */
    public WorkQueueElement(WorkUnitHandler workUnitHandler, WorkUnit workUnit)
    {
        final String thisMethodName = thisClassName + " - CTOR";
        if (tc.isEntryEnabled()) 
        {
            Tr.entry(tc, thisMethodName + " workUnitHandler=" + workUnitHandler);
        } 

        // store reference to outer
        this.workUnitHandler = workUnitHandler;
        
        // store reference to work unit
        this.workUnit  = workUnit;
        
        // allocate request message
        requestMessage = new GIOPRequestMessage();

        if (tc.isEntryEnabled()) 
            Tr.exit(tc, thisMethodName);
    }

    /**
     * Check for message state
     * @return true for valid
     */
    public boolean isValid()
    {
        final String thisMethodName = thisClassName + ".isValid()";
        if (tc.isEntryEnabled()) 
        {
            Tr.entry(tc, thisMethodName +
                    " workUnit=" + workUnit +
                    " isMessageReady=" + isMessageReady);
        } 

        // An element is valid only when it has a work unit and that work unit has a message.
        boolean isValid = true;
        
        if (workUnit == null)
        {
            isValid = false;
        }
        else if (workUnit.getMessage() == null)
        {
            isValid = false;
        }

        if (tc.isEntryEnabled()) 
            Tr.exit(tc, thisMethodName + " isValid=" + isValid);

        return isValid;
    }
    /**
     * Read the message of the work unit into the request message.
     * @return true for ready
     */
    public boolean readMessage()
    {
        final String thisMethodName = thisClassName + ".isMessageReady()";
        if (tc.isEntryEnabled()) 
        {
            Tr.entry(tc, thisMethodName +
                    " workUnit=" + workUnit +
                    " isMessageReady=" + isMessageReady);
        } 

        // Callers are expected to check isValid() first; a null work unit here is treated as a
        // program error.
        if( workUnit == null )
            throw new RuntimeException("Program check");

        Message message = workUnit.getMessage();

        // input stream of the work unit
        IIOPInputStream in = null;

        // connection of the work unit
        Connection conn = null;        
        
        try {
            // Reads the connection and stream through the handler's reflective fields. Any failure
            // is logged and swallowed, so the host and port fields may be left partly set and in
            // may stay null.
            conn = (Connection)workUnitHandler.field_WorkUnitImpl_conn.get(workUnit);
            in = (IIOPInputStream)workUnitHandler.field_WorkUnitImpl_stream.get(workUnit);

            TransportConnection transportConn = conn.getTransportConnection();

            requestMessage.setHostname_target(transportConn.getLocalHostName());
            requestMessage.setPortnumber_target(transportConn.getLocalPort());
            requestMessage.setHostname_source(transportConn.getRemoteHostName());
            requestMessage.setPortnumber_source(transportConn.getRemotePort());

        } catch (IllegalArgumentException e) {
            FFDCFilter.processException(e,
                "com.ibm.ws.giop.threadpool.WorkQueueElement.readMessage", "96", this);
        } catch (IllegalAccessException e) {
                FFDCFilter.processException(e,
                    "com.ibm.ws.giop.threadpool.WorkQueueElement.readMessage", "98", this);
        } catch (Exception e) {
            FFDCFilter.processException(e,
                   "com.ibm.ws.giop.threadpool.WorkQueueElement.readMessage", "100", this);
       }

        if (message.isFragmentToFollow())
        {
            // mark and reset put the stream back where it was after the header is parsed, so later
            // processing of the work unit reads the same bytes.
            in.mark();
            // Read request header, service-context & payload
            ((com.ibm.rmi.iiop.Message)message).read(in);
            in.reset();
        }


        // indicate that remote user request is ready
        workQueueElementState = STATE_READY;
        isMessageReady = true;
        
        // Runs after the host and port fields are set and after any fragment header has been read.
        requestMessage.populate(workUnit);

        if (tc.isEntryEnabled()) 
            Tr.exit(tc, thisMethodName +
                    " workUnit=" + workUnit +
                    " isMessageReady=" + isMessageReady);

        return isMessageReady;
    }    
    
    /**
     * Method used to submit the request back to processing
     */
    public void dispatch()
    {
        final String thisMethodName = thisClassName + ".dispatchWork()";

        if (tc.isEntryEnabled())
        {
            Tr.entry(tc, thisMethodName +
            " workQueueElement=" + this +
            " workUnit=" + workUnit);
        }

        // remove from outstanding request queued
        synchronized(regulator)
        {
            // do not process request if server major quiesce
            if (regulator.isServerQuiescing())
                return;
            regulator.removeRequest(this);
        }
            
        // call started to set the time
        started();
        // A null work unit, from an invalid element or after reset, still gets start and end
        // times.
        if (workUnit != null)
        {
            // Run the work unit on this thread.
            if (tc.isDebugEnabled())
            {
                Tr.debug(tc, thisMethodName
                        + " ready to dispatch work. thread="
                        + Thread.currentThread().getName());
            }

            workUnit.doWork();
        }
        ended();

        if (tc.isEntryEnabled())
            Tr.exit(tc, thisMethodName + " Exit.");
    }

    // method used to flush waiting requests when server quiesce
    public void flushOnQuiesce()
    {
        final String thisMethodName = thisClassName + ".flushOnQuiesce()";

        if (tc.isEntryEnabled())
        {
            Tr.entry(tc, thisMethodName +
            " workQueueElement=" + this +
            " workUnit=" + workUnit);
        }

        // call started to set the time
        started();
        if (workUnit != null)
        {
            // Run the work unit on this thread.
            if (tc.isDebugEnabled())
            {
                Tr.debug(tc, thisMethodName
                        + " ready to dispatch work. thread="
                        + Thread.currentThread().getName());
            }

            workUnit.doWork();
        }
        ended();

        if (tc.isEntryEnabled())
            Tr.exit(tc, thisMethodName + " Exit.");
    }

   /**
    * Called just before the work unit is run; records the start time.
    */
    private void started()
    {
        final String thisMethodName = thisClassName + ".started()";

        if (tc.isEntryEnabled())
            Tr.entry(tc, thisMethodName);

        startTime = Timer.getTimer();

        if (tc.isEntryEnabled())
            Tr.exit(tc, thisMethodName);
    }

    /**
     * Called just after the work unit has run; records the end time.
     */
    private void ended()
    {
        final String thisMethodName = thisClassName + ".ended()";

        if (tc.isEntryEnabled())
            Tr.entry(tc, thisMethodName);

        endTime = Timer.getTimer();

        if (tc.isEntryEnabled())
            Tr.exit(tc, thisMethodName);
    }


    /**
     * Zero out the information and references in this instance,
     * since it is going to be reused.
     */
    void reset()
    {
        final String thisMethodName = thisClassName + ".reset()";

        if (tc.isEntryEnabled())
            Tr.entry(tc, thisMethodName);

        workUnit = null;
        startTime = 0;
        endTime = 0;
        enqueueTime = 0;
        dequeueTime = 0;    
        requestMessage = null;
        isMessageReady = false;
        workQueueElementState = STATE_UNKNOWN;

        if (tc.isEntryEnabled())
            Tr.exit(tc, thisMethodName);
    }

    /**
     * return the request message helper
     * @return the request message
     */
    public GIOPRequestMessage getRequestMessage()
    {
        // Null after reset() until a new element is constructed.
        return requestMessage;
    }

}
