package com.pelmevel.tools.ydk.config;

import com.pelmevel.tools.ydk.config.transform.CDTTransformer;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.YFCEntity;
import com.pelmevel.yfc.dblayer.YFCEntityDBHome;
import com.pelmevel.yfc.dom.YFCElement;

import java.util.HashMap;
import java.util.Map;

/**
 * Record helpers of the deployment.
 */
public class ConfigDBUtils {

    private static final Map<String, ConfigOpProxy> proxies = new HashMap<String, ConfigOpProxy>();
    private static ConfigContext currentContext;

    /**
     * The primary key of the record, which identifies it in the record lists of its table.
     */
    public static String getPrimaryKey(YFCEntity entity, String tableName) {
        return entity.getPrimaryKey();
    }

    /**
     * The record operations of the table, one per table name.
     */
    public static synchronized ConfigOpProxy getDBProxyForTable(String tableName) {
        ConfigOpProxy proxy = proxies.get(tableName);
        if (proxy == null) {
            proxy = new ConfigOpProxy(ConfigSynchEntityManager.getDBHome(tableName));
            proxies.put(tableName, proxy);
        }
        return proxy;
    }

    public static Object getAttrForXMLName(YFCEntity entity, String xmlName) {
        return entity.getAttrForXMLName(xmlName);
    }

    public static void transformValue(YFCEntity source, YFCElement oEle, String sColName, String sTableName) {
        CDTTransformer.transformValue(source, oEle, sColName, sTableName);
    }

    /**
     * Whether the column of the XML name takes null; an attribute the home does not know counts
     * as nullable.
     */
    public static boolean isNullable(YFCEntity source, String xmlName) {
        YFCEntityDBHome.Attribute attr = source.getDBHomeInstance().getAttribute(xmlName);
        return attr == null || attr.isNullable();
    }

    /**
     * The Java class of the values of the XML name, from the attribute's Java type; String when
     * the type is not known.
     */
    public static Class getAttributeType(ConfigOpProxy proxy, String xmlName) {
        YFCEntityDBHome.Attribute attr = proxy.getDBHome().getAttribute(xmlName);
        String type = attr == null || attr.getJavaType() == null ? "" : attr.getJavaType().toLowerCase();
        if (type.endsWith("ytimestamp"))
            return YTimestamp.class;
        if (type.endsWith("ydate"))
            return YDate.class;
        if (type.endsWith("long"))
            return Long.class;
        if (type.endsWith("int") || type.endsWith("integer"))
            return Integer.class;
        if (type.endsWith("double") || type.endsWith("bigdecimal") || type.endsWith("float"))
            return Double.class;
        if (type.endsWith("boolean"))
            return Boolean.class;
        return String.class;
    }

    public static void setCurrentContext(ConfigContext ctx) {
        currentContext = ctx;
    }
}
