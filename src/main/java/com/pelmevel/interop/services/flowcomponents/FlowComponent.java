package com.pelmevel.interop.services.flowcomponents;

import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

/**
 * A link of a flow: it handles a message and hands its output to the next component.
 */
public interface FlowComponent {

	/** Runs this component on the message, then the rest of the chain; returns the output. */
	ServiceMessage send(YFSEnvironment env, ServiceMessage msg) throws YFSException;

	void addNextComponent(FlowComponent nComp);

	FlowComponent getNextComponent();
}
