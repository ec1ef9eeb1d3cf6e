/*
 * Checks a mail request, takes each server setting from the element or else from configuration,
 * and passes everything to one emailer call. Nothing is kept between calls.
 */
package com.pelmevel.ycp.cs.server;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.util.YFCEmailerImpl;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;

/**
 * Sends a mail: Mail FromAddress, ToAddresses, CcAddresses, BccAddresses (comma separated),
 * Subject, ContentType (default text/plain) and the Body attribute or text; the server comes from
 * Host/Port/Protocol, else the properties yfs.smtp.host, yfs.smtp.port (25), yfs.smtp.protocol (smtp).
 */
public class YCPCommManager {

	public static void sendMail(YFSContext ctx, YFCDocument inDoc) {
		YFCElement in = inDoc == null ? null : inDoc.getDocumentElement();
		// A null document, a missing root element or a void ToAddresses all raise YFS10363 before
		// any configuration is read.
		if (in == null || YFCCommon.isVoid(in.getAttribute("ToAddresses")))
			throw new YFCException("YFS10363", "Mail Element with ToAddresses must be passed");
		YFCConfigurator cfg = YFCConfigurator.getInstance();
		String host = YFCCommon.isVoid(in.getAttribute("Host")) ? cfg.getProperty("yfs.smtp.host") : in.getAttribute("Host");
		// Port is parsed as an int only when it is non-void. Otherwise the configured
		// yfs.smtp.port is used, or 25 when that is unset.
		int port = YFCCommon.isVoid(in.getAttribute("Port")) ? cfg.getIntProperty("yfs.smtp.port", 25) : in.getIntAttribute("Port");
		String protocol = YFCCommon.isVoid(in.getAttribute("Protocol")) ? cfg.getProperty("yfs.smtp.protocol", "smtp") : in.getAttribute("Protocol");
		// This tests hasAttribute, not isVoid, so an empty Body attribute still wins over the
		// element's text.
		String body = in.hasAttribute("Body") ? in.getAttribute("Body") : in.getNodeValue();
		new YFCEmailerImpl().sendMail(protocol, host, port, in.getAttribute("FromAddress"), in.getAttribute("ToAddresses"),
				in.getAttribute("CcAddresses"), in.getAttribute("BccAddresses"), in.getAttribute("Subject"), body,
				YFCCommon.isVoid(in.getAttribute("ContentType")) ? "text/plain" : in.getAttribute("ContentType"));
	}
}
