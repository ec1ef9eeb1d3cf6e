/*
 * Supplies SLF4J with an MDCAdapter created by reflection from the class named by the system
 * property com.obbenor.log.slf4j.MDCAdapter, or SCIMDCAdapter when that property is unset. The
 * single instance is built while the class initializes.
 */
package org.slf4j.impl;

import com.obbenor.woodstock.util.frame.log.slf4j.SCIMDCAdapter;

import org.slf4j.spi.MDCAdapter;

public class StaticMDCBinder {

    private final String className = System.getProperty("com.obbenor.log.slf4j.MDCAdapter", SCIMDCAdapter.class.getName());
    
    public final static StaticMDCBinder SINGLETON = new StaticMDCBinder();
    
    private final MDCAdapter adapter;

    private StaticMDCBinder() {
        try {
            this.adapter = (MDCAdapter) Class.forName(className).newInstance();
        } catch (Exception e) {
            System.err.println("Unable to load " + className);
            // Because this is thrown while the class initializes, callers see it as an
            // ExceptionInInitializerError.
            throw new RuntimeException(e);
        }
    }
    
    public MDCAdapter getMDCA() {
        return this.adapter;
    }
    
    public String getMDCAdapterClassStr() {
        return this.className;
    }

    public static final StaticMDCBinder getSingleton() {
        return SINGLETON;
    }
    
}
