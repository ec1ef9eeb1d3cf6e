/*
 * Transforms a service message with an XSL stylesheet and replaces the message's DOM with the
 * parsed output. The stylesheet URL comes from a resource loader given this component's file name,
 * a config flag and parameters. EnterpriseCode and DocumentType are read from config entries that
 * are either input paths or literal values. Raw stylesheet bytes are cached per URL in a static
 * map shared by all instances, and each call compiles them with one shared factory. send runs the
 * transform and then hands the message to the next component in the chain.
 */
package com.pelmevel.interop.services.flowcomponents;

import com.pelmevel.interop.services.ServiceMessage;
import com.pelmevel.interop.util.PLTResourceLoader;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.ui.util.XMLBinding;
import com.pelmevel.yfc.ui.util.XMLPeon;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.core.YFSSystem;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class XslFlowComponent implements FlowComponent {
	private static YFCLogCategory cat =
		YFCLogCategory.instance(XslFlowComponent.class);

	private FlowComponent _next;
	private String _xslFileName;
	/**
	 * Keyed by the stylesheet URL's external form and holding raw XSL bytes, not compiled
	 * templates, so every call still compiles its stylesheet.
	 */
	private static Map templates = Collections.synchronizedMap(new HashMap());
	private static TransformerFactory tranFactory =
		TransformerFactory.newInstance();

	static {
		// When the platform supplies a URI resolver, the shared factory uses it for references the
		// stylesheets make, such as includes and imports.
		URIResolver resolver = YFSSystem.getXSLURIResolver();
		if (resolver != null)
			tranFactory.setURIResolver(resolver);
	}

	public XslFlowComponent() {}
	public void setXslFileName(String xslFileName) {
		this._xslFileName = xslFileName;
	}

	public String getXslFileName() {
		return this._xslFileName;
	}

	public FlowComponent getNextComponent() {
		return _next;
	}

	private ServiceMessage execute(YFSEnvironment env, ServiceMessage msg)
		throws YFSException {

		Document doc = msg.getXMLDoc();

		YFCDocument inDoc = null;

		if (doc != null) {
			inDoc = YFCDocument.getDocumentFor(msg.getXMLDoc());
		} else {
			String xmlData = msg.getXMLData();
			if (YFCCommon.isVoid(xmlData)) {
				throw new YFSException(
					(new YFCException("Input XMLData for XslFlowComponent is Null"))
						.getXMLErrorBuf());
			}
			// The parsed input is not stored on the message, because the message's DOM is replaced
			// by the transform output further down.
			try {
				inDoc = YFCDocument.parse(xmlData);
			} catch (Exception e) {
				throw new YFSException(new YFCException(e).getXMLErrorBuf());
			}

		}
		if (YFCLogUtil.isVerboseEnabled())
			cat.verbose(
				"Input XML to XSLFlowComponent is: " + inDoc.getString());

		byte[] xslData = null;
		Transformer transformer = null;
		Templates template = null;
		java.io.ByteArrayOutputStream bos =
			new java.io.ByteArrayOutputStream();
		StreamResult result = new StreamResult(bos);

		// The transform reads the input's text form, not the DOM.
		StreamSource source =
			new StreamSource(new CharArrayReader(inDoc.toString().toCharArray()));
		try {

			// see if the XSL data is already cached
			cat.beginTimer("XslFlowComponent.templates.get");

			PLTResourceLoader loader = new PLTResourceLoader(_xslFileName);
			// Whether the loader uses template lookup comes from the config flag, which defaults
			// to false.
			loader.setUseTemplateLookup(useNewResourceLoading());
			URL url = loader.getResource((YFCDBContext) env, getXSLParams(inDoc));

			if (url == null) {
				throw new YFSException(
					(new YFCException(
						"XSL File: " + _xslFileName + " Could not be found."))
						.getXMLErrorBuf());
			}

			// The full URL is the cache key, so the same file name resolved to different URLs, for
			// example through different parameters, gets separate entries.
			String xslFileKey = url.toExternalForm();

			synchronized (templates) {
				xslData = (byte[]) templates.get(xslFileKey);
			}

			cat.endTimer("XslFlowComponent.templates.get");

			boolean cacheResult = false;

			// On a cache miss the bytes are read from the URL. Two callers that miss at the same
			// time both load the file, and the later put replaces the earlier entry.
			if (xslData == null) {
				cacheResult = true;
				cat.debug(
					"No XSL with the name "
						+ xslFileKey
						+ ", found in memory. Will load one in memory.");
				xslData = loader.getBytes(url);
			} else
				cat.debug(
					"An XSL with the name "
						+ xslFileKey
						+ ", already exists in memory");

			// we apply the xsl to our document
			template = getXSLTemplate(xslData);
			cat.beginTimer("XslFlowComponent.transform");
			transformer = template.newTransformer();
			transformer.transform(source, result);
			cat.endTimer("XslFlowComponent.transform");

			// Bytes are cached only after compile and transform succeed, so a stylesheet that
			// fails is loaded again on the next call.
			if (cacheResult)
				synchronized (templates) {
					templates.put(xslFileKey, xslData);
				}

			YFCDocument oDoc =
				YFCDocument.parse(new ByteArrayInputStream(bos.toByteArray()));
			msg.setXMLDoc(oDoc.getDocument());
			return msg;

		} catch (javax.xml.transform.TransformerException ex) {
			// Transformer errors get a fixed error code, plus the message and location when the
			// exception supplies them.
			YFCException yfcex = new YFCException(ex, "YFCJ10001");
			if (ex.getMessageAndLocation() != null) {
				yfcex.setAttribute(
					"TransformerError",
					ex.getMessageAndLocation());
			}
			throw new YFSException(yfcex.getXMLErrorBuf());
		} catch (Exception e) {
			throw new YFSException(new YFCException(e).getXMLErrorBuf());
		}
	}

	/**
	 * The lock is needed because the factory is shared by all instances and threads, and JAXP does
	 * not promise that a TransformerFactory is thread-safe.
	 */
	private Templates getXSLTemplate(byte[] xslData) throws Exception {
		StreamSource xslSource =
			new StreamSource(new java.io.ByteArrayInputStream(xslData));
		synchronized (tranFactory) {
			return tranFactory.newTemplates(xslSource);
		}
	}

	public void addNextComponent(FlowComponent nComp) {
		_next = nComp;
	}

	public ServiceMessage send(YFSEnvironment env, ServiceMessage msg)
		throws YFSException {
		cat.beginTimer("XslFlowComponent.execute");
		ServiceMessage outMsg = execute(env, msg);
		cat.endTimer("XslFlowComponent.execute");

		if (_next != null)
			return _next.send(env, outMsg);
		// execute returns the same object it was given, now holding the transformed DOM.
		return msg;
	}

	public String toString() {
		return "XSLFlowComponent";
	}
	
	private boolean useNewResourceLoading(){
		return YFCConfigurator.getInstance().getBooleanProperty("xslcomponent.useTemplateLoading", false);
	}
	
	private Map<String, String> getXSLParams(YFCDocument inDoc){
  		// Each config entry is a comma-separated list. A missing key yields null and is left out
  		// of the map passed to the loader.
  		String enterpriseCodeList = YFCConfigurator.getInstance().getProperty("xslcomponent.params.EnterpriseCode", "");
  		String enterpriseCode = this.resolveValue(enterpriseCodeList, inDoc);

  		String docTypeList = YFCConfigurator.getInstance().getProperty("xslcomponent.params.DocumentType","");
  		String docType = this.resolveValue(docTypeList, inDoc);
  		
  		Map<String, String> ret = new HashMap<String, String>();
  		
  		if(enterpriseCode != null)
  			ret.put("EnterpriseCode", enterpriseCode);
  		
  		if(docType != null)
  			ret.put("DocumentType",docType);
  		
  		return ret;
  	}
  	
  	//Support xml binding format (/, @, /XMLBinding) in the config; other entries are used as literal values
  	private String resolveValue(String pathList, YFCDocument inDoc){
  		// Entries are tried left to right. Path entries are evaluated against the input's root
  		// element and skipped when they give null. The first literal entry is returned as it
  		// stands, so any entries after it are never reached. For example,
  		// "/Order/@EnterpriseCode,DEFAULT" returns the attribute when it is present and "DEFAULT"
  		// when it is not.
  		String[] paths = pathList.split(",");
  		for(String path : paths){
  			if(XMLBinding.isXMLBinding(path) || path.startsWith("@") || path.startsWith("/")){
  				XMLPeon peon = new XMLPeon(path);	  			
  				peon.setCreateNodes(false);
  				String val = peon.getValue(inDoc.getDocumentElement());
  				if(val != null)
  					return val;
  			}
  			else {
  				return path;
  			}
  		}
  		return null;
  	}
}
