package com.pelmevel.ycp.rcp.backend;

import com.obbenor.security.dv.SCJavaValidationRule;
import com.obbenor.security.dv.SCRegexValidationRule;
import com.obbenor.security.dv.SCValidator;
import com.obbenor.security.dv.web.SCUIURIContextValidationRuleKey;
import com.obbenor.security.dv.web.SCUIWebValidationContext;
import com.obbenor.security.dv.web.SCUIWebValidationUtils;
import com.obbenor.woodstock.util.frame.file.impl.PLTFileLocationRule;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.ycp.common.VersionManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.Module;
import com.pelmevel.yfc.mdm.ModuleManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class YRCServletUtils {

	 /**
	  * The tags below are substituted with String.replaceAll, so they are read as regular
	  * expressions. They contain no metacharacters, and the replacement values must not contain
	  * '$' or '\'.
	  */
	 private static final String TAG_COMERGENT_DATA = "@comergentData@";

	    private static String TAG_COMERGENT_STATUS = "@comergentStatus@";

	    private static String TAG_COMERGENT_MESSAGE = "@comergentMessage@";

	    private static String COMERGENT_PREFIX = "yrc_comergent";

	    private static String COMERGENT_TITLE_STATUS = COMERGENT_PREFIX + ":" + TAG_COMERGENT_STATUS + ":" + TAG_COMERGENT_MESSAGE + ":"
	            + TAG_COMERGENT_DATA;

	    /**
	     * The page reports the result through the status bar in Microsoft browsers and through the
	     * document title otherwise. The no-cache meta tags stop a cached page from being shown in
	     * place of a fresh result.
	     */
	    private static final String comergentResponseHTMLTemplate = "<!doctype html public \"-//W3C//DTD HTML 4.0 Transitional//EN\" \"http://www.w3.org/TR/REC-html40/loose.dtd\"> \n" + "<html><head>\n"
	            + "<meta http-equiv='pragma' content='no-cache'>\n" + "<meta http-equiv='expires' content='-1' >\n"
	            + "<script language='javascript'>" + "function updateStatus() {\n"
	            + "if (navigator.appName.indexOf ('Microsoft') !=-1) {\n" + "window.status='" + COMERGENT_TITLE_STATUS + "';\n"
	            + "} else {\n" + "document.title='" + COMERGENT_TITLE_STATUS + "';\n" + "}\n" + "}\n" + "</script>\n"
	            + "</head><body bgcolor='#ffffff' OnLoad=updateStatus()>Loading...</body></html>\n";

	    private static final String URI_SSO_SERVLET = "/RcpSSOServlet";

	    private static final String URI_AUTOUPDATE_SERVLET = "/RcpAutoUpdateServlet";

	    private static final String URI_RCP_SERVLET = "/RcpServlet";

	    private static final String YRC_INPUTXML = "yrc_input_xml";
	
	/**
	 * The match ignores case: "TRUE", "Y" and "yes" give true. Null, empty and anything else, such
	 * as "1", give false.
	 */
	public static boolean getBoolean(String value) {
		if (YFCObject.isVoid(value))
			return false;
		value = value.toLowerCase();
		return value.equals("true") || value.equals("y") || value.equals("yes");
	}
	/** The logging facility */
	private static YFCLogCategory cat = YFCLogCategory.instance(YRCServletUtils.class);

	private static String YRC_FILE_DOWNLOAD_INPUT = "FileDownloadInput";
	
	private static String YRC_API_INPUT = "APIInput";
	private static String URI_FILE_DOWNLOAD_SERVLET = "/FileDownloadServlet";
    private static String URI_FILE_UPLOAD_SERVLET = "/FileUploadServlet"; 
    private static String FILE_LOCATION = "FileLocation";

	/**
	 * Reads the input xml from the request parameter, or from the request
	 * input stream if the parameter is not available.
	 * 
	 * @param req
	 *            The <code>HttpServletRequest</code> created by the servlet
	 *            container for the client request.
	 * @return <code>YFCDocument</code> representing the request input as xml.
	 */
	public static YFCDocument readRequestXml(HttpServletRequest req) {
		// Gzip applies only to the request body; the yrc_input_xml parameter is always read as
		// plain text.
		boolean isCompressionEnabled = YRCServletUtils.getBoolean(req.getHeader("com.pelmevel.rcp.yrc-iscompressed"));
		YFCDocument inXml = null;
		// The parameter is used only when yrc_post_data is "y" and the parameter is non-empty;
		// otherwise the body is parsed.
		if (YFCObject.equals(req.getHeader("yrc_post_data"), "y")) {
			String xmlS = req.getParameter(YRC_INPUTXML);
			if (!YFCObject.isVoid(xmlS)) {
				inXml = YFCDocument.getDocumentFor(xmlS);
				return inXml;
			}
		}
		cat.debug("input xml is not avaialable as request param, reading from input stream ...");
		InputStream in = null;
		// A read or parse failure is only logged at debug level and leaves inXml null, so callers
		// must handle a null document.
		try {
			if (isCompressionEnabled)
				in = new GZIPInputStream(req.getInputStream());
			else
				in = req.getInputStream();
			inXml = YFCDocument.parse(in);
			in.close();
        } catch (Exception ex) {
                cat.debug("Unable to read input. ", ex);
        }
		return inXml;
	}

	public static void main(String[] args) {
		FileInputStream in = null;
		try {
			in = new FileInputStream("d:/one.xml");
			in.toString();
		} catch (FileNotFoundException x) {
			x.printStackTrace();
		} catch (RuntimeException x) {
			x.printStackTrace();
		}
		try {
			YFCDocument errDoc = YFCDocument.parse(in);
			try {
				sendResponseXml(null, errDoc, false, false);
			} catch (Exception x) {
				x.printStackTrace();
			}
		} catch (SAXException x) {
			x.printStackTrace();
		} catch (IOException x) {
			x.printStackTrace();
		}

	}

	/**
	 * Sends response to the client in form of xml document. If the document
	 * is an error document, stack traces and database related details are
	 * removed before it is sent.
	 * 
	 * @param res
	 *            The
	 *            <code>HttpServletResponse<code> to send back to client.
	 * @param outDoc
	 *            The xml document representing response for the client request.
	 * @param hasError
	 *            <code>true<code> if an exceptions occured.
	 * @param isCompressionEnabled
	 *            <code>true<code> if client enabled compression.
	 * @throws Exception
	 *             If any error occured while writing output to client.
	 */
	public static void sendResponseXml(HttpServletResponse res, YFCDocument outDoc, boolean hasError,
			boolean isCompressionEnabled) throws Exception {
		try {
			// A null document is sent as "<Empty/>", so the client always receives well-formed
			// XML.
			if (outDoc == null) {
				outDoc = YFCDocument.getDocumentFor("<Empty/>");
			} else if ("Errors".equals(outDoc.getDocumentElement().getNodeName())) {
				// Only an "Errors" root is scrubbed. Each child loses ErrorRelatedMoreInfo, and
				// each Error child loses its Stack elements and any child whose Name is empty,
				// "DBErrorCode", or starts with "SQL" or "sql". A child with no Name at all, such
				// as <Attribute Value="x"/>, is also removed.
				Iterator itr = outDoc.getDocumentElement().getChildren();

				while (itr.hasNext()) {
					YFCElement error = (YFCElement) itr.next();

					if (error.hasAttribute("ErrorRelatedMoreInfo"))
						error.removeAttribute("ErrorRelatedMoreInfo");

					if ("Error".equals(error.getNodeName())) {
						Iterator iterator = error.getChildren();
						while (iterator.hasNext()) {
							YFCElement elem = (YFCElement) iterator.next();

							if (elem.getNodeName().equals("Stack")) {
								error.removeChild(elem);
								continue;
							}

							String name = elem.getAttribute("Name");
							if (YFCObject.isVoid(name) || "DBErrorCode".equals(name) || name.startsWith("SQL") || name.startsWith("sql")) {
								error.removeChild(elem);
								continue;
							}

						}
					}
				}
			}
			// Headers must be set before the output stream is obtained and written.
			setHeaders(res, hasError, isCompressionEnabled, "text/xml");

			if (hasError) {
				res.setHeader("YRC-HasError", String.valueOf(hasError));
			}

			OutputStream out = getOutputStream(res, isCompressionEnabled);
			// closeWriter must be true here because closing a GZIPOutputStream writes the gzip
			// trailer. writeXml logs its own errors instead of throwing, so a serialization
			// failure never reaches the catch below.
			YRCServletUtils.writeXml(outDoc.getDocument(), out, true);
		} catch (Exception ex) {
			cat.error("Unable to send response. ", ex);
			// Every failure is logged, then rethrown wrapped in a plain Exception.
			throw new Exception(ex);
		}
	}

	/**
	 * Writes a java xml dom document (<code>org.w3c.dom.Document</code>) to
	 * specified output stream. If the
	 * <code>closeWriter<code> paramter is <code>true<code>, the stream will be
	 * closed after writing document to it.
	 * 
	 * @param doc
	 *            The java xml dom document to be written.
	 * @param stream
	 *            The output stream to write document.
	 * @param closeWriter
	 *            If <code>true</code>, stream will be closed.
	 * 
	 */
	public static void writeXml(org.w3c.dom.Document doc, OutputStream stream, boolean closeWriter) {
		try {
			// With a null document nothing is written, but the stream is still closed when
			// closeWriter is true.
			if (doc != null && stream != null) {
				OutputFormat formatter = new OutputFormat();
				formatter.setEncoding("UTF-8");
				formatter.setIndenting(true);
				XMLSerializer ser = new XMLSerializer(stream, formatter);
				ser.serialize(doc);
				stream.flush();
			}
			if (stream != null && closeWriter)
				stream.close();
		} catch (Exception e) {
			cat.error(e);
		}

	}

	/**
	 * Sets response headers.
	 * 
	 * @param res
	 *            The
	 *            <code>HttpServletResponse</code> representing the response to
	 *            the client.
	 * @param hasError
	 *            <code>true<code> if xml response document has error.
	 * @param isCompressionEnabled
	 *            <code>true<code> if need to compress output stream.
	 * @param contentType
	 *            The content-type of response stream.
	 */
	private static void setHeaders(HttpServletResponse res, boolean hasError, boolean isCompressionEnabled, String contentType) {
		// YRC-HasError is always set, including the value "false".
		res.setContentType(contentType);
		res.setHeader("YRC-HasError", String.valueOf(hasError));
		// This condition must stay identical to the one in getOutputStream so the Content-Encoding
		// header matches the body. YRCServlet.dontCompressOutput overrides the client's request
		// for compression.
		if (isCompressionEnabled && !YRCServlet.dontCompressOutput) {
			res.setHeader("Content-Encoding", "gzip");
		}
	}

	/**
	 * Sends the Exception to the client as an xml document.
	 * 
	 * @param ctx
	 *            The current
	 *            <code>YRCContext<code> object.
	 * @param ex
	 *            The exception to be sent to client.
	 */
	public static void sendException(YRCContext ctx, Exception ex) {
		try {
			// Failures while sending are logged, never thrown, so this can be called from inside a
			// catch block.
			sendResponseXml(ctx.getResponse(), YRCBackendUtil.getXMLFromException(ex), true, ctx.isCompressionEnabled());
		} catch (Exception e) {
			cat.error("Unable to send error response in sendException. ", e);
		}
	}

	/**
	 * Sends the Exception to the client as an xml document.
	 * 
	 * @param req
	 *            The current
	 *            <code>HttpServletRequest<code> object.
	 * @param response
	 *            The
	 *            <code>HttpServletResponse<code> to send back to client.
	 * @param ex
	 *            The exception to be sent to client.
	 */
	public static void sendException(HttpServletRequest req, HttpServletResponse response, Exception ex) {
		boolean isCompressionEnabled = false;
		// This is the same header readRequestXml uses, so a client that sent gzip receives a
		// gzipped error.
		String compressionEnabled = req.getHeader("com.pelmevel.rcp.yrc-iscompressed");
		if (YRCServletUtils.getBoolean(compressionEnabled)) {
			isCompressionEnabled = true;
		}
		try {
			sendResponseXml(response, YRCBackendUtil.getXMLFromException(ex), true, isCompressionEnabled);
		} catch (Exception e) {
			cat.error("Unable to send error response in sendException. ", e);
		}
	}

	/**
	 * Sends response back to Comergent system. If the action parameter is <code>postComergentResponse</code> then a success or failure
	 * html response is sent, otherwise the cached post data is returned back to the client.
	 * 
	 * @param req
	 *            The
	 *            <code>HttpServletRequest</code> object created by the servlet container for the current request.
	 * @param res
	 *            The
	 *            <code>HttpServletResponse<code> object to be sent to the client.
	 * @param action
	 *            The comergent action could be one of the values <code>postComergentResponse</code> or <code>getComergentResponse</code>.
	 * @param isCompressionEnabled
	 *            <code>true</code> if compression of output stream is enabled.
	 * @param isLoginValid
	 *            flag to determine if the user session for the input request has valid credential.
	 * @param inDoc
	 *            Document object representing request param. 
	 * @throws Exception
	 *             If any error within application occured.
	 */
	public static void sendComergentResponse(HttpServletRequest req, HttpServletResponse res, String action, boolean isCompressionEnabled,
			boolean isLoginValid, YFCDocument inDoc) throws Exception {
		// Action names are matched ignoring case; any other action sends no response at all.
		if ("postComergentResponse".equalsIgnoreCase(action)) {
			// The timestamp is both the session attribute key for the cached parameters and the
			// data returned in the page. The client sends it back as "key" in
			// getComergentResponse.
			String data = System.currentTimeMillis() + "";
			String status = "success";
			String message = "post successful";
			// With an invalid session nothing is cached, but a failure page is still sent rather
			// than an exception.
			if (!isLoginValid) {
				status = "failure";
				message = "Invalid Session";
			} else {
				cacheSessionPostData(req, data);
			}
			String responseHtml = comergentResponseHTMLTemplate.replaceAll(TAG_COMERGENT_STATUS, status).replaceAll(TAG_COMERGENT_MESSAGE,
					message).replaceAll(TAG_COMERGENT_DATA, data);
			sendResposeHtml(res, responseHtml, false, isCompressionEnabled);
		} else if ("getComergentResponse".equalsIgnoreCase(action)) {
			if (!isLoginValid) {
				throw new Exception("Invalid session for API: getComergentResponse");
			}
			// The key must be a timestamp from an earlier post. An unknown key yields null, which
			// sendResponseXml sends as <Empty/>. The attribute is removed after sending, so each
			// key can be fetched only once.
			String cacheKey = inDoc.getDocumentElement().getAttribute("key");
			sendResponseXml(res, (YFCDocument) req.getSession().getAttribute(cacheKey), false, isCompressionEnabled);
			// remove cached session post data once sent back to the client
			req.getSession().removeAttribute(cacheKey);
		}		
	}

	/**
	 * Cache session post data.
	 * 
	 * @param req
	 *            The
	 *            <code>HttpServletRequest</code> object to the set the session post data.
	 * @param data
	 *            The data to cache.
	 */
	private static void cacheSessionPostData(HttpServletRequest req, String data) {
		// Builds <PostData> with one <Property key value/> per parameter. Multiple values are
		// joined with ';' and then URL-encoded: a=x&a=y z gives "x;y z", stored as "x%3By+z".
		YFCElement cachedElem = YFCDocument.createDocument("PostData").getDocumentElement();
		Map paramMap = req.getParameterMap();
		Iterator itr = paramMap.keySet().iterator();

		while (itr.hasNext()) {
			String key = (String) itr.next();
			StringBuffer value = new StringBuffer();
			String[] values = (String[]) paramMap.get(key);

			// A parameter whose value array is null gets no Property element.
			if (values != null) {
				YFCElement propertyElem = cachedElem.createChild("Property");
				for (int i = 0; i < values.length; i++) {
					if (i > 0) {
						value.append(";");
					}
					value.append(values[i]);
				}
				try {
					propertyElem.setAttribute("key", key);
					propertyElem.setAttribute("value", URLEncoder.encode(value.toString(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					cat.error(e);
				}
			}
		}
		// Stored under the timestamp key, replacing any session attribute already using that name.
		req.getSession().setAttribute(data, cachedElem.getOwnerDocument());
	}

	
	/**
	 * Sends html response back to the client.
	 * 
	 * @param res
	 *            The
	 *            <code>HttpServletResponse</code> object representing the response from server.
	 * @param html
	 *            The html response string.
	 * @param hasError
	 *            <code>true<code> if the response has an error.
	 * @param isCompressionEnabled
	 *            <code>true<code> if need to compress output stream.
	 * @throws IOException
	 *             If any error while writing response stream.
	 */
	private static void sendResposeHtml(HttpServletResponse res, String html, boolean hasError, boolean isCompressionEnabled)
			throws IOException {
		// The order matches sendResponseXml: headers first, then the stream. Closing the stream
		// finishes the gzip output.
		setHeaders(res, hasError, isCompressionEnabled, "text/html");
		OutputStream out = getOutputStream(res, isCompressionEnabled);
		out.write(html.getBytes());
		out.flush();
		out.close();
	}

	/**
	 * Returns the appropriate output stream of response based on the parameter value isCompressionEnabled.
	 * 
	 * @param res
	 *            The <code>HttpServletResponse<code> object to be sent back to client.
	 * @param isCompressionEnabled
	 *            <code>true<code> if need to compress output stream.
	 * @return The <code>OutputStream<code> object.
	 * @throws IOException
	 *             If any error while creating the outputstream object from response.
	 */
	private static OutputStream getOutputStream(HttpServletResponse res, boolean isCompressionEnabled) throws IOException {
		OutputStream out;
		// Must pair with setHeaders. The caller is responsible for closing the returned stream.
		if (isCompressionEnabled && !YRCServlet.dontCompressOutput) {
			out = new GZIPOutputStream(res.getOutputStream());
		} else {
			out = res.getOutputStream();
		}
		return out;
	}

	/**
	 * This method will return Platform version details.
	 */
	public static YFCDocument getPlatformVersionDetails() {
		final String PLATFORM = "ycp";
		YFCDocument outDoc = null;

		try {
			// Created first, so an empty <PlatformVersionDetails/> is returned when the module,
			// its version description or a matching entry is missing, or when a later step throws.
			outDoc = YFCDocument.getDocumentFor("<PlatformVersionDetails/>");
			Module module = ModuleManager.getInstance().getModule(PLATFORM);
			if (module != null) {
				String versionName = module.getModuleVersionDescription();
				if (!YFCUtils.isVoid(versionName)) {
					YFCElement eVersion = VersionManager.getVersionsXML();
					if (eVersion != null) {
						Iterable<YFCElement> itrFst = eVersion.getChildren();
						Iterator iter = itrFst.iterator();
						while (iter.hasNext()) {
							YFCElement e = (YFCElement) iter.next();
							// Copies the attributes of the first entry whose Name equals the
							// module's version description, then stops.
							if (YFCUtils.equals(e.getAttribute("Name"), versionName)) {
								outDoc.getDocumentElement().setAttributes(e.getAttributes());
								break;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			cat.error("PlatformVersionDetails :", ex);
		}

		return outDoc;
	}
	
	/**
	 * Applies the request and response input validation rules.
	 * 
	 * @param servletContext
	 * 
	 */
	public static void addValidationRules(ServletContext servletContext) {
		String applicationID = SCUIWebValidationUtils.getApplicationID(servletContext);
		SCValidator validator = SCValidator.getInstanceFor(applicationID);

		SCRegexValidationRule rule = new SCRegexValidationRule();
		// Header names may contain only letters, digits, '-', '_' and '.', must be non-null, and
		// are limited to 150 characters. For example, "com.pelmevel.rcp.yrc-iscompressed" (31
		// characters) passes.
		rule.addWhitelistPattern("^[a-zA-Z0-9\\-_\\.]*$");
		rule.setAllowNull(false);
		rule.setMaximumLength(150);

		// HTTP headers
		SCUIURIContextValidationRuleKey key = new SCUIURIContextValidationRuleKey(URI_RCP_SERVLET, "_default_");
		validator.addRule(key, rule, "HTTPHeaderName");
		key = new SCUIURIContextValidationRuleKey(URI_SSO_SERVLET, "_default_");
		validator.addRule(key, rule, "HTTPHeaderName");
		key = new SCUIURIContextValidationRuleKey(URI_AUTOUPDATE_SERVLET, "_default_");
		validator.addRule(key, rule, "HTTPHeaderName");

		// HTTP parameters

		SCJavaValidationRule<SCUIWebValidationContext> javaRule = new YRCJavaValidationRule();
		javaRule.setName(YRCServletUtils.YRC_INPUTXML);
		key = new SCUIURIContextValidationRuleKey(URI_RCP_SERVLET, YRCServletUtils.YRC_INPUTXML);
		validator.addRule(key, javaRule, "HTTPParameterValue");
		key = new SCUIURIContextValidationRuleKey(URI_SSO_SERVLET, YRCServletUtils.YRC_INPUTXML);
		validator.addRule(key, javaRule, "HTTPParameterValue");
		key = new SCUIURIContextValidationRuleKey(URI_AUTOUPDATE_SERVLET, YRCServletUtils.YRC_INPUTXML);
		validator.addRule(key, javaRule, "HTTPParameterValue");

		// FileDownloadInput and APIInput are checked only for FileDownloadServlet.
		javaRule = new YRCJavaValidationRule();
		javaRule.setName(YRC_FILE_DOWNLOAD_INPUT);
		key = new SCUIURIContextValidationRuleKey(URI_FILE_DOWNLOAD_SERVLET, YRC_FILE_DOWNLOAD_INPUT);
		validator.addRule(key, javaRule, "HTTPParameterValue");
		
		javaRule = new YRCJavaValidationRule();
		javaRule.setName(YRC_API_INPUT);
		key = new SCUIURIContextValidationRuleKey(URI_FILE_DOWNLOAD_SERVLET, YRC_API_INPUT);
		validator.addRule(key, javaRule, "HTTPParameterValue");

		// FileLocation is checked by the platform file location rule, only on RcpServlet and
		// FileUploadServlet.
		javaRule = new PLTFileLocationRule();
		javaRule.setName(FILE_LOCATION);
		key = new SCUIURIContextValidationRuleKey(URI_RCP_SERVLET , FILE_LOCATION);
		validator.addRule(key, javaRule, "HTTPParameterValue");
		key = new SCUIURIContextValidationRuleKey(URI_FILE_UPLOAD_SERVLET , FILE_LOCATION);
		validator.addRule(key, javaRule, "HTTPParameterValue");
		
    }
}
