/*
 * Supplies the default English text for the error raised when building the filter chain, keyed by
 * giop.filterInitException; {0} takes the cause.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: An exception occured when constructing the filterChain : {0}"}
	};
	
}
