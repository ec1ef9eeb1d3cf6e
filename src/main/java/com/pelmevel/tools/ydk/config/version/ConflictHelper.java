/*
 * Builds the conflict report for one record whose audited change could not be applied cleanly.
 * createModifiedAttributes gathers the record's current attribute values and overlays each
 * attribute named in the conflict's audit. It classifies each attribute as unchanged, changed or
 * in conflict, then writes one child per attribute and some summary attributes onto results.
 * Values are normalised through AuditDataHelper.formAttribute so that audit text and record text
 * compare like for like.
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
     * Each kind of attribute is written under its own tag name in the report.
     */
    private enum ChangeType {
        CHANGED ("ChangedAttribute"),
        UNCHANGED ("Attribute"),
        CONFLICT ("ConflictAttribute"),
        ;
        private final String tagName;
        
        private ChangeType(String tagName) {
            this.tagName = tagName;
        }
    }
    
    /**
     * Equality, hashing and ordering depend only on name, so two entries for the same column count
     * as one.
     */
    private static final class AttrData implements Comparable<AttrData> {
        ChangeType type;
        String name;
        String expectedOldValue;
        String foundOldValue;
        String newValue;
        
        /**
         * The element's Value is taken as the value found in the record, and the entry starts as
         * UNCHANGED until the audit says otherwise.
         */
        AttrData(YFCElement elem) {
            name = elem.getAttribute("Name");
            foundOldValue = elem.getAttribute("Value");
            type = ChangeType.UNCHANGED;
        }
        
        /**
         * type stays null here and must be set before appendToXML reads type.tagName.
         */
        AttrData(String name) {
            this.name = name;
        }
        
        public int hashCode() {
            return name.hashCode();
        }
        
        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            return name.equals(((AttrData)o).name);
        }
        
        public int compareTo(AttrData  o) {
            return name.compareTo(o.name);
        }
        
        /**
         * An unchanged attribute reports only the found Value. A changed or conflicting one
         * reports the found old value, the value the audit expected and the audit's new value side
         * by side.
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
    
    /**
     * rec must be a ConfigRecordConflictNode, since it is cast directly. The record's attributes
     * are read only when it has a record.
     */
    public static void createModifiedAttributes(YFCElement results, ConfigRecordNode rec, String tableName, Set<String> ignoreColSet) {
        ConfigRecordConflictNode node = (ConfigRecordConflictNode)rec;
        Conflict c = node.getConflict();
        
        boolean isMissingRecord = (c.getType() == Conflict.ConflictType.RECORD_DOES_NOT_EXIST);
        
        YFCDocument tmpDoc = YFCDocument.createDocument("Temporary");
        YFCElement tmpElem = tmpDoc.getDocumentElement();
        if (rec.getRecord() != null) {
            String checkPointId = null;
            // For a changed record the attributes are read at the BeforeConflict checkpoint; other
            // conflict types use no checkpoint.
            if (c.getType() == Conflict.ConflictType.RECORD_CHANGED) {
                checkPointId = "BeforeConflict";
            }
            ConfigDBUtils.getDBProxyForTable(tableName).createModifiedAttributes(tmpElem, true, tableName, ignoreColSet, rec.getRecord().loadEntityForRead(), checkPointId);
        }
        
        // Process all attributes from previous edits
        Map<String, AttrData> attrMap = new LinkedHashMap<String, AttrData>();
        // The LinkedHashMap keeps the record's own attributes first, in the proxy's order,
        // followed by those seen only in the audit. Where the proxy reported an OldValue, it is
        // copied into Value so that AttrData takes it as the found value.
        for (YFCElement eAttr : tmpElem.getChildren()) {
            if (eAttr.hasAttribute("OldValue")) {
                eAttr.setAttribute("Value", eAttr.getAttribute("OldValue"));
            }
            AttrData data = new AttrData(eAttr);
            attrMap.put(data.name, data);
        }
        
        YFCElement eAttrs = c.getAudit().getChildElement("Attributes");
        for (YFCElement eAuditAttr : eAttrs.getChildren("Attribute")) {
            String name = eAuditAttr.getAttribute("Name");
            
            // Get the attribute
            AttrData attr = attrMap.get(name);
            // An attribute the record already listed always becomes CHANGED. One seen only in the
            // audit stays UNCHANGED when the record exists and becomes CHANGED when the record is
            // missing.
            if (attr == null) {
                attr = new AttrData(eAuditAttr);
                attrMap.put(name, attr);
                if (isMissingRecord) {
                    attr.type = ChangeType.CHANGED;
                }
            } else {
                attr.type = ChangeType.CHANGED;
            }
            
            attr.newValue = AuditDataChanges.getValue(tmpDoc, eAuditAttr, "NewValue");
            // The found value is reformatted through the audit's data type so it can be compared
            // with the expected value.
            attr.foundOldValue = getFormattedValue(tmpDoc, eAuditAttr, attr.foundOldValue);
            
            if (!eAuditAttr.hasAttribute("OldValue")) {
                // No expected old value in the audit, so it's a conflict
                attr.expectedOldValue = null;
                attr.type = ChangeType.CONFLICT;
                continue;
            }
            
            // Format the expected values
            attr.expectedOldValue = AuditDataChanges.getValue(tmpDoc, eAuditAttr, "OldValue");
            
            // Check if there is a conflict
            if ((attr.type == ChangeType.CHANGED) && !YFCCommon.equals(attr.expectedOldValue, attr.foundOldValue)) {
                // Only CHANGED attributes are compared. For example, expected "A" but found "B"
                // becomes CONFLICT, while an UNCHANGED audit-only attribute is never compared.
                attr.type = ChangeType.CONFLICT;
            }
        }
            
        // Children are appended in map order, before the summary attributes are set on results.
        for (AttrData attr : attrMap.values()) {
            attr.appendToXML(results);
        }
        
        // Add everything to the results
        results.setAttribute("DisplayName", c.getPK());
        results.setAttribute("TableName", tableName);
        results.setAttribute("ConflictType", c.getType().toString());
        results.setAttribute("ConflictDescription", c.getType().getReason());
        // SkippedChanges is written only when the conflict ignored at least one change.
        if (c.getIgnoredChangeCount() > 0) {
            results.setAttribute("SkippedChanges", c.getIgnoredChangeCount());
        }
        results.setAttribute("__ID__", rec.getID());        
    }
    
    /**
     * Formats the string according to the audit data type 
     * @param tmpDoc The document used for the temporary element
     * @param eAuditAttr The audit attribute
     * @param val The original value
     * @return The formatted value
     */
    private static String getFormattedValue(YFCDocument tmpDoc, YFCElement eAuditAttr, String val) {
        
        if (YFCCommon.isVoid(val)) {
            return val;
        }
        
        // Works on an imported deep copy, so the audit element itself is not altered. The copy
        // serves as both source and target of formAttribute: its TestValue is converted by
        // DataType and written back under TestName, which is then read as text. For example, with
        // DataType Long, "42" comes back as "42".
        YFCElement tmpAudit = tmpDoc.importNode(eAuditAttr, true);
        tmpAudit.setAttribute("TestValue", val);
        tmpAudit.setAttribute("Name", "TestName");
        AuditDataHelper.formAttribute(tmpAudit, tmpAudit, "TestValue");
        
        return tmpAudit.getAttribute("TestName");
    }
}
