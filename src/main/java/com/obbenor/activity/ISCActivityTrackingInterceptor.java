package com.obbenor.activity;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * This interface is an extension point for activity tracking framework. 
 * Products embedding the framework can use this interface to hook into the 
 * framework.
 * 
 * At present, interface allows two methods of intercepting the framework.
 * 1. Event data can be modified just prior to dispatching the event to registered
 *    listeners.
 * 2. Arbitrary configration objects can be returned which contain listeners for a 
 *    raised event.
 */
public interface ISCActivityTrackingInterceptor {

    /**
     * Implementors can use this method to inject a configuration object 
     * whose registered listeners should receive the event being raised.
     * 
     * @param eventId
     * ID for the event.
     * @param eventData
     * Associated with the event.
     * @return
     * A list of custom configuration objects or null.
     */
    ArrayList<ISCActivityConfig> getConfigs(String eventId, Document eventData);

    /**
     * Implementors can use this method to inject a configuration object 
     * whose registered listeners should receive the event being raised.
     * 
     * @param eventId
     * ID for the event.
     * @param eventData
     * Associated with the event.
     * @param request
     * Request causing the event. The object be null in cases where there
     * is no underlying request.
     * @return
     * A list of custom configuration objects or null.
     */
    ArrayList<ISCActivityConfig> getConfigs(String eventId, Document eventData, HttpServletRequest request);

    /**
     * Modify the data associated with the event. 
     * Implementors should not call any activity tracking methods
     * while servicing this method.
     * 
     * @param eventId
     * @param eventData
     */
    void modifyEventData(String eventId, Document eventData);

    /**
     * Modify the data associated with the event. 
     * Implementors should not call any activity tracking methods
     * while servicing this method.
     * 
     * @param eventId
     * @param eventData
     * @param request
     */
    void modifyEventData(String eventId, Document eventData, HttpServletRequest request);

}
