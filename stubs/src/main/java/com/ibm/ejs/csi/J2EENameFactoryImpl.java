/*
 * Stand-in for the application server's J2EE name factory (com.ibm.ejs.csi.J2EENameFactoryImpl),
 * which can't be had outside the server. A serialized J2EE name is "app#module#component" in UTF-8.
 */
package com.ibm.ejs.csi;

import java.nio.charset.StandardCharsets;

import com.ibm.websphere.csi.J2EEName;

/**
 * Makes J2EE names from their serialized bytes.
 */
public class J2EENameFactoryImpl {

    public J2EEName create(byte[] bytes) {
        String name = new String(bytes, StandardCharsets.UTF_8);
        String[] parts = name.split("#", -1);
        if (parts.length != 3) {
            throw new IllegalArgumentException("not a J2EE name: " + name);
        }
        return new J2EEName() {
            public String getApplication() {
                return parts[0];
            }

            public String getModule() {
                return parts[1];
            }

            public String getComponent() {
                return parts[2];
            }

            public String toString() {
                return name;
            }
        };
    }
}
