/*
 * Stand-in for the application server's field initializer (com.ibm.ws.util.FieldInitializer),
 * which can't be had outside the server.
 */
package com.ibm.ws.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sets an object's settings from system properties.
 */
public class FieldInitializer {

    /**
     * Sets each non-static, non-final, non-private int, boolean or String field of o from the
     * system property "&lt;class name&gt;.&lt;field name&gt;"; a field whose property is absent
     * or does not parse keeps its value.
     */
    public static void initFromSystemProperties(Object o) {
        Class c = o.getClass();
        for (Field field : c.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            String value = System.getProperty(c.getName() + "." + field.getName());
            if (value == null || Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || Modifier.isPrivate(modifiers)) {
                continue;
            }
            value = value.trim();
            try {
                field.setAccessible(true);
                if (field.getType() == int.class) {
                    field.setInt(o, Integer.parseInt(value));
                } else if (field.getType() == boolean.class
                        && (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
                    field.setBoolean(o, Boolean.parseBoolean(value));
                } else if (field.getType() == String.class) {
                    field.set(o, value);
                }
            } catch (IllegalAccessException | RuntimeException e) {
                // not a number, or not settable: the field keeps its value
            }
        }
    }
}
