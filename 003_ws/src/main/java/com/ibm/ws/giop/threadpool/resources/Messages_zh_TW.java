/*
 * Supplies a single-entry resource bundle for the zh_TW locale, mapping giop.filterInitException
 * to a message with one {0} placeholder.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_zh_TW extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: \u5efa\u69cb filterChain \u6642\uff0c\u767c\u751f\u7570\u5e38\u72c0\u6cc1\uff1a{0}"}
	};
	
}
