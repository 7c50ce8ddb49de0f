/*
 * Holds one GIOP request: source and target host and port are kept in local fields, while the EJB
 * naming fields, service contexts and source id are delegated to a GIOPMessageContext. populate
 * takes a WorkUnit, puts in a context obtained from GIOPMessageContext.allocate() and, when the
 * work unit's message is a RequestMessage, fills that context from it and keeps the message for
 * getORBRequestMessage. isSourceClient works out the request's origin from service context ids
 * while the source id is still unknown, then stores the result in the context so later calls
 * compare directly. isSourceServlet relies on that stored value.
 */
package com.ibm.ws.giop.message;

import com.ibm.CORBA.iiop.Message;
import com.ibm.CORBA.iiop.RequestMessage;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.CORBA.iiop.WorkUnit;
import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.giop.Constants;

/**
 * IIOPProxy Message definition.
 * 
 * Wraps the ORB request message of a WorkUnit together with its GIOP message context.
 */
public class GIOPRequestMessage {
	// Set up trace for this class
	private static TraceComponent tc = Tr.register(Constants.TRACED_CLASS,
												   Constants.TRACED_CLASS_NAME,
												   Constants.NLS_FILE_NAME);

	// Set up common "messages"
	private static String thisClassName = "GIOPRequestMessage";

	/************************************************************************************************
	 * Request Message fields
	 */
	private String hostname_source   = null;
	/**
	 * The host and port fields are filled only through their setters, never by populate, and
	 * default to null and 0.
	 */
	private String hostname_target   = null;
	private int    portnumber_source = 0;
	private int    portnumber_target = 0;
	
	// Real Request Object
	private RequestMessage _request = null;
	
	/**
	 * Created in the constructor so the delegating getters and setters work before populate;
	 * populate replaces it, so values set earlier through these setters do not carry over.
	 */
	private GIOPMessageContext _requestMessageContext = null;
	
	public GIOPRequestMessage() {
		_requestMessageContext = new GIOPMessageContext();
	}
	
	/** Return the ORB Request object. */
	public RequestMessage getORBRequestMessage() {
		// Null until populate has found a RequestMessage in a work unit.
		return _request;
	}
	
	/************************************************************************************************/		
	public String getEjbApplicationName() {
		return _requestMessageContext.getEjbApplicationName();
	}

	public String getEjbMethodName() {
		return _requestMessageContext.getEjbMethodName();
	}

	public String getEjbModuleName() {
		return _requestMessageContext.getEjbModuleName();
	}

	
	public String getEjbTypeName() {
		return _requestMessageContext.getEjbTypeName();
	}

	/************************************************************************************************/
	public String getHostname_source() {
		return hostname_source;
	}


	public String getHostname_target() {
		return hostname_target;
	}

	public int getPortnumber_source() {
		return portnumber_source;
	}


	public int getPortnumber_target() {
		return portnumber_target;
	}
	
	
    /************************************************************************************************/
	public void setEjbApplicationName(String ejbApplicationName) {
		_requestMessageContext.setEjbApplicationName(ejbApplicationName);
	}

	
	public void setEjbMethodName(String ejbMethodName) {
		 _requestMessageContext.setEjbMethodName(ejbMethodName);
	}

	public void setEjbModuleName(String ejbModuleName) {
		_requestMessageContext.setEjbModuleName(ejbModuleName);
	}

	
	public void setEjbTypeName(String ejbTypeName) {
		_requestMessageContext.setEjbTypeName(ejbTypeName);
	}
	/************************************************************************************************/

	public void setHostname_source(String hostname_source) {
		this.hostname_source = hostname_source;
	}


	public void setHostname_target(String hostname_target) {
		this.hostname_target = hostname_target;
	}


	public void setPortnumber_source(int portnumber_source) {
		this.portnumber_source = portnumber_source;
	}


	public void setPortnumber_target(int portnumber_target) {
		this.portnumber_target = portnumber_target;
	}
	/************************************************************************************************/		
	public String getEjbBeanName() {
		return _requestMessageContext.getEjbBeanName();
	}


	public void setEjbBeanName(String ejbBeanName) {
		_requestMessageContext.setEjbBeanName(ejbBeanName);
	}
	/************************************************************************************************/
	public String getEjbJ2eeName(){
		return _requestMessageContext.getEjbJ2eeName();
	}


	public void setEjbJ2eeName(String ejbJ2eeName){
		_requestMessageContext.setEjbJ2eeName(ejbJ2eeName);
	}
    /************************************************************************************************/
	public ServiceContext[] getServiceContexts() {
		return _requestMessageContext.getServiceContexts();
	}


	public void setServiceContexts(ServiceContext[] serviceContexts) {
		_requestMessageContext.setServiceContexts(serviceContexts);
	}
	
	
    /************************************************************************************************/
	
	/** Get the source Id of the transaction */
	public int getSource() { 
		return _requestMessageContext.getSource();
	}
	
	/** Set the source Id of the transaction */
	public void setSource(int s) { 
		_requestMessageContext.setSource(s);
	}
	
	/** 
	 * Distinguish between the servlet and client sources of the request
	 * from the IBM ORB service context ids present.
	 */
	public boolean isSourceClient() { 
		
		if (tc.isEntryEnabled()) Tr.entry(tc, "isSourceClient");

		boolean rc = false;
		
		// The stored source decides the path: only SOURCE_UNKNOWN triggers inspection of the
		// service contexts.
		int source = _requestMessageContext.getSource();
		
		if (tc.isDebugEnabled()) Tr.debug(tc, "isSourceClient - source=" + source);

		ServiceContext[] sc = _requestMessageContext.getServiceContexts();
		
		// With an unknown source and null service contexts, rc stays false and the source stays
		// SOURCE_UNKNOWN, so every later call repeats this check.
		if ( source == Constants.SOURCE_UNKNOWN) { 
		
			if (sc != null) { 
	
				// The id dump is built only at debug level, so the loop and string building cost
				// nothing otherwise.
				if (tc.isDebugEnabled()) { 
					for (int i = 0 ; i < sc.length; i++) {
						Tr.debug(tc, "serviceContexts[" + i + "].getId()=" + sc[i].getId());
					}
				}
				// Traced case by case, the result depends only on SID_IBM_ORB_UNKNOWN_001: the WLM
				// id alone gives false, no UNKNOWN_001 gives false, and UNKNOWN_001 with or
				// without the WLM id gives true and sets SOURCE_CLIENT. For example, ids
				// {UNKNOWN_001} give true, and ids {UNKNOWN__WLM_001} give false with the source
				// left unknown.
				if (isIDPresent(sc, Constants.SID_IBM_ORB_UNKNOWN__WLM_001) && 
					(!isIDPresent(sc, Constants.SID_IBM_ORB_UNKNOWN_001))) {
					rc = false;
				}
				else
					if (!isIDPresent(sc, Constants.SID_IBM_ORB_UNKNOWN_001)) { 
						rc = false;
					}
					else
					      if (isIDPresent(sc, Constants.SID_IBM_ORB_UNKNOWN_001) && 
			                  (isIDPresent(sc, Constants.SID_IBM_ORB_UNKNOWN__WLM_001))) { 
					          rc  = true;
			                  source = Constants.SOURCE_CLIENT;
					      }	
			              else
						      if (isIDPresent(sc, Constants.SID_IBM_ORB_UNKNOWN_001)) { 
								  rc  = true;
						          source = Constants.SOURCE_CLIENT;		
						      }
							
			}
		} 
		else {
			// With a known source, the result is a plain comparison, so SOURCE_SERVLET gives
			// false.
			rc = (source == Constants.SOURCE_CLIENT);
		}
		
		// Writes the resolved source back, so a later call takes the direct comparison branch;
		// when no client id was found, this stores SOURCE_UNKNOWN again.
		_requestMessageContext.setSource(source);
		if (tc.isEntryEnabled()) Tr.exit(tc, "isSourceClient; rc=" + rc);
		return rc;
	}

	/** 
	 *  Do we have a request with an exact ID present	 */
	private boolean isIDPresent(ServiceContext[] sc, int idPattern) {
		
		if (tc.isEntryEnabled()) Tr.entry(tc, "isIDPresent");

		boolean rc = false;
		
		// Scans the whole array without stopping at the first match. It needs a non-null array
		// with non-null elements; isSourceClient checks the array for null before calling.
		for (int i = 0 ; i < sc.length; i++) {
			if (sc[i].getId() == idPattern) { 
				rc = true;
			}				
		}
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "isIDPresent; rc=" + rc);
		return rc;
	}
	

	/** 
	 * Distinguish between the servlet and client sources of the request
	 */
	public boolean isSourceServlet() { 
		
		boolean rc = false;
		
		int source = _requestMessageContext.getSource();
		
		ServiceContext[] sc = _requestMessageContext.getServiceContexts();
		
		if ( source == Constants.SOURCE_UNKNOWN) { 
			
			// Called for its side effect of storing SOURCE_CLIENT in the context when the client
			// id is present; its return value is not used here.
			isSourceClient();
			
			rc = false;
			
			if (rc) { 
				source = Constants.SOURCE_SERVLET;
			}
		}
		else { 
			// Only a source already resolved, by the context or an earlier isSourceClient call,
			// reaches this comparison.
			rc = (source == Constants.SOURCE_SERVLET);
		}
		
		return rc;
	}

	
	/*************************************************************************************************/
	
	/**
	 * populate: Fill the context from the message of the work unit.
	 */	
	public void populate(WorkUnit wu) {
		
		// Used as the label for both the entry and exit trace records.
		String im = thisClassName + ".populate()";

		if (tc.isEntryEnabled()) {
			Tr.entry(tc, im);
		}		
		
		// Setup context info
    	_requestMessageContext = GIOPMessageContext.allocate();

    	try {
			
    		  Message ms = null;
    		  ms = wu.getMessage();
    		  
    		   // Only request messages are handled
	    	   if ((ms != null) && (ms instanceof RequestMessage)) {
	    		   
	    		   // Messages that are not RequestMessage instances leave the fresh context
	    		   // unfilled and _request unchanged.
	    		   RequestMessage rm = (RequestMessage)ms;
	    		 
	    		   // _request is assigned only after the context fills itself, so if this call
	    		   // throws, _request keeps whatever it held before.
	    		   _requestMessageContext.populate(rm);

		    	   _request = rm;
		    	   
	    	   } // end if
			 
			} // end try
			catch (Throwable e) {
		    	// Any Throwable from getMessage or from filling the context is handed to FFDC and
		    	// not rethrown, so the caller continues with the new, possibly partly filled
		    	// context. The string arguments name the reporting method and probe point.
		    	FFDCFilter.processException(
			    		e, 
						"com.ibm.ws.giop.message.GIOPRequestMessage.populate",
						"192",
						this
		    	); // end FFDCFilter
		    } // end catch()		
		
		if (tc.isEntryEnabled()) {
			// The exit trace includes toString(), which also dumps the whole context.
			Tr.exit(tc, im + " requestMessage=" + this);
		}
		
	} // end populate()
	
	/**
	 * Returns a new context; populate calls GIOPMessageContext.allocate() instead of this method.
	 */
	public static GIOPMessageContext allocate() {
		return new GIOPMessageContext();
	}
	
	/** Release References so GC can clean them up */	
	public void release() { 

		// Only the local host and port fields are reset; _request and the context keep their
		// references.
		hostname_source   = null;
		hostname_target   = null;
		portnumber_source = 0;
		portnumber_target = 0;
	}
	
    /*************************************************************************************************/		
	/** To String */
	public String toString(){

		StringBuffer sb = new StringBuffer();
		sb.append("\n GiopRequestMessage: \n\n");
		sb.append(" hostname_source=" + hostname_source);
		sb.append("\n");
		sb.append(" hostname_target=" + hostname_target);
		sb.append("\n");
		sb.append(" portnumber_source=" + portnumber_source);
		sb.append("\n");
		sb.append(" portnumber_target=" + portnumber_target);
		sb.append("\n");
		// Appends the context's own rendering after the four local fields, so the dump shows both
		// parts of the request.
		sb.append(_requestMessageContext.toString());
		sb.append("\n");
	
		return sb.toString();
		
	} // end toString()	
	
}
