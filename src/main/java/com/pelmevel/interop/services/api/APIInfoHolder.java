package com.pelmevel.interop.services.api;

/**
 * Information about the API a context is running, set on and read from the context
 * (YFSContext.setAPIInfoHolder / getAPIInfoHolder).
 */
public class APIInfoHolder {
}
