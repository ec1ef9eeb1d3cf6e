package com.pelmevel.interop.ui.backend;

import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.dom.YFCElement;

/**
 * A link between two nodes of a flow's configuration: the ids of both ends, whether the target
 * receives (a Y/N flag), the transport's property and exception elements, and the transport
 * properties built from them.
 */
public class YIFUILink {
	private String fromNodeId;
	private String toNodeId;
	private String isReceiver;
	private YFCElement propElem;
	private YFCElement exceptionElem;
	private TransportProperties transportProperties;

	public String getFromNodeId() {
		return fromNodeId;
	}

	public void setFromNodeId(String id) {
		fromNodeId = id;
	}

	public String getToNodeId() {
		return toNodeId;
	}

	public void setToNodeId(String id) {
		toNodeId = id;
	}

	public String getIsReceiver() {
		return isReceiver;
	}

	public void setIsReceiver(String flag) {
		isReceiver = flag;
	}

	public YFCElement getPropElem() {
		return propElem;
	}

	public void setPropElem(YFCElement elem) {
		propElem = elem;
	}

	public YFCElement getExceptionElem() {
		return exceptionElem;
	}

	public void setExceptionElem(YFCElement elem) {
		exceptionElem = elem;
	}

	public void setTransportProperties(TransportProperties props) {
		transportProperties = props;
	}

	public TransportProperties getTransportProperties() {
		return transportProperties;
	}
}
