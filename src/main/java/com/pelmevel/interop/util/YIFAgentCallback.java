package com.pelmevel.interop.util;

import com.pelmevel.interop.services.ServiceCallback;
import com.pelmevel.interop.services.TransportProperties;

/**
 * Implemented by a service that posts messages back to its own transport (an agent). The
 * integration server hands it the callback and the properties of the transport it was called from
 * before the message is run.
 */
public interface YIFAgentCallback {
	void setCallbackProperties(ServiceCallback scb, TransportProperties prop);
}
