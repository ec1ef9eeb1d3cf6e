package com.pelmevel.yfs.japi;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Exception of the API layer, unchecked like YFCException: SCIObjectFactory hands it out as a
 * RuntimeException and several callers throw it undeclared. Its message is the Errors XML that
 * YFCException writes; code, description, more info and the Attribute children of the first Error
 * are read from it.
 * A message that is no such XML is taken as the error code itself, so new YFSException("YCP0427")
 * has the code YCP0427.
 */
public class YFSException extends RuntimeException {
    private String errorCode = "";
    private String errorDescription = "";
    private String errorMoreInfo = "";
    private Map<String, String> attributes = new HashMap<String, String>();
    private Exception containedException = null;

    public YFSException() {
        super();
    }

    public YFSException(String errorXml) {
        super(errorXml);
        parse(errorXml);
    }

    public YFSException(String errorXml, Exception containedException) {
        this(errorXml);
        this.containedException = containedException;
    }

    private void parse(String errorXml) {
        if (errorXml == null || errorXml.trim().length() == 0) {
            return;
        }
        if (!errorXml.trim().startsWith("<")) {
            errorCode = errorXml.trim();
            return;
        }
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(errorXml)))
                    .getDocumentElement();
            Element error = "Error".equals(root.getNodeName()) ? root : firstChild(root, "Error");
            if (error == null) {
                return;
            }
            errorCode = error.getAttribute("ErrorCode");
            errorDescription = error.getAttribute("ErrorDescription");
            errorMoreInfo = error.getAttribute("ErrorRelatedMoreInfo");
            for (Node n = error.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "Attribute".equals(n.getNodeName())) {
                    Element a = (Element) n;
                    attributes.put(a.getAttribute("Name"), a.getAttribute("Value"));
                }
            }
        } catch (Exception ex) {
            // not error XML: the codes stay empty and the message is kept as given
        }
    }

    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription == null ? "" : errorDescription;
    }

    public String getErrorMoreInfo() {
        return errorMoreInfo;
    }

    /**
     * Values of the Attribute children of the first Error, by Name.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    public Exception getContainedException() {
        return containedException;
    }

    /**
     * The error XML given; for an exception made without one, an Errors document holding the code
     * and description set on it.
     */
    public String getMessage() {
        String msg = super.getMessage();
        if (msg != null || (errorCode.length() == 0 && errorDescription.length() == 0)) {
            return msg;
        }
        return "<Errors><Error ErrorCode=\"" + escape(errorCode) + "\" ErrorDescription=\""
                + escape(errorDescription) + "\"/></Errors>";
    }

    /**
     * The message with the XML special characters escaped, for writing into an HTML page.
     */
    public String getEncodedMessage() {
        String msg = getMessage();
        return msg == null ? "" : escape(msg);
    }

    private static String escape(String msg) {
        return msg.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;");
    }

    /**
     * The error XML this exception was built from.
     */
    public String getXMLErrorBuf() {
        return getMessage();
    }
}
