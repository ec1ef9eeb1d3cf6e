package com.pelmevel.integration.adapter;

import com.pelmevel.integration.configurator.SubFlowTree;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.TransportProperties;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;

/**
 * End-of-file messages: a transport that handles them (TransportProperties.getHandleEOFMessage)
 * marks its last message by a root element of its own name; such a message does not run through
 * the flow but runs the service the transport names for it, if any.
 */
public class EOFUtil {

	private static final EOFUtil instance = new EOFUtil();

	/** sub flow name to the transport properties of sub flows that handle EOF messages */
	private final Map<String, TransportProperties> eofTransports = new ConcurrentHashMap<String, TransportProperties>();

	public static EOFUtil getInstance() {
		return instance;
	}

	public void initialize(IntegrationAdapter adapter, Collection subFlowTrees) {
		for (Iterator i = subFlowTrees.iterator(); i.hasNext();) {
			TransportProperties tp = ((SubFlowTree) i.next()).getTransportProperties();
			if (tp != null && tp.getHandleEOFMessage() && !YFCCommon.isVoid(tp.getRootNodeNameForEOF())) {
				eofTransports.put(tp.getSubFlowName(), tp);
			}
		}
	}

	/**
	 * Whether the message is the EOF message of its transport; if so the EOF service is run with it.
	 */
	public boolean handleEOFMessage(TransportProperties tp, ServiceMessage m, YFSContext ctx) throws Exception {
		if (tp == null || !eofTransports.containsKey(tp.getSubFlowName())) {
			return false;
		}
		Document doc = m.getXMLDoc();
		if (doc == null) {
			doc = YFCDocument.parse(m.getXMLData()).getDocument();
		}
		if (!tp.getRootNodeNameForEOF().equals(doc.getDocumentElement().getNodeName())) {
			return false;
		}
		if (!YFCCommon.isVoid(tp.getServiceInvokedOnEOF())) {
			FlowExecutor.executeFlow(ctx, tp.getServiceInvokedOnEOF(), doc);
		}
		return true;
	}
}
