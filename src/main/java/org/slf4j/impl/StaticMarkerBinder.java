/*
 * Supplies SLF4J's MarkerFactoryBinder with an IMarkerFactory created by reflection from the class
 * named by the system property com.obbenor.log.slf4j.MarkerFactory, or SCIMarkerFactory when that
 * property is unset, built once as the class initializes.
 */
package org.slf4j.impl;

import com.obbenor.woodstock.util.frame.log.slf4j.SCIMarkerFactory;

import org.slf4j.IMarkerFactory;
import org.slf4j.spi.MarkerFactoryBinder;

public class StaticMarkerBinder implements MarkerFactoryBinder {

    private final String className = System.getProperty("com.obbenor.log.slf4j.MarkerFactory", SCIMarkerFactory.class.getName());
    
    public final static StaticMarkerBinder SINGLETON = new StaticMarkerBinder();
    
    public static final StaticMarkerBinder getSingleton() {
        return SINGLETON;
    }
    
    private final IMarkerFactory markerFactory;
    
    private StaticMarkerBinder() {
        try {
            // className is already set here because instance field initializers run before the
            // constructor body. A missing class, a wrong type or no public no-argument constructor
            // all end in the catch.
            this.markerFactory = (IMarkerFactory) Class.forName(className).newInstance();
        } catch (Exception e) {
            System.err.println("Unable to load " + className);
            throw new RuntimeException(e);
        }
    }
    
    public IMarkerFactory getMarkerFactory() {
        return this.markerFactory;
    }

    public String getMarkerFactoryClassStr() {
        return this.className;
    }

}
