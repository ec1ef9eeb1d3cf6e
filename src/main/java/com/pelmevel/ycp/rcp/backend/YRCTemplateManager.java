/*
 * Resolves namespace XML resources from the classpath for a plugin, an optional form and a name. A
 * base file under /template is parsed first. Then an extension file is tried under
 * /global/template, and if that is absent, under the extn subfolder of the base path. When both
 * files exist, the extension is merged into the base. Names holding a '..' segment are refused
 * before any lookup. One eagerly created instance is shared through getInstance.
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

public class YRCTemplateManager {

	private static YFCLogCategory cat = YFCLogCategory.instance(YRCTemplateManager.class);

	private static YRCTemplateManager _instance = new YRCTemplateManager();

	public static YRCTemplateManager getInstance() {
		return _instance;
	}

	/**
	 * Returns null when a name is refused or when neither resource is found and parsed.
	 */
	YFCDocument getNamespace(String pluginId, String formId, String name) {

		YFCDocument doc = null;

        doc = loadXML(pluginId, formId, name);

		return doc;
	}

	//This loads the xml resource with the specified name. First it tries
	//to load the resource from the template namespace directory and
	//then from the extn namespace directory, merging the two.
	private YFCDocument loadXML(String pluginId, String formId, String xmlName) {
		YFCDocument tdoc = null;
		YFCDocument xdoc = null;
		Class cls = getClass();
		InputStream in = null;

		// A '..' segment in any part would let the built path leave the template folders, so
		// 'a/../b' splits into a, .., b and is refused.
		if (hasParentSegment(pluginId) || hasParentSegment(formId) || hasParentSegment(xmlName)) {
			cat.debug("Invalid namespace location for " + "pluginID:" + pluginId + " " + "formID:" + formId + " "
					+ "templateName:" + xmlName);
			return null;
		}

		in = cls.getResourceAsStream(getNamespacePath(pluginId, formId, xmlName));
		// A parse failure is only logged and leaves tdoc null, so the extension file alone can
		// still be returned.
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
				} catch (IOException ex) {
					cat.debug(ex);
				}
			}
		}
		
		in = null;
		
		// new extn namespace path
		String newExtnNamespacePath = null;
		
		// With plugin p and name n, an empty formId gives /global/template/p/namespaces/n.xml, and
		// formId f gives /global/template/p/f/namespaces/n.xml.
		if (YFCCommon.isVoid(formId)) {
			newExtnNamespacePath = "/global/template/" + pluginId + "/namespaces/" + xmlName + ".xml";
		} else {
			newExtnNamespacePath = "/global/template/" + pluginId + "/" + formId + "/namespaces/" + xmlName + ".xml";
		}
		
		in = cls.getResourceAsStream(newExtnNamespacePath);
		// fall back to the old extn namespace path
		if (in == null) {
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
				} catch (IOException ex) {
					cat.debug(ex);
				}
			}
		}

		// The base is the merge target, so extension attributes overwrite its attributes. When
		// only the extension exists, it is returned as it is.
		if (xdoc != null && tdoc != null) {
			mergeElement(tdoc.getDocumentElement(), xdoc.getDocumentElement());
		} else if (xdoc != null && tdoc == null) {
			tdoc = xdoc;
		}

		
		if (YFCCommon.isVoid(tdoc))
			cat.debug("Could not find the namespace file for " + "pluginID:" + pluginId + " " + "formID:" + formId + " "
					+ "templateName:" + xmlName);
		return tdoc;
	}

	private static boolean hasParentSegment(String value) {
		if (value == null)
			return false;
		// Splits on both forward and back slashes and trims each piece, so ' .. ' and '..\x' also
		// count as parent segments.
		String[] segments = value.split("[/\\\\]");
		for (int i = 0; i < segments.length; i++) {
			if ("..".equals(segments[i].trim()))
				return true;
		}
		return false;
	}

	/**
	 * For plugin p, form f and name n this yields /template/p/f/namespaces/extn/n.xml.
	 */
	private String getExtnNamespacePath(String pluginID, String formID, String templateName) {
		if (YFCCommon.isVoid(formID)){
			return "/template/" + pluginID + "/namespaces/" + "extn/" + templateName + ".xml";				
		}
		return "/template/" + pluginID + "/" + formID + "/namespaces/" + "extn/" + templateName + ".xml";
	}

	private String getNamespacePath(String pluginID, String formID, String templateName) {
		if (YFCCommon.isVoid(formID))
			return "/template/" + pluginID + "/namespaces/" + templateName + ".xml";
		return "/template/" + pluginID + "/" + formID + "/namespaces/" + templateName + ".xml";
	}

	/**
	 * Copies the source attributes onto dest. For each source child, it recurses into the dest
	 * child that has the same tag name, or imports the child when dest has none.
	 */
	private void mergeElement(YFCElement dest, YFCElement source) {
		if (source == null)
			return;
		dest.setAttributes(source.getAttributes());

		Iterator i = source.getChildren();
		while (i.hasNext()) {
			YFCElement schild = (YFCElement) i.next();
			YFCElement dchild = dest.getChildElement(schild.getTagName());
			if (dchild != null) {
				mergeElement(dchild, schild);
			} else {
				dest.importNode(schild);
			}
		}
	}
}
