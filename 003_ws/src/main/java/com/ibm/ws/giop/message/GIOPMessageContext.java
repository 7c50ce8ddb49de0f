/*
 * Holds per-request details of an incoming ORB request: the operation name, the service context
 * list, the resolved EJB names and a cached request source. populate(RequestMessage) fills the
 * object in stages: it unwraps the object key, builds a UserKey from it, takes the servant key,
 * asks the EJBServantManager from WorkUnitHandler for J2EE name bytes, and splits the resulting
 * J2EEName into application, module and bean. The source field starts as unknown and is resolved
 * lazily by isSourceClient, which scans the service contexts. release drops every reference field
 * except source. Nothing here synchronizes access.
 */
package com.ibm.ws.giop.message;

import com.ibm.CORBA.iiop.RequestMessage;
import com.ibm.CORBA.iiop.ServiceContext;
import com.ibm.ejs.csi.J2EENameFactoryImpl;
import com.ibm.ejs.oa.UserKey;
import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.websphere.csi.EJBServantManager;
import com.ibm.websphere.csi.J2EEName;
import com.ibm.ws.giop.Constants;
import com.ibm.ws.giop.threadpool.WorkUnitHandler;

public class GIOPMessageContext {

	// Set up trace for this class
	private static TraceComponent tc = Tr.register(Constants.TRACED_CLASS,
												   Constants.TRACED_CLASS_NAME,
												   Constants.NLS_FILE_NAME);
	// Set up common "messages"
	private static String thisClassName = "GIOPMessageContext";

	/************************************************************************************************
	 * GIOP Message Context fields
	 */
	private String          ejbJ2eeName = null;
	/**
	 * These stay null until populate resolves a J2EE name or a setter assigns them. In the code
	 * shown, ejbTypeName is set only through its setter.
	 */
	private String    ejbApplicationName = null;
	private String          ejbModuleName = null;
	private String            ejbBeanName = null;
	private String          ejbMethodName = null;
	private String            ejbTypeName = null;
	
	/**
	 * Holds the array reference exactly as returned by the request message's service context list.
	 */
	private ServiceContext[] 		  serviceContexts = null;
	
	/** Originator of this request */
	private int source = Constants.SOURCE_UNKNOWN;
		
	/**
	 * Returns a new instance on every call; there is no pooling here.
	 */
	public static GIOPMessageContext allocate() {
		return new GIOPMessageContext();
	}
	
	
	/** Release References so GC can clean them up */	
	public void release() { 

		// source is left as it is; populate resets it to SOURCE_UNKNOWN at its start.
		ejbJ2eeName         = null;
   		ejbApplicationName  = null;
   		ejbModuleName       = null;
   		ejbBeanName         = null;
		ejbMethodName       = null;
		ejbTypeName         = null;
		serviceContexts     = null;
	}
	
   /************************************************************************************************/		
	public String getEjbApplicationName() {
		return ejbApplicationName;
	}

	public String getEjbMethodName() {
		return ejbMethodName;
	}


	public String getEjbModuleName() {
		return ejbModuleName;
	}

	
	public String getEjbTypeName() {
		return ejbTypeName;
	}

	
	public void setEjbApplicationName(String ejbApplicationName) {
		this.ejbApplicationName = ejbApplicationName;
	}

	
	public void setEjbMethodName(String ejbMethodName) {
		this.ejbMethodName = ejbMethodName;
	}

	public void setEjbModuleName(String ejbModuleName) {
		this.ejbModuleName = ejbModuleName;
	}

	
	public void setEjbTypeName(String ejbTypeName) {
		this.ejbTypeName = ejbTypeName;
	}
	/************************************************************************************************/
	public String getEjbBeanName() {
		return ejbBeanName;
	}

	public void setEjbBeanName(String ejbBeanName) {
		this.ejbBeanName = ejbBeanName;
	}
	/************************************************************************************************/
	public String getEjbJ2eeName(){
		return this.ejbJ2eeName;
	}


	public void setEjbJ2eeName(String ejbJ2eeName){
		this.ejbJ2eeName = ejbJ2eeName;
	}
    /************************************************************************************************/
	public ServiceContext[] getServiceContexts() {
		return serviceContexts;
	}


	public void setServiceContexts(ServiceContext[] serviceContexts) {
		this.serviceContexts = serviceContexts;
	}


	/************************************************************************************************/
	
	/** Get the source Id of the transaction */
	public int getSource() { 
		return source;
	}
	
	/** Set the source Id of the transaction */
	public void setSource(int s) { 
		source = s;
	}
	
	/** Was this as client transaction */
	public boolean isSourceClient() { 
		
		// While source is unknown, each call scans the service contexts for
		// SID_IBM_ORB_UNKNOWN_001. The first match caches SOURCE_CLIENT, so later calls skip the
		// scan. If nothing matches, source stays unknown and the scan runs again on the next call.
		// A null entry in the array would throw at sc.getId().
		boolean rc = false;
		if ( source == Constants.SOURCE_UNKNOWN) { 
			rc = false;
			
			if (serviceContexts != null) { 
				
				int maxCount = serviceContexts.length;
				
				for (int i = 0; i != maxCount; i++) { 
					
					ServiceContext sc = serviceContexts[i];
					int id = sc.getId();
					
					if (id == Constants.SID_IBM_ORB_UNKNOWN_001) { 
						rc = true;
						source = Constants.SOURCE_CLIENT;
						break;
					} 					
				}
				
				
			}
		}
		else { 				
			// Once source is known, the answer comes from it alone. For example, after
			// setSource(SOURCE_SERVLET) this returns false without scanning.
			rc = (source == Constants.SOURCE_CLIENT);
		}
		
		return rc;
	}

	
	/** Was this as servlet transaction */
	public boolean isSourceServlet(){		
		// While source is unknown, the isSourceClient call is made only for its caching effect,
		// and rc stays false in that branch. The method returns true only when source already
		// equals SOURCE_SERVLET.
		boolean rc = false;
		if ( source == Constants.SOURCE_UNKNOWN) { 
			
			// Resolves and caches the source when it can be determined
			isSourceClient();
			
			rc = false;
			
			if (rc) { 
				source = Constants.SOURCE_SERVLET;
			}
		}
		else { 
			rc = (source == Constants.SOURCE_SERVLET);
		}
		
		return rc;
	}
	
	/*************************************************************************************************/
	
	/**
	 * populate: Fill the context from the ORB request message.
	 */	
	public void populate(RequestMessage rm) {
		
		// This label tags the entry, exit and debug trace lines of this call.
		String im = thisClassName + ".populate()";

		if (tc.isEntryEnabled()) {
			Tr.entry(tc, im);
		} // end if
		
		// default this to unknown
		source = Constants.SOURCE_UNKNOWN;

		// get the protocol info from the orb
		this.ejbMethodName = rm.getOperation();
		
   		// Replaces the previous request's list. The EJB name fields, by contrast, are overwritten
   		// only when a J2EE name is found, so without release a reused instance can keep names from
   		// an earlier request.
   		serviceContexts  = rm.getServiceContextList();
	    byte[] rawObjKeyBytes = rm.getObjectKey();
	    
	    // A null object key skips all name resolution, leaving only the operation name and service
	    // contexts updated.
	    if (rawObjKeyBytes != null) {
		    
		    // Unwrap the first level 
		   	com.ibm.CORBA.iiop.ObjectKey wasObjKey = new com.ibm.CORBA.iiop.ObjectKey(rawObjKeyBytes);		   		   			
		   	
		   	UserKey  uk = null;
			byte[] servantKey = null;
			byte[] wasObjKeyBytes = null;
		   	
			// In the dump, bytes below 32 print as '.'. Because Java bytes are signed, values 128
			// to 255 are negative and also print as '.'; for example, byte 65 prints as 'A'.
			if (tc.isDebugEnabled()) {
				StringBuffer sb = new StringBuffer();
				sb.append("ObjectKey = ");
				for (int i = 0; i < rawObjKeyBytes.length; i++) { 
				   sb.append(rawObjKeyBytes[i] < 32 ? '.' : (char)rawObjKeyBytes[i]);
				}				
				Tr.debug(tc, sb.toString());
			}
			
		   	// Get the WAS UserKey bytes
			wasObjKeyBytes = wasObjKey.getUserKey();
				
			// If the key bytes do not parse as a UserKey, the exception is swallowed and uk stays
			// null, so the request goes on without EJB names.
			try {				
			   uk = new UserKey(wasObjKeyBytes);
			}
			catch (Exception e){
				// No UserKey in this object key; uk stays null
			}

		    if (uk != null) { 

		       servantKey = uk.getServantKey();
		    
		       if (tc.isDebugEnabled() && servantKey != null) {
					StringBuffer sb = new StringBuffer();
					sb.append("servantKey = ");
					for (int i = 0; i < servantKey.length; i++) { 
						sb.append(servantKey[i] < 32 ? '.' : (char)servantKey[i]);
					}				
					Tr.debug(tc, sb.toString());
				}
						   	
				// A null servant manager or a null servant key falls through to the "J2EE name not
				// available" debug line.
				EJBServantManager esm = WorkUnitHandler.getEJBServantManager();
				
				if ((esm != null) && (servantKey != null)) {	
				
					byte[] j2eeNameBytes = null;
	
					try {
						// A failed lookup counts the same as no name found and leaves the EJB
						// fields unchanged.
						j2eeNameBytes = esm.getJ2EENameBytes(servantKey);
					}
					catch (Exception e) {
						// No J2EE name for this servant key
						j2eeNameBytes = null;
					}
					
	
					if (j2eeNameBytes != null) {
					
						J2EENameFactoryImpl jnf = new J2EENameFactoryImpl();
						J2EEName name = jnf.create(j2eeNameBytes);
	
						// The full name comes from toString; the bean name comes from the
						// component part.
						this.ejbJ2eeName        = name.toString();
						this.ejbApplicationName = name.getApplication();
						this.ejbModuleName      = name.getModule();
						this.ejbBeanName        = name.getComponent();
						
					}
				}
				else {
				    if (tc.isDebugEnabled()) {
					    Tr.debug(tc, im + " J2EE name not available for this request");
				    }
				}
		    } 
		    // The UserKey was null.
			else if (wasObjKeyBytes != null && tc.isDebugEnabled()) {
				// Logged only when UserKey bytes existed but could not be parsed into a UserKey.
				Tr.debug(tc, im + " UserKey not available for this request");
			}
	    }

						
		// Paired with the entry trace above; both are written only when entry tracing is enabled.
		if (tc.isEntryEnabled()) {
			Tr.exit(tc, im);
		}
		
	} // end populate()
    
	
    /*************************************************************************************************/		
	/** To String */
	public String toString(){

		// Prints each name field, null ones included, followed by one line per service context
		// showing its id and its name from Constants.
		StringBuffer sb = new StringBuffer();
		sb.append("\nGIOPMessageContext: ");
		sb.append("\n\n");

		sb.append(" ejbJ2eeName="         + this.ejbJ2eeName);
		sb.append("\n");
		sb.append(" ejbApplicationName="  + this.ejbApplicationName);
		sb.append("\n");
		sb.append(" ejbModuleName="       + this.ejbModuleName);
		sb.append("\n");
		sb.append(" ejbBeanName="         + this.ejbBeanName);
		sb.append("\n");
		sb.append(" ejbMethodName="       + this.ejbMethodName);
		sb.append("\n");
		sb.append(" ejbTypeName="         + this.ejbTypeName);
		sb.append("\n");
		
		
		if ( serviceContexts != null) { 
			 
			for (int j = 0; j != serviceContexts.length; j++) { 
				
				ServiceContext serviceContext = null;
				serviceContext = serviceContexts[j];
				serviceContext.getId();
				// For example, a context with id 1 appends " serviceContext.getId()=1=CODE_SETS".
				sb.append(" serviceContext.getId()=" + serviceContext.getId() +"="+Constants.getServiceContextName(serviceContext.getId()));
				sb.append("\n");
			} // end for serviceContextList				
		} // end if serviceContextList[]
		
		return sb.toString();
		
	} // end toString()	
}
