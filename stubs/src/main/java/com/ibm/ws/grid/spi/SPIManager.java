/*
 * Stand-in for the batch runtime's SPI manager (com.ibm.ws.grid.spi.SPIManager), which can't be
 * had outside the server. It reads the classpath resource grid-spi.properties (SPI name ->
 * implementation class); a system property of the same name chooses another class. It keeps one
 * instance per implementation class, created with its public no-arg constructor.
 */
package com.ibm.ws.grid.spi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the configured implementation of each SPI.
 */
public class SPIManager {
    /** Classpath resource that maps each SPI name to its implementation class. */
    public static final String SETTINGS = "grid-spi.properties";

    private static final SPIManager INSTANCE = new SPIManager();

    private final Properties settings = new Properties();
    private final Map<String, Object> instances = new ConcurrentHashMap<>();

    private SPIManager() {
        try (InputStream in = SPIManager.class.getClassLoader().getResourceAsStream(SETTINGS)) {
            if (in != null) {
                settings.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS, e);
        }
    }

    public static SPIManager instance() {
        return INSTANCE;
    }

    /** The implementation configured for the SPI name. */
    public Object getSPI(String name) {
        String className = System.getProperty(name, settings.getProperty(name));
        if (className == null) {
            throw new IllegalArgumentException("no implementation configured for SPI " + name);
        }
        return instances.computeIfAbsent(className.trim(), SPIManager::create);
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create SPI implementation " + className, e);
        }
    }
}
