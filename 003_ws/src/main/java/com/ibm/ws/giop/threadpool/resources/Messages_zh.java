/*
 * Supplies a single-entry resource bundle for the zh locale, mapping giop.filterInitException to a
 * message with a {0} placeholder.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_zh extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: \u6784\u9020 filterChain \u65f6\u53d1\u751f\u4e86\u5f02\u5e38\uff1a{0}"}
	};
	
}
