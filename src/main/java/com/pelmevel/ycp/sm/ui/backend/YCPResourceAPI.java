package com.pelmevel.ycp.sm.ui.backend;

import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.ycp.ui.backend.YCPGenericMasterData;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

/** The servlet the API resource screens post to: the security template of an API. */
public class YCPResourceAPI extends YCPGenericMasterData {

	/**
	 * The template that bounds the output of the API RootElement@ApiName (its standard output template);
	 * none for its input (IsInput="Y"), as no input templates are kept, nor for an API without one.
	 */
	public YFCDocument getSecurityTemplate(YFCDocument inDoc) {
		YFCElement in = inDoc.getDocumentElement();
		if (in.getBooleanAttribute("IsInput")) {
			return null;
		}
		YFCDocument tpl = YCPTemplateManager.getInstance().getAPITemplateForConfig(in.getAttribute("ApiName"), inDoc, null, null);
		return tpl.getDocumentElement() == null ? null : tpl;
	}
}
