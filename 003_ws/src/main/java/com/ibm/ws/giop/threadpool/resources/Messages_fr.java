/*
 * Holds the French text for the filter chain error, chosen by ResourceBundle for French locales.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_fr extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	/**
	 * The doubled apostrophe prints as one only if the text is formatted with MessageFormat.
	 */
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: Une exception s''est produite lors de la construction de la cha\u00eene de filtre : {0}"}
	};
	
}
