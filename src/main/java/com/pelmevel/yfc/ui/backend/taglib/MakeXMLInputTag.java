package com.pelmevel.yfc.ui.backend.taglib;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The Class MakeXMLInputTag.
 * <p/>
 * Builds an XML input from its body and stores it URL-encoded as a request
 * attribute.
 */

public class MakeXMLInputTag extends TagSupport {
	/** The object of YFCDocument class */
	YFCDocument doc;

	/**
	 * The name of MakeXMLInputTag
	 */
	private String name;

	public YFCElement getDocumentRoot() {
		return doc.getDocumentElement();
	}

	public int doStartTag() throws JspException {
		// The placeholder root exists only to collect the element built by nested body tags
		// through getDocumentRoot.
		doc = YFCDocument.createDocument("dummy");
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspException {
		// Only the first child is kept. If the body added nothing, no request attribute is set.
		YFCElement e = (YFCElement) doc.getDocumentElement().getFirstChild();
		if (e != null) {
			String s = e.getString(false);
			try{
				// Stored URL-encoded in UTF-8 so it can be placed in a URL or form field as is.
				s = URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
			}
			pageContext.getRequest().setAttribute(name, s);
		}
		return EVAL_PAGE;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
