package com.pelmevel.yfc.dblayer;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCAttributeMap;
import com.pelmevel.yfc.util.YFCAttributeMapEntry;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings({ "unchecked", "rawtypes" , "unused"})
public abstract class YFCEntityDBHome <BASE extends YFCEntity, DBI extends BASE> extends com.pelmevel.yfc.core.YFCObject implements com.pelmevel.yfc.dblayer.YFCDatabaseTypes
{

    public interface SQLLogger {
      void sqlLog(String sql);
    }
    private static Map oDbHomeMap = Collections.synchronizedMap(new HashMap());	
    private static Map<String, YFCEntityDBHome> oDbHomeFullMap = Collections.synchronizedMap(new HashMap<>());
    public static boolean isHintNeeded = false;
    private static YFCLogCategory cat = YFCLogCategory.instance (YFCEntityDBHome.class);	
    public static final String YANTRA_IDENTIFIER = " /* YANTRA */ ";
    public static final String WHERE_CLAUSE = " where 1=1 ";
    public static final String EntityNameColumn = "ENTITY_NAME";
    protected boolean enableTimeoutForUpdate = false;
    protected static boolean DISABLE_EXTENSIONS = "Y".equals(System.getProperty("DISABLE_EXTENSIONS"));
    public static void setDisableExtensions(boolean newValue) {
    	DISABLE_EXTENSIONS = newValue;
    }

    public static final String EP_SUPPRESS_HISTORY = "YFCEntityDBHome.EP_SUPPRESS_HISTORY";
    

	private static final boolean entityTransactionCacheEnabled = YFCConfigurator.getInstance().getBooleanProperty("entity.transactioncache.enabled", true);
    private static final Map<String, YFCEntityDBHome>           oSubclassDBHomeMap        = new ConcurrentHashMap<String, YFCEntityDBHome>();
    private static final Map<String, YFCEntityDBHome>           oSubclassDBHomeFullMap    = new ConcurrentHashMap<String, YFCEntityDBHome>();
 // Below map holds index template associated with partition model
    // <Partition model name> : <Index template XML>
    private static Map<String, YFCDocument> oIndexTemplates = new ConcurrentHashMap<>();
    private static final String INDEX_TEMPLATE_PATH = "/com/pelmevel/shared/index";
    private static final boolean oracleSupport;
    
  public String getBeforeDBInsertEPName() {
    return null;
  }
  
  public String getBeforeDBUpdateEPName() {
    return null;
  }
  
  public String getBeforeDBDeleteEPName() {
    return null;
  }
  public String getBeforeInsertNoKeygenEPName() {
    return null;
  } 
  
  public String getAfterDBInsertEPName() {
    return null;
  }
  
  public String getAfterDBUpdateEPName() {
    return null;
  }
  
  public String getAfterDBDeleteEPName() {
    return null;
  }
  public String getAfterInsertNoKeygenEPName() {
    return null;
  }
  

	private static Boolean bCatchAllFilterRequired = null;

	private static Boolean isCatchAllFilterRequired() {
		if (bCatchAllFilterRequired ==  null) {
			bCatchAllFilterRequired = YFCConfigurator.getInstance().getBooleanProperty("yfs.db.complexquery.addCatchAllFilter", false);
		}
		return bCatchAllFilterRequired;
	}

    // ---------------------------start GetObject block
    protected abstract YFCEntity getObjectFromRS(YFCDBContext ctx, ResultSet rs) throws SQLException;
    public abstract void getObjectFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity aEntity) throws SQLException;
    protected abstract YFCEntity getObjectFromRS(YFCDBContext ctx, ResultSet rs, boolean aFullLoad) throws SQLException;
    // ---------------------------end GetObject block

    // ---------------------------start GetList block
     public void getListFromRS(YFCDBContext ctx, ResultSet rs, List objectlist, int aMaxRows) throws SQLException {
        getListFromRS(ctx, rs, objectlist, aMaxRows, false);
    }

    public void getListFromRS(YFCDBContext ctx, ResultSet rs, List objectlist, int aMaxRows, boolean de) throws SQLException
	{
        boolean keepGoing = true;
        for (int rnum = 0; rnum < aMaxRows && rs.next() && keepGoing; rnum++) {
            if (!de)
                keepGoing = objectlist.add(getObjectFromRS(ctx, rs, false));
            else {
                ResultSetMetaData rsmd = rs.getMetaData();
                DEStruct des = new DEStruct();
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    if ("MODIFYTS".equals(rsmd.getColumnName(i)))
                        des.setModifyts(YTimestamp.newTimestamp(rs.getTimestamp(i)));
                    else if (getPrimaryKeyColumn().equals(rsmd.getColumnName(i)))
                        des.setPk(rs.getString(i));
                }
                keepGoing = objectlist.add(des);
            }
        }
    }
    // ---------------------------end GetList block

    public abstract List listWithWhere(YFCDBContext Ctx, String aWhereClause, int aMaxRows);
    public abstract void listWithWhere(YFCDBContext Ctx, String aWhereClause, List aList, int aMaxRows);
    public abstract void listWithWhere(YFCDBContext Ctx, String aWhereClause, String aPostWhereClause, List aList, int aMaxRows);
    public static class DEStruct {
        private YTimestamp modifyts;
        private String pk;
        /**
         * @return the modifyts
         */
        public YTimestamp getModifyts() {
            return modifyts;
        }
        /**
         * @param modifyts the modifyts to set
         */
        public void setModifyts(YTimestamp modifyts) {
            this.modifyts = modifyts;
        }
        /**
         * @return the pk
         */
        public String getPk() {
            return this.pk;
        }
        /**
         * @param pk the pk to set
         */
        public void setPk(String pk) {
            this.pk = pk;
        }
    }

    // ---------------------------start Fact block - used in database layer to add table name
    // and code fact to the pool resolver to resolve partitioned tables.
    protected String addFacts(YFCDBContext ctx) {
    	String partitionId = null;
        if (ctx != null) {
        	partitionId = ctx.getPoolResolver().pushPartition(getTableCode());
        	ctx.getPoolResolver().addFact("TableName", getTableCode());
        }
        return partitionId;
    }

    protected void cleanFacts(YFCDBContext ctx, String partitionId) {
        if (partitionId != null && ctx != null)
        	ctx.getPoolResolver().popPartition(partitionId);
    }

    public List listWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder, int maxRecords) {
    	List retVal = new ArrayList<>();
    	listWithWhere(ctx, pltQueryBuilder, retVal, maxRecords);
    	return retVal;
    }

    public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder, List aList,
			int aMaxRows) {
		listEntitiesWithWhereClause(ctx, pltQueryBuilder, aList, aMaxRows, null);
	}

	public Boolean isCharField(String columnName) {
		
		YFCEntityDBHome.Attribute attr = getAttributeForColumnName(columnName);
		if (attr == null) {
			return null;
		}
		return "CHAR".equals(attr.getType()) || "NCHAR".equals(attr.getType());
	}

	public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder, String orderBy, List aList,
			int aMaxRows) {
		if(!YFCCommon.isVoid(orderBy)) {
			pltQueryBuilder.appendSpace().append(orderBy);
		}
		listEntitiesWithWhereClause(ctx, pltQueryBuilder, aList, aMaxRows, null);
	}
    // ---------------------------end Fact block

    // ---------------------------start GetWhere block - to get a simple where clause or an extended where clause
    // if an extended where clause has been defined.
    public String getWhereClause(YFCElement element) {
      return getWhereClause(element, getTableCode());
    }

    public String getExtendedWhereClause(YFCElement element) {
    	return getExtendedWhereClause(element, getTableCode());
    }
    
    public String getExtendedWhereClause(YFCElement element, String tableCode) {
    	return null;
    }

    public PLTQueryBuilder getWhereClausePS(YFCElement element) {
    	return getWhereClausePS(element, getTableCode());
    }
    
    public PLTQueryBuilder getWhereClausePS(YFCElement element, String tableCode) {
    	return null;
    }
    
    public PLTQueryBuilder getExtendedWhereClausePS(YFCElement element) {
    	return getExtendedWhereClausePS(element, getTableCode());
    }

    public PLTQueryBuilder getExtendedWhereClausePS(YFCElement element, String tableCode) {
    	return null;
    }

    public abstract String getWhereClause(YFCElement element, String tableCode);
    // ---------------------------end GetWhere block

    public abstract String getTableName();
    public abstract String getTableCode();
    public abstract String getXMLName();
    public abstract String getListXMLName();
    public abstract String [] getPrimaryKeyAttrNames();

    public String[] getSupportedTableTypes() { 
    	throw new UnsupportedOperationException("This method must be overridden"); 
    }
    public boolean isEntityConfiguredForTS () { 
    	return false; 
    }
    public StringBuffer getWhereClause() {
        return new StringBuffer(" where 1=1 ");
    }

    private ThreadLocal IndexHintThreadLocal = new ThreadLocal() {
            protected Object initialValue() {
                return "";
            }
        };

    public YFCEntity newEntityInstance(YFCDBContext ctx) {
      throw new UnsupportedOperationException ("This method must be overridden");
    }

    /**
     * Quite often we need a where clause or more SQL to handle attribute
     * references. This method generates the correct SQL for a set of
     * attributes.
     * @param attribs
     * e.g. OrderHeaderID for ORDER_HEADER_ID, ShipDate for SHIP_DATE etc.
     */
    public String getWhereClause(YFCAttributeMap attribs) {
        StringBuffer whereBuffer = getWhereClause();
        Iterator attributes = attribs.iterator();
        boolean firstAttrib = true;
        while (attributes.hasNext()) {
            YFCAttributeMapEntry entry = (YFCAttributeMapEntry)attributes.next();
            String xmlName  = entry.getName();
            Object value    = entry.getValue();
            String oper     = entry.getOperator();
            Attribute attr = getAttribute(xmlName);
            assertThat(attr != null, "Attribute could not be found for one specified");
            if (attr != null) {
                if (!firstAttrib) {
                	whereBuffer.append(" AND ");
                }
                String StrValue = getDBStringForObject(value);
                addCondition(whereBuffer, StrValue, oper, attr.getColumnName(), attr.getJavaType());
                firstAttrib = false;
            }
        }
        return whereBuffer.toString();
    }

    public PLTQueryBuilder getWhereClausePS(YFCAttributeMap attribs) {
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        pltQryBuilder.append(" 1=1 ");
        Iterator attributes = attribs.iterator();
        while (attributes.hasNext()) {
            YFCAttributeMapEntry entry = (YFCAttributeMapEntry)attributes.next();
            String xmlName  = entry.getName();
            Object value    = entry.getValue();
            String oper     = entry.getOperator();
            Attribute attr = getAttribute(xmlName);
            assertThat(attr != null, "Attribute could not be found for one specified");
            if (attr != null) {
                addCondition(this, pltQryBuilder, value, null, oper, attr.getColumnName(), 
                		attr.getJavaType(), false, false, true, "AND", null);
            }
        }
        return pltQryBuilder;
    }
    
    public void addAndEqCondition(StringBuffer whereBuffer, String xmlName, Object value)
    {
        Attribute attr = getAttribute(xmlName);
        boolean firstCondition = false;
        if (whereBuffer.toString().trim().equalsIgnoreCase("WHERE")) {
        		firstCondition = true;
        }
        if (!firstCondition) { 
        	whereBuffer.append(" AND ");
        }
        String StrValue = getDBStringForObject(value);
        addCondition(whereBuffer, StrValue, "EQ", attr.getColumnName(), attr.getJavaType());
    }
    
    public void addAndEqCondition(PLTQueryBuilder pltQryBuilder, String xmlName, Object value) {
    	Attribute attr = getAttribute(xmlName);
        boolean firstCondition = false;
        if (pltQryBuilder.hasQueryAdded()) {
        	firstCondition = true;
        }
        addCondition(this, pltQryBuilder, value, null, "EQ", attr.getColumnName(), attr.getJavaType(),
        		false, false, !firstCondition, "AND", null);
    }
    
    public String getDBStringForObject(Object value) {
        if (value instanceof String) { 
        	return (String)value;
        } 
        if (value instanceof Date) {
        	return formatTimestamp( (Date) value);
        }
        if (value instanceof Number) { 
        	return String.valueOf( ((Number)value).doubleValue());
        }
        return null;
    }

    /**
     *
     * @param column , name of column which is being used in IN clause
     * @param values , List of values to be put in IN clause
     * @return whereClause with IN statement
     */
    
    public static String getWhereClauseForIn(final String column, List values) {
        assertThat(values.size() != 0, "Values not passed.");
        final int inClauseValueLimit = 1000;
        int initialLength = values.size();
        int finalCounter = initialLength;
        if(initialLength > inClauseValueLimit) {
        	finalCounter = inClauseValueLimit;
        }
        StringBuffer sWhere = new StringBuffer(" WHERE ");
        sWhere.append(column).append(" IN (");
        Iterator oIter = values.iterator();
        int initialCounter = 0;
        while (oIter.hasNext()) {
            if(initialCounter == finalCounter) {
            	initialCounter = 0;
            	sWhere.append(") OR ").append(column).append(" IN (");
            }
            String sValue = (String) oIter.next();
            sWhere.append(SINGLE_QUOTE).append(escapeInClauseValue(sValue)).append(SINGLE_QUOTE);
            if (oIter.hasNext()) { 
            	if(initialCounter < finalCounter-1) {
            		sWhere.append(", ");
                	initialCounter++;
            	}
            	else {
            		initialCounter++;
            	}
            }
            else { 
            	sWhere.append(")");
            }
        }
        return sWhere.toString();
    }
    
    private static String escapeInClauseValue(String value) {
        if (value == null) {
            return null;
        }
        String escaped = value;
        if (getDBType() == 4) {
            escaped = escaped.replace(String.valueOf(BACKWARD_SLASH), String.valueOf(BACKWARD_SLASH) + BACKWARD_SLASH);
        }
        return escaped.replace(String.valueOf(SINGLE_QUOTE), String.valueOf(SINGLE_QUOTE) + SINGLE_QUOTE);
    }

    public static PLTQueryBuilder getWhereClauseForInPS(String column, List<String> values) {
        assertThat(values.size() != 0, "Values not passed.");
        PLTQueryBuilder pltQryBuilder = PLTQueryBuilderHelper.createPLTQueryBuilder();
        Iterator oIter = values.iterator();
        ArrayList<String> valueList = new ArrayList<>();
        while (oIter.hasNext()) {
            String sValue = (String) oIter.next();
            valueList.add(sValue);
        }
        pltQryBuilder.appendStringForIN(column, values.toArray(new String[]{}));
        return pltQryBuilder;
    }

    /**
     * sets the datatbase type for the session.
     * @param dbType
     */
    public static void setDBType(String dbType) {
        int actualDBType = 0;
        if ("DB2".equalsIgnoreCase(dbType)) {
            actualDBType = 3;
        } else if ("ORACLE".equalsIgnoreCase(dbType)) {
            actualDBType = 1;
        } else if ("sqlserver".equalsIgnoreCase(dbType)) {
            actualDBType = 2;
        } else if ("informix".equalsIgnoreCase(dbType)) {
            actualDBType = 5;
        } else if ("mysql".equalsIgnoreCase(dbType)) {
            actualDBType = 4;
        } else if ("db2iseries".equalsIgnoreCase(dbType)) {
            actualDBType = 6;
        } 
        YFCCommon.setDBType(actualDBType);
    }

    /**
     * @return int constant for the database type
     */
    public static int getDBType()
    {
        return YFCCommon.getDBType();
    }

  public static class Attribute implements Serializable {
    private static final long serialVersionUID = 1L;
  	private String name;
    private String columnName;
    private String dataType;
    private String type;
    private String javaType;
    private int size;
    private int decimalDigits;
    private boolean virtual;
    private int index;
    private boolean primaryKey;
    private boolean isConfiguredForTS;
    private String tsIndexName;
    private boolean nullable;
    private String virtualDefaultValue;
    public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getColumnName() {
			return columnName;
		}
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}
		public String getDataType() {
			return dataType;
		}
		public void setDataType(String dataType) {
			this.dataType = dataType;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getJavaType() {
			return javaType;
		}
		public void setJavaType(String javaType) {
			this.javaType = javaType;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
		public int getDecimalDigits() {
			return decimalDigits;
		}
		public void setDecimalDigits(int decimalDigits) {
			this.decimalDigits = decimalDigits;
		}
		public boolean isVirtual() {
			return virtual;
		}
		public void setVirtual(boolean virtual) {
			this.virtual = virtual;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
		public boolean isPrimaryKey() {
			return primaryKey;
		}
		public void setPrimaryKey(boolean primaryKey) {
			this.primaryKey = primaryKey;
		}
		public boolean isConfiguredForTS() {
			return isConfiguredForTS;
		}
		public void setConfiguredForTS(boolean isConfiguredForTS) {
			this.isConfiguredForTS = isConfiguredForTS;
		}
		public String getTSIndexName() {
			return tsIndexName;
		}
		public void setTSIndexName(String tsIndexName) {
			this.tsIndexName = tsIndexName;
		}
		public boolean isNullable() {
			return nullable;
		}
		public void setNullable(boolean nullable) {
			this.nullable = nullable;
		}
		public String getVirtualDefaultValue() {
			return virtualDefaultValue;
		}
		public void setVirtualDefaultValue(String virtualDefaultValue) {
			this.virtualDefaultValue = virtualDefaultValue;
		}
	    private boolean isLockid = false;
	    public void setIsLockid (boolean bIsLockid) {isLockid = bIsLockid;}
	    public boolean isLockid() { return isLockid; }
	  }

	  private Map attributes = new HashMap();

	  private Set<String> attributeNames = new HashSet<>();
	  
	  public Attribute getAttribute(String name) {
		    return (Attribute)attributes.get(name);
		  }

	public Set getAttributeNames() {
		return attributeNames;
	}
	  
  public Attribute getAttribute(int index) 
  {
    Iterator i = attributes.values().iterator();
    while(i.hasNext()) {
      Attribute a = (Attribute)i.next();
      if (a.getIndex() == index) {
    	  return a;
      }
    }
    return null;
  }

  public Collection getAttributes() {
	    return attributes.values();
	  }

  public void addAttribute(Attribute a) {
	    attributes.put(a.getName(), a);
	    attributesMapForColumnName.put(a.getColumnName(), a);
	  }
  
  public YFCEntityDBHome.Attribute getAttributeForColumnName(String columnName) {
	  return attributesMapForColumnName.get(columnName);
  }
  
  private Map<String, Attribute> attributesMapForColumnName = new HashMap<String, Attribute>();
  
  
  public static int debug = 0;
  public static final String SPACE = " ";
  public static final char SINGLE_QUOTE = '\'';
  public static final char BACKWARD_SLASH = '\\';
  //
  //class level variables.
  //
  static SQLLogger sqlLogger = null;
  private static boolean _suppressSQLComment;
  private static YFCConfigurationManager _configManager = null;

    public static void setSQLLogger(YFCEntityDBHome.SQLLogger aSQLLogger) {
      sqlLogger = aSQLLogger;
    }
    public static SQLLogger getSQLLogger() { return sqlLogger; }
    protected final  String fixKeyAttribute(String str) {
        return fixDBStringForPS(str);
    }

	/**
	 * Return true if the application can potentially be sharing a
	 * table with another database concurrently, else return false when the
	 * database is guaranteed to have a single application connecting to it
	 * (in the lifetime of the database).
	 */
	protected boolean isSharingTable() {return false;}

	public String getEntityName() {
		return null;
	}

    //#-------------------------------------------------------------------------
    //# This method is used in multi-threaded cloning.

	 public static List clone(List arglist, YFCDBContext ctx)
    {
        List retval = new ArrayList();
        if (arglist != null)
        {
            Iterator i = arglist.iterator();
            while (i.hasNext())
            {
                YFCEntity o = null;
                YFCEntity e = (YFCEntity)i.next();

                o = (YFCEntity)e.getNewCopy();
                //this is needed by the entities code since they set the dbcontext themselves
                //and this needs to be null on the parent object for the cloned child so that
                //it is not gc'd by the thread before the childv is used
                e.setDBContext(null);
                o.setDBContext(ctx);
                retval.add(o);
            }
        }
        return retval;
    }

    //#---------------------------------------------------------------------------
    //#              This method is used in multi-threaded cloning.
    public static List setTransients(List arglist, YFCDBContext ctx)
    {
        List retval = new ArrayList();
        if (arglist != null)
        {
            Iterator i = arglist.iterator();
            while (i.hasNext())
            {
                YFCEntity o = (YFCEntity)i.next();
                o.setDBContext(ctx);
                retval.add(o);
            }
        }
        return retval;
    }

    protected long getNextLockId(long lockId) {
      if (lockId > 1000L) {
        return 1L;
      }
      return lockId + 1L;
    }
    protected String getString(String str) {
    	if (str != null) {
    		if (str.equals(SPACE)) {
    			return SPACE;
    		}
    		if (str.trim().length() == 0)
    			return null;
    		else
    			return str;
    	}
    	return null;
    }

    public static String formatTimestamp(java.util.Date ts) {
    	if (ts == null) {
    		return "' '";
    	}
    	return YFCCommon.formatTimestampForSQL(ts);
    }

    public static String formatDate(java.util.Date d) {
    	if (d == null) {
    		return "' '";
    	}
    	return YFCCommon.formatDateForSQL(d);
    }    
    
    public static String formatActualTimestamp(java.util.Date ts) {
      if (ts == null) {
        return "' '";
      }
      return YFCCommon.formatActualTimestampForSQL(ts);
    } 

}
