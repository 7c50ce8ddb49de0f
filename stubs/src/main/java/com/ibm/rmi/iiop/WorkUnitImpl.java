/*
 * Stand-in for the IBM ORB's internal work unit (com.ibm.rmi.iiop.WorkUnitImpl), which can't be
 * had outside the application server. The thread-pool plug-in reads the fields conn and request
 * by reflection.
 */
package com.ibm.rmi.iiop;

import com.ibm.CORBA.iiop.WorkUnit;

/**
 * A request read from a connection; its work is the servant's invocation.
 */
public class WorkUnitImpl implements WorkUnit {

    private final Connection conn;
    private final IIOPInputStream request;
    private final Message message;
    private final Runnable work;

    /**
     * @param request the stream the message is read from
     * @param work what the servant does for this request
     */
    public WorkUnitImpl(Connection conn, Message message, IIOPInputStream request, Runnable work) {
        this.conn = conn;
        this.message = message;
        this.request = request;
        this.work = work;
    }

    public com.ibm.CORBA.iiop.Message getMessage() {
        return message;
    }

    public void doWork() {
        work.run();
    }
}
