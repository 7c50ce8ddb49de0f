/*
 * Holds the Italian text for the filter chain error, chosen by ResourceBundle for Italian locales.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_it extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	/**
	 * The key must match the base bundle exactly, or lookups fall back to the English text.
	 */
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: Si \u00e8 verificata un''eccezione durante la costruzione di filterChain: {0}"}
	};
	
}
