package com.pelmevel.interop.services.flowcomponents;

import com.pelmevel.interop.services.ServiceContext;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import org.w3c.dom.Document;

/**
 * A transport node of a flow. The transport a flow starts at only hands the message on; any other
 * sends the message through the service context of its transport type, then hands it on.
 */
public class TransportFlowComponent implements FlowComponent {

	private final TransportProperties _props;
	private final ServiceContext _context;
	private FlowComponent _next;

	/**
	 * @param props   the transport's properties (null for a start node without any)
	 * @param context the context that sends for this transport, or null for a start transport
	 */
	public TransportFlowComponent(TransportProperties props, ServiceContext context) {
		_props = props;
		_context = context;
	}

	public TransportProperties getTransportProperties() {
		return _props;
	}

	public ServiceMessage send(YFSEnvironment env, ServiceMessage msg) throws YFSException {
		if (_context != null) {
			try {
				Document doc = msg.getXMLDoc();
				if (doc == null) {
					doc = YFCDocument.parse(msg.getXMLData()).getDocument();
				}
				_context.createCallback().sendMessage(_props, doc, env);
			} catch (Exception e) {
				throw new YFSException(new YFCException(e).getXMLErrorBuf());
			}
		}
		if (_next != null)
			return _next.send(env, msg);
		return msg;
	}

	public void addNextComponent(FlowComponent nComp) {
		_next = nComp;
	}

	public FlowComponent getNextComponent() {
		return _next;
	}

	public String toString() {
		return "TransportFlowComponent[" + _props + "]";
	}
}
