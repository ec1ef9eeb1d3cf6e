package com.pelmevel.ycp.sm.ui.screens.util;

import com.pelmevel.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The resource types the permission screens know, by ResourceType: each a ResourceType element
 * with its ResourceTypeDesc, DisplayDesc and IsLeaf (Y when a resource of the type never has
 * child resources).
 */
public class YCPResourceTypeRepository {

	private static final Map types = new HashMap();

	/** Takes the ResourceType children of the list; a type seen before is replaced. */
	public static synchronized void load(YFCElement resourceTypeList) {
		if (resourceTypeList == null) {
			return;
		}
		for (Iterator i = resourceTypeList.getChildren(); i.hasNext();) {
			YFCElement type = (YFCElement) i.next();
			types.put(type.getAttribute("ResourceType"), type);
		}
	}

	public static synchronized boolean isLoaded() {
		return !types.isEmpty();
	}

	/** The type's element, or null when the type is not known. */
	public static synchronized YFCElement getResourceType(String resourceType) {
		return (YFCElement) types.get(resourceType);
	}

	public static boolean isLeafResourceType(String resourceType) {
		YFCElement type = getResourceType(resourceType);
		return type != null && type.getBooleanAttribute("IsLeaf", false);
	}
}
