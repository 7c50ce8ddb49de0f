/*
 * Shared constants for tracing, for the field and class names of ORB internals, for request-source
 * codes and for GIOP service context ids, plus two lookups that turn numeric codes into readable
 * names. getMessageName maps a GIOP message type code to a name and falls back to "unknown".
 * getServiceContextName maps a service context id to a name and falls back to "unknown id=" plus
 * the number; GIOPMessageContext.toString uses it when printing each service context. isZos asks
 * the platform helper on each call.
 */
package com.ibm.ws.giop;

import com.ibm.ws.giop.threadpool.IIOPProxy;
import com.ibm.ws.util.PlatformHelperFactory;

/**
 * Constants for the IIOPProxy
 */
public class Constants {
	
	/** Class to which the trace messages will be written. */
	public static final Class TRACED_CLASS = IIOPProxy.class;
	
	/** Name of the class to which the trace messages will be written. */
	public static final String TRACED_CLASS_NAME = "IIOPProxy";
	
	/** Name of the class that will resolve NLS messages */
	public static final String NLS_FILE_NAME = "com.ibm.ws.giop.threadpool.resources.Messages";
	
	
	/** ORB WorkUnit implementation Class Name */
	public static final String WORK_UNIT_CLASS_NAME_FQ = "com.ibm.rmi.iiop.WorkUnitImpl";	
	
	/** ORB Connection Class Name */
	public static final String CONNECTION_CLASS_NAME_FQ = "com.ibm.rmi.iiop.Connection";
	
	/** Attribute of the WorkUnitImpl class that contains the Connection.*/
	public static final String FIELD_NAME_WORK_UNIT_IMPL_CONN = "conn";

	/** Attribute of the WorkUnitImpl class that contains the Request.*/
	public static final String FIELD_NAME_WORK_UNIT_IMPL_STREAM = "request";
	
	/** The fragments attribute of the Connection. */
	public static final String FIELD_NAME_CONNECTION_FRAGMENTS = "fragments";
	/** The END_FRAG attribute of the Connection. */
	public static String FIELD_NAME_CONNECTION_END_FRAG = "END_FRAG";
	
	public static final String ODC_NODE_APPLICATION = "odc_node_application";
	public static final String ODC_NODE_EJBMODULE   = "odc_node_ejbmodule";
	
	/** Source of Request - SOURCE_CLIENT */ 
	public static final int SOURCE_CLIENT   	       = 1;
	/** Source of Request - SOURCE_APPLICATION_SERVER */ 
	public static final int SOURCE_APPLICATION_SERVER  = SOURCE_CLIENT + 1;
	/** Source of Request - SOURCE_SERVLET */ 
	public static final int SOURCE_SERVLET             = SOURCE_APPLICATION_SERVER + 1;
	/** Source of Request - SOURCE_SERVLET_REMOTE */ 
	public static final int SOURCE_SERVLET_REMOTE      = SOURCE_SERVLET + 1;
	/** Source of Request - SOURCE_UNKNOWN (default) */ 
	public static final int SOURCE_UNKNOWN             = 255;
	
	
	/*************************************************************************************************/
	/** GIOP Constants
	/*************************************************************************************************/
	/** IBM ORB service context ids */
	public static final int SID_IBM_ORB_VERSION          = 0x49424D12;
	
	/**
	 * Matched by value in getServiceContextName like the standard ids below; these names are used
	 * as they stand.
	 */
	public static final int SID_IBM_ORB_UNKNOWN__WLM_001 = 0x49424D09;

	public static final int SID_IBM_ORB_UNKNOWN__WLM_002 = 0x49424D20;	
	
	/**
	 * Besides naming it in getServiceContextName, GIOPMessageContext.isSourceClient treats the
	 * presence of a service context with this id as proof that the request came from a client.
	 */
	public static final int SID_IBM_ORB_UNKNOWN_001   = 0x49424D02;	
	
	/** GIOP ID's */
	/** Transaction */
	public static final int SID_TRANSACTION_SERVICE                 = 0x00000000;
	/**
	 * The standard ids run from 0 to 0x11 with no gaps, and each one has its own case in
	 * getServiceContextName. A new id added here without a matching case prints as "unknown
	 * id=<n>".
	 */
	public static final int SID_CODE_SETS                           = 0x00000001;
	public static final int SID_CHAIN_BYPASS_CHECK                  = 0x00000002;
	public static final int SID_CHAIN_BYPASS_INFO                   = 0x00000003;
	public static final int SID_LOGICAL_THREAD_ID                   = 0x00000004;
	public static final int SID_BIDI_IIOP                           = 0x00000005;
	public static final int SID_SENDING_CONTEXT_RUNTIME             = 0x00000006;
	public static final int SID_INVOCATION_POLICIES                 = 0x00000007;
	public static final int SID_FORWARDED_IDENTITY                  = 0x00000008;
	public static final int SID_UNKNOWN_EXCEPTION_INFO              = 0x00000009;
	public static final int SID_REALTIME_CORBA_PRIORITY             = 0x0000000a;
	public static final int SID_REALTIME_CORBA_PRIORITY_RANGE       = 0x0000000b;
	public static final int SID_FT_GROUP_VERSION                    = 0x0000000c;
	public static final int SID_FT_REQUEST                          = 0x0000000d;
	public static final int SID_EXCEPTION_DETAIL_MESSAGE            = 0x0000000e;
	public static final int SID_SECURITY_ATTRIBUTE_SERVICE          = 0x0000000f;
	public static final int SID_ACTIVITY_SERVICE                    = 0x00000010;
	public static final int SID_CUSTOM_MAX_STREAM_FORMAT            = 0x00000011;

	/** Message Types (GIOP message type codes) */
	public static String getMessageName(int messageType)
	{ 
		// This default is returned for any code outside 0 to 7, including negative codes, so the
		// method never returns null and never throws.
		String s = "unknown";
		switch (messageType)
		{
			// Case labels are the raw message type codes. For example, getMessageName(7) returns
			// "GIOPFragment" and getMessageName(8) returns "unknown".
			case 0:
			{
				s = "GIOPRequest";
				break;
			}
			case 1:
			{
				s = "GIOPReply";
				break;
			}
			case 2:
			{
				s = "GIOPCancelRequest";
				break;
			}
			case 3:
			{
				s = "GIOPLocateRequest";
				break;
			}
			case 4:
			{
				s = "GIOPLocateReply";
				break;
			}
			case 5:
			{
				s = "GIOPCloseConnection";
				break;
			}
			case 6:
			{
				s = "GIOPMessageError";
				break;
			}
			case 7:
			{
				s = "GIOPFragment";
				break;
			}
		}

		return s;
	}
	/*************************************************************************************************/
	/*** End GIOP Constants               */
	/** Service Contexts */
	/*************************************************************************************************/
	public static String getServiceContextName(int serviceId)
	{
		// Starts as null, but every branch assigns it, including the default, so the method never
		// returns null.
		String s = null;
		switch (serviceId)
		{
			// The case labels are the static final int fields above, which are compile-time
			// constants and so are valid switch labels. They must stay distinct, because two
			// constants with the same value would be duplicate labels and the class would not
			// compile.
			case SID_TRANSACTION_SERVICE:
			{
				s = "TRANSACTION_SERVICE";
				break;
			}
			
			case SID_CODE_SETS:
			{
				s = "CODE_SETS";
				break;
			}
			
			case SID_CHAIN_BYPASS_CHECK:
			{
				s = "CHAIN_BYPASS_CHECK";
				break;
			}
			
			case SID_CHAIN_BYPASS_INFO:
			{
				s = "CHAIN_BYPASS_INFO";
				break;
			}
			
			case SID_LOGICAL_THREAD_ID:
			{
				s = "LOGICAL_THREAD_ID";
				break;
			}
			
			case SID_BIDI_IIOP:
			{
				s = "BIDI_IIOP";
				break;
			}
			
			case SID_SENDING_CONTEXT_RUNTIME:
			{
				s = "SENDING_CONTEXT_RUNTIME";
				break;
			}
			
			case SID_INVOCATION_POLICIES:
			{
				s = "INVOCATION_POLICIES";
				break;
			}
			
			case SID_FORWARDED_IDENTITY:
			{
				s = "FORWARDED_IDENTITY";
				break;
			}
			
			case SID_UNKNOWN_EXCEPTION_INFO:
			{
				s = "UNKNOWN_EXCEPTION_INFO";
				break;
			}
			
			case SID_REALTIME_CORBA_PRIORITY:
			{
				s = "REALTIME_CORBA_PRIORITY";
				break;
			}
			
			case SID_REALTIME_CORBA_PRIORITY_RANGE:
			{
				s = "REALTIME_CORBA_PRIORITY_RANGE";
				break;
			}
			
			case SID_FT_GROUP_VERSION:
			{
				s = "FT_GROUP_VERSION";
				break;
			}
			
			case SID_FT_REQUEST:
			{
				s = "FT_REQUEST";
				break;
			}
			
			case SID_EXCEPTION_DETAIL_MESSAGE:
			{
				s = "EXCEPTION_DETAIL_MESSAGE";
				break;
			}
			
			case SID_SECURITY_ATTRIBUTE_SERVICE:
			{
				s = "SECURITY_ATTRIBUTE_SERVICE";
				break;
			}
			
			case SID_ACTIVITY_SERVICE:
			{
				s = "ACTIVITY_SERVICE";
				break;
			}
			
			case SID_CUSTOM_MAX_STREAM_FORMAT:
			{
				s = "CUSTOM_MAX_STREAM_FORMAT";
				break;
			}
			
			// The vendor ids follow the standard ones here. The order of cases does not change the
			// result, because every value is distinct.
			case SID_IBM_ORB_UNKNOWN_001:
			{
				s = "IBM_ORB_UNKNOWN_001";
				break;
			}
			
			case SID_IBM_ORB_UNKNOWN__WLM_001:
			{
				s = "IBM_ORB_UNKNOWN__WLM_001";
				break;
			}
			
			case SID_IBM_ORB_VERSION:
			{
				s = "IBM_ORB_VERSION";
				break;
			}
			
			case SID_IBM_ORB_UNKNOWN__WLM_002:
			{
				s = "IBM_ORB_UNKNOWN__WLM_002";
				break;
			}
			
			default:
			{
				// Any id without a case ends up here. For example, getServiceContextName(99)
				// returns "unknown id=99".
				s = ("unknown id=" + serviceId);
				break;		
			}		
		
		} // end switch
		
		return s;
	} // end getServiceContextName()
		
	/** Is the ORB running on zOS */
	public static boolean isZos() { 
		// Nothing is cached in this class, so each call reflects whatever helper getPlatformHelper
		// returns at that moment.
		return PlatformHelperFactory.getPlatformHelper().isZOS();
	}
}
