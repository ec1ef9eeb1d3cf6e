/*
 * Supplies SLF4J's LoggerFactoryBinder with an ILoggerFactory created by reflection from the class
 * named by the system property com.obbenor.log.slf4j.LoggerFactory, or SCILoggerFactory when that
 * property is unset. The single instance is built while the class initializes, so a load failure
 * stops the class from initializing.
 */
package org.slf4j.impl;

import com.obbenor.woodstock.util.frame.log.slf4j.SCILoggerFactory;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

public class StaticLoggerBinder implements LoggerFactoryBinder {

    private final String className = System.getProperty("com.obbenor.log.slf4j.LoggerFactory", SCILoggerFactory.class.getName());
    
    public final static StaticLoggerBinder SINGLETON = new StaticLoggerBinder();
    
    public static final StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    /**
     * Declare the version of the SLF4J API this implementation is compiled against.
     */
    public static String REQUESTED_API_VERSION = "1.5.6"; // !final
    
    private final ILoggerFactory loggerFactory;
    
    private StaticLoggerBinder() {
        try {
            this.loggerFactory = (ILoggerFactory) Class.forName(className).newInstance();
        } catch (Exception e) {
            System.err.println("Unable to load " + className);
            // Any failure, including a class that is not an ILoggerFactory, is printed and
            // rethrown; during static initialization it reaches callers as an
            // ExceptionInInitializerError.
            throw new RuntimeException(e);
        }
    }
    
    public ILoggerFactory getLoggerFactory() {
        return this.loggerFactory;
    }

    public String getLoggerFactoryClassStr() {
        // Returns the configured or default class name that was used to build the factory.
        return this.className;
    }

}
