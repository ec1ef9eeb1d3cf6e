package com.pelmevel.interop.services.flowcomponents;

import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.httpclient.HttpState;
import com.pelmevel.interop.services.httpclient.HttpsParameters;
import com.pelmevel.interop.services.httpclient.OutboundHttpClient;
import com.pelmevel.interop.services.httpclient.OutboundHttpsClient;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * Posts the message's document as XML to a URL and puts the reply document in the message. An
 * https URL (one or more, comma or space separated, tried in turn) goes through the HTTPS settings.
 */
public class HTTPFlowComponent implements FlowComponent {

	private String _url;
	private HttpsParameters _httpsParams = new HttpsParameters();
	private OutboundHttpClient _client;
	private FlowComponent _next;

	public void setURL(String url) {
		_url = url;
	}

	public HttpsParameters getHttpsParameters() {
		return _httpsParams;
	}

	/** Builds the client; call after the settings are made and before the first request. */
	public void init() {
		if (_url == null) {
			throw new YFCException("URL is not configured for the HTTP component");
		}
		try {
			if (_url.trim().toLowerCase().startsWith("https:")) {
				_client = new OutboundHttpsClient(_url, _httpsParams);
			} else {
				_client = new OutboundHttpClient(new URL(_url.trim()));
			}
		} catch (java.net.MalformedURLException e) {
			throw new YFCException(e);
		}
	}

	/** Posts the message's document and replaces it with the reply. */
	public void executeHTTPRequest(ServiceMessage msg) throws YFSException {
		try {
			Document doc = msg.getXMLDoc();
			YFCDocument in = doc != null ? YFCDocument.getDocumentFor(doc) : YFCDocument.parse(msg.getXMLData());
			YFCDocument reply = _client.executePost(new HttpState(), in);
			msg.setXMLDoc(reply.getDocument());
			msg.setXMLData(reply.getString());
		} catch (YFSException e) {
			throw e;
		} catch (Exception e) {
			throw new YFSException(new YFCException(e).getXMLErrorBuf());
		}
	}

	public ServiceMessage send(YFSEnvironment env, ServiceMessage msg) throws YFSException {
		executeHTTPRequest(msg);
		return _next == null ? msg : _next.send(env, msg);
	}

	public void addNextComponent(FlowComponent nComp) {
		_next = nComp;
	}

	public FlowComponent getNextComponent() {
		return _next;
	}
}
