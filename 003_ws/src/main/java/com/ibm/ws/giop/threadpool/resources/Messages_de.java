/*
 * Holds the German text for the same key, chosen by ResourceBundle for German locales, with the
 * base bundle as parent.
 */
package com.ibm.ws.giop.threadpool.resources;

import java.util.ListResourceBundle;

public class Messages_de extends ListResourceBundle {
	
	public Object[][] getContents() {
		return resources;
	}
	
	private static final Object resources[][] = {
		     {"giop.filterInitException",
		     "XXXXX0001E: Beim Erstellen der Filterkette ist eine Ausnahme eingetreten: {0}"}
	};
	
}
