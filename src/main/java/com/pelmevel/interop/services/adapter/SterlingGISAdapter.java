/*
 * Forwards a document through an HTTP flow component and returns the document that the component
 * leaves in the message. Configuration arrives as an XML property element through
 * setPropertyElement, not through setProperties, which ignores its map. init then builds and
 * initializes the component from that element, so the call order must be setPropertyElement, then
 * init, then execute.
 */
package com.pelmevel.interop.services.adapter;

import com.pelmevel.integration.adapter.AdapterServiceMessage;
import com.pelmevel.interop.common.YIFJAPILiterals;
import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.services.flowcomponents.HTTPFlowComponent;
import com.pelmevel.interop.services.flowcomponents.HTTPFlowComponentHelper;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSException;

import java.util.Map;

import org.w3c.dom.Document;

public class SterlingGISAdapter implements YFSExtendedAdapter,YIFJAPILiterals
{

	private YFCElement _propElem = null;
	private HTTPFlowComponent _httpComp = null;
	
	/**
	 * @see com.pelmevel.interop.japi.YIFAdapter#setProperties(Map)
	 */
	public void setProperties(Map prop)
	{
		
	}

	/**
	 * @see com.pelmevel.interop.japi.YIFAdapter#execute(Document)
	 */
	public Document execute(Document inDoc) throws YFSException
	{
		ServiceMessage msg = new AdapterServiceMessage();
		msg.setXMLDoc(inDoc);
		// The request runs on the message in place, and the returned document is whatever the
		// component set on it.
		_httpComp.executeHTTPRequest(msg);
		
		return msg.getXMLDoc();
	}

	
	/**
	 * @see com.pelmevel.interop.japi.YIFAdapter#init()
	 */
	public void init() throws YFSException
	{
		_httpComp = new HTTPFlowComponent();
		HTTPFlowComponentHelper.initHTTPFlowComponent(_httpComp, _propElem);
		_httpComp.init();
	}

	/**
	 * @see com.pelmevel.interop.services.adapter.YFSExtendedAdapter#setPropertyElement(YFCElement)
	 */
	public void setPropertyElement(YFCElement propElem)
	{
		_propElem = propElem;
	}

}
