/*
 * Executes a batch of APIs or service flows through the local YIFApi in one environment, one after
 * another in document order, and gathers their outputs in a new MultiApi document. Each API child
 * is read for its Input, its optional Template, and either FlowName or Name. Each answer entry
 * repeats the request child's attributes and adds an Output. An exception from any child ends the
 * whole call, so no partial result is returned.
 */
package com.pelmevel.ycp.api;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;
import java.util.Iterator;

import org.w3c.dom.Document;

/**
 * Runs several APIs in one call and one environment: MultiApi with API Name (or FlowName)
 * children, each with an Input and optionally a Template; the result keeps each API with an
 * Output holding what it returned.
 */
public class YCPMultiApiImpl {

	public Document multiApi(YFSEnvironment env, Document doc) throws YFSException, RemoteException {
		YFCElement root = YFCDocument.getDocumentFor(doc).getDocumentElement();
		if (root == null || !"MultiApi".equals(root.getTagName()))
			throw new YFCException("YFS10363", "MultiApi Element must be passed");
		YIFApi api;
		try {
			api = YIFClientFactory.getInstance().getLocalApi();
		} catch (Exception e) {
			throw new YFCException(e);
		}
		YFCDocument outDoc = YFCDocument.createDocument("MultiApi");
		// Only API children are read; other child elements are skipped.
		for (Iterator i = root.getChildren("API").iterator(); i.hasNext();) {
			YFCElement eApi = (YFCElement) i.next();
			YFCElement eIn = eApi.getChildElement("Input");
			if (eIn == null || eIn.getFirstChildElement() == null)
				throw new YFCException("YFS10198");
			// Serializing and reparsing makes the input a standalone document, detached from the
			// request.
			Document in = YFCDocument.getDocumentFor(eIn.getFirstChildElement().getString()).getDocument();
			String name = eApi.getAttribute("Name");
			YFCElement eTpl = eApi.getChildElement("Template");
			// The template is set under Name on the context only when env is a YFSContext;
			// otherwise it is ignored.
			if (eTpl != null && eTpl.getFirstChildElement() != null && env instanceof YFSContext)
				((YFSContext) env).setApiTemplate(name, YFCDocument.getDocumentFor(eTpl.getFirstChildElement().getString()).getDocument());
			// A non-empty FlowName takes precedence over Name.
			Document out = !com.pelmevel.yfc.util.YFCCommon.isVoid(eApi.getAttribute("FlowName"))
					? api.executeFlow(env, eApi.getAttribute("FlowName"), in)
					: api.invoke(env, name, in);
			YFCElement eOut = outDoc.getDocumentElement().createChild("API");
			eOut.setAttributes(eApi.getAttributes());
			YFCElement output = eOut.createChild("Output");
			// A null or empty result still yields an empty Output, keeping one API entry in the
			// answer for each API entry in the request.
			if (out != null && out.getDocumentElement() != null)
				output.importNode(YFCDocument.getDocumentFor(out).getDocumentElement());
		}
		return outDoc.getDocument();
	}
}
