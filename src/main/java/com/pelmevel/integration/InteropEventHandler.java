/*
 * Callback contract that turns an event type and XML document into a string result.
 */
package com.pelmevel.integration;

import org.w3c.dom.Document;

public interface InteropEventHandler {

	public String handleEvent(String aEventType, Document aDocument) throws Exception;

}
