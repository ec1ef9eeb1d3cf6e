package com.pelmevel.yfs.core;

/**
 * The event that started a flow, pushed on the context (YFSContext.pushEventInfo) while the flow
 * runs.
 */
public class YFSEventInfo {
}
