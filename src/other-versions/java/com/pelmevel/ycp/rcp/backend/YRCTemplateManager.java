/*
 * Loads namespace XML documents from the classpath for a plugin id and an optional form id.
 * loadXML first reads a base document from the /template tree. It then reads an extension from the
 * /global/template tree, or failing that from the base tree's extn folder. The extension is merged
 * into the base through mergeElement, or used alone when there is no base. The path helpers drop
 * the form segment when formId is void.
 */
package com.pelmevel.ycp.rcp.backend;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * This class fetches the template given the formid and the plugin name for that
 * form id
 */
public class YRCTemplateManager {

    private static YFCLogCategory cat = YFCLogCategory
            .instance(YRCTemplateManager.class);

    /**
     * Created eagerly and shared; the class has no instance fields, so all calls share no state
     * beyond the logger.
     */
    private static YRCTemplateManager _instance = new YRCTemplateManager();

    public static YRCTemplateManager getInstance() {
        return _instance;
    }

    YFCDocument getNamespace(String pluginId, String formId, String name) {
        return loadXML(pluginId, formId, name);
    }

    /**
     * Loads a namespace xml containing messages.
     * If an extension namespace exists it is merged into the base one, or used alone when there is no base one.
     *
     * @param pluginId
     * @param formId
     * @param xmlName
     * @return the namespace document, or null if none was found
     */
    private YFCDocument loadXML(String pluginId, String formId, String xmlName) {
        YFCDocument tdoc = null;
        YFCDocument xdoc = null;
        Class cls = this.getClass();
        InputStream in = null;

        in = cls.getResourceAsStream(getNamespacePath(pluginId, formId, xmlName));

        // A missing resource gives a null stream and is skipped. A parse error is logged and
        // leaves tdoc null.
        if (!YFCCommon.isVoid(in)) {
            try {
                tdoc = YFCDocument.parse(in);
            } catch (SAXException ex) {
                cat.error(ex);
            } catch (IOException ex) {
                cat.error(ex);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    cat.debug(e);
                }
            }
        }
        in = null;

        String newExtnNamespacePath;

        // For example, plugin "p", form "f" and name "msgs" give
        // "/global/template/p/f/namespaces/msgs.xml". A void form gives
        // "/global/template/p/namespaces/msgs.xml".
        if (YFCCommon.isVoid(formId)) {
            newExtnNamespacePath = "/global/template/" + pluginId + "/namespaces/" + xmlName + ".xml";
        } else {
            newExtnNamespacePath = "/global/template/" + pluginId + "/" + formId + "/namespaces/" + xmlName + ".xml";
        }

        in = cls.getResourceAsStream(newExtnNamespacePath);

        // The extn folder is tried only when the global resource does not exist. A global file
        // that exists but fails to parse does not fall back.
        if (in == null) {
            // If not found, fetch from the extn folder under /template
            in = cls.getResourceAsStream(getExtnNamespacePath(pluginId, formId, xmlName));
        }

        if (!YFCCommon.isVoid(in)) {
            try {
                xdoc = YFCDocument.parse(in);
            } catch (SAXException ex) {
                cat.error(ex);
            } catch (IOException ex) {
                cat.error(ex);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    cat.debug(e);
                }
            }
        }
        // Merging changes tdoc in place. With no base the extension is returned as is, and with
        // neither document the result is null.
        if ((xdoc != null) && (tdoc != null)) {
            mergeElement(tdoc.getDocumentElement(), xdoc.getDocumentElement());
        } else if ((xdoc != null) && (tdoc == null)) {
            tdoc = xdoc;
        }

        if (YFCCommon.isVoid(tdoc)) {
            cat.debug("Could not find the namespace file for pluginID:"
                    + pluginId + " formID:" + formId + " templateName:"
                    + xmlName);
        }
        return tdoc;
    }

    private String getExtnNamespacePath(String pluginId, String formId, String xmlName) {
        String namespacePath;
        if (YFCCommon.isVoid(formId)) {
            namespacePath = "/template/" + pluginId + "/namespaces/extn/" + xmlName + ".xml";
        } else {
            namespacePath = "/template/" + pluginId + "/" + formId + "/namespaces/extn/" + xmlName + ".xml";
        }

        return namespacePath;
    }

    private String getNamespacePath(String pluginId, String formId, String xmlName) {
        String namespacePath;
        if (YFCCommon.isVoid(formId)) {
            namespacePath = "/template/" + pluginId + "/namespaces/" + xmlName + ".xml";
        } else {
            namespacePath = "/template/" + pluginId + "/" + formId + "/namespaces/" + xmlName + ".xml";
        }

        return namespacePath;
    }

    /**
     * Recursively copies source attributes onto dest, overwriting any with the same name. Each
     * source child merges into the child getChildElement finds with its tag name, or is imported
     * when none exists.
     */
    private void mergeElement(YFCElement dest, YFCElement source) {
        if (source == null) return;
        dest.setAttributes(source.getAttributes());

        Iterator i = source.getChildren();

        while (i.hasNext()) {
            YFCElement schild = (YFCElement) i.next();

            YFCElement dchild = dest.getChildElement(schild.getTagName());

            if (dchild != null)
                mergeElement(dchild, schild);
            else
                dest.importNode(schild);
        }
    }

}
