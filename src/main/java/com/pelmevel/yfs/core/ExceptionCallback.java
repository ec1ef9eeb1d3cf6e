package com.pelmevel.yfs.core;

/**
 * A callback registered on a context (YFSContext.addExceptionCallback) for the clean-up of data
 * passed between the steps of a flow when the flow fails.
 */
public interface ExceptionCallback {
}
