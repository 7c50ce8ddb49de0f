/*
 * Supplies a single-entry resource bundle for the ko locale, mapping giop.filterInitException to a
 * message that fills {0} from the first argument.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_ko extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: filterChain\uc744 \uad6c\uc131\ud558\ub294 \uc911\uc5d0 \uc608\uc678\uac00 \ubc1c\uc0dd\ud568: {0}"}
	};
	
}
