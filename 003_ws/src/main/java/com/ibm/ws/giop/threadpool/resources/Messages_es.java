/*
 * Supplies a single-entry resource bundle for the es locale, mapping giop.filterInitException to a
 * message with a {0} placeholder.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_es extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: Se ha producido una excepci\u00f3n al construir la cadena de filtros: {0}"}
	};
	
}
