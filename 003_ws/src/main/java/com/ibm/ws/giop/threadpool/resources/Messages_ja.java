/*
 * Supplies a single-entry resource bundle for the ja locale, mapping giop.filterInitException to a
 * message that fills {0} from the first argument.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_ja extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: filterChain \u306e\u7d44\u307f\u7acb\u3066\u3067\u4f8b\u5916\u304c\u767a\u751f\u3057\u307e\u3057\u305f: {0}"}
	};
	
}
