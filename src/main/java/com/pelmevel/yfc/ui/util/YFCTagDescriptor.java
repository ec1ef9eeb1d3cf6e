package com.pelmevel.yfc.ui.util;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The unique keys of the XML tags the screens edit, as the server sends them: one child per tag,
 * named by the tag, whose child elements (or attributes) name the key attributes, e.g.
 * &lt;Organization&gt;&lt;Attribute Name="OrganizationCode"/&gt;&lt;/Organization&gt;.
 */
public class YFCTagDescriptor {

	private static final YFCTagDescriptor instance = new YFCTagDescriptor();

	private final Map uniqueKeys = new HashMap();

	public static YFCTagDescriptor getInstance() {
		return instance;
	}

	/** Adds the tags of the element's children, replacing what was known of them. */
	public synchronized void parse(YFCElement root) {
		if (root == null) {
			return;
		}
		for (Iterator i = root.getChildren(); i.hasNext();) {
			YFCElement tag = (YFCElement) i.next();
			List keys = new ArrayList();
			for (Iterator j = tag.getChildren(); j.hasNext();) {
				YFCElement attr = (YFCElement) j.next();
				keys.add(attr.hasAttribute("Name") ? attr.getAttribute("Name") : attr.getTagName());
			}
			if (keys.isEmpty()) {
				keys.addAll(tag.getAttributes().keySet());
			}
			uniqueKeys.put(tag.getTagName(), keys);
		}
	}

	/** The key attributes of the tag; empty when the tag is not known. */
	public synchronized List getUniqueKeyAttributes(String tagName) {
		List keys = (List) uniqueKeys.get(tagName);
		return keys == null ? new ArrayList() : new ArrayList(keys);
	}
}
