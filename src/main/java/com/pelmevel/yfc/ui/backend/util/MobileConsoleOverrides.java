/*
 * Parses a resource-overrides XML tree into a static map keyed by ResourceId. Each value maps a
 * form name to a map of field name to field attributes, and maps the form name plus "Attributes"
 * to the form's own attributes. Each level is filled before it is stored in the level above, and
 * keys already present are never replaced.
 */
package com.pelmevel.yfc.ui.backend.util;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MobileConsoleOverrides
{
	/**
	 * Shared by all callers and kept across calls; nothing shown clears it, so a ResourceId loaded
	 * once keeps its first forms map.
	 */
	private static Map resourcesMap = new HashMap();

	public MobileConsoleOverrides()
	{
	}

	public static Map getResourcesMap()
	{
		return resourcesMap;
	}

	public static void loadMobileResourceOverrides(YFCElement mobileResourceOverridesElem)
	{
		YFCElement resourceOverrideElem = null;
		YFCElement formOverridesElem = null;	
		YFCElement formOverrideElem = null;

		YFCElement fieldsElem = null;
		YFCElement fieldElem = null;
		String sFieldName = "";
		String sFormName = "";
		String sResourceId = "";

		Iterator resourceOverrideIter = mobileResourceOverridesElem.getChildren();
		while(resourceOverrideIter.hasNext()) {
			resourceOverrideElem = (YFCElement) resourceOverrideIter.next();
			// A fresh map for each resource, stored only when the resource has a FormOverrides
			// child, since the ResourceId is read inside that branch.
			Map formsMap = new HashMap();
			formOverridesElem = resourceOverrideElem.getChildElement("FormOverrides");
			if (formOverridesElem != null) {
				Iterator formOverrideIter = formOverridesElem.getChildren();
				while(formOverrideIter.hasNext()) {
					formOverrideElem = (YFCElement) formOverrideIter.next();
					Map fieldsMap = new HashMap();
					Map formAttributesMap = new HashMap();
					fieldsElem = formOverrideElem.getChildElement("Fields");
					if (fieldsElem!=null) {
						Iterator fieldIter = fieldsElem.getChildren();
						while(fieldIter.hasNext()) {
							fieldElem = (YFCElement) fieldIter.next();
							Map fieldAttributesMap = new HashMap();
							sFieldName = fieldElem.getAttribute("name");
							// The first definition of a field name wins
							if (!YFCCommon.isVoid(sFieldName)) {
								if (!fieldsMap.containsKey(sFieldName)) {
									fieldAttributesMap =(Map) fieldElem.getAttributes();
									fieldsMap.put(sFieldName, fieldAttributesMap);	
								}
							}
						}
					}	
					sFormName = formOverrideElem.getAttribute("name");
					//	Get the form attributes
					formAttributesMap =(Map) formOverrideElem.getAttributes();
					if (!YFCCommon.isVoid(sFormName)) {
						// Only the bare form name is checked, so if the first form with a name
						// stored no fields, a later form with that name can still add them. The
						// attribute map is stored only when it has more than one entry.
						if (!formsMap.containsKey(sFormName)) {
							//	Put the changes to the fields in the form
							if (fieldsMap.size()>0)
								formsMap.put(sFormName, fieldsMap);
							//	Put the changes to the form itself like height, width etc, if any
							if (formAttributesMap.size()>1)
								formsMap.put(sFormName+"Attributes", formAttributesMap);
						}
					}
				}	
				sResourceId = resourceOverrideElem.getAttribute("ResourceId");
				if (!YFCCommon.isVoid(sResourceId)) {
					if (!resourcesMap.containsKey(sResourceId)) {
						resourcesMap.put(sResourceId, formsMap);
					}
				}	
			}
		}
	}
}
