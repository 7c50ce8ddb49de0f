/*
 * Checks that the message bundle named by Constants.NLS_FILE_NAME exists as a class for the root
 * locale and five translations, and that each one's giop.filterInitException text has a {0}
 * placeholder.
 */
package com.ibm.ws.giop.threadpool.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

import com.ibm.ws.giop.Constants;

/** Tr formats the plug-in's messages from these bundles. */
class MessagesTest {

    @Test
    void everyLocaleHasTheFilterMessage() {
        for (Locale locale : List.of(Locale.ROOT, Locale.GERMAN, Locale.FRENCH, Locale.JAPANESE,
                new Locale("pt", "BR"), Locale.TRADITIONAL_CHINESE)) {
            // The no-fallback control with FORMAT_CLASS loads only class bundles and never falls
            // back to another locale, so a missing translation fails here.
            ResourceBundle bundle = ResourceBundle.getBundle(Constants.NLS_FILE_NAME, locale,
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_CLASS));
            // An equal locale proves that the exact bundle was found and not a parent.
            assertEquals(locale, bundle.getLocale());
            assertTrue(bundle.getString("giop.filterInitException").contains("{0}"), locale.toString());
        }
    }
}
