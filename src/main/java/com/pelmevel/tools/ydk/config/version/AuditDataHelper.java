/*
 * Turns an audit record into a database entity that holds either its old or its new values.
 * getEntity builds, through formXML, an XML element named after the audit's AuditType. formXML
 * fills it from the audit's IDs and Attributes by calling formAttribute. getEntity then loads that
 * element into a fresh entity from the table's ConfigOpProxy and attaches the context. newEntity
 * and oldEntity differ only in which audit attribute supplies the values.
 */
package com.pelmevel.tools.ydk.config.version;

import com.pelmevel.tools.ydk.config.ConfigContext;
import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.tools.ydk.config.ConfigOpProxy;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCException;

import java.sql.Time;

public class AuditDataHelper {
    
    public static YFCEntity getEntity(ConfigContext ctx, String tableName, YFCElement eAudit, String attr) {
        // Create a new entity for the table
        ConfigOpProxy opProxy = ConfigDBUtils.getDBProxyForTable(tableName);
        YFCEntity newEntity = opProxy.getNewInstance();
        
        // Build an XML element with the contents of attr 
        YFCElement elem = formXML(eAudit, attr);
        // The element is read into the new instance before the context is set on it.
        opProxy.readXML ( null, newEntity, elem) ;
        newEntity.setDBContext(ctx);
        
        return newEntity;
    }
    
    public static YFCEntity newEntity(ConfigContext ctx, String tableName, YFCElement eAudit) {
        return getEntity(ctx, tableName, eAudit, "NewValue");
    }
    
    public static YFCEntity oldEntity(ConfigContext ctx, String tableName, YFCElement eAudit) {
        return getEntity(ctx, tableName, eAudit, "OldValue");
    }
    
    /**
     * Key columns always come from each ID child's Value, which is the same for old and new, while
     * changed columns read attrName. attrName therefore decides which version is built. A missing
     * IDs or Attributes section is skipped.
     */
    static YFCElement formXML(YFCElement eAudit, String attrName) {
        YFCElement ret = YFCDocument.createDocument(eAudit.getAttribute("AuditType")).getDocumentElement();
        
        // Copy over the IDs
        YFCElement eIDs = eAudit.getChildElement("IDs");
        if (eIDs != null) {
            for (YFCElement eID : eIDs.getChildren("ID")) {
                formAttribute(ret, eID, "Value");
            }
        }
        
        // Pull over the attributes we are interested in
        YFCElement eAttributes = eAudit.getChildElement("Attributes");
        if (eAttributes != null) {
            for (YFCElement eAttribute : eAttributes.getChildren("Attribute")) {
                formAttribute(ret, eAttribute, attrName);
            }
        }
        
        return ret;
    }
    
    /**
     * Writes one attribute on ret, named by Name, converting the text held in attrName according
     * to DataType. A "class " prefix, as produced by Class.toString, is stripped before
     * Class.forName. The class is resolved before the null check, so an unknown DataType throws
     * even when the value is null.
     */
    static void formAttribute(YFCElement ret, YFCElement eAuditAttr, String attrName) {
        String name = eAuditAttr.getAttribute("Name");
        String newValue = eAuditAttr.getAttribute(attrName);
        String dataType = eAuditAttr.getAttribute("DataType");
        boolean isExtended = eAuditAttr.getBooleanAttribute("Extended");
        
        // Mangle the class name
        String className = dataType;
        if (className.startsWith("class ")) {
            className = className.substring("class ".length());
        }
        
        // Convert the class name to a class
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new YFCException(e);
        }
        
        // Special handling for null
        if ("null".equals(newValue) || (newValue == null)) {
            // An absent value or the literal text null clears the attribute.
            ret.setAttribute(name, (String)null);
        }
        
        // Try handling strings
        else if (String.class == clazz) {
            ret.setAttribute(name, newValue);
        }
        
        // Try handling YTimestamp
        else if (YTimestamp.class == clazz) {
            // TODO Make timezone aware
            YTimestamp value = new YTimestamp(newValue, "yyyyMMddHHmmss", false);
            // Timestamps and dates are parsed from yyyyMMddHHmmss text before being set.
            ret.setAttribute(name, value);
        }

        // Try handling YDate
        else if (YDate.class == clazz) {
            // TODO Make timezone aware
            YDate value = new YDate(newValue, "yyyyMMddHHmmss", false);
            ret.setAttribute(name, value);
        }

        // Try handling YTime
        else if (YTime.class == clazz) {
            // TODO Make timezone aware
            Time t = YTime.valueOf(newValue);
            // A time is parsed with YTime.valueOf and wrapped as a mutable time before being set.
            ret.setAttribute(name, YTime.newMutableTime(t));
        }

        // Try handling long
        else if (Long.class == clazz) {
            // Long and Double values keep their raw text; any class not handled here throws
            // "Unsupported class type".
            ret.setAttribute(name, newValue);
        }

        // Try handling double
        else if (Double.class == clazz) {
            ret.setAttribute(name, newValue);
        }

        else {
            throw new YFCException("Unsupported class type", clazz.toString());
        }
    }
}
