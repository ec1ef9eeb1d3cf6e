/*
 * Binds SLF4J to a logger factory picked when this class loads: a system property names the class,
 * defaulting to SCILoggerFactory, and the one shared binder creates it by reflection.
 */
package org.slf4j.impl;

import com.obbenor.woodstock.util.frame.log.slf4j.SCILoggerFactory;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

public class StaticLoggerBinder implements LoggerFactoryBinder {

    /**
     * The property must be set before this class loads, since the only instance is built during
     * static initialization.
     */
    private final String className =
            System.getProperty("com.obbenor.log.slf4j.LoggerFactory",
                    SCILoggerFactory.class.getName());

    public final static StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    public static final StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    public static String REQUESTED_API_VERSION = "1.7.12";

    private final ILoggerFactory loggerFactory;

    private StaticLoggerBinder() {

        try {
            @SuppressWarnings({ "rawtypes", "unchecked" })
            Class<ILoggerFactory> implClass = (Class) Class.forName(className);
            // The class needs a public no-argument constructor; a class that is not an
            // ILoggerFactory fails here with ClassCastException, which the catch also wraps.
            loggerFactory = implClass.newInstance();
        }
        catch (Exception e) {
            System.err.println("Unable to load " + className);
            throw new RuntimeException(e);
        }

    }

    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    public String getLoggerFactoryClassStr() {
        return className;
    }
}
