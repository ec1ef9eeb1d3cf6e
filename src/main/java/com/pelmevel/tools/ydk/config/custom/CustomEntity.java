/*
 * Represents one row of a table whose columns are given at construction as a map from column name
 * to CustomEntityDBHome.DBColumn. Values sit in a name-keyed map: setAttrForXMLName converts
 * string input to the column's type, stores it and, on a real change, sets that column's bit in
 * the change set and fires a property change. setAttributes and readXML feed element attributes
 * through that same path, getXML writes the map back as an element named after the table, and
 * getPrimaryKey joins the key columns into one string.
 */
package com.pelmevel.tools.ydk.config.custom;

import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomEntity extends YFCEntity implements Cloneable {
    
    private static YFCLogCategory cat  =
        YFCLogCategory.instance(CustomEntity.class);

    /**
     * Column metadata by name; the constructor replaces it, and its size fixes how many bits the
     * flag loops cover.
     */
    private Map colTypes = new HashMap();
    private Map oldAttrs = new HashMap();
    /**
     * Current values by name; names without a column entry can be stored here, but getXML leaves
     * them out.
     */
    private Map attrs = new HashMap();
    
    private int iNumColumns = 0;
    private String sTableName;
    List pkAttrs;
    
    BitSet loadedFlags = null;
    public BitSet getLoadedFlags() {
        return loadedFlags;
    }
    /**
     * Change bits indexed by DBColumn.index, set by setAttrForXMLName and read by hasChanged.
     */
    BitSet flags = null;

    public String getXMLGroup(String xmlName) {
        return sTableName;
    }
    
    /**
     * Sets or clears bits 0 to iNumColumns - 1 together; higher bits are left as they are.
     */
    public void setFlags(boolean value) {
        for ( int i=0; i < iNumColumns ; i++) {
            if (!value) {
                flags.clear(i);
            } else
                flags.set(i);
        }
    }
    
    public void setLoadedFlags(boolean value) {
        for ( int i=0; i < iNumColumns ; i++) {
            if (!value) {
                loadedFlags.clear(i);
            } else
                loadedFlags.set(i);
        }
    }
    
    public boolean hasChanged() {
        for ( int i=0; i < iNumColumns ; i++) {
            if (flags.get(i))
                return true;
        }
        return false;
    }
    
    /**
     * The column count is fixed here, so later flag loops cover only that many bit positions.
     */
    public CustomEntity(Map colTypes, String tableName, 
                 List pks) {
        this.colTypes = colTypes;
        this.sTableName = tableName;
        this.pkAttrs = pks;
        iNumColumns = colTypes.size();
        loadedFlags = new BitSet(iNumColumns);
        flags = new BitSet(iNumColumns);
    }
    
    public Object getAttrForXMLName(String attrName) {
        return attrs.get(attrName);
    }
    
    public Object[] getCompoundPrimaryKey() {
        return null;
    }
    
    public String[] getCompoundPrimaryKeyType() {
        return null;
    }
    
    /**
     * Joins key values in pkAttrs order with commas, formatting each by column type: a string key
     * AB and a numeric key 42 give "AB,42". A key name absent from colTypes, or a null Double or
     * Long value, throws NullPointerException.
     */
    public String getPrimaryKey() {
        StringBuffer retVal = new StringBuffer();
        boolean addComma = false;
        for (Iterator it = pkAttrs.iterator(); it.hasNext(); ) {
            String pk = (String)it.next();
            if (addComma) {
                retVal.append(",");
            } else {
                addComma = true;
            }
            CustomEntityDBHome.DBColumn col = 
                (CustomEntityDBHome.DBColumn)colTypes.get(pk);
            if (col.isString) {
                retVal.append((String)getAttrForXMLName(pk));
            } else if (col.isDate) {
                retVal.append(getAttrForXMLName(pk));
            } else if (col.isDouble) {
                Double dbl = (Double)getAttrForXMLName(pk);
                retVal.append(YFCCommon.stringfromDouble(dbl.doubleValue()));
            } else if (col.isNumeric) {
                Long lng = (Long)getAttrForXMLName(pk);
                retVal.append(""+lng.longValue());
            }
        }

        return retVal.toString();
    }
    
    public YFCElement getXML(YFCDocument doc, YFCElement template) {
        return getXML(doc, template, sTableName, true);
    }
    
    public YFCElement getXML(YFCDocument doc, YFCElement template,
                	boolean includeVoidAttrs) {
        return getXML(doc, template, sTableName, includeVoidAttrs);
    }
    
    public YFCElement getXML(YFCDocument doc, YFCElement template,
                  String elementName) {
        return getXML(doc, template, sTableName, true);
    }
    
    /**
     * Only stored values with a column entry are written, each under its own name on a new element
     * named after the table. String and CLOB values are written as stored when includeVoidAttrs is
     * true; otherwise they are trimmed and written only when not void. Numbers and dates are
     * written either way.
     */
    public YFCElement getXML(YFCDocument doc, YFCElement template,
	                  String elementName, boolean includeVoidAttrs) {

        YFCElement retVal = doc.createElement(sTableName);
        
        for (Iterator it = attrs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry oEnt = (Map.Entry)it.next();
            String attrName = (String)oEnt.getKey();
            Object attrValue = oEnt.getValue();
            CustomEntityDBHome.DBColumn col = 
                (CustomEntityDBHome.DBColumn)colTypes.get(attrName);
            if (col == null)
                continue;
            if (col.isClob || col.isString) {
                if (includeVoidAttrs) {
                    retVal.setAttribute(attrName, (String)attrValue);
                } else if (!isVoid(attrValue)) {
                    retVal.setAttribute(attrName, ((String)attrValue).trim());
                }
            } else if (col.isNumeric) {
                if (col.isDouble)
                    retVal.setAttribute(attrName, (Double)attrValue);
                else
                    retVal.setAttribute(attrName, (Long)attrValue);
            } else if (col.isDate) {
                retVal.setAttribute(attrName, (YTimestamp)attrValue);
            }
        }
        
        return retVal;
    }
    
    public boolean isHistory() {
        return false;
    }
    
    /**
     * Strings for non-string, non-CLOB columns are parsed first, so "12" for a Long column is
     * stored as 12 and void text as null; malformed numbers throw before anything is stored.
     */
    public void setAttrForXMLName(String attrName, Object o) {
        cat.debug("Setting attribute " + attrName + "to value" + o);
        CustomEntityDBHome.DBColumn col = 
            (CustomEntityDBHome.DBColumn)colTypes.get(attrName);

        Object oldVal = attrs.get(attrName);
        if (o instanceof String && col != null) {
            if (!col.isString && !col.isClob) {
                String val = (String)o;
                o = getValueFromString(attrName, val, col);
            }
        }
        attrs.put(attrName, o);
        // Only a value that isEqual finds different sets the change bit and fires the event; a
        // name without a column still fires the event but sets no bit.
        if (!isEqual(oldVal, o)) {
            cat.debug("Changed property =[" + attrName + "] from [" + oldVal +
                      "] to [" + o + "]");
            if (col != null)
                flags.set(col.index);
            propertySupport.firePropertyChange(attrName, oldVal, o);
        }
    }

    /**
     * Two values that isNull counts as null are equal, two Doubles compare through
     * YFCCommon.equals on their primitive values, and anything else uses the two-argument equals
     * helper.
     */
    private static boolean isEqual(Object o1, Object o2) {
        if (isNull(o1)) {
            return isNull(o2);
        } else if (isNull(o2)) {
            return false;
        }
        
        if (o1 instanceof Double && o2 instanceof Double) {
            return YFCCommon.equals(((Double)o1).doubleValue(), 
                                    ((Double)o2).doubleValue());
        }
        
        return equals(o1, o2);
    }
    
    /**
     * The clone is taken before the element is applied, so the returned copy holds the earlier
     * values and flags while this object is updated; it is null if cloning fails.
     */
    public final CustomEntity basicReadXML(YFCElement element) {
        CustomEntity retVal = null;
        try {
            retVal = (CustomEntity)clone();
        } catch (CloneNotSupportedException ex) {
            retVal = null;
        }
        setAttributes(element);
        return retVal;
    }
    
    public CustomEntity readXML(YFCElement ele) {
        return basicReadXML(ele);
    }
    
    public Set getXMLAttributeNames() {
        return colTypes.keySet();
    }
    
    public Set getXMLExtendedAttributeNames() {
        return null;
    }
    
    CustomEntityDBHome dbHome = null;
    public void setDBHome(CustomEntityDBHome entityDBHome) {
        dbHome = entityDBHome;
    }
    
    /**
     * Attributes without a column of known type are skipped; the rest are converted here and go
     * through setAttrForXMLName, so change tracking and events apply as for a direct set.
     */
    public void setAttributes(YFCElement element) {
        Map nodeAttrs = element.getAttributes();
        for (Iterator it = nodeAttrs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry oEnt = (Map.Entry)it.next();
            String attrName = (String)oEnt.getKey();
            String attrValue = (String)oEnt.getValue();
            CustomEntityDBHome.DBColumn col = 
                (CustomEntityDBHome.DBColumn)colTypes.get(attrName);
            if (col == null || !col.knownType)
                continue;
            Object val = getValueFromString(attrName, attrValue, col);
            setAttrForXMLName(attrName, val);
        }
    }

    /**
     * Numeric and date text becomes Double, Long or YTimestamp, with void text giving null;
     * string, CLOB and any other column type keep the text as given.
     */
    private Object getValueFromString(String attrName, String attrValue, 
                                      CustomEntityDBHome.DBColumn col) {
        if (col.isClob || col.isString) {
            return attrValue;
        } else if (col.isNumeric) {
            if (YFCCommon.isVoid(attrValue))
                return null;
            if (col.isDouble)
                return Double.valueOf(attrValue);
            return Long.valueOf(attrValue);
        } else if (col.isDate) {
            if (YFCCommon.isVoid(attrValue))
                return null;
            return YTimestamp.newTimestamp(attrValue);
        }
        return attrValue;
    }
    
    public String toString() {
        String retVal = "";
        for (Iterator it = attrs.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry oEnt = (Map.Entry)it.next();
            retVal += "Key [" + oEnt.getKey() + "] Value [" + oEnt.getValue();
        }
        return retVal;
    }

    public final YFCElement basicGetXML(YFCDocument aDoc) {
        return getXML(aDoc, null /*No template*/);
    }

    /**
     Creates and returns a copy of this object.
     @return a clone of this object.
     */
    public Object clone()
        throws CloneNotSupportedException
    {
        // The value map and both bit sets get fresh copies so changes to the clone stay out of
        // this object; colTypes and pkAttrs are not replaced here.
        CustomEntity retVal = (CustomEntity)super.clone();
        retVal.attrs = new HashMap(attrs);
        retVal.flags = (BitSet)flags.clone();
        retVal.loadedFlags = (BitSet)loadedFlags.clone();
        return retVal;

    }

    public String getTableName() {
        return sTableName;
    }
    
    public String getEntityMetaName() {
        return sTableName;
    }
    
    public static Map getAttributeGroupMap() {
        return null;
    }
    
    public static Map getExtendAttributeGroupMap() {
        return null;
    }
    
    public com.pelmevel.yfc.dblayer.YFCEntity getParentDataSecurityEntity(String relationshipName) {
      return null;
    }
}
