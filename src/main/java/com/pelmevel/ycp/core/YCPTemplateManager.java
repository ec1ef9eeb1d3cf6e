package com.pelmevel.ycp.core;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCException;

import java.io.InputStream;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Output templates of APIs by API name. A template that the caller set on the context for the API
 * (a document, or the classpath name of a template file) wins; otherwise the standard template
 * /template/api/&lt;api name&gt;.xml is read. Null when there is none: the caller then gives the full
 * output or refuses the call.
 */
public class YCPTemplateManager {
	private static YFCLogCategory cat = YFCLogCategory.instance(YCPTemplateManager.class);
	private static final String BASE_API_URL = "/template/api/";
	private static YCPTemplateManager instance = new YCPTemplateManager();

	protected YCPTemplateManager() {
	}

	public static YCPTemplateManager getInstance() {
		return instance;
	}

	public YFCDocument getTemplateDocument(YFSContext ctx, String apiName, YFCDocument inDoc) {
		return getAPITemplate(ctx, apiName, inDoc, null);
	}

	public YFCDocument getAPITemplate(YFSContext ctx, String apiName, YFCDocument inDoc, Map bufParams) {
		Object tpl = ctx == null ? null : ctx.getApiTemplate(apiName);
		if (tpl instanceof Document)
			return YFCDocument.getDocumentFor((Document) tpl);
		if (tpl instanceof String && ((String) tpl).length() > 0) {
			YFCDocument doc = readResource((String) tpl);
			if (doc == null) {
				YFCException ex = new YFCException("YCP0048");
				ex.setAttribute("TemplateName", (String) tpl);
				throw ex;
			}
			return doc;
		}
		return getStandardTemplate(apiName, null);
	}

	/**
	 * The standard template of the API for the configurator's calls; where there is none, a document
	 * without a root element, whose null document element gives the full output.
	 */
	public YFCDocument getAPITemplateForConfig(String apiName, YFCDocument inDoc, Map bufParams, String templateName) {
		YFCDocument tpl = getStandardTemplate(apiName, templateName);
		return tpl == null ? YFCDocument.createDocument() : tpl;
	}

	/** The standard template of the API, without a context; null when there is none. */
	private YFCDocument getStandardTemplate(String apiName, String templateName) {
		if (apiName == null)
			return null;
		return readResource(BASE_API_URL + (templateName == null ? apiName : templateName) + ".xml");
	}

	/** The template that bounds what a file download through the API may return. */
	public YFCDocument getFileDownloadAPITemplate(String apiName) {
		return getStandardTemplate(apiName, null);
	}

	/** The template of the user XML handed to an external authenticator, null when there is none. */
	public YFCDocument getAuthenticatorTemplate(String name) {
		return getStandardTemplate(name, null);
	}

	/** The monitor template of a base transaction, by its transaction id. */
	public YFCDocument getMonitorTemplate(YFSContext ctx, String baseTranId, Map bufParams) {
		return getAPITemplate(ctx, baseTranId, null, bufParams);
	}

	/**
	 * Hands the template of the API on to the entity API that does its work (YCPEntityApi reads it
	 * from the context by the entity API name); with no template the entity API gives the full
	 * output. Returns the root of the template, null when there is none.
	 */
	public YFCElement setEntityTemplate(YFSContext ctx, String apiName, YFCDocument inDoc, String entityApiName) {
		YFCDocument tpl = getAPITemplate(ctx, apiName, inDoc, null);
		if (tpl == null)
			ctx.clearApiTemplate(entityApiName);
		else
			ctx.setApiTemplate(entityApiName, tpl.getDocument());
		return tpl == null ? null : tpl.getDocumentElement();
	}

	private YFCDocument readResource(String path) {
		InputStream in = YCPTemplateManager.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
		if (in == null) {
			if (cat.isDebugEnabled())
				cat.debug("No template at " + path);
			return null;
		}
		try {
			return YFCDocument.parse(in);
		} catch (Exception e) {
			throw new YFCException(e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}
}
