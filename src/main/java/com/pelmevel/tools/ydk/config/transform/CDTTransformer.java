/*
 * Applies configured match/replace rules to the column values of database entities, one table and
 * one column at a time. transformSource looks up the rules for a table, and
 * applyColumnTransformations passes each rule element to ConfigDBUtils.transformValue.
 * transformValue reads Match, Replace and XPath from a rule and fetches the column's values
 * through the table's ConfigOpProxy. It then rewrites each value (to null, from null, or by type
 * in transformObject) and writes the list back through the same proxy. Primary key columns are
 * left untouched, and a string value is edited whole, by substring, or inside embedded XML at an
 * XPath.
 */
package com.pelmevel.tools.ydk.config.transform;

import com.obbenor.woodstock.util.BaseUtil;
import com.pelmevel.tools.ydk.config.ConfigDBUtils;
import com.pelmevel.tools.ydk.config.ConfigOpProxy;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class CDTTransformer {

    /**
     * Each message is guarded by isVerboseEnabled, so log strings are built only when verbose
     * logging is on.
     */
    private static final YFCLogCategory cat = YFCLogCategory.instance(CDTTransformer.class);

    /**
     * The map is keyed first by table name and then by column name, and each column holds its rule
     * elements in a list. A table with no entry leaves the entity unchanged.
     */
    public static void transformSource(YFCEntity source, String tableName, Map<String, Map<String, List<YFCElement>>> transformations) {
        Map<String, List<YFCElement>> tableSpecific = transformations.get(tableName);
        if (tableSpecific == null) {
            return;
        }

        for (Map.Entry<String, List<YFCElement>> oEntry : tableSpecific.entrySet()) {
            String sColName = oEntry.getKey();
            List<YFCElement> transList = oEntry.getValue();
            applyColumnTransformations(source, tableName, sColName, transList);
        }

    }

    /**
     * Rules are applied in list order, one ConfigDBUtils.transformValue call per rule element.
     */
    private static void applyColumnTransformations(YFCEntity source, String sTableName, String sColName, List<YFCElement> transList) {
        for (YFCElement oEle : transList) {
            ConfigDBUtils.transformValue(source, oEle, sColName, sTableName);
        }
    }

    /**
     * Maps the column to its XML attribute name and fetches the values to transform from the
     * proxy. Each value is replaced in a new list that keeps the original order, and that list is
     * handed back with setObjectsFromTransform. Returns without touching anything when the column
     * is a primary key.
     */
    public static void transformValue(YFCEntity source, YFCElement oEle, String sColName, String sTableName) {
        String sMatchPattern = oEle.getAttribute("Match");
        String sReplaceValue = oEle.getAttribute("Replace");
        String xmlPath = oEle.getAttribute("XPath");
        ConfigOpProxy oDBProxy = ConfigDBUtils.getDBProxyForTable(sTableName);
        String sXMLName = oDBProxy.getXMLAttributeName(sColName);
        if (!validatePrimaryKey(source, sXMLName)) {
            return;
        }
        List transObj = oDBProxy.getObjectsForTransform(source,sXMLName);
        List transformedList = new ArrayList(transObj.size());
        if (cat.isVerboseEnabled()) {
            cat.verbose("Transformation for: " + sXMLName);
        }

        Iterator i = transObj.iterator();
        while (i.hasNext()) {
            Object currentValue = i.next();
            if (cat.isVerboseEnabled()) {
                cat.verbose("Value before: " + currentValue);
            }

            // Three cases are checked in order. A nullable column with a null-pattern Replace
            // becomes null, and Match is not consulted. A nullable column holding null with a
            // null-pattern Match gets Replace parsed to the column's type. Everything else goes
            // through transformObject, so a non-nullable column always takes the last branch.
            boolean isNullColumn = ConfigDBUtils.isNullable(source, sXMLName);
            if (isNullColumn && isNullPattern(sReplaceValue)) {
                if (cat.isVerboseEnabled()) {
                    cat.verbose("Transforming to null");
                }
                currentValue = null;
            } else if (isNullColumn && currentValue == null && isNullPattern(sMatchPattern)) {
                if (cat.isVerboseEnabled()) {
                    cat.verbose("Transforming from null");
                }
                Class c = ConfigDBUtils.getAttributeType(oDBProxy, sXMLName);
                // A class that getAttributeValue does not list yields null.
                currentValue = getAttributeValue(oEle, "Replace",c);
            } else {
                if (cat.isVerboseEnabled()) {
                    cat.verbose("Transforming non-null columns");
                }
                currentValue = transformObject(sMatchPattern, sReplaceValue, xmlPath, currentValue);
            }

            if (cat.isVerboseEnabled()) {
                cat.verbose("Value after: " + currentValue);
            }
            transformedList.add(currentValue);
        }

        oDBProxy.setObjectsFromTransform(source, sXMLName, transformedList);

    }

    /**
     * A pattern counts as null when it is empty or exactly the uppercase text NULL; lowercase null
     * does not match.
     */
    private static boolean isNullPattern(String pattern) {
        return "".equals(pattern) || "NULL".equals(pattern);
    }

    /**
     * Picks the edit by the runtime type of the value. Null and any type other than String, Long,
     * Integer, Double and YFCDate are returned unchanged.
     */
    private static Object transformObject(String sMatchPattern, String sReplaceValue, String xmlPath, Object currentValue) {
        if (currentValue instanceof String) {
            if (cat.isVerboseEnabled()) {
                cat.verbose("Tranforming an instance of String");
            }
            // With an XPath, the string is treated as an XML document and only the selected nodes
            // are edited, and a void string is left as it is. Without an XPath, the whole string
            // goes through transformStringValue.
            if (!YFCCommon.isVoid(xmlPath)) {
                if (!YFCCommon.isVoid(currentValue)) {
                    // The xml: prefix is removed so the rest is evaluated as a plain XPath
                    // relative to the document element.
                    xmlPath = YFCUtils.replace(xmlPath, "xml:", "");
                    boolean xmlMatch = false;
                    try {
                        YFCDocument oDoc = YFCDocument.parse((String)currentValue);
                        if (oDoc != null && oDoc.getDocument().getDocumentElement() != null) {
                            NodeList oLst = XPathAPI.selectNodeList(oDoc.getDocument().getDocumentElement(), xmlPath);
                            if (oLst != null) {
                                for (int i = 0; i < oLst.getLength(); i++) {
                                    Node item = oLst.item(i);
                                    // Only attribute and text nodes are edited; other node types
                                    // selected by the path are skipped.
                                    if (item.getNodeType() == Node.ATTRIBUTE_NODE) {
                                        Attr attr = (Attr)item;
                                        String origValue = attr.getValue();
                                        if (origValue != null) {
                                            String finalValue = transformStringValue(origValue, sMatchPattern, sReplaceValue);
                                            if (!YFCUtils.equals(origValue, finalValue)) {
                                                attr.setValue(finalValue);
                                                xmlMatch = true;
                                            }
                                        }
                                    } else if (item.getNodeType() == Node.TEXT_NODE) {
                                        Text txt = (Text)item;
                                        String origValue = txt.getNodeValue();
                                        if (origValue != null) {
                                            String finalValue = transformStringValue(origValue, sMatchPattern, sReplaceValue);
                                            if (!YFCUtils.equals(origValue, finalValue)) {
                                                txt.setNodeValue(finalValue);
                                                xmlMatch = true;
                                            }
                                        }
                                    }
                                }
                                // The document is serialized back only when some node actually
                                // changed, so unmatched values keep their original text and
                                // layout.
                                if (xmlMatch) {
                                    currentValue = oDoc.getString();
                                }
                            }
                        }

                    } catch (SAXException e) {
                        // A value that does not parse as XML is kept unchanged. Any other failure
                        // is rethrown wrapped in YFCException.
                        BaseUtil.noop();
                    } catch (Exception ex) {
                        throw new YFCException(ex);
                    }
                } 
            } else {
                currentValue = transformStringValue((String)currentValue, sMatchPattern, sReplaceValue);
            }
        } else if (currentValue instanceof Long) {
            if (cat.isVerboseEnabled()) {
                cat.verbose("Tranforming an instance of Long");
            }
            Long lLong = (Long)currentValue;
            // A numeric value is replaced whole only when it exactly equals Match parsed to the
            // same type. For example, Long 5 with Match "5" and Replace "7" becomes 7, while 6
            // stays 6.
            if (lLong.longValue() == Long.parseLong(sMatchPattern)) {
                currentValue = Long.valueOf(sReplaceValue);
            }
        } else if (currentValue instanceof Integer) {
            if (cat.isVerboseEnabled()) {
                cat.verbose("Tranforming an instance of Integer");
            }
            Integer lLong = (Integer)currentValue;
            if (lLong.longValue() == Integer.parseInt(sMatchPattern)) {
                currentValue = Integer.valueOf(sReplaceValue);
            }
        } else if (currentValue instanceof Double) {
            if (cat.isVerboseEnabled()) {
                cat.verbose("Tranforming an instance of Double");
            }
            Double dDouble = (Double)currentValue;
            if (dDouble.doubleValue() == Double.parseDouble(sMatchPattern)) {
                currentValue = Double.valueOf(sReplaceValue);
            }
        } else if (currentValue instanceof YFCDate) {
            if (cat.isVerboseEnabled()) {
                cat.verbose("Tranforming an instance of YDate");
            }
            YFCDate currVal = (YFCDate)currentValue;
            // Dates are compared as text in yyyyMMdd'T'HH:mm:ss form, so Match and Replace must
            // use that layout. The text is parsed back into a new date only if it changed;
            // otherwise the original object is kept.
            String sOrigVal = currVal.getString("yyyyMMdd'T'HH:mm:ss");
            String finalValue = transformStringValue(sOrigVal, sMatchPattern, sReplaceValue);
            if (!YFCCommon.equals(sOrigVal, finalValue)) {
                currentValue = new YFCDate(finalValue,"yyyyMMdd'T'HH:mm:ss",false);
            }
        }
        return currentValue;
    }

    /**
     * Returns false for a primary key column so that transformValue skips it. With no DB home, or
     * no attribute of that name, it returns true and the column is transformed.
     */
    private static boolean validatePrimaryKey(YFCEntity source, String sXMLName) {
        YFCEntityDBHome dbHome = source.getDBHomeInstance();
        YFCEntityDBHome.Attribute att = null;
        if (!YFCCommon.isVoid(dbHome)) {
            att = dbHome.getAttribute(sXMLName);
        }
        if ((att != null) && att.isPrimaryKey()) {
            return false;
        }
        return true;
    }

    /**
     * An exact match wins first and returns Replace whole: "DEFAULT" with Match "DEFAULT" and
     * Replace "NEW" gives "NEW". Otherwise, when both the value and the pattern are non-void,
     * YFCUtils.replace substitutes Match inside the value. A void pattern or value returns the
     * original.
     */
    private static String transformStringValue(String origValue, String sMatchPattern, String replaceValue) {
        if (YFCCommon.equals(origValue, sMatchPattern)) {
            return replaceValue;
        } else if (!YFCCommon.isVoid(sMatchPattern) && !YFCCommon.isVoid(origValue)) {

            return YFCUtils.replace(origValue, sMatchPattern, replaceValue);
        }
        return origValue;
    }

    /**
     * Returns the named attribute typed as c, for String, Double, Long, Integer, Boolean,
     * YTimestamp or YDate. A void attribute or any other class returns null.
     */
    public static Object getAttributeValue(YFCElement element,String attribute,Class c) {
        if (cat.isVerboseEnabled()) {
            cat.verbose("Tranforming " + attribute + " value to " + c.getName());
        }
        String sValue = element.getAttribute(attribute);
        if (!YFCCommon.isVoid(sValue)) {
            if (c==String.class) {
                return sValue;
            } else if (c==Double.class) {
                return element.getDoubleAttribute(attribute);
            } else if (c==Long.class) {
                return element.getLongAttribute(attribute);
            } else if (c==Integer.class) {
                return element.getIntAttribute(attribute);
            } else if (c==Boolean.class) {
                return element.getBooleanAttribute(attribute);
            } else if (c==YTimestamp.class) {
                return element.getYTimestampAttribute(attribute);
            } else if (c==YDate.class) {
                return element.getYDateAttribute(attribute);
            }
        }
        return null;
    }
}
