/*
 * Describes a custom query method of an entity read from XML. readXML fills the simple properties,
 * the WhereClause child supplies the clause text, and each Param child becomes a Param. Each
 * Param's Java type is looked up from the entity attribute that has the same column name and is
 * then translated through typeMap.
 */
package com.pelmevel.tools.entityguru.generator;

import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCXMLAwareSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CustomMethod extends YFCXMLAwareSupport {

    /**
     * Maps entity Java types to the class names used for params: primitives become their wrappers,
     * for example long gives Long, and the other listed types map to themselves.
     */
    static Map typeMap = new HashMap();
    static {
        typeMap.put("long", "Long");
        typeMap.put("int", "Integer");
        typeMap.put("double", "Double");
        typeMap.put("String", "String");
        typeMap.put("YFCDate", "YFCDate");
        typeMap.put("YDate", "YDate");
        typeMap.put("YTimestamp", "YTimestamp");
        typeMap.put("YTime", "YTime");
    }
    
    private String name;
    private String orderBy;
    private String type;
	private String whereClause;
    private List<Param> params = new ArrayList<>();
    private Entity entity = null;
    
    @SuppressWarnings("unchecked")
	public CustomMethod(Entity anEntity, YFCElement element) {
        readXML(element);
        entity = anEntity;
        
        YFCElement wc = element.getChildElement("WhereClause");
        setWhereClause( wc.getNodeValue() );

        // All children are walked but only Param tags are used, so WhereClause and any other child
        // are skipped here.
        for (Iterator i = element.getChildren();i.hasNext();) {
            YFCElement e = (YFCElement)i.next();
            if (e.getTagName().equals("Param")) {
                Param p = new Param(e);

                Attribute a = entity.getAttributeByColumnName(p.getColumnName());
                // When no attribute has that column name, setType is not called for this param.
                if (a != null) {
                    p.setType(a.getJavaType());
                }
                params.add(p);
            }
        }
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    
	public String getWhereClause() {
		return whereClause;
	}

	/**
	 * Each carriage return and each newline becomes one space, so a CRLF line break turns into two
	 * spaces; null is stored unchanged.
	 */
	public void setWhereClause(String whereClause) {
		if (whereClause != null) {
			whereClause = whereClause.replace('\n', ' ');
			whereClause = whereClause.replace('\r', ' ');
		}

		this.whereClause = whereClause;
	}
    public class Param extends YFCXMLAwareSupport {
        private String name;
        private String type;
        private String columnName;

        public Param(YFCElement e) {
            readXML(e);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        /**
         * The value is translated through typeMap, so int is stored as Integer, and any type not
         * in the map, such as float, is stored as null.
         */
        public void setType(String type) {
            this.type = (String)typeMap.get(type);
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }
    }

    public List<Param> getParams() {
        return params;
    }
}
