package com.pelmevel.tools.ydk.config;

import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The record operations of the deployment on one table, through the table's generated home:
 * new records, reading and writing a record as XML (the attributes of its XML names, the Extn
 * child included), and single values for transformations.
 */
public class ConfigOpProxy {
    private final YFCEntityDBHome dbHome;

    public ConfigOpProxy(YFCEntityDBHome dbHome) {
        this.dbHome = dbHome;
    }

    public YFCEntityDBHome getDBHome() {
        return dbHome;
    }

    public YFCEntity getNewInstance() {
        return dbHome.newEntityInstance(null);
    }

    /**
     * Clears the change log of the record and marks it new or not.
     */
    public void reset(YFCEntity oRec, boolean newRecord) {
        oRec.reset();
        oRec.setNewRecord(newRecord);
    }

    /**
     * Sets the attributes of the element on the record; values are kept inline, so the blob
     * handler is not read.
     */
    public void readXML(ConfigBlobHandler blobHandler, YFCEntity oRec, YFCElement ele) {
        oRec.setAttributes(ele);
    }

    public void setFlags(YFCEntity oRec, boolean value) {
        oRec.setFlags(value);
    }

    /**
     * Every attribute of the record as an element of the document.
     */
    public YFCElement getAllData(YFCEntity oRec, YFCDocument doc, ConfigBlobHandler blobHandler) {
        return oRec.getXML(doc, null);
    }

    /**
     * Copies every attribute of the record but those named in ignoreCols, and its Extn child,
     * onto the element.
     */
    public void writeExport(ConfigBlobHandler blobHandler, YFCElement target, String op, String tableName, YFCEntity oRec, Set ignoreCols) {
        YFCElement data = oRec.getXML(target.getOwnerDocument(), null);
        for (Map.Entry<String, String> attr : data.getAttributes().entrySet()) {
            if (!ignoreCols.contains(attr.getKey()))
                target.setAttribute(attr.getKey(), attr.getValue());
        }
        for (Iterator i = data.getChildren(); i.hasNext();) {
            target.importNode((YFCElement) i.next());
        }
    }

    /**
     * A new record of the table, bound to the context, from an element written by writeExport.
     */
    public YFCEntity readExport(ConfigContext ctx, ConfigBlobHandler blobHandler, YFCElement root, String op) {
        YFCEntity oRec = getNewInstance();
        oRec.setDBContext(ctx);
        reset(oRec, true);
        readXML(blobHandler, oRec, root);
        return oRec;
    }

    /**
     * The XML name of the column; a name that is no column of the table is taken as an XML
     * name already.
     */
    public String getXMLAttributeName(String colName) {
        YFCEntityDBHome.Attribute attr = dbHome.getAttributeForColumnName(colName);
        return attr == null ? colName : attr.getName();
    }

    public List getObjectsForTransform(YFCEntity source, String xmlName) {
        List ret = new ArrayList(1);
        ret.add(source.getAttrForXMLName(xmlName));
        return ret;
    }

    public void setObjectsFromTransform(YFCEntity source, String xmlName, List values) {
        source.setAttrForXMLName(xmlName, values.get(0));
    }

    /**
     * One Attribute child (Name, Value, DataType) per attribute of the record not in
     * ignoreColSet; with a checkpoint, an attribute changed since it also gets its OldValue. With
     * includeUnchanged false only the changed attributes are listed.
     */
    public void createModifiedAttributes(YFCElement results, boolean includeUnchanged, String tableName, Set<String> ignoreColSet, YFCEntity rec, String checkPointId) {
        Set<String> ignore = ignoreColSet == null ? Collections.<String>emptySet() : ignoreColSet;
        for (Iterator i = dbHome.getAttributeNames().iterator(); i.hasNext();) {
            String name = (String) i.next();
            if (ignore.contains(name))
                continue;
            boolean changed = checkPointId != null && rec.hasCheckPoint(checkPointId) && rec.hasAttributeChanged(checkPointId, name);
            if (!includeUnchanged && !changed)
                continue;
            Object value = rec.getAttrForXMLName(name);
            YFCElement eAttr = results.createChild("Attribute");
            eAttr.setAttribute("Name", name);
            eAttr.setAttribute("Value", value == null ? null : value.toString());
            eAttr.setAttribute("DataType", ConfigDBUtils.getAttributeType(this, name).toString());
            if (changed) {
                Object old = rec.getOldValue(checkPointId, name);
                eAttr.setAttribute("OldValue", old == null ? "null" : old.toString());
            }
        }
    }
}
