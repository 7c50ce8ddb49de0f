package com.ibm.ws.giop.threadpool;

import com.ibm.ws.runtime.workloadcontroller.WorkloadRegulator;

import java.util.HashSet;
import java.util.Iterator;

public final class XDGiopWorkloadRegulator extends WorkloadRegulator {

	private static XDGiopWorkloadRegulator _instance = null;

	public synchronized static XDGiopWorkloadRegulator getInstance() {
		if (_instance == null) {
			_instance = new XDGiopWorkloadRegulator();
		}
		return _instance;
	}

	private boolean _quiescing = false;
	private HashSet _activeReqs = new HashSet();

	private XDGiopWorkloadRegulator() {
	}

	public boolean quiesce() {
		//indicate the server is quiescing now
		synchronized (this) {
			_quiescing = true;
			//flush out all the active requests
			for (Iterator i = _activeReqs.iterator(); i.hasNext();) {
				WorkQueueElement e = (WorkQueueElement) i.next();
				e.flushOnQuiesce();
			}
			_activeReqs.clear();
		}
		return true;
	}

	public boolean quiesceComplete() {
		return true;
	}

	public boolean starting() {
		//indicate the server is starting now
		synchronized (this) {
			_quiescing = false;
		}
		return true;
	}

	public boolean started() {
		return true;
	}

	public String getName() {
		return "XDGiopWorkloadRegulator";
	}

	// adds an active request to be flushed on quiesce
	public synchronized void addRequest(final WorkQueueElement we) {
		_activeReqs.add(we);
	}

	public synchronized boolean isServerQuiescing() {
		return _quiescing;
	}

	// removes a request which is no longer required to be flushed on
	// quiesce
	public synchronized void removeRequest(final WorkQueueElement we) {
		_activeReqs.remove(we);
	}
}
