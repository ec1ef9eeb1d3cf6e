package com.pelmevel.yfc.ui.backend.util;

/**
 * Implemented by objects that have a priority.
 */
public interface Prioritizable {
    
    /**
     * Get the priority of the object 
     * @return priority as an int
     */
    public int getPriority();
    
}
