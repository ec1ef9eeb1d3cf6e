/*
 * Applies the configured column transformations for a table to an audit element's values. The
 * public transform looks up the table's column rules in the runtime transformation map. If any
 * exist, it rewrites NewValue, and for Update audits it also rewrites OldValue. The private pass
 * builds an entity from the chosen values, runs each column's rules on it, and copies back only
 * the attributes the entity reports as changed.
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.tools.ydk.config.ConfigSyncMaster;
import com.pelmevel.tools.ydk.config.transform.CDTTransformer;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AuditTransformer {
	@SuppressWarnings("unchecked")
	public static void transform(ConfigSyncMaster oSync, String auditType, String tableName, YFCElement eAudit) {
		Map<String, Map<String, List<YFCElement>>> transform = oSync.getRuntimeParams().getTransformationsMap();
		Map<String, List<YFCElement>> tableMap = transform.get(tableName);
		if ((tableMap != null) && (tableMap.size() > 0)) {
			transform(tableMap, tableName, eAudit, "NewValue");
			if ("Update".equals(auditType)) {
				transform(tableMap, tableName, eAudit, "OldValue");
			}
		}
	}
	
	private static void transform(Map<String, List<YFCElement>> tableMap, String tableName, YFCElement eAudit, String attrType) {
		YFCEntity entity = AuditDataHelper.getEntity(null, tableName, eAudit, attrType);
		for (Map.Entry<String, List<YFCElement>> entry : tableMap.entrySet()) {
			String colName = entry.getKey();
			List<YFCElement> transList = entry.getValue();
			for (YFCElement eTrans : transList) {
				CDTTransformer.transformValue(entity, eTrans, colName, tableName);
			}
		}
		// Collected into a set so that each Attribute element's name can be checked with a single
		// lookup.
		Set<String> changedSet = new HashSet<String>();
		for (String attr : entity.getChangedAttributes()) {
			changedSet.add(attr);
		}
		
		// When no attribute changed, the audit element is left untouched.
		if (changedSet.size() == 0) {
			return;
		}
		
		YFCElement eAttributes = eAudit.getChildElement("Attributes");
		if (eAttributes != null) {
			for (YFCElement eAttribute : eAttributes.getChildren("Attribute")) {
				String attrName = eAttribute.getAttribute("Name");
				if (changedSet.contains(attrName)) {
					// String.valueOf turns a null attribute value into the text "null".
					String newVal = String.valueOf(entity.getAttrForXMLName(attrName));
					eAttribute.setAttribute(attrType, newVal);
				}
			}
		}
	}
}
