package com.obbenor.activity;

import java.util.HashMap;

/**
 * Objects implementing this interface wraps a configuration object. 
 *
 */
public interface ISCActivityConfig {

    // The ID for this configuration object in the container.
    // IDs should be unique.
    abstract public String getId();

    // This method is called with an event ID, if this configuration
    // has listeners for this event ID, returns true.
    abstract public boolean hasListeners(String forEventId);

    // Returns a list of all listeners for the specified event ID.
    abstract public HashMap<String, ISCActivityEventListener> getListeners(String forEventId);

}
