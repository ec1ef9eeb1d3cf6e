/*
 * Builds the XML shown for one conflicting record by comparing what the database holds with what
 * the audit expected and wanted. The current record's attributes are gathered first. The audit's
 * attributes are then merged in, and each one is marked unchanged, changed or in conflict. Finally
 * each attribute is written as a child element whose tag names its state, followed by summary
 * attributes on the results element. The record node passed in must be a conflict node.
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.tools.ydk.config.ConfigRecordNode;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConflictHelper {
	/**
	 * Each state's tag name is the element name written to the results.
	 */
	private enum ChangeType {
		CHANGED("ChangedAttribute"),
		UNCHANGED("Attribute"),
		CONFLICT("ConflictAttribute");
	
		private final String tagName;
		ChangeType(String tagName) {
			this.tagName = tagName;
		}
	}
	
	/**
	 * Holds one attribute's state during the merge, and identity, hashing and order all go by
	 * name. foundOldValue is the value found for the record, expectedOldValue is the audit's
	 * OldValue, and newValue is the audit's NewValue.
	 */
	private final static class AttrData implements Comparable<AttrData> {
		ChangeType type;
		String name;
		String expectedOldValue;
		String foundOldValue;
		String newValue;
		
		AttrData(YFCElement elem) {
			name = elem.getAttribute("Name");
			foundOldValue = elem.getAttribute("Value");
			type = ChangeType.UNCHANGED;
		}
		
		AttrData(String name) {
			this.name = name;
		}

		@Override
		public int hashCode() {
			return name.hashCode();
		}

		@Override
		public boolean equals(Object o) {
			return name.equals(((AttrData)o).name);
		}

		public int compareTo(AttrData o) {
			return name.compareTo(o.name);
		}
		
		/**
		 * Unchanged attributes get only Value; changed and conflicting ones get the found,
		 * expected and new values.
		 */
		public void appendToXML(YFCElement results) {
			YFCElement elem = results.createChild(type.tagName);
			elem.setAttribute("Name", name);
			if (type == ChangeType.UNCHANGED) {
				elem.setAttribute("Value", foundOldValue);
			} else {
				elem.setAttribute("OldValue", foundOldValue);
				elem.setAttribute("ExpectedOldValue", expectedOldValue);
				elem.setAttribute("NewValue", newValue);
			}
		}
	}
	
	public static void createModifiedAttributes(YFCElement results, ConfigRecordNode rec, String tableName, Set<String> ignoreColSet) {
		ConfigRecordConflictNode node = (ConfigRecordConflictNode) rec;
		Conflict c = node.getConflict();
		
		boolean isMissingRecord = (c.getType() == Conflict.ConflictType.RECORD_DOES_NOT_EXIST);
		
		YFCDocument tmpDoc = YFCDocument.createDocument("Temporary");
		YFCElement tmpElem = tmpDoc.getDocumentElement();

		// With no record, no current attributes are gathered, so every attribute comes from the
		// audit alone.
		if (rec.getRecord() != null) {
			String checkPointId = null;
			// find the original record if this is a conflict
			if (c.getType() == Conflict.ConflictType.RECORD_CHANGED) {
				checkPointId = "BeforeConflict";
			}
			ConfigDBUtils.getDBProxyForTable(tableName).createModifiedAttributes(tmpElem, true, tableName,
							ignoreColSet, rec.getRecord().loadEntityForRead(), checkPointId);
		}
		
		// Insertion order is kept, so the record's attributes come first in the order they were
		// read, and attributes found only in the audit follow.
		Map<String, AttrData> attrMap = new LinkedHashMap<String, AttrData>();

		for (YFCElement eAttr : tmpElem.getChildren()) {
			// Where the proxy reported an OldValue, it is copied to Value, which AttrData reads as
			// the found value.
			if (eAttr.hasAttribute("OldValue")) {
				eAttr.setAttribute("Value", eAttr.getAttribute("OldValue"));
			}
			AttrData data = new AttrData(eAttr);
			attrMap.put(data.name, data);
		}
		
		YFCElement eAttrs = c.getAudit().getChildElement("Attributes");
		for (YFCElement eAuditAttr : eAttrs.getChildren("Attribute")) {
			String name = eAuditAttr.getAttribute("Name");
			AttrData attr = attrMap.get(name);
			// An attribute absent from the record stays UNCHANGED unless the whole record is
			// missing, in which case it becomes CHANGED. An attribute present in the record always
			// becomes CHANGED.
			if (attr == null) { 
				// not currently present in record
				attr = new AttrData(eAuditAttr);
				attrMap.put(name, attr);
				if (isMissingRecord) {
					attr.type = ChangeType.CHANGED;
				}
			} else {
				// currently present in record
				attr.type = ChangeType.CHANGED;
			}

			attr.newValue = AuditDataChanges.getValue(tmpDoc, eAuditAttr, "NewValue");
			attr.foundOldValue = getFormattedValue(tmpDoc, eAuditAttr, attr.foundOldValue);
			// When the audit has no OldValue, the attribute always becomes CONFLICT. Otherwise a
			// CHANGED attribute becomes CONFLICT when its expected and found old values differ.
			// For example, found "A" and expected "B" gives CONFLICT, while an attribute that
			// stayed UNCHANGED is never compared.
			if (!eAuditAttr.hasAttribute("OldValue")) {
				// could not find OldValue on the audit
				attr.expectedOldValue = null;
				attr.type = ChangeType.CONFLICT;
			} else {
				attr.expectedOldValue = AuditDataChanges.getValue(tmpDoc, eAuditAttr, "OldValue");
				if ((attr.type == ChangeType.CHANGED) && !YFCCommon.equals(attr.expectedOldValue, attr.foundOldValue)) {
					// old values do not match 
					attr.type = ChangeType.CONFLICT;
				}
			}
		}
		
		for (AttrData attr : attrMap.values()) {
			attr.appendToXML(results);
		}
		
		// copy extra attributes
		results.setAttribute("DisplayName", c.getPK());
		results.setAttribute("TableName", tableName);
		results.setAttribute("ConflictType", c.getType().toString());
		results.setAttribute("ConflictDescription", c.getType().getReason());
		// SkippedChanges is written only when at least one change was ignored.
		if (c.getIgnoredChangeCount() > 0) {
			results.setAttribute("SkippedChanges", c.getIgnoredChangeCount());
		}
		results.setAttribute("__ID__", rec.getID());
	}
	
	/**
	 * Void values are returned as given. Otherwise the audit attribute is copied into the
	 * temporary document, the value is stored as TestValue and passed through formAttribute, and
	 * the result is read back from TestName. This formats the found value the same way as the
	 * audit's own values.
	 */
	private static String getFormattedValue(YFCDocument tmpDoc, YFCElement eAudit, String val) {
		if (YFCCommon.isVoid(val)) {
			return val;
		}
		YFCElement tmpAudit = tmpDoc.importNode(eAudit, true);
		tmpAudit.setAttribute("TestValue", val);
		tmpAudit.setAttribute("Name", "TestName");
		
		AuditDataHelper.formAttribute(tmpAudit, tmpAudit, "TestValue");
		
		return tmpAudit.getAttribute("TestName");
	}
}
