/*
 * Supplies a single-entry resource bundle for the pt_BR locale, mapping giop.filterInitException
 * to a message with a {0} placeholder.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_pt_BR extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: Exce\u00e7\u00e3o ao construir filterChain : {0}"}
	};
	
}
