/*
 * Looks up an XML template for an entity operation, for use by the inherited entity API. A
 * template the caller supplies is returned unchanged. Otherwise the template is fetched by name
 * from the template manager.
 */
package com.pelmevel.integration.participant;

import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.core.YCPEntityApi;
import com.pelmevel.ycp.core.YCPTemplateManager;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

public class InteropEntityApi extends YCPEntityApi {

    protected YFCElement getTemplate(YFCDBContext ctx, String entityName, String operation, YFCElement template) {
        YFCElement templ = null;
        if (template != null) return template;

        // The template name joins the fixed prefix, the operation and the entity name, e.g.
        // operation "Get" and entity "Order" give "interopGetOrder"; when no document comes back,
        // null is returned.
        YFCDocument templDoc = YCPTemplateManager.getInstance().getTemplateDocument((YFSContext) ctx, "interop" + operation + entityName, null);
        if (templDoc != null) {
            templ = templDoc.getDocumentElement();
        }

        return templ;

    }

}
