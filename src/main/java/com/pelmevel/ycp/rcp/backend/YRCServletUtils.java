/*
 * Serves the RCP servlets by reading the client's request XML, either from a form parameter or
 * from a request body that may be gzip-compressed. It writes XML or HTML replies with matching
 * headers and optional gzip wrapping, and turns exceptions into error documents. sendResponseXml
 * scrubs Errors documents before serialising them through writeXml. The HTTP session is shared
 * state for posted data: a post action stores the request parameters under a timestamp key and
 * returns an HTML page carrying that key, and a later get action fetches the document by key and
 * removes it. addValidationRules registers header and parameter rules per servlet URI.
 */
package com.pelmevel.ycp.rcp.backend;

import com.ibm.sterling.G11N;
import com.obbenor.security.dv.ISCValidationRule;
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
import java.util.ArrayList;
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

/**
 * This class provides utilities/helper functions for YRC servlet,
 class does request / response handling, session management etc...
 */
public class YRCServletUtils {

    /**
     * Placeholder tokens that sendComergentResponse swaps into the template with
     * String.replaceAll. They hold only '@' and letters, so as regular expressions they match
     * literally.
     */
    private static final String TAG_COMERGENT_DATA = "@comergentData@";
    private static String TAG_COMERGENT_STATUS = "@comergentStatus@";
    private static String TAG_COMERGENT_MESSAGE = "@comergentMessage@";
    private static String COMERGENT_PREFIX = "yrc_comergent";

    /**
     * Builds prefix:status:message:data, for example "yrc_comergent:success:post
     * successful:<millis>" after substitution. Static fields initialise in textual order, so the
     * three fields used here must stay declared above this one or they would still be null.
     */
    private static String COMERGENT_TITLE_STATUS = COMERGENT_PREFIX + ":"
            + TAG_COMERGENT_STATUS + ":" + TAG_COMERGENT_MESSAGE
            + ":" + TAG_COMERGENT_DATA;

    /**
     * On load, the page writes the status line into window.status when navigator.appName contains
     * "Microsoft", and into document.title otherwise. The three tokens stay in the text until
     * sendComergentResponse replaces them.
     */
    private static final String comergentResponseHTMLTemplate =


            "<!doctype html public \"-//W3C//DTD HTML 4.0 Transitional//EN\" \"http://www.w3.org/TR/REC-html40/loose.dtd\"> \n" +
                    "<html><head>\n" +
                    "<meta http-equiv='pragma' content='no-cache'>\n<meta http-equiv='expires' content='-1' >\n" +
                    "<script language='javascript'>" +
                    "function updateStatus() {\n" +
                    "if (navigator.appName.indexOf ('Microsoft') !=-1) {\n" +
                    "window.status='" + COMERGENT_TITLE_STATUS + "';\n" +
                    "} else {\n" +
                    "document.title='" + COMERGENT_TITLE_STATUS + "';\n" +
                    "}\n" +
                    "}\n" +
                    "</script>\n" +
                    "</head><body bgcolor='#ffffff' OnLoad=updateStatus()>" +
                    "Loading..." +
                    "</body></html>\n";

    /**
     * Servlet URI. Used for defining rule/context of Servlet URI.
     */
    private static final String URI_SSO_SERVLET = "/RcpSSOServlet";

    /**
     * Servlet URI. Used for defining rule/context of Servlet URI.
     */
    private static final String URI_AUTOUPDATE_SERVLET = "/RcpAutoUpdateServlet";

    /**
     * Servlet URI. Used for defining rule/context of Servlet URI.
     */
    private static final String URI_RCP_SERVLET = "/RcpServlet";

    /**
     * A constant String which is the parameter name used when constructing the
     * request parameter.
     */
    private static final String YRC_INPUTXML = "yrc_input_xml";
    private static YFCLogCategory cat = YFCLogCategory.instance(YRCServletUtils.class);

    /**
     * Common ways by which the RCP Client and the Server communicates.
     */
    private static String YRC_FILE_DOWNLOAD_INPUT = "FileDownloadInput";

    private static String YRC_API_INPUT = "APIInput";

    private static String URI_FILE_DOWNLOAD_SERVLET = "/FileDownloadServlet";

    private static String URI_FILE_UPLOAD_SERVLET = "/FileUploadServlet";

    private static String URI_NO_UI_LOGIN_SERVLET = "/NoUILoginServlet";

    private static String COOKIES_XML_PARAMETER_NAME = "cookies";

    private static String COOKIES_XML_COOKIE_VALUE = "Value";

    private static String FILE_LOCATION = "FileLocation";

    /**
     * Returns true if the value is "true", "y" or "yes" (case-insensitive). Otherwise, returns false
     *
     * @param value
     * @return
     */
    public static boolean getBoolean(String value) {
        // Null or empty input counts as false rather than throwing.
        if (YFCObject.isVoid(value)) {
            return false;
        }
        // Once lower-cased, "YES" and "Y" count as true; "1" or "on" give false.
        value = value.toLowerCase();
        return (value.equals("true") || value.equals("y") || value.equals("yes"));
    }

    /**
     * Read input xml Document from request object
     *
     * @param req HttpServletRequest
     * @return input xml Document
     */
    public static YFCDocument readRequestXml(HttpServletRequest req) {
        // The compression header only matters for the body path below; the parameter path ignores
        // it.
        boolean isCompressionEnabled = getBoolean(req.getHeader("com.pelmevel.rcp.yrc-iscompressed"));
        YFCDocument inXml = null;

        //attempt to read input xml from request param
        if(YFCObject.equals(req.getHeader("yrc_post_data"), "y")) {
            String xmlS = req.getParameter(YRC_INPUTXML);
            if (!YFCObject.isVoid(xmlS)) {
                inXml = YFCDocument.getDocumentFor(xmlS);
                return inXml;
            }
        }

        //read input xml from inputstream
        cat.debug("input xml is not avaialable as request param, reading from input stream ...");
        InputStream in = null;
        // Any failure lands in the catch, is logged at debug and leaves inXml null. This includes
        // a body that is not gzip data when the header claims compression. Callers must therefore
        // handle a null return.
        try {
            if (isCompressionEnabled) {
                //client sent a compressed stream
                in = new GZIPInputStream(req.getInputStream());
            } else {
                in = req.getInputStream();
            }
            inXml = YFCDocument.parse(in);
            in.close();
        } catch (Exception ex) {
            cat.debug("Unable to read input. ", ex);
        } finally {
            // The finally block also closes the stream when parsing threw before the close above.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    cat.debug("Unable to close input. ", e);
                }
            }
        }
        return inXml;
    }

    public static void main(String args[]) {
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
     * Sends response to the client.
     * Intended use of this method is to send results of an API performed by the client
     */
    public static void sendResponseXml(HttpServletResponse res,
                                       YFCDocument outDoc, boolean hasError, boolean isCompressionEnabled)
            throws Exception {
        try {
            // A null document becomes <Empty/>, so the client always gets a root element.
            if (outDoc == null) {
                outDoc = YFCDocument.getDocumentFor("<Empty/>");
            } else {
                // Only a root named Errors is scrubbed. Every child of that root loses
                // ErrorRelatedMoreInfo, but only children named Error get their own children
                // filtered.
                if (YFCObject.equals("Errors", outDoc
                        .getDocumentElement().getNodeName())) {
                    // if this is error document, remove RelatedMoreInfo
                    Iterator itr = outDoc.getDocumentElement()
                            .getChildren();
                    while (itr.hasNext()) {
                        YFCElement error = (YFCElement) itr.next();

                        if (error.hasAttribute("ErrorRelatedMoreInfo")) {
                            error
                                    .removeAttribute("ErrorRelatedMoreInfo");
                        }

                        // remove stack traces and any db error codes from the error object
                        if ("Error".equals(error
                                .getNodeName())) {
                            Iterator iterator = error.getChildren();
                            while (iterator.hasNext()) {
                                YFCElement elem = (YFCElement) iterator
                                        .next();
                                // Stack children are removed outright; the continue skips the Name
                                // test for them.
                                if (elem.getNodeName().equals("Stack")) {
                                    error.removeChild(elem);
                                    continue;
                                }
                                String name = elem.getAttribute("Name");
                                // Any other child goes when its Name is void, equals DBErrorCode,
                                // or starts with "SQL" or "sql". For example, Name="SQLState" and
                                // a child with no Name are removed, while "OrderNo" and "Sql1" are
                                // kept. isVoid runs first, so startsWith only sees a non-void
                                // name.
                                if (YFCObject.isVoid(name)
                                        || "DBErrorCode".equals(name) || name.startsWith("SQL")
                                        || name.startsWith("sql")) {
                                    error.removeChild(elem);
                                }
                            }
                        }
                    }
                }
            }
            // Headers are set before the output stream is obtained and written. Headers set after
            // the response is committed have no effect.
            setHeaders(res, hasError, isCompressionEnabled, "text/xml");
            if (hasError) {
                // setHeaders has already written YRC-HasError with the same value, so this only
                // repeats "true".
                res.setHeader("YRC-HasError", String
                        .valueOf(hasError));
            }
            OutputStream out = getOutputStream(res, isCompressionEnabled);
            // Passing true makes writeXml close the stream, which also finishes the gzip trailer
            // when the stream is compressed.
            writeXml(outDoc.getDocument(), out, true);
        } catch (Exception ex) {
            cat.error(G11N.getString("resources/afc", "Unable to send response. "), ex);
            // The failure is logged and rethrown wrapped. sendException relies on catching it.
            throw new Exception(ex);
        }

    }

    /**
     * Write the Document to the Stream
     */
    public static void writeXml(Document doc, OutputStream w, boolean closeWriter) {
        // Serialises as indented UTF-8. Exceptions are only logged, so callers cannot tell whether
        // the write succeeded. With a null document and closeWriter true, the stream is still
        // closed.
        try {
            if (doc != null && w != null) {
                OutputFormat formatter = new OutputFormat();
                formatter.setEncoding("UTF-8");
                formatter.setIndenting(true);
                XMLSerializer ser = new XMLSerializer(w, formatter);
                ser.serialize(doc);
                w.flush();
            }
            if (w != null && closeWriter) {
                w.close();
            }
        } catch (Exception e) {
            cat.error(e);
        }
    }

    /**
     * Content-Encoding is set only when compression is requested and YRCServlet.dontCompressOutput
     * is false. getOutputStream uses the same test, so change the two together or the header and
     * body will disagree.
     */
    private static void setHeaders(HttpServletResponse res, boolean hasError,
                                   boolean isCompressionEnabled, String contentType) {
        res.setContentType(contentType);
        res.setHeader("YRC-HasError", String
                .valueOf(hasError));

        if (isCompressionEnabled) {
            if (!YRCServlet.dontCompressOutput) {
                res.setHeader("Content-Encoding",
                        "gzip");
            }
        }
    }

    /**
     * Builds the error document through YRCBackendUtil and sends it with hasError true and the
     * context's compression flag. A send failure is logged, not propagated.
     */
    public static void sendException(YRCContext ctx, Exception ex) {
        try {
            sendResponseXml(ctx.getResponse(), YRCBackendUtil
                    .getXMLFromException(ex), true, ctx
                    .isCompressionEnabled());
        } catch (Exception e) {
            cat.error(G11N.getString("resources/afc", "Unable to send error response in sendException. "), e);
        }
    }

    /**
     * Variant for callers without a context: compression comes from the request header through
     * getBoolean, so "Yes" or "y" enable it.
     */
    public static void sendException(HttpServletRequest req, HttpServletResponse response, Exception ex) {
        boolean isCompressionEnabled = false;
        String compressionEnabled = req.getHeader("com.pelmevel.rcp.yrc-iscompressed");
        if (getBoolean(compressionEnabled)) {
            isCompressionEnabled = true;
        }

        try {
            sendResponseXml(response, YRCBackendUtil
                    .getXMLFromException(ex), true, isCompressionEnabled);
        } catch (Exception e) {
            cat.error(G11N.getString("resources/afc", "Unable to send error response in sendException. "), e);
        }
    }

    /**
     * Responds to Comergent request: either caches posted data and returns a status html,
     * or returns the previously cached data.
     *
     * @param req
     * @param res
     * @param action
     * @throws Exception
     */
    public static void sendComergentResponse(HttpServletRequest req,
                                             HttpServletResponse res, String action, boolean isCompressionEnabled, boolean isLoginValid, YFCDocument inDoc)
            throws Exception {
        // Actions are matched case-insensitively; any other action writes no response at all.
        if ("postComergentResponse".equalsIgnoreCase(action)) {
            // The current time in milliseconds becomes the session key for the cached parameters.
            // It is also placed in the page's data slot, so the client can ask for it later.
            String data = System.currentTimeMillis() + "";
            String status = "success";
            String message = "post successful";

            // An invalid session still gets a page, with status "failure" and message "Invalid
            // Session". Nothing is cached in that case, though the timestamp still fills the data
            // slot.
            if (!isLoginValid) {
                status = "failure";
                message = "Invalid Session";
            } else {
                cacheSessionPostData(req, data);
            }

            // For example, a valid post yields a page whose status line reads
            // "yrc_comergent:success:post successful:<millis>".
            String responseHtml = comergentResponseHTMLTemplate.replaceAll(TAG_COMERGENT_STATUS, status).replaceAll(
                    TAG_COMERGENT_MESSAGE, message).replaceAll(TAG_COMERGENT_DATA, data);
            // The HTML is always sent with hasError false; success or failure is conveyed only
            // inside the page.
            sendResposeHtml(res, responseHtml, false, isCompressionEnabled);
        } else if ("getComergentResponse".equalsIgnoreCase(action)) {

            if (!isLoginValid) {
                throw new Exception("Invalid session for API: getComergentResponse");
            }

            // The root's key attribute must be a timestamp returned by an earlier post action.
            // inDoc must be non-null here.
            String cacheKey = inDoc.getDocumentElement().getAttribute("key");
            // If no entry exists under the key, the session yields null and sendResponseXml sends
            // <Empty/>.
            sendResponseXml(res, (YFCDocument) req.getSession().getAttribute(cacheKey), false, isCompressionEnabled);
            // The entry is removed after sending, so each cached post can be fetched once.
            req.getSession().removeAttribute(cacheKey);
        }
    }

    /**
     * Cache the posted data from the client in user session.
     */
    private static void cacheSessionPostData(HttpServletRequest req, String data) {
        // Builds a PostData document with one Property child per request parameter that has a
        // non-null value array.
        YFCElement cachedElem = YFCDocument.createDocument("PostData")
                .getDocumentElement();
        Map paramMap = req.getParameterMap();
        Iterator itr = paramMap.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            StringBuffer value = new StringBuffer();
            // Multiple values join with ';' and the result is URL-encoded as UTF-8. For example,
            // values ["a b", "c"] become "a b;c" and then "a+b%3Bc".
            String values[] = (String[]) paramMap.get(key);
            if (values == null) {
                continue;
            }
            YFCElement propertyElem = cachedElem
                    .createChild("Property");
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
        // Stored under the timestamp string, which the get action later supplies as its key.
        req.getSession().setAttribute(data, cachedElem.getOwnerDocument());
    }

    /**
     * Sends response html to client.
     */
    private static void sendResposeHtml(HttpServletResponse res, String html,
                                        boolean hasError, boolean isCompressionEnabled)
            throws IOException {

        // Headers are set first, then the possibly gzip-wrapped stream is written and closed.
        // Closing finishes any gzip data.
        setHeaders(res, hasError, isCompressionEnabled, "text/html");
        OutputStream out = getOutputStream(res, isCompressionEnabled);
        // getBytes() with no argument encodes using the platform default charset.
        out.write(html.getBytes());
        out.flush();
        out.close();
    }

    /**
     * Returns the output stream for the servlet response, gzip-wrapped when compression applies.
     *
     * @param res
     * @param isCompressionEnabled
     * @return
     * @throws IOException
     */
    private static OutputStream getOutputStream(HttpServletResponse res, boolean isCompressionEnabled) throws IOException {
        OutputStream out;

        // Wraps in gzip only under the same condition setHeaders uses for Content-Encoding;
        // otherwise the raw servlet stream is returned.
        if (isCompressionEnabled) {
            if (!YRCServlet.dontCompressOutput) {
                out = new GZIPOutputStream(res.getOutputStream());
            } else {
                out = res.getOutputStream();
            }
        } else {
            out = res.getOutputStream();
        }
        return out;
    }

    /**
     * Returns the version details of the platform module.
     *
     * @return
     */
    public static YFCDocument getPlatformVersionDetails() {
        // Looks up the "ycp" module's version description. It copies all attributes of the first
        // child of VersionManager.getVersionsXML() whose Name equals that description onto the
        // root. A missing module, description or match leaves an empty PlatformVersionDetails
        // root. Exceptions are logged and whatever document exists is returned.
        final String PLATFORM = "ycp";
        YFCDocument outDoc = null;
        try {
            outDoc = YFCDocument.getDocumentFor("<PlatformVersionDetails/>");
            Module module = ModuleManager.getInstance().getModule(PLATFORM);
            if (module != null) {
                String versionName = module.getModuleVersionDescription();
                if (!YFCUtils.isVoid(versionName)) {
                    YFCElement eVersion = VersionManager.getVersionsXML();
                    if (eVersion != null) {
                        Iterable<YFCElement> itrFst = eVersion.getChildren();
                        for (YFCElement e : itrFst) {
                            if (YFCUtils.equals(e.getAttribute("Name"), versionName)) { // $NON-NLS-1$
                                outDoc.getDocumentElement().setAttributes(
                                        e.getAttributes());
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
     * Registers rules with the validator for this application's ID. Each block pairs a servlet URI
     * and a header or parameter name, or "_default_", with a rule and a category string.
     */
    public static void addValidationRules(ServletContext context) {
        String applicationID = SCUIWebValidationUtils.getApplicationID(context);
        SCValidator validator = SCValidator.getInstanceFor(applicationID);
        SCRegexValidationRule rule = new SCRegexValidationRule();
        // Header names on the three RCP servlets must contain only letters, digits, '-', '_' and
        // '.', and be at most 150 characters long. For example, "Content-Type" passes but "X
        // Header" fails because of the space. One rule object is shared by all three keys.
        rule.addWhitelistPattern("^[a-zA-Z0-9\\-_\\.]*$");
        rule.setAllowNull(false);
        rule.setMaximumLength(150);
        SCUIURIContextValidationRuleKey key = new SCUIURIContextValidationRuleKey(URI_RCP_SERVLET, "_default_");
        validator.addRule(key, rule, "HTTPHeaderName");
        key = new SCUIURIContextValidationRuleKey(URI_SSO_SERVLET, "_default_");
        validator.addRule(key, rule, "HTTPHeaderName");
        key = new SCUIURIContextValidationRuleKey(URI_AUTOUPDATE_SERVLET, "_default_");
        validator.addRule(key, rule, "HTTPHeaderName");

        // One YRCJavaValidationRule, named after the parameter, checks yrc_input_xml on all three
        // servlet URIs.
        SCJavaValidationRule<SCUIWebValidationContext> javaRule = new YRCJavaValidationRule();
        javaRule.setName(YRC_INPUTXML);
        key = new SCUIURIContextValidationRuleKey(URI_RCP_SERVLET, YRC_INPUTXML);
        validator.addRule(key, javaRule, "HTTPParameterValue");
        key = new SCUIURIContextValidationRuleKey(URI_SSO_SERVLET, YRC_INPUTXML);
        validator.addRule(key, javaRule, "HTTPParameterValue");
        key = new SCUIURIContextValidationRuleKey(URI_AUTOUPDATE_SERVLET, YRC_INPUTXML);
        validator.addRule(key, javaRule, "HTTPParameterValue");

        // A separate rule instance, named "cookies", covers that parameter on NoUILoginServlet.
        javaRule = new YRCJavaValidationRule();
        javaRule.setName(COOKIES_XML_PARAMETER_NAME);
        key = new SCUIURIContextValidationRuleKey(URI_NO_UI_LOGIN_SERVLET, COOKIES_XML_PARAMETER_NAME);
        validator.addRule(key, javaRule, "HTTPParameterValue");

        // Copies every rule the validator returns for sc-cookie-value-rule in the HTTPCookieValue
        // category onto the Value parameter of NoUILoginServlet. An empty result adds nothing.
        ArrayList<ISCValidationRule> rules = validator.getRules("sc-cookie-value-rule",
                "HTTPCookieValue");
        key = new SCUIURIContextValidationRuleKey(URI_NO_UI_LOGIN_SERVLET,
                COOKIES_XML_COOKIE_VALUE);
        for (ISCValidationRule iscValidationRule : rules) {
            validator.addRule(key, iscValidationRule, "HTTPParameterValue");
        }

        // FileDownloadServlet gets two separate Java rule instances, one for FileDownloadInput and
        // one for APIInput.
        javaRule = new YRCJavaValidationRule();
        javaRule.setName(YRC_FILE_DOWNLOAD_INPUT);
        key = new SCUIURIContextValidationRuleKey(URI_FILE_DOWNLOAD_SERVLET, YRC_FILE_DOWNLOAD_INPUT);
        validator.addRule(key, javaRule, "HTTPParameterValue");

        javaRule = new YRCJavaValidationRule();
        javaRule.setName(YRC_API_INPUT);
        key = new SCUIURIContextValidationRuleKey(URI_FILE_DOWNLOAD_SERVLET, YRC_API_INPUT);
        validator.addRule(key, javaRule, "HTTPParameterValue");

        // A single PLTFileLocationRule named FileLocation is shared by RcpServlet and
        // FileUploadServlet.
        javaRule = new PLTFileLocationRule();
        javaRule.setName(FILE_LOCATION);
        key = new SCUIURIContextValidationRuleKey(URI_RCP_SERVLET, FILE_LOCATION);
        validator.addRule(key, javaRule, "HTTPParameterValue");

        key = new SCUIURIContextValidationRuleKey(URI_FILE_UPLOAD_SERVLET, FILE_LOCATION);
        validator.addRule(key, javaRule, "HTTPParameterValue");


    }

}
