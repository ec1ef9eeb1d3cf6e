/*
 * Base class for per-table database homes. It holds column metadata, builds SQL WHERE, ORDER BY
 * and SELECT text, either as literal strings or as bind-parameter PLTQueryBuilder fragments, and
 * runs selects, lists and counts on JDBC statements taken from a YFCDBContext. Each database call
 * pushes this table's facts with addFacts and pops them with cleanFacts, so the pool resolver
 * picks the right connection; it may run data-security extensions on the clause and turns
 * SQLException into YFCDBException through getYFCException. It also makes primary keys, queues
 * batched inserts and deletes in maps owned by the context that executeBatch flushes, and fires
 * audit and extension hooks around them. Static registries map table and entity names to homes,
 * and thread-locals carry a one-shot index hint and a transaction recorder.
 */
package com.pelmevel.yfc.dblayer;
import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.util.ULocale;
import com.ibm.sterling.G11N;
import com.ibm.sterling.Utils;
import com.ibm.sterling.afc.colony.util.PreviousShardResolver;
import com.obbenor.woodstock.util.BaseUtil;
import com.obbenor.woodstock.util.frame.Manager;
import com.obbenor.woodstock.util.frame.colony.Colony;
import com.obbenor.woodstock.util.frame.colony.ColonyConfig;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.tools.entityguru.generator.Entity;
import com.pelmevel.ycp.datasecurity.PLTDataSecurityUtil;
import com.pelmevel.yfc.cache.CacheChangeListener;
import com.pelmevel.yfc.cache.YFCCacheManager;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.collate.DBCollationConfig;
import com.pelmevel.yfc.dblayer.collate.PLTDBCollator;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.log.transactiontracing.ITransactionEntityRecorder;
import com.pelmevel.yfc.util.YFCAttributeMap;
import com.pelmevel.yfc.util.YFCAttributeMapEntry;
import com.pelmevel.yfc.util.YFCAuditHandler;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;
import com.pelmevel.yfc.util.YFCStringUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.xml.sax.SAXException;

/**
 * Abstract home that generated table homes extend; BASE is the entity type it manages and DBI a
 * subtype of it, and both appear here only in method signatures. Instance state is column
 * metadata, cached key column names, cache counters and a per-thread index hint; all other state
 * is static and shared by every home in the process.
 */
@SuppressWarnings({ "unchecked", "rawtypes" , "unused"})
public abstract class YFCEntityDBHome <BASE extends YFCEntity, DBI extends BASE> extends com.pelmevel.yfc.core.YFCObject implements com.pelmevel.yfc.dblayer.YFCDatabaseTypes
{
	public static final long NULL_LONG = YFCEntity.NULL_LONG;
	public static final double NULL_DOUBLE = YFCEntity.NULL_DOUBLE;

	/**
	 * This interface can be implemented in order to log sql statements.
	 *
	 */
	 public interface SQLLogger{
		public void sqlLog(String sql);
	}
    // Table name to home registry, filled by setDBHomeInstance; lookupDBHome checks it first, so
    // an entry here wins over one registered through setBaseDBHomeInstance under the same name.
    private static Map oDbHomeMap = Collections.synchronizedMap(new HashMap());	
    // Fallback registry that lookupDBHome reads only when oDbHomeMap has no entry for the name.
    private static Map<String, YFCEntityDBHome> oDbHomeFullMap = Collections.synchronizedMap(new HashMap<>());

	// Static, so every home and thread shares it: addCondition sets it when it writes a CATSEARCH
	// condition, and addHint or the date and time clause builders read it, publish a text-index
	// hint and clear it again.
	public static boolean isHintNeeded = false;
    private static YFCLogCategory cat = YFCLogCategory.instance (YFCEntityDBHome.class);	
    public static final String YANTRA_IDENTIFIER = " /* YANTRA */ ";
    // Seed condition that is always true, so every later condition can start with AND.
    public static final String WHERE_CLAUSE = " where 1=1 ";
    public static final String EntityNameColumn = "ENTITY_NAME";
    protected boolean enableTimeoutForUpdate = false;

	// Read once at class load from the DISABLE_EXTENSIONS system property; only the exact value Y
	// turns extension points off, and setDisableExtensions changes it for every home at run time.
	protected static boolean DISABLE_EXTENSIONS = "Y".equals(System.getProperty("DISABLE_EXTENSIONS"));
    public static void setDisableExtensions(boolean newValue) {
    	DISABLE_EXTENSIONS = newValue;
    }

    public static final String EP_SUPPRESS_HISTORY = "YFCEntityDBHome.EP_SUPPRESS_HISTORY";
    

	// Read once at class load and true when the property is absent;
	// isEntityTransactionCacheEnabled exposes it.
	private static final boolean entityTransactionCacheEnabled = YFCConfigurator.getInstance().getBooleanProperty("entity.transactioncache.enabled", true);
    // Entity-name registries for subclass homes, in the same pattern as the table-name pair:
    // lookupSubclassDBHome checks oSubclassDBHomeMap first and falls back to
    // oSubclassDBHomeFullMap.
    private static final Map<String, YFCEntityDBHome>           oSubclassDBHomeMap        = new ConcurrentHashMap<String, YFCEntityDBHome>();
    private static final Map<String, YFCEntityDBHome>           oSubclassDBHomeFullMap    = new ConcurrentHashMap<String, YFCEntityDBHome>();
 // Below map holds index template associated with partition model
    // <Partition model name> : <Index template XML>
    private static Map<String, YFCDocument> oIndexTemplates = new ConcurrentHashMap<>();
    private static final String INDEX_TEMPLATE_PATH = "/com/pelmevel/shared/index";
	// Set by the static block further down to whether the Oracle JDBC prepared-statement class can
	// be loaded.
	private static final boolean oracleSupport;
    
  // Each extension-point name getter returns null here, and callers invoke an extension only when
  // the name is non-null, so a subclass turns a hook on by returning a registered extension point
  // name.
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

	// Reads yfs.db.complexquery.addCatchAllFilter on first use and caches the result; there is no
	// locking, so concurrent first calls may each read the same property.
	private static Boolean isCatchAllFilterRequired() {
		if (bCatchAllFilterRequired ==  null) {
			bCatchAllFilterRequired = YFCConfigurator.getInstance().getBooleanProperty("yfs.db.complexquery.addCatchAllFilter", false);
		}
		return bCatchAllFilterRequired;
	}

    // ---------------------------start GetObject block
    protected abstract YFCEntity getObjectFromRS(YFCDBContext ctx, ResultSet rs) throws SQLException;
    // Fills an existing entity from the current row; loadRest uses it to add the missing columns
    // to an entity that was only partly loaded.
    public abstract void getObjectFromRS(YFCDBContext ctx, ResultSet rs, YFCEntity aEntity) throws SQLException;
    // Builds a new entity from the current row; getListFromRS passes false, and the single-row
    // select passes its for-update flag.
    protected abstract YFCEntity getObjectFromRS(YFCDBContext ctx, ResultSet rs, boolean aFullLoad) throws SQLException;
    // ---------------------------end GetObject block

    // ---------------------------start GetList block
     public void getListFromRS(YFCDBContext ctx, ResultSet rs, List objectlist, int aMaxRows) throws SQLException {
        // Row-summary mode off, so each row becomes a full entity.
        getListFromRS(ctx, rs, objectlist, aMaxRows, false);
    }

    // Reads at most aMaxRows rows from the current cursor position. With the last flag false each
    // row becomes an entity. With it true each row becomes a DEStruct holding only MODIFYTS and
    // the primary key, which listModifyTsWithWhereClausePSForDE depends on.
    public void getListFromRS(YFCDBContext ctx, ResultSet rs, List objectlist, int aMaxRows, boolean de) throws SQLException
	{
        boolean keepGoing = true;
        // The loop ends at the row limit, at the end of the result set, or when the list's add
        // returns false, which lets a list implementation refuse more rows.
        for (int rnum = 0; rnum < aMaxRows && rs.next() && keepGoing; rnum++) {
            if (!de)
                keepGoing = objectlist.add(getObjectFromRS(ctx, rs, false));
            else {
                // Metadata is read for every row and columns are matched by exact name, so the
                // result must expose a column named MODIFYTS and the key column under the name
                // getPrimaryKeyColumn returns; all other columns are ignored.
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
    // Small row summary for the de list mode: only the modification timestamp and the primary key
    // string.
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
    	// Pushes a partition keyed by this table's code on the context's pool resolver and records
    	// TableName as a fact, so statements created while it is pushed resolve to this table's
    	// pool. The returned id must go to cleanFacts afterwards; a null context pushes nothing
    	// and returns null.
    	String partitionId = null;
        if (ctx != null) {
        	partitionId = ctx.getPoolResolver().pushPartition(getTableCode());
        	ctx.getPoolResolver().addFact("TableName", getTableCode());
        }
        return partitionId;
    }

    // Pops the partition pushed by addFacts; a null id or context makes this a no-op, so it can
    // run in a finally block even when addFacts did nothing.
    protected void cleanFacts(YFCDBContext ctx, String partitionId) {
        if (partitionId != null && ctx != null)
        	ctx.getPoolResolver().popPartition(partitionId);
    }

    // Returns a new list; through listEntitiesWithWhereClause with a builder, data-security
    // extensions run on a clone of the builder.
    public List listWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder, int maxRecords) {
    	List retVal = new ArrayList<>();
    	listWithWhere(ctx, pltQueryBuilder, retVal, maxRecords);
    	return retVal;
    }

    public void listWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder, List aList,
			int aMaxRows) {
		listEntitiesWithWhereClause(ctx, pltQueryBuilder, aList, aMaxRows, null);
	}

	// Three-valued result: null when no attribute maps to the column, otherwise true only for CHAR
	// and NCHAR columns.
	public Boolean isCharField(String columnName) {
		
		YFCEntityDBHome.Attribute attr = getAttributeForColumnName(columnName);
		if (attr == null) {
			return null;
		}
		return "CHAR".equals(attr.getType()) || "NCHAR".equals(attr.getType());
	}

	// The ORDER BY text is appended to the caller's builder itself, so the builder still carries
	// it after this call; a void orderBy leaves the builder as it was.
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
      // The table code is the alias that qualifies column names in the clause.
      return getWhereClause(element, getTableCode());
    }

    public String getExtendedWhereClause(YFCElement element) {
    	return getExtendedWhereClause(element, getTableCode());
    }
    
    // These element-based clause builders return null here; subclasses override the ones they
    // support.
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

    // Throws unless a subclass overrides it, so callers must only ask homes that declare their
    // table types.
    public String[] getSupportedTableTypes() { 
    	throw new UnsupportedOperationException("This method must be overridden"); 
    }
    public boolean isEntityConfiguredForTS () { 
    	return false; 
    }
    // Returns a new buffer on each call, so callers may append to it freely.
    public StringBuffer getWhereClause() {
        return new StringBuffer(" where 1=1 ");
    }

    // Per-home, per-thread index hint: setIndexHint stores it and getIndexHint returns it and
    // resets it to empty, so a hint set while a where clause is built is used by the next
    // getSelectStmt on the same thread.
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
        // Values are written as literals through getDBStringForObject, so dates become formatted
        // timestamps and numbers become doubles, for example 5 becomes 5.0.
        StringBuffer whereBuffer = getWhereClause();
        Iterator attributes = attribs.iterator();
        boolean firstAttrib = false;
        while (attributes.hasNext()) {
            YFCAttributeMapEntry entry = (YFCAttributeMapEntry)attributes.next();
            String xmlName  = entry.getName();
            Object value    = entry.getValue();
            String oper     = entry.getOperator();
            Attribute attr = getAttribute(xmlName);
            assertThat(attr != null, "Attribute could not be found for one specified");
            if (attr != null) {
                // firstAttrib stays false, so AND comes before every matched attribute; the
                // leading 1=1 keeps the first one valid SQL.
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

    // Bind-parameter form: each attribute adds a parenthesised condition joined with AND after the
    // 1=1 seed, and its value goes into the builder's value list instead of the SQL text.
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
    
    // AND is added unless the buffer so far is only the word WHERE (any case, spaces ignored), so
    // this can follow either a bare WHERE or earlier conditions. xmlName must name a known
    // attribute, because its column and Java type are read directly.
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
    
    // The builder form uses hasQueryAdded instead of inspecting text: the first condition goes in
    // without a joining AND, and later ones are joined with AND.
    public void addAndEqCondition(PLTQueryBuilder pltQryBuilder, String xmlName, Object value) {
    	Attribute attr = getAttribute(xmlName);
        boolean firstCondition = false;
        if (!pltQryBuilder.hasQueryAdded()) {
        	firstCondition = true;
        }
        addCondition(this, pltQryBuilder, value, null, "EQ", attr.getColumnName(), attr.getJavaType(),
        		false, false, !firstCondition, "AND", null);
    }
    
    // Renders a value as SQL text: strings pass through without quotes or escaping, dates go
    // through formatTimestamp, numbers take their double form (7 becomes 7.0), and any other type
    // gives null.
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
        // Builds literal IN lists of at most 1000 values each, joined with OR. Example: 1001
        // values give " WHERE COL IN ('v1', ..., 'v1000') OR COL IN ('v1001')". Each value is cast
        // to String, quoted and passed through escapeInClauseValue. An empty list fails the
        // assertion.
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
            // initialCounter only reaches finalCounter after the 1000th value of a group was
            // written with no comma; this closes that group and opens the next IN list.
            if(initialCounter == finalCounter) {
            	initialCounter = 0;
            	sWhere.append(") OR ").append(column).append(" IN (");
            }
            String sValue = (String) oIter.next();
            sWhere.append(SINGLE_QUOTE).append(escapeInClauseValue(sValue)).append(SINGLE_QUOTE);
            if (oIter.hasNext()) { 
            	// Inside a group a comma follows each value; the last slot of a full group is
            	// counted but gets no comma, because the next pass closes the group.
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
    
    // Doubles single quotes for every database; on type 4 ("mysql" in setDBType) it first doubles
    // backslashes too. Example on type 4: a\'b becomes a\\''b. A null value stays null.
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

    // The builder renders the IN condition itself from the values as a String array; an empty list
    // fails the assertion.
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
        // Maps the configured name, in any case, to the number used throughout this class: ORACLE
        // 1, sqlserver 2, DB2 3, mysql 4, informix 5, db2iseries 6; any other name stores 0 in
        // YFCCommon.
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

  // Metadata for one column, kept by XML name in attributes and by column name in
  // attributesMapForColumnName. It is Serializable because loadAttributes reads the whole map from
  // an object stream.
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
	    /**
	     * Marks the lock id column; getSelectStmt adds that column to every non-distinct select,
	     * and getLockidColumn caches its name.
	     */
	    private boolean isLockid = false;
	    public void setIsLockid (boolean bIsLockid) {isLockid = bIsLockid;}
	    public boolean isLockid() { return isLockid; }
	  }

	  // XML name to Attribute; loadAttributes replaces it with a synchronized wrapper around the
	  // map it reads.
	  private Map attributes = new HashMap();

	  // Starts empty and only loadAttributes replaces it, making it the live key-set view of
	  // attributes; getPrimaryKeyColumn and getLockidColumn iterate it.
	  private Set<String> attributeNames = new HashSet<>();
	  
	  public Attribute getAttribute(String name) {
		    return (Attribute)attributes.get(name);
		  }

	public Set getAttributeNames() {
		return attributeNames;
	}
	  
  // Scans all attributes for the one with this index and returns null if none has it. The index is
  // the bit position that loadRest checks in the entity's loaded-flags set.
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

  // Keeps both lookup maps in step; a later attribute with the same name or column name replaces
  // the earlier one in that map.
  public void addAttribute(Attribute a) {
	    attributes.put(a.getName(), a);
	    attributesMapForColumnName.put(a.getColumnName(), a);
	  }
  
  public YFCEntityDBHome.Attribute getAttributeForColumnName(String columnName) {
	  return attributesMapForColumnName.get(columnName);
  }
  
  // Column name to Attribute, also rebuilt from attributes after loadAttributes; lookups are
  // case-sensitive.
  private Map<String, Attribute> attributesMapForColumnName = new HashMap<String, Attribute>();

	// Above 50, SQL is printed to standard output when no SQLLogger is set.
	public static int debug;
  public static final String SPACE = " ";
  public static final char SINGLE_QUOTE = '\'';
  public static final char BACKWARD_SLASH = '\\';
  //
  //class level variables.
  //
  static SQLLogger sqlLogger = null;
  // When true, getSQLComment returns a blank instead of the marker comment.
  private static boolean _suppressSQLComment;
  private static YFCConfigurationManager _configManager = null;

    public static void setSQLLogger(YFCEntityDBHome.SQLLogger aSQLLogger) {
      sqlLogger = aSQLLogger;
    }
    public static SQLLogger getSQLLogger() { return sqlLogger; }
    // Prepares a key value for binding: null becomes a single space and surrounding whitespace is
    // trimmed; quotes are not escaped.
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
        // Copies each entity for use on another context: getNewCopy makes the copy, the source
        // entity's context is cleared and the copy gets ctx. A null list gives an empty list, and
        // every element must be a YFCEntity.
        List retval = new ArrayList();
        if (arglist != null)
        {
            Iterator i = arglist.iterator();
            while (i.hasNext())
            {
                YFCEntity o = null;
                YFCEntity e = (YFCEntity)i.next();

                o = e.getNewCopy();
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
        // Unlike clone, keeps the same entity objects and only sets ctx on each; the returned list
        // is new, but its elements are shared with the argument.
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

    // Adds one to the lock id and wraps: any value above 1000 restarts at 1, so 1000 gives 1001
    // and 1001 gives 1.
    protected long getNextLockId(long lockId) {
      if (lockId > 1000L) {
        return 1L;
      }
      return lockId + 1L;
    }
    // A single space comes back as is, other blank strings, longer runs of spaces included, become
    // null, and non-blank strings come back untrimmed.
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

    // Null becomes the literal ' ', a quoted single space, that can go straight into SQL text;
    // other values are formatted by YFCCommon. formatDate and formatActualTimestamp follow the
    // same null rule.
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




    // serviceName plays no part in the key here; getKey routes through this overload.
    public String getUniqueKey(YFCDBContext ctx, String serviceName) throws YFCDBException {
    	return getUniqueKey(ctx); 
    }

    // Builds a key from the database clock plus the next value of SEQ_YFS_TABLE_KEY, using the SQL
    // for this table's database type. Types 9 and 10 skip the database and use the local clock to
    // the millisecond plus nine random digits. The raw key then loses its separators for types 8,
    // 3 and 6 and goes through addInstanceNoSuffix, addColonyPrefix and addKeyTypePrefix in that
    // order.
    public String getUniqueKey(YFCDBContext ctx) throws YFCDBException {
        String stmt  = "";
		String retVal = "";

        String dummyTableName = "";
		String pSeqName = "SEQ_YFS_TABLE_KEY";
        int dbID = ctx.getDBType(getTableCode());
		// Type 2 calls a stored procedure that returns the key through an output variable and then
		// selects that variable.
		if (dbID == 2) {
  			stmt = "DECLARE @key VARCHAR(24); exec yfs_sp_getkey @key OUTPUT; select @key";
		} else if (dbID == 3 || dbID == 6) {
			dummyTableName = "SEQ_YFS_TABLE_KEY";
			stmt = "select concat(substr(char(CURRENT TIMESTAMP),1,19),char(NEXTVAL FOR " + pSeqName + ")) from SYSIBM.SYSDUMMY1";
		} else if (dbID == 1) {
			dummyTableName = "SEQ_YFS_TABLE_KEY";
			stmt  = 	"SELECT " + getSQLComment()  + " TO_CHAR(sysdate,'YYYYMMDDHH24MISS')|| TO_CHAR(" +  dummyTableName + ".NEXTVAL) from DUAL";
		} else if (dbID == 7) {
			stmt = "select {fn replace({fn replace( {fn replace ({ fn CONVERT( { fn now() },SQL_CHAR)} , ':' , '')}, '-','')},' ','')} || {fn CONVERT(SEQ_YFS_TABLE_KEY.nextval,SQL_CHAR)}";
		} else if (dbID == 8) {
			stmt = "values ( substr(cast (CURRENT_TIMESTAMP AS CHAR(40)),1,19) || (cast ( next value for SEQ_YFS_TABLE_KEY as char(20))))";
		} else if (dbID == 5) {
			dummyTableName = "SEQ_YFS_TABLE_KEY";
			stmt = "select replace(replace(replace(CURRENT YEAR to SECOND,':',''),'-',''),' ','') || " + dummyTableName + ".NEXTVAL  from systables where tabid = 1";
		} else if (dbID == 9) {
			// 17 timestamp digits followed by a random number padded to 9 digits, so each key made
			// here is 26 characters long.
			return new SimpleDateFormat("yyyyMMddHHmmssSSS").format( new Date()) + String.format("%09d", (long)(Math.random() * 1000000000));
		} else if (dbID == 10) {
			return new SimpleDateFormat("yyyyMMddHHmmssSSS").format( new Date()) + String.format("%09d", (long)(Math.random() * 1000000000));
		}

		Statement updateStmt = null;
		ResultSet insertRs = null;
		Statement deleteStmt = null;
		Statement createStmt = null;
		ResultSet createRs = null;
		try {
			// The statement is created on the connection for the table type that ColonyConfig
			// assigns to the sequence, which may differ from this table's own type.
			createStmt = createStatementForSequence(ctx, pSeqName);
			
			// Read after the statement is created and passed to addKeyTypePrefix, which uses it
			// for the node-number lookup.
			ColonyPool lastColonyPool = ctx.getLastColonyPool();

			// On type 2 with useGeneratedKeysForSqlServer, the batch runs through execute and the
			// key is read with getGeneratedKeys; otherwise the statement runs as a query.
			if ((dbID == 2) && ctx.useGeneratedKeysForSqlServer()) {
				createStmt.execute(stmt);
				createRs = createStmt.getGeneratedKeys();
			} else {
			    createRs = createStmt.executeQuery(stmt);
			}
			createRs.next();
			retVal = createRs.getString(1);

			// For type 8, dashes, dots, colons and spaces are removed; for types 3 and 6, dashes,
			// dots and spaces are removed and colons are left alone.
			if (dbID == 8) {
				StringBuffer inSBuf  = new StringBuffer(retVal);
				replace(inSBuf, "-", "");
				replace(inSBuf, ".", "");
				replace(inSBuf, ":", "");
				replace(inSBuf, " ", "");
				retVal = inSBuf.toString().trim();
			}
			else if (dbID == 3 || dbID == 6) {
				StringBuffer inSBuf  = new StringBuffer(retVal);
				replace(inSBuf, "-", "");
				replace(inSBuf, ".", "");
				replace(inSBuf, " ", "");
				retVal = inSBuf.toString().trim();
			}
			// Each step works on the string the previous one returned, so the offsets are counted
			// in that string: the instance number goes in at 12, then the colony prefix overwrites
			// the first two characters, then the key-type digits go in at their insertion point.
			retVal = addInstanceNoSuffix(new StringBuffer(retVal));
			retVal = addColonyPrefix(ctx,new StringBuffer(retVal));
			retVal = addKeyTypePrefix(ctx, new StringBuffer(retVal),lastColonyPool);
			return retVal;

		} catch (SQLException ex) {
			// A SQL failure is wrapped together with the connection's isolation level; failures
			// while closing in the finally block are wrapped without it.
			YFCDBException dex = new YFCDBException(ex);
			// Retrieve Isolation level attribute
			addIsolationLevelAttr(dex, ctx);
			throw dex;
		} finally {
			try {
				if (insertRs != null) {
					insertRs.close();
				}
				if (updateStmt != null) {
					updateStmt.close();
				}
				if (deleteStmt != null) {
					deleteStmt.close();
				}
				if (createRs != null) {
					createRs.close();
				}
				if (createStmt != null) {
					createStmt.close();
				}
			} catch (SQLException e1) {
				YFCDBException ex = new YFCDBException(e1);
				throw ex;
			}
		}
    }

		// This is to give more context
	private static void addIsolationLevelAttr(YFCDBException ex, YFCDBContext ctx) {
		// Any failure while reading the isolation level is swallowed, so the exception being built
		// is still thrown.
		try {
			if (ctx != null) {
				if (ctx.getConnection() != null) {
					addIsolationLevelAttr(ex, ctx.getConnection());
				}
			}
		} catch (Exception e) {
			//No handling required
		}
	}

	// This is to give more context
	private static void addIsolationLevelAttr(YFCDBException ex, Connection conn) {
		try {
			String isol = conn.getTransactionIsolation()+"";
			ex.setAttribute("TransactionIsolationLevel", isol);
		} catch (Exception e) {
			//No handling required
		}
	}


	/**
	* Replace string in the input string with another string
	*/
	private static void replace(StringBuffer inStr, String sStrToFind, String sStrToReplace) {
	    // Replaces every match; the search resumes after the inserted text, so a replacement that
	    // contains the search string is not matched again.
	    int iPos = inStr.toString().indexOf(sStrToFind);

	    while (iPos != -1 ) {
	        inStr.replace(iPos, iPos + sStrToFind.length(), sStrToReplace);
	        iPos = inStr.toString().indexOf(sStrToFind, iPos + sStrToReplace.length());
	    }
	}

	// Doubles each single quote, and when the default type is 4 each backslash as well, so the
	// result can sit inside a quoted literal. Example: O'Hara becomes O''Hara. Void input, or
	// input with nothing to escape, comes back unchanged.
	public static String escapeSqlReservedChars(String inputStr) {

		String retVal = "";
		int dbType = YFCCommon.getDefaultDBType();
		// Copies the string only when it has a quote, or a backslash on type 4.
		if (YFCCommon.isVoid(inputStr) || ((inputStr.indexOf('\'') == -1) && (!((dbType == 4) && (inputStr.indexOf('\\') != -1))))) {
        		retVal = inputStr;
        	} else {
	       		StringBuffer strBuf = new StringBuffer();
        		for (int i=0; i<inputStr.length(); i++) {
        			strBuf.append(inputStr.charAt(i));
				if (inputStr.charAt(i) == '\'') {
					strBuf.append('\'');
				}
				if (dbType == 4 ) {
					if (inputStr.charAt(i) == '\\') {
						strBuf.append('\\');
					}
				}
        		}
			retVal = strBuf.toString();
        	}
        	return retVal;
	}

	// Prepares a value for literal SQL: null becomes a space, quotes are escaped, the result is
	// trimmed, and an empty result becomes a single space, so a blank value is written and
	// compared as ' '. Examples: "  " becomes " " and " x'y " becomes x''y.
	public static String fixDBString( String inputStr ) {
		if (inputStr == null) {
			inputStr = " ";
    		}
		String retVal = null;
    		retVal = escapeSqlReservedChars(inputStr);
    		if (retVal != null) {
    			retVal = retVal.trim();
    			retVal =  (retVal.length() == 0) ? " " : retVal;
		}
		return retVal;
	}

	// Same as the one-argument form, with optional upper-casing after the trim and before the
	// empty check.
	public static String fixDBString( String inputStr, boolean forceUpper ) {
		if (inputStr == null) {
			inputStr = " ";
    		}
    		String retVal = null;
    		retVal = escapeSqlReservedChars(inputStr);
    		if (retVal != null) {
    			retVal = retVal.trim();
    			if (forceUpper)
    				retVal = retVal.toUpperCase();
    			retVal =  (retVal.length() == 0) ? " " : retVal;
    		}
	        return retVal;
	}

	/**
	* Use fixDBStringForPS if binds are used
	*/
	public static String fixDBStringForPS( String inputStr ) {
		// Nothing is escaped because a bound value never enters the SQL text; only null to space,
		// trimming and empty to space apply.
		if (inputStr == null) {
			inputStr = " ";
    		} else {
	    		inputStr = inputStr.trim();
    			inputStr =  (inputStr.length() == 0) ? " " : inputStr;
		}
		return inputStr;
	}

	public static String fixDBStringForPS( String inputStr, boolean forceUpper ) {
		if (inputStr == null) {
			inputStr = " ";
    		} else {
			if (forceUpper) {
		    		inputStr = inputStr.trim().toUpperCase();
			} else {
	    			inputStr = inputStr.trim();
			}
	    		inputStr =  (inputStr.length() == 0) ? " " : inputStr;
    		}
    		return inputStr;
	}

	// With no arguments the key is the current time in milliseconds; otherwise the arguments'
	// string forms are joined with no separator, so ("ab","c") and ("a","bc") give the same key.
	public static String getDBCacheHashKey(Object[] args) {
		if (args == null || args.length == 0) {
			return String.valueOf(System.currentTimeMillis());
		} else {
        		StringBuffer retval = new StringBuffer();
        		for( int i = 0 ; i< args.length ; i++ )
        			retval.append(args[i]);
        		return retval.toString();
		}
	}

	// Close failures are ignored, so this never throws the declared YFCDBException.
	public static void closeResultSet (ResultSet rs) throws YFCDBException
	{
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException ex) {				
				BaseUtil.noop();
			}
		}
	}

	// Unlike closeResultSet, a close failure is rethrown as YFCDBException, with the isolation
	// level of the statement's connection when it can be read.
	public static void closeStatement (Statement stmt) throws YFCDBException
	{
		if(stmt != null){
			try {
				stmt.close();
			} catch (SQLException ex) {
				YFCDBException dex = new YFCDBException(ex);
				try {
				    if(stmt != null){
					    // Retrieve Isolation level attribute
					    addIsolationLevelAttr(dex, stmt.getConnection());
				    }
				} catch (SQLException e) {
					BaseUtil.noop();
				}				
				throw dex;
			}
		}
	}


	/**
	* Reset Isolation Level to Read committed
	**/
	protected static void resetIsolationLevel(Connection conn) throws YFCDBException {
		// Sets read-committed isolation on the connection; a null connection is ignored.
		if( conn != null) {
			try {
				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			}
			catch(SQLException ex) {
				YFCDBException dex = new YFCDBException(ex);
				throw dex;
			}
		}
	}

	// Only types 3 and 2 are reset through the context; for every other type this does nothing.
	public static void resetIsolationLevel(YFCDBContext ctx) throws YFCDBException {
		if( (ctx.getDBType() == 3) || (ctx.getDBType() == 2)) {
			ctx.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		}
	}

	// Shorter overloads: the second value defaults to null and the nullable and text-search flags
	// to false, all ending in the eight-argument form below.
	public static boolean addCondition(StringBuffer sbuf, String value,
			String op, String colName, String type) {
		return addCondition(sbuf, value, null, op, colName, type);
	}
	public static boolean addCondition(StringBuffer sbuf, String value1,
			String value2, String op, String colName, String type) {

		return addCondition(sbuf, value1, value2, op, colName, type, false);
	}

	public static boolean addCondition(StringBuffer sbuf, String value,
			String op, String colName, String type, boolean nullable) {
		return addCondition(sbuf, value, null, op, colName, type, nullable);
	}
	public static boolean addCondition(StringBuffer sbuf, String value1,
			String value2, String op, String colName, String type, boolean nullable) {

		return addCondition(sbuf, value1, value2, op, colName, type, nullable, false);
	}
	// Appends one condition as literal SQL and returns whether anything was written. op chooses
	// the SQL operator; the LIKE variants add % wildcards to value1; text search may turn LIKE
	// into CONTAINS or CATSEARCH; BETWEEN adds an upper bound from value2; nullable adds null
	// handling for NE and NOTVOID. The text is not parenthesised, so callers wrap it. Example:
	// ("AB", FLIKE, "T.C", String) writes T.C LIKE 'AB%' .
	public static boolean addCondition(StringBuffer sbuf, String value1,
			String value2, String op, String colName, String type, boolean nullable, boolean tsEnabled) {
	  String sqlOP = null;
	  // One-element array so escapeForLike can report that it inserted escapes, in which case the
	  // ESCAPE suffix is added after the quoted value.
	  boolean[] addEscapeSuffix = {false};

	  boolean retVal = false;
	  // Both text-search settings are read on each call, so a change in configuration takes effect
	  // at once.
	  String runTimeParam = YFCConfigurator.getInstance().getProperty("yfs.db.textsearch");
	  String indexType= YFCConfigurator.getInstance().getProperty("yfs.db.textsearch.oracle.contexttype");

	  boolean addSecond = false;
	  String secondSQLOP = null;
	  // VOID and NOTVOID replace value1 with an empty string, which for strings is written as ' '
	  // because blanks are stored as a single space.
	  if ("EQ".equals(op)) {
	    sqlOP = "=";
	  } else if ("NOTVOID".equals(op)) {
	    sqlOP = "!=";
	    value1 = "";
	  } else if ("VOID".equals(op)) {
	    sqlOP = "=";
	    value1 = "";
	  }
	  //GE and LE do not expect two values
	  else if ("GE".equals(op)) {
	    sqlOP = ">=";
	  } else if ("LE".equals(op)) {
	    sqlOP = "<=";
	  } else if ("GT".equals(op)) {
	    sqlOP = ">";
	  } else if ("LT".equals(op)) {
	    sqlOP = "<";
	  } else if ("NE".equals(op)) {
	    sqlOP = "<>";
	  } else if ("FLIKE".equals(op)) {
	    sqlOP = "LIKE";
	    // FLIKE is a starts-with match: the escaped value gets a trailing %, so 10_A becomes
	    // 10\_A% and the ESCAPE suffix is added.
	    value1 = escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
	  } else if ("ELIKE".equals(op)) {
	  	// ELIKE is an ends-with match. With text search on and the column flagged, multi-DB or
	  	// type 3 uses CONTAINS, type 1 uses CONTAINS only for a CONTEXT index, and all other cases
	  	// use LIKE with a leading %.
	  	if (Utils.isTrue(runTimeParam) && tsEnabled) {
			int dbType = resolveTextSearchDBType();
			if (ColonyUtil.isMultiDBTypeEnabled() || 3 == dbType) {
				sqlOP = "CONTAINS";
					value1 = "%"+value1;
            }
            else{                            
                if ( 1 == dbType )
                {
                	if ("CONTEXT".equalsIgnoreCase(indexType)){
						sqlOP = "CONTAINS";
						value1 = "%"+value1;
					}else{
						sqlOP = "LIKE";
						value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
					}
                } else if( 2 == dbType ) {
                    sqlOP = "LIKE";
                    value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix); 
                 } else {
                	 sqlOP = "LIKE";
                	 value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
                }
            }
        }else{
        	sqlOP = "LIKE";
        	value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
        }

	} else if ("LIKE".equals(op)) {
		// LIKE is a contains match, %value%. Under text search, multi-DB and types 2 and 3 use
		// CONTAINS, with type 2 adding * at the end instead of the % wrapping; type 1 chooses
		// CATSEARCH, CONTAINS or LIKE by the configured index type.
		if (Utils.isTrue(runTimeParam) && tsEnabled) 
		{
			int dbType = resolveTextSearchDBType();
			if(ColonyUtil.isMultiDBTypeEnabled() || 2 == dbType || 3 == dbType) {
				sqlOP = "CONTAINS";
				if( 2 == dbType ) {
					value1 = value1 + "*";
				} else {
					value1 = "%" + value1 + "%";
					
				}
			} else {
				if ( 1 == dbType) {
					if ("CTXCAT".equalsIgnoreCase(indexType)){
						// Sets the shared static flag, so the next clause builder that checks it,
						// on whatever thread, publishes a text-index hint.
						isHintNeeded = true;
						sqlOP = "CATSEARCH";
						value1 = value1 + "*";
					}else if("CONTEXT".equalsIgnoreCase(indexType)){
						sqlOP = "CONTAINS";
						value1 = "%"+value1 + "%";
					}else{
						sqlOP = "LIKE";
						value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
					}
				} else {
					sqlOP = "LIKE";
					value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
				}
			}
		}else {
			sqlOP = "LIKE";
			value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
		}
	}  else if ("BETWEEN".equals(op)) {
	    // BETWEEN becomes two conditions, >= value1 and <= value2, and either is left out when its
	    // value is void.
	    addSecond = true;
	    sqlOP = ">=";
	    secondSQLOP = "<=";
	  }
	  else if ("ISNULL".equals(op)) {
	    sqlOP = " IS NULL ";
	    addSecond = false;
	  }
	  else if ("NOTNULL".equals(op)) {
	    sqlOP = " IS NOT NULL ";
	    addSecond = false;
	  }
	  else{
		  // Any other operator, null included, is rejected with YFC0007, which names the operator
		  // and the column.
		  YFCException yex = new YFCException("YFC0007");
		  yex.setAttribute("QueryType", op);
		  yex.setAttribute("ColumnName",colName);
		  throw yex;
	  }

	  // Determine if the single quot is required
	  boolean isQuoted = false;
		// Only the exact type String is quoted; numbers and already formatted date literals are
		// written as given.
		if ("String".equals(type) ){
			isQuoted = true;
		}
	  // ISNULL and NOTNULL need no value; their text is written here, and the value branch below
	  // usually adds nothing because value1 is void.
	  if(( "ISNULL".equals(op) || "NOTNULL".equals(op))) {
	    sbuf.append(colName);
	    sbuf.append(' ');
	    sbuf.append(sqlOP);
	    sbuf.append(' ');
	    retVal = true;
	  }

	  // A void value1 writes nothing for ordinary operators, so an empty search field adds no
	  // condition; VOID and NOTVOID still go on with their empty value.
	  if (YFCCommon.isVoid(value1) && !("NOTVOID".equals(op) || "VOID".equals(op))) {
	    // Do nothing.
	  } else {
		// Text-search operators take the function form, op (column, 'value') followed by a
		// comparison, instead of column op value.
		if( "CONTAINS".equals(sqlOP) || "CATSEARCH".equals(sqlOP) ){
			sbuf.append(sqlOP);
			sbuf.append(' ');
			sbuf.append("(");
			sbuf.append(colName);
			sbuf.append(",");
		}else if( ("ISNULL".equals(op) || "NOTNULL".equals(op)) && (type.equals("YTimestamp") || type.equals("YDate") ||
						type.equals("YTime"))){
			// do nothing
		}else{
			sbuf.append(colName);
			sbuf.append(' ');
			sbuf.append(sqlOP);
			sbuf.append(' ');
		}
	    if(( "ISNULL".equals(op) || "NOTNULL".equals(op)) && (type.equals("YTimestamp") || type.equals("YDate") ||
						type.equals("YTime"))) {
			// do nothing
	    } else {
	    	// For CONTAINS on multi-DB, type 2 or type 3, the value is put in double quotes inside
	    	// the single-quoted literal; in all other cases it is a plain quoted literal passed
	    	// through fixDBString.
	    	if (isQuoted) {
	    		int dbType = resolveTextSearchDBType();
	    		if ((ColonyUtil.isMultiDBTypeEnabled() || 2 == dbType|| 3 == dbType) && "CONTAINS".equals(sqlOP)) {
			    		sbuf.append('\'');
					sbuf.append('"');
					sbuf.append(fixDBString(value1));
					sbuf.append('"');
					sbuf.append('\'');
	    		} else {
				    sbuf.append('\'');
				    sbuf.append(fixDBString(value1));
				    sbuf.append('\'');
					// The ESCAPE clause is only added when escapeForLike actually inserted
					// backslashes, and it is empty when the default type is 4.
					if(addEscapeSuffix[0]){
						sbuf.append(getEscapeSuffixForLike());
					}
	    		}
			} else {
				sbuf.append(value1);
			}
		}

		// Closes the function call with the comparison each case expects: > 0 for multi-DB, = 1
		// for type 3, > 0 for type 1 (CATSEARCH first adds a null third argument), and only a
		// closing parenthesis for type 2.
		if( "CONTAINS".equals(sqlOP) || "CATSEARCH".equals(sqlOP) ){
			int dbType = resolveTextSearchDBType();
			if ( ColonyUtil.isMultiDBTypeEnabled() ) {
				sbuf.append(") > 0");
			} else if( 3 == dbType ) {
				sbuf.append(")");
				sbuf.append(" ");
				sbuf.append("=");
				sbuf.append(" ");
				sbuf.append("1");
			}else if( 1 == dbType ){
				if("CTXCAT".equalsIgnoreCase(indexType)){
					sbuf.append(",");
					sbuf.append("null");
					sbuf.append(")");
					sbuf.append(" ");
					sbuf.append(">");
					sbuf.append(" ");
					sbuf.append("0");
				}else{
					sbuf.append(")");
					sbuf.append(" ");
					sbuf.append(">");
					sbuf.append(" ");
					sbuf.append("0");
				}
			}else if( 2 == dbType) {
				sbuf.append(")");
				sbuf.append(" ");
			}
		}
	    sbuf.append(" ");
	    retVal = true;
	  }
	  // The upper bound is joined with AND only when a lower bound was written; a BETWEEN with
	  // only value2 gives just column <= value2.
	  if ((addSecond) && (!YFCCommon.isVoid(value2))) {
	    if (!YFCCommon.isVoid(value1)) sbuf.append(" AND ");
	    sbuf.append(colName);
	    sbuf.append(' ');
	    sbuf.append(secondSQLOP);
	    sbuf.append(' ');
	    if (isQuoted) {
		    sbuf.append('\'');
			    sbuf.append(fixDBString(value2));
		    sbuf.append('\'');
		}
		else
		    sbuf.append(value2);
	    sbuf.append(" ");
	    retVal = true;
	  }
	  // On a nullable column NE also matches nulls; this OR has no parentheses of its own and
	  // relies on the caller wrapping the whole condition.
	  if( nullable && "NE".equals(op)){
		  sbuf.append(" OR "+colName+" IS NULL ");
		  if( !retVal)
		  	retVal = true;
	  }
	  // NOTVOID on a nullable column adds an explicit IS NOT NULL next to the != ' ' test.
	  if( nullable && "NOTVOID".equals(op)){
		  sbuf.append(" AND "+colName+" IS NOT NULL ");
		  if( !retVal)
		  	retVal = true;
	  }
	  return retVal;
	}
 
	// Reads the whole reader in chunks of 300 characters; null gives null, and an IOException
	// becomes a YFCException.
	public static String getString(Reader reader) {
		if (reader == null)
			return null;
		try {
			char[] cbuf = new char[300];
			int cread = 0;
			StringWriter swr = new StringWriter();
			while((cread = reader.read(cbuf)) != -1) {
				swr.write(cbuf, 0, cread);
			}
			return swr.toString();
		} catch (IOException ex) {
			throw new YFCException(ex, "TODO -ERRORCODE");
		}
	}








	/**
	 * Utility function used to convert an InputStream into byte array.
	 */
	public static byte[] getByteArray(InputStream in) {
		// Same pattern for bytes: the whole stream is held in memory. Null gives null, and the
		// stream is not closed here.
		if (in == null)
			return null;
		try {
			byte[] buf = new byte[300];
			int cread = 0;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((cread = in.read(buf)) != -1)
				bos.write(buf, 0, cread);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new YFCException(e, "TODO -ERRORCODE");
		}
	}

	// Short form with no context or table: no isolation level is attached, the deadlock handler
	// gets a null context, and TableName is set to null.
	public static YFCDBException getYFCException(SQLException e, int dbType) {
		return getYFCException(null, e, dbType, null);
	}

	// Turns a SQLException into a YFCDBException carrying the resolved ErrorCode, an
	// ErrorDescription, the isolation level when ctx is given, and the table code; dbType decides
	// how the database's code is mapped.
	public static YFCDBException getYFCException(YFCDBContext ctx,
			SQLException e, int dbType, String tableCode) {
		int eCode = e.getErrorCode();
		String yfcCode = null;
		// On type 3, error -4229 carries the underlying failure in the chained exception, so the
		// next exception's code is used instead.
		if (dbType == 3 && eCode == -4229 && e.getNextException() != null) {
			e = e.getNextException();
			eCode = e.getErrorCode();
		}
		YFCDBException dbEx = null;
		dbEx = new YFCDBException(e);
		// Type 8 is mapped from the SQLState string, every other type from the numeric error code.
		if (dbType == 8) {
			yfcCode = YFCErrorCodeResolver.getYFCCodeFromSqlState(e
					.getSQLState(), 8);
		} else {
			yfcCode = YFCErrorCodeResolver.getYFCCode(eCode, dbType);
		}
		// Deadlock error code is 60
		if (dbType == 1 && eCode == 60) {
			YFCDeadLockHandler oDeadLock = new YFCDeadLockHandler();
			oDeadLock.handleDeadLock(ctx, tableCode, e, dbEx);
		}

		if (!YFCCommon.isVoid(yfcCode)) {
			dbEx.setAttribute("ErrorCode", yfcCode);
		}
		// When the resolved code is a known YFC code its description is attached, or the code
		// itself when no description exists.
		if (YFCErrorCodeResolver.isYFCCode(yfcCode)) {
			YFCDBException e1 = dbEx;
			String errorMessage = YFCDBException
			.getDescription(null, yfcCode);
			errorMessage=errorMessage==null?yfcCode:errorMessage;
			dbEx.setAttribute("ErrorDescription",
					errorMessage);
		}
		if(ctx != null) {
			addIsolationLevelAttr(dbEx,ctx);
		}
		dbEx.setAttribute("TableName",tableCode);
		return dbEx;
	}

	/**
	 * Builds the where part of an SQL statement.
	 * 
	 */
	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCElement input) {
		return getWhereClauseNode(null, input);
	}

	public YFCQueryBuilder.EntityNode getWhereClauseNodePS(YFCElement input) {
		return getWhereClauseNodePS(null, input);
	}

	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCDBContext ctx, YFCElement input) {

		return getWhereClauseNode(ctx, input, false);
	}

	public YFCQueryBuilder.EntityNode getWhereClauseNodePS(YFCDBContext ctx, YFCElement input) {

		return getWhereClauseNode(ctx, input, true);
	}

	// Returns null here; subclasses that support element queries override it.
	public YFCQueryBuilder.EntityNode getWhereClauseNode(YFCDBContext ctx, YFCElement input,
			boolean useQryBldr) {
		return null;
	}

	public String getOrderByClause(YFCElement input) {
		return getOrderByClause(null, input);
	}

	// Reads an OrderBy child, or the element itself when it is an OrderBy, and writes " ORDER BY "
	// with one entry per child. Each column is qualified by the table code and written by a
	// collator, so a Locale attribute can select locale-aware ordering. Unknown names throw
	// YFC0015, and null input or no OrderBy gives an empty string.
	public String getOrderByClause(YFCDBContext ctx, YFCElement input) {
		if (input == null)
			return "";

		YFCElement e1 = input.getChildElement("OrderBy");
		if (e1 == null && "OrderBy".equals(input.getTagName())) {
			e1 = input;
		}

		StringBuilder buff = new StringBuilder();
		boolean first = true;

		if (e1 != null) {
			String localeCode = e1.getAttribute("Locale");
			ULocale locale = null;
			if (localeCode != null) {
				locale = ULocale.createCanonical(localeCode);
				if (ctx == null) {
					cat.debug("Requested a Locale-sensitive OrderBy, "
							+ "but no ctx is available for table "
							+ this.getTableCode());
				}
			}
			// A collator is fetched even without a Locale (locale null), and ctx may be null;
			// DBCollationConfig decides how columns are written.
			PLTDBCollator collator = DBCollationConfig.getCollator(ctx, this,
					locale);

			Iterator i = e1.getChildren();
			while (i.hasNext()) {
				YFCElement e2 = (YFCElement) i.next();
				// The separator is written before the child is examined, so each child, an Extn
				// group included, gets ORDER BY or a comma in front.
				if (first) {
					buff.append(" ORDER BY ");
					first = false;
				} else
					buff.append(",");

				String tagName = e2.getTagName();
				// An Extn child holds nested Attribute elements whose names are looked up with an
				// Extn_ prefix.
				if ("Extn".equals(tagName)) {
					getOrderByForExtendedColumn(buff, collator, locale, e2);
					continue;
				}

				String sXMLName = e2.getAttribute("Name");
				if (!YFCCommon.isVoid(sXMLName)) {
					Attribute attr = getAttribute(sXMLName);
					if (attr != null) {
						// A true Desc attribute sorts descending; absent or false sorts ascending.
						boolean isAscending = !e2
								.getBooleanAttribute("Desc");

						String column = getTableCode() + "."
								+ attr.getColumnName();
						collator.formOrderBy(locale, buff, attr, column,
								isAscending);
					} else {
						// Throw an exception if we have a
						// non-existing
						// column
						throwInvalidColumnException(sXMLName);
					}
				}
			}
		}
		return buff.toString();
	}

	private void throwInvalidColumnException(String sXMLName)
			throws YFCException {
		YFCException e = new YFCException("YFC0015");
		e.setAttribute("Column", sXMLName);
		e.setAttribute("Table", getTableName());
		throw e;
	}

	// Writes each Extn attribute as a collated column qualified by the table code. Commas go only
	// between attributes after the first, because the caller already wrote the separator in front
	// of the group. The returned string is the whole buffer, and getOrderByClause ignores it.
	private String getOrderByForExtendedColumn(StringBuilder buff,
			PLTDBCollator collator, ULocale locale, YFCElement extnOrderByEle) {
		YFCNodeList<YFCElement> olst = extnOrderByEle
				.getElementsByTagName("Attribute");
		for (int i = 0; i < olst.getLength(); i++) {
			YFCElement e2 = olst.item(i);
			String sXMLName = e2.getAttribute("Name");
			if (!YFCCommon.isVoid(sXMLName)) {
				sXMLName = "Extn_" + sXMLName;
				Attribute attr = getAttribute(sXMLName);
				if (attr != null) {
					if (i > 0)
						buff.append(",");

					String column = getTableCode() + "."
							+ attr.getColumnName();
					boolean isAscending = !e2.getBooleanAttribute("Desc");
					collator.formOrderBy(locale, buff, attr, column,
							isAscending);
				} else {
					// Throw an exception if we have a non-existing
					// column
					throwInvalidColumnException(sXMLName);
				}
			}
		}
		return buff.toString();
	}

	// Both lock-timeout methods hand this home to YFCQueryLockUtil.
	public void setLockTimeoutForNoWait(YFCDBContext ctx) throws YFCException{
		YFCQueryLockUtil.setLockTimeoutForNoWait(ctx,this);
	}
	public void resetLockTimeout(YFCDBContext ctx) throws YFCException{
		YFCQueryLockUtil.resetLockTimeout(ctx,this);
	}
	/**
	 * Counts the rows matching the given where clause.
	 */
	public int countWithWhere(YFCDBContext ctx, String whereClause) {
		// A suppressed history home counts 0 without a database call.
		if (suppressHistory(ctx, "countWithWhere"))
			return 0;
		String partitionId;
		partitionId = addFacts(ctx);
		Object isolationState = ctx.getIsolationLevelState();
		try {
			StringBuffer dseWhereClause=new StringBuffer();
			if (whereClause!=null)	dseWhereClause=new StringBuffer(whereClause);			
			// Extensions may add to the clause through the buffer; a null clause starts as an
			// empty buffer.
			if (applyDataSecurityExtensions((YFSContext)ctx)){
				YFCDSExtensionPointRegistry registry = YFCDSExtensionPointRegistry.getInstance();
				registry.invokeExtensions(ctx,"beforeCount",dseWhereClause,getTableName());
			}
			whereClause=dseWhereClause.toString();
			// Isolation is changed only for the count; the state saved above is restored in
			// finally, along with popping the partition.
			setIsolationLevelUncommited(ctx);
			return countWithWhereRS(ctx, whereClause);
		} finally {
			ctx.resetIsolationLevelState(isolationState);
			cleanFacts(ctx, partitionId);
		}
	}
	// Passes fixed arguments to ctx.setIsolationLevel; callers save ctx.getIsolationLevelState
	// first and restore it in finally.
	public static void setIsolationLevelUncommited(YFCDBContext ctx){
		ctx.setIsolationLevel(1, 3, 6, 2, 5);
	}
	// Returns -1 for types other than 3, 6, 2 and 5, the same types the two-argument
	// resetIsolationLevel below acts on.
	public static int getTransactionIsolationLevel(YFCDBContext ctx) {
		if(ctx.getDBType()==3||ctx.getDBType()==6
				||ctx.getDBType()==2||ctx.getDBType()==5){
			return ctx.getTransactionIsolation();
		}
		return -1;

	}
	public static void resetIsolationLevel(YFCDBContext ctx,
			int isolationLevel) {
		if (ctx.getDBType() == 3
				|| ctx.getDBType() == 6
				|| ctx.getDBType() == 2
				|| ctx.getDBType() == 5) {
			ctx.setTransactionIsolation(isolationLevel);
		}
	}

	// The clause goes through PLTQueryBuilder.checkForIllegalStrings and is then appended as given
	// after the table name and code, so it must carry its own WHERE; type 5 counts with count(*)
	// and other types with count(1).
	public int countWithWhereRS(YFCDBContext ctx, String whereClause) {
		PLTQueryBuilder.checkForIllegalStrings(whereClause);
		Statement statement = null;
		StringBuffer sbuf = null;
		String select =  null;
		try {
			statement = createStatementForCount(ctx);

			int dbtype = ctx.getDBType(this.getTableCode());
			if (dbtype == 5) {
				sbuf = new StringBuffer("SELECT "+getSQLComment()+" count(*) from ");
			} else {
				sbuf = new StringBuffer("SELECT "+getSQLComment()+" count(1) from ");
			}
			sbuf.append(getTableName());
			sbuf.append(' ');
			
			sbuf.append(getTableCode());

			sbuf.append("  ");
			sbuf.append(whereClause);
			select = sbuf.toString();
			startTimer(getClass().getName() + ".countWithWhereRS");
			sqlLog(select);
			ResultSet rs = statement.executeQuery(select);
			rs.next();
			int retVal = rs.getInt(1);
			
			rs.close();
			return retVal;
		} catch (SQLException ex) {			
			YFCDBException dbex = getYFCException(ctx,ex, ctx.getDBType(this.getTableCode()),this.getTableCode());
			if (sbuf != null) {
				dbex.setSqlStatement(sbuf.toString());
			}
			throw dbex;
		} finally {
			try {
				endTimer(getClass().getName() + ".countWithWhereRS", " ");
				statement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public void sqlLog(StringBuffer log) {
		sqlLog(log.toString());
	}

	// Adds the "Executing sql [" prefix. PLT_PROPERTY statements reach the category log only at
	// verbose level; an installed SQLLogger gets every statement, and without one, debug above 50
	// prints to standard output.
	public void sqlLog(String log) {
		log = "Executing sql [" + log;
		if(!"PLT_PROPERTY".equals(getTableName()) || cat.isVerboseEnabled()) {
			cat.sqldebug(log);
		}
		if (sqlLogger != null)
			sqlLogger.sqlLog(log);
		else if (debug > 50)
			System.out.println(log);
	}

	// Timers only start and end at verbose level; endTimer ignores its second argument.
	protected void startTimer(String name) {
		if (cat.isVerboseEnabled())
			cat.beginTimer(name);
	}

	protected void endTimer(String name, String param) {
		if (cat.isVerboseEnabled())
			cat.endTimer(name);
	}

	// Finds the table type that owns the sequence and creates a one-row statement on that
	// connection; this table's facts are popped before returning.
	protected Statement createStatementForSequence(YFCDBContext ctx, String sequenceName) throws SQLException{
			String partitionId = addFacts(ctx);
			String currentTableType = ctx.getPoolResolver().getTableType();
			String tableType = ColonyConfig.getInstance().getTableTypeForSequence(sequenceName,currentTableType);
			Statement stmt = ctx.getConnectionForTableType(tableType).createStatement();
			setMaxRows(stmt, 1);
			setFetchSize(stmt);
			cleanFacts(ctx, partitionId);
			return stmt;
	}
	// Adds the context's query timeout when it is positive; createStatement has already capped the
	// statement at one row.
	private Statement createStatementForCount(YFCDBContext ctx) throws SQLException {
		Statement stmt = createStatement(ctx, null);
		if (ctx.getQueryTimeout() > 0) {
			cat.verbose("query timeout set to : " + ctx.getQueryTimeout());
			stmt.setQueryTimeout(ctx.getQueryTimeout());
		}
		return stmt;
	}

	// Facts are pushed only while the connection is obtained. The statement starts capped at one
	// row; callers raise the cap through setMaxRows when they need more.
	protected Statement createStatement(YFCDBContext ctx, ColonyPool pool)
			throws SQLException {
				String partition = addFacts(ctx);
				Statement stmt = ctx.getConnection(pool).createStatement();
				ctx.registerCurrentColonyPool(pool);
				setMaxRows(stmt, 1);
				setFetchSize(stmt);
				cleanFacts(ctx, partition);
				return stmt;
	}

	// Unlike createStatement, no row cap is set here.
	protected Statement createStatementForWhere(YFCDBContext ctx)
			throws SQLException {
		String partition = addFacts(ctx);
		Statement stmt = ctx.getConnection().createStatement();
		ctx.registerCurrentColonyPool(null);
		setFetchSize(stmt);
		cleanFacts(ctx, partition);
		return stmt;
	}

	// Starts from the one-row statement and then raises the cap to maxRows, so setMaxRows decides
	// the final limit.
	public Statement createStatementForList(YFCDBContext ctx, int maxRows)
			throws SQLException {
		Statement stmt = createStatement(ctx, null);
		if (ctx.getQueryTimeout() > 0) {
			cat.verbose("query timeout set to : " + ctx.getQueryTimeout());
			stmt.setQueryTimeout(ctx.getQueryTimeout());			
		}		
		setFetchSize(stmt);
		setMaxRows(stmt, maxRows);
		return stmt;
	}
        
	// Prepared form used by list and node-number queries; the timeout, fetch size and row cap are
	// set the same way.
	private PreparedStatement createPreparedStatementForList(YFCDBContext ctx,
            int maxRows, String sql) throws SQLException {
        PreparedStatement stmt = prepareCall(ctx, null, sql);
        if (ctx.getQueryTimeout() > 0) {
            stmt.setQueryTimeout(ctx.getQueryTimeout());
        }
        setFetchSize(stmt);
        setMaxRows(stmt, maxRows);
        return stmt;
	}

	protected PreparedStatement prepareCallForCount(YFCDBContext ctx, String sql) throws SQLException {
		 PreparedStatement ps= prepareCall(ctx, null, sql);
		 if (ctx.getQueryTimeout() > 0) {
			 ps.setQueryTimeout(ctx.getQueryTimeout());
	        }
		 return ps;
	}

	// Every prepared statement in this class is created here, so each prepare happens while this
	// table's facts are pushed.
	protected PreparedStatement prepareCall(YFCDBContext ctx, ColonyPool pool, String sql)
	throws SQLException {
String partition = addFacts(ctx);
PreparedStatement pstmt = ctx.getConnection(pool).prepareStatement(sql);
ctx.registerCurrentColonyPool(pool);
setFetchSize(pstmt);
cleanFacts(ctx, partition);
return pstmt;
}
	/**
	 * Loads the serialized attribute map from the given stream.
	 */
	protected void loadAttributes(InputStream in) {
		// Replaces the attribute map with the one read from the stream; any failure, including a
		// stream that does not hold a Map, becomes a YFCException.
		try {
			ObjectInputStream oin = new ObjectInputStream(in);
			Map map = (Map) oin.readObject();
			attributes = Collections.synchronizedMap(map);
			populateAttributesMapForColumnName();
			// attributeNames becomes a live view, so later addAttribute calls also show up in
			// getAttributeNames.
			attributeNames = attributes.keySet();
			oin.close();
		} catch (Exception ex) {
			throw new YFCException(ex);
		}

	}

	public String getSelectStmt(Set columns) {
		return getSelectStmt(columns, false);

	}

	// Builds a SELECT with the marker comment and the pending index hint, which this call
	// consumes. Null columns select every column through tableCode.*. Otherwise each named
	// attribute that is not virtual is listed, qualified by the table code, and unknown names are
	// skipped.
	public String getSelectStmt(Set columns, boolean getDistinctRecords) {
		if (columns == null) {
			return " SELECT "+getSQLComment()+" "+getIndexHint()+"  " + getTableCode()
					+ ".* FROM " + getTableCode() + " " + getTableName()
					+ "    ";
		}

		String tableCode = getTableCode();

		StringBuffer sbuf = new StringBuffer(" SELECT "+getSQLComment()+" "+getIndexHint()+"  ");
		if (getDistinctRecords) {
			sbuf.append(" DISTINCT ");
		}
		String pkcol = getPrimaryKeyColumn();
		boolean pkadded = false;
		String lockidcol = getLockidColumn();
		boolean lockidadded = false;
		Attribute attr;
		for (Iterator i = columns.iterator(); i.hasNext();) {
            attr = (Attribute) attributes.get(i.next());
            if(attr ==null || attr.isVirtual()) continue;
            sbuf.append(tableCode);
            sbuf.append('.');
            sbuf.append(attr.getColumnName());
            sbuf.append(',');
			if (attr.primaryKey || attr.getColumnName().equalsIgnoreCase(pkcol))
				pkadded = true;
			if (attr.isLockid || attr.getColumnName().equalsIgnoreCase(lockidcol))
                lockidadded = true;
        }

		// The primary key and lock id columns are added when they are missing, except with
		// DISTINCT, where extra columns would change which rows count as distinct.
		if (!pkadded && pkcol != null && !getDistinctRecords) {
			sbuf.append(tableCode);
            sbuf.append('.');
            sbuf.append(pkcol);
            sbuf.append(',');
		}

		if (!lockidadded && lockidcol != null && !getDistinctRecords) {
			sbuf.append(tableCode);
            sbuf.append('.');
            sbuf.append(lockidcol);
            sbuf.append(',');
		}
		
        // Removes the comma left after the last column.
        sbuf.deleteCharAt(sbuf.length() - 1);
		sbuf.append("  FROM " + getTableCode() + " " + getTableName() + "         ");

		return sbuf.toString();
	}

	// Fetches the columns the entity has not loaded yet and fills them in, finding the row by
	// primary key and, when it is loaded, by lock id. If the lock id changed since the entity was
	// read, no row matches and a YFCDBException is thrown.
	public void loadRest(YFCEntity entity) {
		HashSet columnsToGet = new HashSet();
		BitSet loadedFlags = entity.getLoadedFlags();
		StringBuffer whereClause = new StringBuffer(" WHERE ");
		List bindList = new ArrayList();
		for (Iterator i = attributes.keySet().iterator(); i.hasNext();) {
			String xmlName = (String) i.next();

			Attribute attr = (Attribute) attributes.get(xmlName);
			// With no braces, only this add depends on the check; the key and lock-id checks below
			// run for every attribute.
			if (!loadedFlags.get(attr.getIndex()) && !attr.isVirtual())
				columnsToGet.add(xmlName);

				// Each key column adds CODE.COL=? AND and a bind entry in the same order, which
				// keeps placeholders and values aligned.
				if (attr.isPrimaryKey()) {
					whereClause.append(getTableCode());
                      whereClause.append('.');
                      whereClause.append(attr.getColumnName());
					whereClause.append("=");
					whereClause.append("?");
					bindList.add(new YFCAttrType(attr.getColumnName().toUpperCase(), entity.getAttrForXMLName(attr.getName()), attr.getJavaType()));
					whereClause.append(" AND ");
				}
			
				// The lock id is compared only when it is already loaded; an unloaded lock id is
				// fetched instead.
				if (("LOCK_ID".equalsIgnoreCase(attr.getColumnName()) || "LOCKID".equalsIgnoreCase(attr.getColumnName()))
						&& loadedFlags.get(attr.getIndex())) {
					whereClause.append(getTableCode());
					              whereClause.append('.');
					              whereClause.append(attr.getColumnName());
					whereClause.append("=");
					whereClause.append("?");
					bindList.add(new YFCAttrType(attr.getColumnName().toUpperCase(), entity.getAttrForXMLName(attr.getName()), attr.getJavaType()));
					whereClause.append(" AND ");
				}
		}
		
		//remove the extra " AND "
		whereClause.setLength(whereClause.length()-4);
		// setLength removed four characters, so the final " AND " is now a single space before the
		// clause is joined to the select.
		String select = getSelectStmt(columnsToGet) + " "
				+ whereClause.toString();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			startTimer(getClass().getName() + ".selectWithWhere");

			// Integer.MAX_VALUE means no row limit, because setMaxRows turns any value of 50000 or
			// more into 0.
			stmt = createPreparedStatementForList(entity.getDBContext(), Integer.MAX_VALUE, select);

            Object params[] = bindList.toArray();
            setObjectsIntoPS(entity.getDBContext(), stmt, params);
            sqlLog(getFullSQL(select, params, false));

            rs = stmt.executeQuery();
            if (rs.next()) {
				getObjectFromRS(entity.getDBContext(), rs, entity);
			} else {
				throw getYFCException(entity.getDBContext(), new SQLException(
						"Could not find entity ( probably changed lockid) [" + select
								+ "]"), entity.getDBContext().getDBType(getTableCode()), getTableCode());
			}
			rs.close();
		} catch (SQLException ex) {
			YFCDBException dbex = getYFCException(entity.getDBContext(),ex,entity.getDBContext().getDBType(getTableCode()),this.getTableCode());                         
			dbex.setSqlStatement(select);                    
			throw dbex;                         
		} finally {
			endTimer(getClass().getName() + ".selectWithWhere", " ");
			closeResultSet(rs);
			closeStatement(stmt);
		}

	}








  /* Total count records in the list */
  protected long count = 0L;

  /**
   * Suppress the SQL comment in the where clause, default is false.<br>
   * 
   * @param b
   *          true to suppress the comment.
   */
  public static void setSuppressSQLComment(boolean b) {
    // Process-wide: it affects getSQLComment for every home.
    _suppressSQLComment = b;
  }

  /**
   * Get the comment that can be prepended to all SQLs to show Yantra ownership.<br>
   * 
   * @return The comment, or a single space when the comment is suppressed or not supported.
   */
  protected String getSQLComment() {
    // The comment is also blank when several database types are enabled or the default type is 3.
    if ( _suppressSQLComment || ColonyUtil.isMultiDBTypeEnabled() || YFCCommon.getDefaultDBType() == 3 ) {
      return " ";
    }
    return " /*YANTRA*/ ";
  }

  /**
   * Get the configuration manager for this particular product. If none is set yet, an instance of
   * com.pelmevel.ycp.common.YCPConfigurationManager is created and set.<br>
   * 
   * @return The configuration manager.
   */
  public static YFCConfigurationManager getConfigManagerInstance() {
    // Created by reflection on first use; if the class cannot be loaded or created, a YFCException
    // is thrown.
    if ( _configManager == null ) {
      try {
        setConfigManagerInstance((YFCConfigurationManager) Class.forName("com.pelmevel.ycp.common.YCPConfigurationManager").newInstance());
      } catch (Exception e) {
        YFCException ex = new YFCException(e);
        throw ex;
      }
    }
    return _configManager;
  }

  /**
   * Set the configuration manager for this particular product to be the given manager.<br>
   * 
   * @param configManager
   *          the configuration manager.
   */
  public static void setConfigManagerInstance(YFCConfigurationManager configManager) {
    _configManager = configManager;
  }

  /**
   * First uses the yfs.dbparams.maxRows property, if any. If not specified, use the passed-in value, unless it is >= 50000. Finally, if the
   * passed-in value is >= 50000, use 0 (unlimited) as the value.<br>
   * 
   * @param stmt
   *          the Statement on which to set the number of rows.
   * @param value
   *          the number of rows.
   * @throws SQLException
   */
  private void setMaxRows(Statement stmt, int value) throws SQLException {
    // A configured yfs.dbparams.maxRows always wins, even over a caller's one-row cap. Otherwise
    // 50000 or more becomes 0, which JDBC treats as no limit. Example: 10 stays 10, and
    // Integer.MAX_VALUE becomes 0.
    int iMaxRows = value;
    String sMaxRows = YFCConfigurator.getInstance().getProperty("yfs.dbparams.maxRows");
    if ( sMaxRows != null) {
      iMaxRows = Integer.parseInt(sMaxRows);
    } else if ( value >= 50000) {
      iMaxRows = 0;
    }
    stmt.setMaxRows(iMaxRows);
  }

  /**
   * Sets the fetch size on Statement.<br>
   * 
   * @param stmt
   *          the Statement.
   * @throws SQLException
   */
  private void setFetchSize(Statement stmt) throws SQLException {
    // A missing or void property leaves the driver's default fetch size; a non-numeric value
    // throws NumberFormatException.
    String sFetchSize = YFCConfigurator.getInstance().getProperty("yfs.dblogin.dataFetchSize");
    if ( !YFCCommon.isStringVoid(sFetchSize) ) {
      int iFetchSize = Integer.parseInt(sFetchSize);
      stmt.setFetchSize(iFetchSize);
    }
  }

  /**
   * Returns the column name in the database, representing the Organization column, for this entity. This method will return a valid string
   * ONLY when the Entity has an organization column.<br>
   * 
   * @return Organization column name in the database table.
   */
  public String getOrgColumnName() {
    return null;
  }

  /**
   * Returns the column name in the database, representing the Node/Parent column, for this entity. This method will return a valid string
   * ONLY when the Entity has a Node/Parent column.<br>
   * 
   * @return Node/Parent column name in the database table.
   */
  public String getNodeColumnName() {
    return null;
  }

  /**
   * Returns the column name in the database, representing the Enterprise column, for this entity. This method will return a valid string
   * ONLY when the Entity has an enterprise column.<br>
   * 
   * @return Enterprise column name in the database table.
   */
  public String getEnterpriseColName() {
    return null;
  }

  /**
   * Returns the XML name of the Enterprise column, for this entity. This method will return a valid string ONLY when the Entity has an
   * enterprise column.<br>
   * 
   * @return Enterprise XML node column name.
   */
  public String getEnterpriseColXMLName() {
    return null;
  }

  /**
   * Returns the datatype of a given field as String.<br>
   * 
   * @param xmlName
   *          - Element name referring to Entity field
   * @return Data type of the given field.
   */
  public String getDataType(String xmlName) {
    // Null when the XML name is unknown.
    Attribute oCol = getAttribute(xmlName);

    if ( oCol != null) {
      return oCol.getDataType();
    }

    return null;
  }

  /**
   * Returns the column name of a given Element/Field.
   * 
   * @param xmlName
   *          - Element/Field name.
   * @return Column name representing the Element/Field.
   */
  public String getColumnName(String xmlName) {

    Attribute oCol = getAttribute(xmlName);

    if ( oCol != null) {
      return oCol.getColumnName();
    }

    return null;
  }
  
  
	// Adds an ENTITY_NAME = ? condition for shared tables. When a WHERE is present, the existing
	// condition is put in parentheses, closing before any ORDER BY, and the entity condition plus
	// AND goes right after WHERE; otherwise WHERE ENTITY_NAME= ? is placed at the start. Its bind
	// value comes first in the returned array because its placeholder now precedes all others.
	private Object[] appendEntityName(StringBuffer buffer, Object[] arr) {

		boolean whereFound = false;
		int indexOfWhere = -1;

		indexOfWhere = YFCStringUtil.indexOfIgnoreCase(buffer,"WHERE");

		if (indexOfWhere >= 0) {
			whereFound = true;
		}

		StringBuffer entityNameBuffer = new StringBuffer();
		
		final Object newArr [] = appendEntityNameStringBuffer(whereFound,entityNameBuffer,arr);

		
		int insertIndex = -1;
		// Example, spacing aside: " WHERE A=? ORDER BY B" becomes WHERE ENTITY_NAME= ? AND ( A=? )
		// ORDER BY B.
		if (whereFound) {
			insertIndex = indexOfWhere + "WHERE".length();
		} else{
			insertIndex = 0;
		}

		final int indexOfOrderBy = YFCStringUtil.indexOfIgnoreCase(buffer,"ORDER BY");

		if (!whereFound)
		{
			insertIndex = 0;
		} else {
			// The closing parenthesis goes in at the higher position first, so the later inserts
			// at insertIndex, which lies before it, still land in the right place.
			if (indexOfOrderBy >= 0) {
				// This means the order by found and we need to enclose the where clause within a (). 
				buffer.insert(indexOfOrderBy, " ) ");	
			} else {
				buffer.append(" ) ");
			}

			buffer.insert(insertIndex," ( ");
		}
    
		assertThat(insertIndex >= 0, "insertIndex not valid");

		buffer.insert(insertIndex,entityNameBuffer);

		return newArr;
	}
  

	// Builds the entity-name text and a new bind array one longer than arr, with the existing
	// values shifted right by one.
	private Object[] appendEntityNameStringBuffer(boolean whereFound,StringBuffer buffer,Object[] arr) {

		if (!whereFound) {
			buffer.append(" WHERE ");
		}
		
		buffer.append(" ");
		Object [] newArr = arr;
		buffer.append("ENTITY_NAME");
		buffer.append("= ? ");
		
		if (arr == null) {
			newArr = new Object[1];
		} else {
			newArr = new Object[arr.length + 1];
			System.arraycopy(arr, 0, newArr, 1, arr.length);
		}
		
		final YFCAttrType val = new YFCAttrType("ENTITY_NAME",getEntityName(),"String");
		newArr[0] = val;
		
		if (whereFound) {
			buffer.append(" AND ");
		}
		return newArr;
	}

  // Takes the clause and bind values from the builder; data-security extensions run in the PS
  // overload.
  public YFCEntity selectEntityWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, boolean forUpd, boolean wait, Set columns) {
    return selectEntityWithWhereClausePS(ctx, pltQryBuilder.getWhereClauseWithoutCheck(), forUpd, wait, columns, pltQryBuilder.getColumnValues());
  }

  public YFCEntity selectEntityWithWhereClausePS(YFCDBContext ctx, String aWhereClause, boolean forUpd, boolean wait, Set columns, Object[] arr) {
    return selectEntityWithWhereClausePS(ctx, aWhereClause, forUpd, wait, columns, arr, true);
  }

  // SelectMethod chooses locking: absent or NONE reads without a lock, NO_WAIT locks without
  // waiting, and WAIT locks and waits; any other value throws YCP0450.
  protected YFCEntity invokeSelect(YFCDBContext ctx, YFCElement element, String whereClause, Object[] arr) {

    String selectMethod = element.getAttribute("SelectMethod");
    YFCEntity retVal = null;
    if ( selectMethod == null || YFCObject.equals("NONE", selectMethod)) {
      retVal = selectEntityWithWhereClausePS(ctx, whereClause, false, false, null, arr);
    } else if ( YFCObject.equals("NO_WAIT", selectMethod)) {
      retVal = selectEntityWithWhereClausePS(ctx, whereClause, true, false, null, arr);
    } else if ( YFCObject.equals("WAIT", selectMethod)) {
      retVal = selectEntityWithWhereClausePS(ctx, whereClause, true, true, null, arr);
    } else {
      throw new YFCException("YCP0450");
    }

    return retVal;
  }

  // Only with colonies enabled: tries each previous colony reported by the registered resolver,
  // forcing the select to it with a ColonyId fact, and stops at the first row found. Returns null
  // when colonies are off, no resolver is registered, or no colony has the row.
  protected YFCEntity invokeSelectFromFallback(YFCDBContext ctx, YFCElement element, String whereClause, Object[] arr) {
    YFCEntity retVal = null;
    if ( ColonyUtil.isEnabled()) {
      String partitionId = ctx.getPoolResolver().pushPartition("invokeSelectFromFallback");
      try {
        for (String colony : getPreviousColonies(ctx, this, element)) {
          cat.verbose("Attempting to select fallback record from " + colony);
          ctx.getPoolResolver().addFact("ColonyId", colony); // any ensuing selects will be forced to this colony only
          retVal = invokeSelect(ctx, element, whereClause, arr);
          if ( retVal != null) {
            cat.verbose("Found fallback record");
            break;
          }
        }
      } finally {
        ctx.getPoolResolver().popPartition(partitionId);
      }
    }
    return retVal;
  }

  // When applyDSG is set and data security applies, the clause and binds are wrapped in a new
  // builder, run through the beforeSelect extensions, and read back before the internal select.
  public YFCEntity selectEntityWithWhereClausePS(YFCDBContext ctx, String aWhereClause, boolean forUpd, boolean wait, Set columns, Object[] arr,
      boolean applyDSG) {

    if ( applyDSG && applyDataSecurityExtensions((YFSContext) ctx)) {
      PLTQueryBuilder newqb = new PLTQueryBuilder(aWhereClause, arr);
      YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeSelect", newqb, getTableName());
      aWhereClause = newqb.getWhereClauseWithoutCheck();
      arr = newqb.getColumnValues();
    }

    return selectEntityWithWhereClausePS_Internal(ctx, aWhereClause, forUpd, wait, columns, arr);
  }

  /**
   * Selects an entity object given an equivalent SQL Where Clause, used internally and does not invoke DSG's.
   * 
   * @param ctx
   *          the DB context.
   * @param aWhereClause
   *          the SQL Where Clause.
   * @param forUpd
   *          the boolean for update or not.
   * @param columns
   *          the columns to select.
   * @param arr
   *          the array of attributes.
   * @return The selected object.
   */
  protected YFCEntity selectEntityWithWhereClausePS_Internal(YFCDBContext ctx, String aWhereClause, boolean forUpd, boolean wait, Set columns,
      Object[] arr) {
    // Returns the first matching row or null. Steps: history suppression, facts, illegal-string
    // check, entity-name scoping for shared tables, lock adjustment of the clause, then execution
    // with optional for-update isolation and timeout, and cleanup in reverse order.
    if ( suppressHistory(ctx, "selectWithWhere")) {
      return null;
    }
    
    // The partition returned here is cleaned on success and on failure.
    String partitionId = addFacts(ctx);

    // YFCQueryLockUtil supplies the lock logic for this home and forUpd; it rewrites the clause
    // and brackets the query with beforeQuery and afterQuery.
    YFCQueryLockUtil.LockLogic lockLogic;
    final String select;
    try {
    PLTQueryBuilder.checkForIllegalStrings(aWhereClause);

    ctx.addTableToAccessedList(this.getTableCode());

    // Entity-name scoping happens before adjustQuery, so the lock logic sees the final condition.
    if (isSharingTable())
    {
		StringBuffer buffer = new StringBuffer(aWhereClause);
    	arr = appendEntityName(buffer,arr);
    	aWhereClause = buffer.toString();
    }

    lockLogic = YFCQueryLockUtil.getLockLogic(ctx, this, forUpd);

    // Adjust query to lock rows requested.
    aWhereClause = lockLogic.adjustQuery(ctx, aWhereClause, wait);

    // The clause is appended right after the select list and FROM, so it must carry its own WHERE.
    select = getSelectStmt(columns) + aWhereClause;
    } catch (RuntimeException e) {
      // This try covers only preparation; a failure here pops the partition because the finally
      // block further down is never reached.
      cleanFacts(ctx, partitionId);
      throw e;
    }

    YFCEntity retVal = null;

    Statement stmt = null;
    ResultSet rs = null;
    // Saved every time but restored only when forUpd changed the isolation level.
    Object isolationState = ctx.getIsolationLevelState();

    try {

      lockLogic.beforeQuery(ctx, this, wait);

      // Isolation changes only for a for-update read; plain reads keep the current level.
      if ( forUpd) {
        ctx.setIsolationLevel(4, 3, 6);
      }

      startTimer(getClass().getName() + ".selectWithWhere");

      if ( YFCLogUtil.isSqldebugEnabled() || sqlLogger != null || debug > 50) {
        sqlLog(getFullSQL(select, arr, false));
      }

      // With no bind values a plain Statement runs the SQL text; with values a PreparedStatement
      // binds them in order through setObjectsIntoPS.
      if ( arr == null || arr.length == 0) {
        stmt = createStatement(ctx, null);
        setQueryTimeout(ctx, stmt, forUpd);
        rs = stmt.executeQuery(select);
      } else {
        stmt = prepareCall(ctx, null, select);
        setQueryTimeout(ctx, stmt, forUpd);
        setObjectsIntoPS(ctx, stmt, arr);
        rs = ((PreparedStatement) stmt).executeQuery();
      }

      startTimer(getClass().getName() + ".selectWithWhere : reading from ResultSet");

      // Only the first row is read, even if several rows match.
      if ( rs.next()) {
        retVal = getObjectFromRS(ctx, rs, forUpd);
      }

      endTimer(getClass().getName() + ".selectWithWhere : reading from ResultSet", " ");

    } catch (SQLException ex) {
      YFCDBException dbex = getYFCException(ctx, ex, ctx.getDBType(getTableCode()), this.getTableCode());
      dbex.setSqlStatement(getFullSQL(select, arr, true));
      throw dbex;
    } finally {

      endTimer(getClass().getName() + ".selectWithWhere", " ");

      try {
        if ( rs != null)
          rs.close();
      } catch (SQLException e) {
        YFCDBException ex = new YFCDBException(e);
        throw ex;
      }

      closeStatement(stmt);

      if ( forUpd) {
        ctx.resetIsolationLevelState(isolationState);
      }

      // afterQuery and the partition pop come last, after the statement is closed and isolation is
      // restored.
      lockLogic.afterQuery(ctx, this, wait);
      cleanFacts(ctx,partitionId);
    }

    return retVal;
  }

  // For-update statements use the update timeout when it is positive, otherwise the general
  // timeout, but only if the context enables timeouts for update. Other statements use the general
  // timeout when it is positive. A timeout of zero sets nothing.
  private void setQueryTimeout(YFCDBContext ctx, Statement stmt, boolean forUpd) throws SQLException {

    // Check for query timeout lock
    if ( forUpd) {
      if ( cat.isVerboseEnabled())
        cat.verbose("query timeout for update set to : " + ctx.getQueryTimeoutForUpdate());
      if ( ctx.getQueryTimeoutForUpdate() > 0) {
        stmt.setQueryTimeout(ctx.getQueryTimeoutForUpdate());
      } else if ( ctx.isQueryTimeoutForUpdate()) {
        cat.verbose("query timeout set to : " + ctx.getQueryTimeout());
        stmt.setQueryTimeout(ctx.getQueryTimeout());
      }
    } else {
      if ( cat.isVerboseEnabled())
        cat.verbose("query timeout set to : " + ctx.getQueryTimeout());
      if ( ctx.getQueryTimeout() > 0) {
        stmt.setQueryTimeout(ctx.getQueryTimeout());
      }
    }        
  }

  /**
   * Return the first entity object that matches the given equivalent "where clause" param. The where clause should be a SQL clause equivalent to
   * the one going in the where statement.
   * 
   * @param ctx
   *          - A valid DB context.
   * @param aWhereClause
   *          - SQL Where Clause that represents the query
   * @param forUpd
   *          - If TRUE, a lock is set on the database record.
   * @param columns
   *          The columns to select.
   * @return YFCEntity object that matches the given clause, null if none found.
   */
  public YFCEntity selectEntityWithWhereClause(YFCDBContext ctx, String aWhereClause, boolean forUpd, boolean wait, Set columns) {
    // Literal form with no bind values; data-security extensions still apply.
    return selectEntityWithWhereClausePS(ctx, aWhereClause, forUpd, wait, columns, null, true);
  }

  // Binds each YFCAttrType at position i+1 by its dataType string: strings through YFCPSHelper
  // with the last colony pool, CLOB and BLOB values as streams with their lengths, dates as
  // Timestamps. The value must match its declared type; a long bind must hold a Long, for example.
  protected void setObjectsIntoPS(YFCDBContext ctx, Statement stmt, Object[] arr) throws SQLException {
    // If arr is null, will just return. No need to modify anything here here.
    if ( arr == null) {
      return;
    }

    PreparedStatement oStmt = (PreparedStatement) stmt;

    if ( arr.length == 0) {
      // Just return
      return;
    }

    for (int i = 0; i < arr.length; i++) {
      YFCAttrType attr = (YFCAttrType) arr[i];
      int count = i + 1;

      if ( attr.dataType.equals("String")) {
        YFCPSHelper.setStringIntoPS(ctx, ctx.getLastColonyPool(), oStmt, count, this, attr);
      } else if ( attr.dataType.equals("double") || attr.dataType.equals("Double")) {
        double doubleValue = ((Double) attr.value).doubleValue();
        oStmt.setDouble(count, doubleValue);
      } else if ( attr.dataType.equals("integer")) {
        int intValue = ((Integer) attr.value).intValue();
        oStmt.setInt(count, intValue);
      } else if ( attr.dataType.equals("long") || attr.dataType.equals("Long")) {
        long longValue = ((Long) attr.value).longValue();
        oStmt.setLong(count, longValue);
      } else if ( attr.dataType.equals("clob") || attr.dataType.equals("Clob")) {
        String str = (String) attr.value;
        oStmt.setCharacterStream(count, new StringReader(str), str.length());
      } else if ( attr.dataType.equals("blob") || attr.dataType.equals("Blob")) {
        byte[] buf = (byte[]) attr.value;
        oStmt.setBinaryStream(count, new ByteArrayInputStream(buf), buf.length);
      } else if ( attr.dataType.equals("YTimestamp") || attr.dataType.equals("YDate")) {
        Timestamp timestamp = (Timestamp) attr.value;
        oStmt.setTimestamp(count, timestamp);
      } else if ( attr.dataType.equals("YTime")) {
        YTime ytime = (YTime) attr.value;
        oStmt.setTimestamp(count, ytime.getYTimestamp());
      } else {
        // An unknown dataType binds nothing at that position and prints the type to standard
        // output.
        System.out.println("setObjectsIntoPS :>>>>>>>>>>Did not bind anything here....");
        System.out.println("setObjectsIntoPS :>>>>>>>>>>Type " + attr.dataType);
      }
    }
  }

 
  /**
   * This is the top level method as exposed to the clients. It invokes DSGs and then listEntitiesWithWhereClausePS.
   * 
   * @param ctx
   *          Datbase context.
   * @param aWhereClause
   *          Where clause that will go in the where statement while querying the database.
   * @param aList
   *          List to which the entities found are added.
   * @param aMaxRows
   *          Maximum number of records to be fetched.
   * @param columns
   *          column name list that will be selected by this call.
   */
  public void listEntitiesWithWhereClause(YFCDBContext ctx, String aWhereClause, List aList, int aMaxRows, Set columns) {
    // A suppressed history home returns with the list untouched; data-security extensions may
    // rewrite the clause text before the literal list query runs.
    if ( suppressHistory(ctx, "listWithWhere")) {
      return;
    }

    StringBuffer dseWhereClause = new StringBuffer();
    if(aWhereClause != null)
    	dseWhereClause = new StringBuffer(aWhereClause);
    if ( applyDataSecurityExtensions((YFSContext) ctx)) {
      YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeList", dseWhereClause, getTableName());
    }
    aWhereClause = dseWhereClause.toString();
    // No binds and applyDSG false, since the extensions already ran on the clause text above.
    listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, aMaxRows, columns, null, null, false);
  }

  /**
   * use the plt query builder to return back a list object.
   */
  public List listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, int aMaxRows, Set columns) {
    // These builder overloads default applyDSG to false.
    return listEntitiesWithWhereClausePS(ctx, pltQryBuilder, aMaxRows, columns, false);
  }

  public List listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, int aMaxRows, Set columns, boolean applyDSG) {
    List aList = new ArrayList();
    listEntitiesWithWhereClausePS(ctx, pltQryBuilder, aList, aMaxRows, columns, applyDSG);
    return aList;
  }

  // Skips data-security extensions on purpose and binds arr.
  public List listEntitiesWithWhereClausePS_NODSG(YFCDBContext ctx, String aWhereClause, int aMaxRows, Set columns, Object arr[]) {

    List aList = new ArrayList();
    listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, aMaxRows, columns, arr, null, false);
    return aList;
  }

   

  public List listEntitiesWithWhereClausePS(YFCDBContext ctx, String aWhereClause, int aMaxRows, Set columns, Object arr[]) {

    List aList = new ArrayList();
    listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, aMaxRows, columns, arr);
    return aList;
  }

  /**
   * Invoke previous methods, this method and all others eventually invoke the following method. Follow next method for details.
   */
  public void listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, List aList, int aMaxRows, Set columns) {
    listEntitiesWithWhereClausePS(ctx, pltQryBuilder, aList, aMaxRows, columns, false);
  }

  public void listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, List aList, int aMaxRows, Set columns,
      boolean applyDS) {
    // A startRow of 0 lists from the first row.
    listEntitiesWithWhereClausePS(ctx, pltQryBuilder, aList, 0, aMaxRows, columns, applyDS);
    return;
  }

  public void listEntitiesWithWhereClausePS(YFCDBContext ctx, String aWhereClause, List aList, int aMaxRows, Set columns, Object[] arr) {
    listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, aMaxRows, columns, arr, null, false);
    return;
  }

  public void listEntitiesWithWhereClausePS(YFCDBContext ctx, String aWhereClause, List aList, int aMaxRows, Set columns, Object[] arr,
      PLTQueryBuilder qb, boolean applyDSG) {
    listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, 0, aMaxRows, columns, arr, qb, applyDSG, false);
    return;
  }

  public void listEntitiesWithWhereClausePS(YFCDBContext ctx, String aWhereClause, List aList, int aMaxRows, Set columns, Object[] arr,
      PLTQueryBuilder qb, boolean applyDSG, boolean getDistinctRecords) {
    listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, 0, aMaxRows, columns, arr, qb, applyDSG, getDistinctRecords);
    return;
  }

  /**
   * Invoke previous methods, this method and all others eventually invoke the following method. Follow next method for details.
   */
  public void listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, List aList, int startRow, int numRecords,
      Set columns) {
    listEntitiesWithWhereClausePS(ctx, pltQryBuilder, aList, startRow, numRecords, columns, false);
    return;
  }

  public void listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, List aList, int startRow, int numRecords,
      Set columns, boolean applyDSG) {
    listEntitiesWithWhereClausePS(ctx, pltQryBuilder.getWhereClauseWithoutCheck(), aList, startRow, numRecords, columns, pltQryBuilder
        .getColumnValues(), pltQryBuilder, applyDSG, false);
    return;
  }

   
  /**
   * Method for providing a list of entities that match a given equivalent SQL where PS clause, from the database. Data security
   * extensions are applied to the where clause first.
   * 
   * @param ctx
   *          - A valid YFCDBContext that can be used to access the database.
   * @param aWhereClause
   *          - Equivalent of a SQL Where clause. This is the actual clause that goes in SQL. Ensure that only database Column names are
   *          provided here, not XML element names.
   * @param aList
   *          - A list object to hold each of the entities matching the given clause.
   * @param startRow
   *          - First row to be returned.
   * @param numRecords
   *          - Number of records to be fetched, after the first row.
   * @param columns
   *          used by listEntitiesWithWhereClausePS
   * @param arr
   *          - Array of attributes bound to the where clause.
   */
  public void listEntitiesWithWhereClausePSForPagination(YFCDBContext ctx, String aWhereClause, List aList, int startRow, int numRecords,
      Set columns, Object arr[]) {

    // Runs the beforeList extensions on the clause text, then lists the page beginning at
    // startRow, with no further extension pass.
    StringBuffer dseWhereClause = new StringBuffer();
    if(aWhereClause != null)
    	dseWhereClause = new StringBuffer(aWhereClause);
    if ( applyDataSecurityExtensions((YFSContext) ctx)) {
      YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeList", dseWhereClause, getTableName());
    }
    aWhereClause = dseWhereClause.toString();
    listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, startRow, numRecords, columns, arr, null, false, false);
    return;
  }










	// Offset in the key at which addInstanceNoSuffix inserts the instance number.
	private static int keyInstanceNoOffset = 12;	

	// Read from configuration when each home is created, default N; only a value that Utils.isTrue
	// accepts turns the instance-number insertion on.
	private String suffixKey_Property = YFCConfigurator.getInstance().getProperty("SUFFIX_KEY_WITH_INSTANCE_NO","N"); 

	private void listEntitiesWithWhereClausePS(YFCDBContext ctx, String aWhereClause, List aList, int startRow,int numRecords, Set columns, Object[] arr, PLTQueryBuilder qb, boolean applyDSG,boolean getDistinctRecords) {
		listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, startRow, numRecords, columns, arr, qb, applyDSG, getDistinctRecords, false);
	}

	// Selects only the first key attribute and Modifyts for every matching row, with no row limit,
	// and fills aList with DEStruct entries.
	public void listModifyTsWithWhereClausePSForDE(YFCDBContext ctx, PLTQueryBuilder qb, List aList){
		Set<String> columns  = new TreeSet<String>();
		columns.add(getPrimaryKeyAttrNames()[0]);
		columns.add("Modifyts");
		listEntitiesWithWhereClausePS(ctx, qb.getWhereClauseWithoutCheck(), aList, 0, Integer.MAX_VALUE, columns, qb.getColumnValues(), qb,false,false,true);	
	}

	// Shared list path: records the table as accessed, rejects a negative count with YFC0012,
	// scopes shared tables by entity name, and builds the SELECT before handing it to
	// listEntitiesWithSelectPS.
	private void listEntitiesWithWhereClausePS(YFCDBContext ctx, String aWhereClause, List aList,	int startRow, int numRecords, Set columns, Object[] arr, PLTQueryBuilder qb, boolean applyDSG, boolean getDistinctRecords, boolean de) {
		ctx.addTableToAccessedList(getTableCode());
		
		if (numRecords < 0){
			YFCException ex = new YFCException("YFC0012");
			ex.setAttribute("MaximumRecordsPassed", ""+numRecords);
			throw ex;
		}
		int aMaxRows = startRow + numRecords;
		if (isSharingTable())
		{
			StringBuffer buffer = new StringBuffer(aWhereClause);
			arr = appendEntityName(buffer, arr);
			aWhereClause = buffer.toString();
		}

		String select = getSelectStmt(columns,getDistinctRecords) + aWhereClause;
		
		listEntitiesWithSelectPS(ctx, select, aList, startRow, numRecords,arr, qb, applyDSG,de);		
	}

	// Takes a complete SELECT rather than a where clause, so the extensions see the whole
	// statement text.
	public void listEntitiesWithSelectPSForPagination(YFCDBContext ctx, String select, List aList,	int startRow, int numRecords, Object[] arr) {
		if (applyDataSecurityExtensions((YFSContext)ctx)) {
			StringBuffer dseSelect = new StringBuffer(select);
			(YFCDSExtensionPointRegistry.getInstance()).invokeExtensions(ctx, "beforeList", dseSelect,getTableName());
			select = dseSelect.toString();
		}
		listEntitiesWithSelectPS(ctx, select, aList, startRow, numRecords,arr, null, false,false);
	}


	// When applyDSG is set, the extensions run on the given builder if there is one, otherwise on
	// a new builder around the SQL and binds; both are then read back, so an extension can add
	// text and parameters.
	private void listEntitiesWithSelectPS(YFCDBContext ctx, String select, List aList, int startRow, int numRecords, Object[] arr, PLTQueryBuilder qb, boolean applyDSG, boolean de) {
		if(applyDSG && applyDataSecurityExtensions((YFSContext)ctx)) {
			if (qb == null) {
				PLTQueryBuilder newqb = new PLTQueryBuilder(select, arr);
				(YFCDSExtensionPointRegistry.getInstance()).invokeExtensions(ctx, "beforeList", newqb,getTableName());
				select = newqb.getWhereClauseWithoutCheck();
				arr = newqb.getColumnValues();
			} else {
				(YFCDSExtensionPointRegistry.getInstance()).invokeExtensions(ctx, "beforeList", qb,getTableName());
				select = qb.getWhereClauseWithoutCheck();
				arr = qb.getColumnValues();
			}				
		}
		listEntitiesWithSelectPS(ctx, select, aList, startRow, numRecords, arr, de);
	}


	protected void listEntitiesWithSelectPS(YFCDBContext ctx, String select, List aList,	int startRow, int numRecords, Object[] arr) {
		listEntitiesWithSelectPS(ctx, select, aList, startRow, numRecords, arr, false);
	}

	// The statement is capped at startRow+numRecords rows and the first startRow rows are skipped,
	// so normally at most numRecords rows are added, unless setMaxRows lifts the cap. Example:
	// startRow 20 and numRecords 10 give a cap of 30 and return rows 21 to 30.
	protected void listEntitiesWithSelectPS(YFCDBContext ctx, String select, List aList,	int startRow, int numRecords, Object[] arr, boolean de) {
		PLTQueryBuilder.checkForIllegalStrings(select);

		int aMaxRows = startRow + numRecords;
		Statement stmt = null;
		//select operation on the Statement
		ResultSet rs = null;

		try
		{
			startTimer(getClass().getName()
					+ ".listWithWhere : "
					+ "Executing on EntityDBHome, Fetching from Database: "
					+ select);

			if(YFCLogUtil.isSqldebugEnabled() || sqlLogger != null || debug > 50)
			{
				sqlLog(getFullSQL(select, arr, false));
			}

			// A PreparedStatement is used when there are bind values; otherwise a plain Statement
			// runs the text.
			if (arr != null && arr.length > 0)
			{
				stmt = createPreparedStatementForList(ctx,aMaxRows,select);
				setObjectsIntoPS(ctx, stmt, arr);
				rs = ((PreparedStatement) stmt).executeQuery();
			}
			else
			{
				stmt = createStatementForList(ctx, aMaxRows);
				rs =stmt.executeQuery(select);
			}

			startTimer(getClass().getName()	+ ".listWithWhere : "	+ "reading from ResultSet");
			// rnum++ < startRow is tested before next(), so exactly startRow rows are read and
			// dropped; startRow 0 reads none.
			int rnum=0;

			// skip the rows before startRow
			while ((rnum++<startRow)&&rs.next());

			rnum=0;
			boolean keepGoing = true;
			// Indexed lists are filled by the subclass hook, which throws here unless overridden.
			if(aList instanceof SCIndexedEntityList)
			{
				SCIndexedEntityList oList = (SCIndexedEntityList) aList;

				populateEntityListFromRS(ctx, rs, oList, aMaxRows);
			}
			else
			{
				getListFromRS(ctx, rs, aList, aMaxRows,de);
			}

			// For PLT_PROPERTY the result count is logged only at verbose level.
			if(!"PLT_PROPERTY".equals(getTableName())||cat.isVerboseEnabled()) {
				cat.debug("listWithWhere result count: " + aList.size());
			}
			endTimer(getClass().getName() + ".listWithWhere : "+ "reading from ResultSet", " ");
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
			YFCDBException dbex = getYFCException(ctx,ex,ctx.getDBType(getTableCode()), getTableCode());
			dbex.setSqlStatement(getFullSQL(select, arr, true));

			throw dbex;
		}

		finally
		{
			endTimer(getClass().getName() + ".listWithWhere", " ");
			try
			{
				if (rs != null)
				{
					rs.close();
				}
			}
			catch (SQLException e)
			{
				throw new YFCDBException(e);
			}
			closeStatement(stmt);
		}
	}

	// Builds readable SQL for logs and error messages by putting each bind value in place of its ?
	// in order; it does so only when forced or when SQL debug is on. Strings are quoted without
	// escaping, so the text is for display, not for running.
	protected String getFullSQL(String select, Object[] arr, boolean ignoresqldebugcheck)
	{
		if(arr == null || arr.length == 0 ) {
			return select;		
		}

		if((ignoresqldebugcheck) || (YFCLogUtil.isSqldebugEnabled())){
			// if arr and select are not properly matching, this will result in incorrect SQL.
			String sql = "Prepared Statement - "+select;			
			int startIndex = 0;		
			for(int i=0; i< arr.length; i++) {				 			
				// The search resumes after the inserted value, so a ? inside a substituted string
				// is not taken as a placeholder. Example: binds 'a?' and 5 into X=? AND Y=? give
				// X='a?' AND Y=5.
				int index = sql.indexOf("?",startIndex);
				if(index < 0) {
					return sql;
				}
				String partBefore = sql.substring(0,index);
				String partAfter = sql.substring(index+1);
				YFCAttrType attr = (YFCAttrType)arr[i];
				String value = null;			
				if(attr.dataType.equals("String")) {
					value = "'"+(String)attr.value+"'"; 
				}
				else if(attr.dataType.equals("double")) {
					double adble = ((Double)attr.value).doubleValue();
					value = adble + "";
				}
				else if(attr.dataType.equals("long")) {
					long alng = ((Long)attr.value).longValue();
					value = alng + "";					
				}
				else if(attr.dataType.equals("YTimestamp") || attr.dataType.equals("YDate")) {
					YFCDate oTs = (YFCDate)attr.value;
					value = oTs.getString();
				}
				else if(attr.dataType.equals("YTime")) {
					com.pelmevel.yfc.date.YTime aT = (com.pelmevel.yfc.date.YTime)attr.value; 
					value = aT.getString();
				}
				else {
					value = attr.value.toString();
				}
				if(value != null) {
					startIndex = index + value.length();
				}
				sql = partBefore + value + partAfter;
			}
			return sql;
		}
		return select;	
	}	

	// YFCQuery builds the clause for complex element queries, using this home to look up columns.
	protected final String getComplexWhereClause(YFCElement aElm, String tableCode) {
		YFCQuery oQuery = new YFCQuery(aElm, tableCode, this);
		return oQuery.getWhereClause();
	}

	/**
	 * Appends the where clauses built from the DataSecurity and ComplexQuery child elements of the element.
	 * @param sbuf
	 * @param element
	 */
	protected final void addAdvancedWhereClause(StringBuffer sbuf, YFCElement element, String tableCode) {
		//Data Security
		addComplexQuery(sbuf, element, tableCode,"DataSecurity");

		// Data-security conditions go first, then the general complex query, each read from its
		// own child element.
		addComplexQuery(sbuf, element, tableCode,"ComplexQuery");
	}

	// Appends the literal clause that YFCQuery builds from the named child. When the buffer is
	// empty, a seed makes the leading connective valid without changing the result: (1 = 1) before
	// a clause that starts with AND, and (1 != 1) otherwise, which leaves a leading OR unchanged.
	private final void addComplexQuery(StringBuffer sbuf, YFCElement element, String tableCode,String nodeName){
		String datasecurityWhereClause;
		boolean notFirst = (sbuf.length() != 0);

		YFCElement datasecurity = element.getChildElement(nodeName);

		if (datasecurity != null) {
			datasecurityWhereClause = getComplexWhereClause(datasecurity, tableCode);

			if (!isVoid(datasecurityWhereClause)) {
				if (notFirst) {
					sbuf.append(" "+datasecurityWhereClause+" ");
				} else {
					if (datasecurityWhereClause.trim().startsWith("AND")) {
						// If a leading AND exists, have a preceding 1 = 1
						sbuf.append(" (1 = 1) "+datasecurityWhereClause+" ");
					}
					else {
						sbuf.append(" (1 != 1) " + datasecurityWhereClause+" ");
					}
				}
			}
		}
	}

	// Per-home cache statistics; nothing in this class increments them.
	protected long accessCount = 0;
	protected long hitCount = 0;

	protected long cachedSize = 0;


	/**
	 * This method returns the accessCount.
	 */
	public long getAccessCount() {
		return accessCount;
	}

	public long getHitCount() {
		return hitCount;
	}

	public void clearCounts() {
		accessCount = 0;
		hitCount = 0;
	}


	// Returns the protected count field, which other code keeps up to date.
	public long getCachedCount() {
		return count;
	}


	public long getCacheSize() {
		return cachedSize;
	}


	public void setCacheSize(long cacheSize) {
		cachedSize = cacheSize;
	}
	public void registerCacheChangeListener(CacheChangeListener aListener) {
	}


	// Builds a cache key from the clause, each bind's string form, the start row, the row limit
	// and the pool id resolved for this table, ending like ...|0|50|<pool id>, so the same query
	// on different pools gets different keys.
	protected String getWhereClauseHashKey(YFCDBContext ctx, String s, Object[] arr, int startRow, int maxRows)
	{
		StringBuffer sBuf = new StringBuffer(s);
		if (arr != null)
		{
			for(int i=0; i<arr.length; i++)
			{
				YFCAttrType o = (YFCAttrType)arr[i];
				sBuf.append(o.toString());
			}
		}

		sBuf.append('|').append(startRow);
		sBuf.append('|').append(maxRows);

		String partitionId = ctx.getPoolResolver().pushPartition("getWhereClauseHashKey");
		try
		{
			addFacts(ctx);
			sBuf.append('|').append(ctx.getPoolResolver().getPoolId());
		}
		catch (SQLException e)
		{
			throw new YFCDBException(e);
		}
		finally
		{
			ctx.getPoolResolver().popPartition(partitionId);
		}

		return sBuf.toString();
	}


	public boolean isDataSecurityEnabled() {
		return false;
	}

	// Cached column name of the first key attribute found; it stays null, and is searched for
	// again on each call, when no attribute is a key.
	private String sPrimaryKeyCol = null;
	protected String getPrimaryKeyColumn() {
		if(sPrimaryKeyCol == null){
			Iterator i = getAttributeNames().iterator();
			while(i.hasNext()) {
                String name = (String)i.next();
                Attribute a = getAttribute(name);
				if(a.primaryKey) {
					sPrimaryKeyCol = a.columnName;
					break;
				}
			}
		}
		return sPrimaryKeyCol;
	}


	// Calls selectWithPK(YFCDBContext, String) on the concrete home by reflection; a missing
	// method, or any failure inside it, becomes a YFCException with Method and Class attributes.
	public YFCEntity selectEntityWithPK(YFCDBContext ctx, String keyValue) throws YFCDBException {
		try {
			java.lang.reflect.Method oMth = getClass().getMethod("selectWithPK", new Class[] {com.pelmevel.yfc.dblayer.YFCDBContext.class, String.class });
			if(oMth == null){
				throw new Exception("method selectWithPK is null");
			}
			return (YFCEntity) oMth.invoke(this, new Object[] {ctx, keyValue});
		}
		catch (Exception ex) {
			YFCException yex =  new YFCException(ex);
			yex.setAttribute("Method", "selectWithPK");
			yex.setAttribute("Class", getClass().getName());
			throw yex;
		}
	}

	// This method must be overriden
	public YFCEntity selectWithKey(YFCDBContext ctx, YFCElement element) {
		throw new UnsupportedOperationException();
	}

	// Only computes the table list that getTablesToListenFor parses out of the clause.
	public final void registerChildDBCacheListeners(String whereClause)
	{
		List oList = getTablesToListenFor(whereClause);
		if (oList == null || oList.size() == 0)
		{
			return;
		}
	}


	protected List getTablesToListenFor(String whereClause)
	{
		YFCWhereClauseHandler oHndl =  new YFCWhereClauseHandler(whereClause);
		return oHndl.getTableListFromWhereClause();
	}



	// Both setters synchronize on the class, and the maps themselves are synchronized wrappers.
	protected static final synchronized void setDBHomeInstance(String tableName, YFCEntityDBHome dbHome){
		oDbHomeMap.put(tableName, dbHome);
	}
	public static YFCEntityDBHome getDBHomeInstance(String tableName){
		return (YFCEntityDBHome)oDbHomeMap.get(tableName);
	}

	protected static final synchronized void setBaseDBHomeInstance(String tableName, YFCEntityDBHome dbHome){
		oDbHomeFullMap.put(tableName, dbHome);
	}
	// Returns the oDbHomeMap entry when there is one, otherwise the oDbHomeFullMap entry or null.
	public static YFCEntityDBHome lookupDBHome(String tableName){
		YFCEntityDBHome dbHome =  getDBHomeInstance(tableName);
		if (dbHome == null)
		{
			return oDbHomeFullMap.get(tableName);
		}
		else {
			return dbHome;
		}
	}

	protected static final void setSubclassDBHomeInstance(String entityName, YFCEntityDBHome dbHome){
		oSubclassDBHomeMap.put(entityName, dbHome);
	}
	public static YFCEntityDBHome getSubclassDBHomeInstance(String entityName){
		return oSubclassDBHomeMap.get(entityName);
	}

	protected static final void setSubclassBaseDBHomeInstance(String entityName, YFCEntityDBHome dbHome){
		oSubclassDBHomeFullMap.put(entityName, dbHome);
	}
	public static YFCEntityDBHome lookupSubclassDBHome(String entityName){
		YFCEntityDBHome dbHome =  getSubclassDBHomeInstance(entityName);
		if (dbHome == null)
		{
			return oSubclassDBHomeFullMap.get(entityName);
		}
		else {
			return dbHome;
		}
	}

	/**
	 * This method checks whether the current entity is being cached.
	 */
	public boolean isBeingCached(){
		// Asks the cache manager whether its Database cache holds this home's class name.
		return YFCCacheManager.getInstance().isBeingCached("Database", getClass().getName());
	}

	public void setIndexHint (String indexHint) {
		IndexHintThreadLocal.set(indexHint);
	}
	// Returns the hint and clears it for this thread, so it reaches at most one SELECT; an unset
	// hint is the empty string.
	public String getIndexHint () {
		String indexHintTemp = (String)IndexHintThreadLocal.get();
		IndexHintThreadLocal.set("");
		return indexHintTemp;
	}

	// Public entry point to key generation; the same as getUniqueKey.
	public String getKey(YFCDBContext ctx,String serviceName) {
		return getUniqueKey(ctx,serviceName);
	}

	// A random key type gets a two-digit random value, and a node-based one the database node
	// number, inserted at the subclass's insertion point (10 by default); other key types return
	// unchanged. The key is then cut back by deleting characters in the middle: one at length 25,
	// up to four at length 28.
	private String addKeyTypePrefix(YFCDBContext ctx,StringBuffer oBuf, ColonyPool cp){
		String keyEnhancementBits = null;
		int keyOffset = 0;

		if (YFCEntityDBHome.this.getKeyType() == Entity.KeyType.random) {
			keyEnhancementBits  = getRandomPrefix();
			keyOffset = YFCEntityDBHome.this.getRandomKeyInsertionPoint();
		}
		else if(YFCEntityDBHome.this.getKeyType() == Entity.KeyType.nodebased) {
			keyOffset = YFCEntityDBHome.this.getNodebasedKeyInsertionPoint();
			keyEnhancementBits = getDBNodeNumberPrefix(ctx,YFCEntityDBHome.this.getTableCode(),cp);
		}
		else {
			return oBuf.toString();
		}
		// Add the key type enhancement bits:
		oBuf.insert(keyOffset,keyEnhancementBits);

		// Keep the number of digits constant
		if(oBuf.length() == 25) {
			// Example: a 24-character key plus a two-digit prefix is 26 long, so the characters at
			// 16 and 17 go and 24 remain.
			oBuf.replace(15,16,"");
		}
		else if(oBuf.length() == 26){
			oBuf.replace(16,18,"");
		}
		else if(oBuf.length() == 27){
			oBuf.replace(17,20,"");
		}
		else if(oBuf.length() == 28){
			oBuf.replace(18,22,"");
		}

		return oBuf.toString();
	}

	// this method return the database node number
	public String getDBNodeNumberPrefix(YFCDBContext ctx, String tableName, ColonyPool cp){
		// Returns the node number stored on the context for the pool, querying it only when none
		// is stored. Only types 3 and 1 have a query; other types get null and nothing is stored.
		// A failed query falls back to 01 with a warning, and that value is stored too.
		String dbNodeNumber;

		// Check if a Node number has already been associated with the current thread
		dbNodeNumber = ctx.getNodeNumber(cp);

		if (dbNodeNumber != null )
		{
			return dbNodeNumber;
		}

		String sql= null;

		if(ctx.getDBType(tableName) == 3) {
			sql = "SELECT CURRENT MEMBER";
		} else if (ctx.getDBType(tableName) == 1){
			sql = "SELECT sys_context('USERENV', 'INSTANCE') FROM dual";
		} else {
			//If oracle / DB2 use the above sqls to setDBNodeNumber else return null;
			return null;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = createPreparedStatementForList(ctx, 1, sql);
			if(ps.execute()) {
				rs = ps.getResultSet();
				if(rs.next()) {
					dbNodeNumber =  rs.getString(1);
				}
			}
		}
		catch(SQLException e)
		{
			dbNodeNumber =  "01";
			cat.warn(G11N.getString("resources/afc", "KeyType is set to NodeBased,  but the queries for setting up Node Number are failing!  Setting Node Number to '01'."));
		}
		finally
		{
			if(rs != null) { try {rs.close();} catch (Exception e) {;}}
			if(ps != null) { try {ps.close(); } catch (SQLException e) {;}}
		}

		// Set the node number in the application context
		ctx.setNodeNumber(cp, dbNodeNumber);
		return dbNodeNumber;
	}

	// With colonies enabled and a configured colony for the resolver's colony id, the colony's
	// prefix overwrites the first two characters of the key; otherwise the key is unchanged.
	private String addColonyPrefix(YFCDBContext ctx, StringBuffer oBuf) {
		String colonyId;
		if(ColonyUtil.isEnabled()) {
			colonyId = ctx.getPoolResolver().getColonyId();

			cat.verbose("ColonyId=" + colonyId);
			String colonyPKPrefix = "20"; //Default Prefix for the Default Colony.
			if (colonyId != null) {
				Colony colony = ColonyConfig.getInstance().getColony(ctx, colonyId);
				// If no colony is found in the config, this will be null.
				if (colony != null) {
					colonyPKPrefix = colony.getPkPrefix();
					oBuf.replace(0,2,colonyPKPrefix);
				}
			}
		}
		return oBuf.toString();
	}

	// When enabled, inserts the instance number at offset 12. For key types other than random and
	// nodebased the key is then cut back: at 25 characters one character at 16 goes, at 26 the two
	// at 16 and 17; random and nodebased keys are cut back later in addKeyTypePrefix. The result
	// is trimmed.
	private  String addInstanceNoSuffix(StringBuffer oBuf) {
		if(Utils.isTrue(suffixKey_Property)) {
			String instanceNo = YFCInstanceNoLoader.getInstanceNo();
			oBuf.insert(keyInstanceNoOffset,instanceNo);

			// This is done again to keep the digits constant

			if(!(getKeyType() == Entity.KeyType.random || getKeyType() == Entity.KeyType.nodebased)){
				if(oBuf.length() == 25) {
					oBuf.replace(16,17,"");
				}
				else if(oBuf.length() == 26){
					oBuf.replace(16,18,"");
				}
			}		
		}		
		return oBuf.toString().trim();
	}


    
    // nextInt(99) gives 0 to 98, written with two digits, so the prefix runs from 00 to 98.
    private String getRandomPrefix() {
        int number = rndGen.nextInt(randupto);
        String x;
        // The DecimalFormat is shared by all callers of this home, so formatting is serialized on
        // it.
        synchronized (fmt) {
			x=fmt.format(number);
        }
        return x;
    }
    // Adds one field's condition to a literal where clause when the element has the field, its
    // From or To bound, or its QryType. With no operator given and a value present, EQ is used.
    // Case-insensitive search uses the lower-cased shadow column (ENABLED) or both columns joined
    // with OR (MIXED). The text is parenthesised and, when notFirst, preceded by conditionOp; the
    // return tells the next field whether it needs a connective.
    protected boolean addWhereClauseForNonDateDT(String sJavaDataType, String tableCode, StringBuffer sbuf, String aname,
    		String xmlName, YFCElement nodeElem, String conditionOp, String sColumnName, boolean isConfiguredForTS, String sTSIndexName, boolean isNullable, boolean notFirst, boolean isCaseInsensitive, String shadowColumn, boolean isInUpperCaseOnly) {
    	boolean include = nodeElem.hasAttribute(xmlName) || nodeElem.hasAttribute("From" + xmlName) || nodeElem.hasAttribute("To"+xmlName) || nodeElem.hasAttribute(xmlName + "QryType");
        if (!include) {
            return notFirst;
        }

        if ("long".equalsIgnoreCase(sJavaDataType)) {
        	long lNumber = nodeElem.getLongAttribute(xmlName);
        }
        if ("double".equalsIgnoreCase(sJavaDataType)) {
        	double lNumber = nodeElem.getDoubleAttribute(xmlName);
        }
        String searchMode = null;
        if (isCaseInsensitive) {
        	 searchMode = getCaseInsensitiveSearchMode(sColumnName);
        }
        
        // isInUpperCaseOnly upper-cases the value before any lower-casing for the shadow column.
        String anameValue = nodeElem.getAttribute(xmlName);
        if(isInUpperCaseOnly){
        	anameValue = anameValue == null ? null : anameValue.toUpperCase();
        }
        String anameValueLC = null;
        if (isCaseInsensitive) {
       	 anameValueLC = anameValue != null ? anameValue.toLowerCase() : null;
        }
    	String anameOP = nodeElem.getAttribute(xmlName + "QryType");

        if (isVoid(anameOP) && !isVoid(anameValue)) {
            anameOP = "EQ";
        }

        // Note that anamevalue and anameop could both be null. This could
        // be the case if the child exists.
        if (!isVoid(anameOP) && !isVoid(anameValue) || "BETWEEN".equals(anameOP) || "VOID".equals(anameOP) || "NOTVOID".equals(anameOP)
                || isNullable && ("ISNULL".equals(anameOP) || "NOTNULL".equals(anameOP))) {
            // Marks where this field's text starts, so the parentheses and connective can be
            // inserted around it afterwards.
            final int bufPosition = sbuf.length();
            boolean addedCondition = true;
            if ("BETWEEN".equals(anameOP)) {
                String anamevalue1 = nodeElem.getAttribute("From" + xmlName);
                String anamevalue2 = nodeElem.getAttribute("To" + xmlName);
                // BETWEEN reads From<name> and To<name>; addCondition leaves out a side whose
                // value is void.
                if (isCaseInsensitive && ("ENABLED".equals(searchMode) || "MIXED".equals(searchMode))) {
                	if(isCaseInsensitive && "ENABLED".equals(searchMode)){
                		String anameValue1LC = anamevalue1 == null ? null : anamevalue1.toLowerCase();
                		String anameValue2LC = anamevalue2 == null ? null : anamevalue2.toLowerCase();
                		addedCondition = addCondition(sbuf, anameValue1LC, anameValue2LC, anameOP, tableCode + "." + shadowColumn, sJavaDataType, isNullable);
                	}else if(isCaseInsensitive && "MIXED".equals(searchMode)){
                		String anameValue1LC = anamevalue1 == null ? null : anamevalue1.toLowerCase();
                		String anameValue2LC = anamevalue2 == null ? null : anamevalue2.toLowerCase();
                		addedCondition = addCondition(sbuf, anamevalue1, anamevalue2, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable);
                		sbuf.append( " OR ");
                		addedCondition = addCondition(sbuf, anameValue1LC, anameValue2LC, anameOP, tableCode + "." + shadowColumn, sJavaDataType, isNullable);
                	}
                } else {
                	addedCondition = addCondition(sbuf, anamevalue1, anamevalue2, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable);
                }
            } else {
            	// ENABLED queries only the shadow column with the lower-cased value; MIXED joins
            	// the plain column and value with the shadow column and lower-cased value through
            	// OR; any other mode, such as DISABLED, queries the plain column as given.
            	if (isCaseInsensitive && ("ENABLED".equals(searchMode) || "MIXED".equals(searchMode))) {
                	if(isCaseInsensitive && "ENABLED".equals(searchMode)){
                		anameValue = anameValue == null ? null : anameValue.toLowerCase();
                		addedCondition = addCondition(sbuf, anameValueLC, null, anameOP, tableCode + "." + shadowColumn, sJavaDataType, isNullable, isConfiguredForTS);
						isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                	}else if(isCaseInsensitive && "MIXED".equals(searchMode)){
                		addedCondition = addCondition(sbuf, anameValue, null, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS);
                		isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
						sbuf.append( " OR ");
                		addedCondition = addCondition(sbuf, anameValueLC, null, anameOP, tableCode + "." + shadowColumn, sJavaDataType, isNullable, isConfiguredForTS);
                		isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                	}
                } else {
                	addedCondition = addCondition(sbuf, anameValue, null, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS);
                isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                }
            }
            // Example with conditionOp AND: T.C = 'x' becomes AND ( T.C = 'x' ), which keeps an OR
            // from MIXED or from nullable NE inside the parentheses.
            if (notFirst && addedCondition) {
                sbuf.insert(bufPosition, " " + conditionOp + " ( ");
                sbuf.append(" ) ");
            } else if (addedCondition) {
                sbuf.insert(bufPosition, " ( ");
                sbuf.append(" ) ");
                notFirst = true;
            }
        }
        return notFirst;
    }
	
    
    // Consumes the shared flag: when it is set, the text-index hint for the table and index is
    // stored in this home's thread-local hint, and false is returned for the caller to store back.
    private boolean addHint(boolean isHintNeeded, String tableCode, String sTSIndexName) {
		if (isHintNeeded) {
			String hint = YFCQueryBuilder.fetchTextIndexHint(tableCode, sTSIndexName);
			setIndexHint(hint);
			isHintNeeded = false;
		}
		return isHintNeeded;
	}
	// Builder form of the method above: values are typed objects bound as parameters, and
	// addCondition adds the connective and parentheses itself, so only the MIXED branches open and
	// close an outer parenthesis here. notFirst becomes true once any condition was added.
	protected boolean addWhereClauseForNonDateDT(String sJavaDataType, String tableCode, PLTQueryBuilder pltQueryBuilder, String aname,
        String xmlName, YFCElement nodeElem, String conditionOp, String sColumnName, boolean isConfiguredForTS, String sTSIndexName, boolean isNullable, boolean notFirst, boolean isCaseInsensitive, String shadowColumn, boolean isInUpperCaseOnly, boolean isCharField) {

        boolean include = nodeElem.hasAttribute(xmlName) || nodeElem.hasAttribute("From" + xmlName) || nodeElem.hasAttribute("To"+xmlName) || nodeElem.hasAttribute(xmlName + "QryType");
        if (!include) {
            return notFirst;
        }
        
        // Numeric types become Long, Double or Integer; a void attribute value is returned as is.
        Object anameValue = getNondateDataFromNodeElement(nodeElem, xmlName, sJavaDataType);
        if(isInUpperCaseOnly){
        	anameValue = anameValue == null ? null : ((String)anameValue).toUpperCase();
        }
        String searchMode = null;
        if (isCaseInsensitive) {
          	 searchMode = getCaseInsensitiveSearchMode(sColumnName);
           }
        Object anameValueLC = null;
        if (isCaseInsensitive) {
       	 anameValueLC = anameValue != null ? ((String)anameValue).toLowerCase() : null;
        }
        String anameOP = nodeElem.getAttribute(xmlName + "QryType");

        if (isVoid(anameOP) && !isVoid(anameValue)) {
            anameOP = "EQ";
        }

        // Note that anamevalue and anameop could both be null. This could
        // be the case if the child exists.
        boolean	addedCondition = false;
        if (!isVoid(anameOP) && !isVoid(anameValue) || "BETWEEN".equals(anameOP) || "VOID".equals(anameOP) || "NOTVOID".equals(anameOP)
                || isNullable && ("ISNULL".equals(anameOP) || "NOTNULL".equals(anameOP))) {
            if ("BETWEEN".equals(anameOP)) {
            	Object anamevalue1 = getNondateDataFromNodeElement(nodeElem, "From" + xmlName, sJavaDataType);
            	Object anamevalue2 = getNondateDataFromNodeElement(nodeElem, "To" + xmlName, sJavaDataType);
                if (isCaseInsensitive && ("ENABLED".equals(searchMode) || "MIXED".equals(searchMode))) {
                	if(isCaseInsensitive && "ENABLED".equals(searchMode)){
                		Object anameValue1LC = anamevalue1 == null ? null : ((String)anamevalue1).toLowerCase();
                		Object anameValue2LC = anamevalue2 == null ? null : ((String)anamevalue2).toLowerCase();
						
                		addedCondition = addCondition(this,
								pltQueryBuilder, anameValue1LC, anameValue2LC, anameOP,
                				tableCode + "." + shadowColumn, sJavaDataType,
                				isNullable, false, notFirst, conditionOp, isCharField);
                	}else if(isCaseInsensitive && "MIXED".equals(searchMode)){
                		Object anameValue1LC = anamevalue1 == null ? null : ((String)anamevalue1).toLowerCase();
                		Object anameValue2LC = anamevalue2 == null ? null : ((String)anamevalue2).toLowerCase();
						// When notFirst, conditionOp + " ( " makes the first part AND ( ( T.C = ?
						// ), the shadow part adds OR ( T.S = ? ), and the closing parenthesis
						// below ends the group.
						if (notFirst) {
							addedCondition = addCondition(this,
									pltQueryBuilder, anamevalue1, anamevalue2,
									anameOP, tableCode + "." + sColumnName,
									sJavaDataType, isNullable, false,
									notFirst, conditionOp + " ( ", isCharField);
						} else {
							pltQueryBuilder.appendOpenParenthesis();
							addedCondition = addCondition(this,
									pltQueryBuilder, anamevalue1, anamevalue2,
									anameOP, tableCode + "." + sColumnName,
									sJavaDataType, isNullable, false,
									notFirst, conditionOp, isCharField);
						}
						
						addedCondition = addCondition(this,
								pltQueryBuilder, anameValue1LC, anameValue2LC,
								anameOP, tableCode + "." + shadowColumn,
								sJavaDataType, isNullable, false, true, "OR",
								isCharField);
						pltQueryBuilder.appendCloseParenthesis();
                	}
                } else {
					addedCondition = addCondition(this,
							pltQueryBuilder, anamevalue1, anamevalue2,
							anameOP, tableCode + "." + sColumnName,
							sJavaDataType, isNullable, false, notFirst,
							conditionOp, isCharField);
                }
            } else {
                if (isCaseInsensitive && ("ENABLED".equals(searchMode) || "MIXED".equals(searchMode))) {
                	if(isCaseInsensitive && "ENABLED".equals(searchMode)){
						addedCondition = addCondition(this, pltQueryBuilder,
								anameValueLC, null, anameOP, tableCode	+ "."
										+ shadowColumn, sJavaDataType,
								isNullable, isConfiguredForTS, notFirst,
								conditionOp, isCharField);
						isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
					} else if (isCaseInsensitive && "MIXED".equals(searchMode)) {
						if (notFirst) {
							addedCondition = addCondition(this,
									pltQueryBuilder, anameValue, null, anameOP,
									tableCode + "." + sColumnName,
									sJavaDataType, isNullable, isConfiguredForTS,
									notFirst, conditionOp + " (", isCharField);
						} else {
							pltQueryBuilder.appendOpenParenthesis();
							addedCondition = addCondition(this,
									pltQueryBuilder, anameValue, null, anameOP,
									tableCode + "." + sColumnName,
									sJavaDataType, isNullable, isConfiguredForTS,
									notFirst, conditionOp, isCharField);
						}
						
						addedCondition = addCondition(this,
								pltQueryBuilder, anameValueLC, null,
								anameOP, tableCode + "." + shadowColumn,
								sJavaDataType, isNullable, isConfiguredForTS,
								true, " OR ", isCharField);
						pltQueryBuilder.appendCloseParenthesis();
						isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                	}
                } else {
                	addedCondition = addCondition(this, pltQueryBuilder, anameValue, null, anameOP, tableCode + "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS, notFirst, conditionOp, isCharField);
                isHintNeeded = addHint(isHintNeeded, tableCode, sTSIndexName);
                }
            }
            
        }
        
        if (addedCondition && !notFirst) {
        	notFirst = true;
        }
        return notFirst;
    }
	

	// Returns the raw string unless the Java type is long, double or integer and the attribute has
	// a value.
	protected Object getNondateDataFromNodeElement(YFCElement nodeElem, String xmlName, String sJavaDataType) {
		String val = nodeElem.getAttribute(xmlName);
		//long/double/int types should return void if attribute doesn't have a value.
		//To fix data type errors while building query, it is better to return void
		if(YFCCommon.isVoid(val))return val;
		
		Object anameValue = null;
        if ("long".equalsIgnoreCase(sJavaDataType)) {
        	anameValue = nodeElem.getLongAttribute(xmlName);
        } else if ("double".equalsIgnoreCase(sJavaDataType)) {
        	anameValue = nodeElem.getDoubleAttribute(xmlName);
        } else if("integer".equalsIgnoreCase(sJavaDataType)){
        	anameValue = nodeElem.getIntAttribute(xmlName);
        } else {
        	anameValue = val;
        }
		return anameValue;
	}

	// Seeded with the time the home was created; getRandomPrefix draws from it.
	private Random        rndGen     = new Random(System.currentTimeMillis());
    private DecimalFormat fmt        = new DecimalFormat("00");
	private static int randupto = 99;

    
    // The default key type leaves keys unchanged in addKeyTypePrefix; subclasses return random or
    // nodebased to change that.
    protected Entity.KeyType getKeyType() {
        return Entity.KeyType.defaultkeytype;
    }
    
    // Both insertion points default to offset 10 in the key.
    protected int getRandomKeyInsertionPoint(){
    	return 10;
    }
    
    protected int getNodebasedKeyInsertionPoint(){
    	return 10;
    }

	 // Read once at class load, default true; when false, escapeForLike returns values unchanged
	 // and no ESCAPE clause is added.
	 private static final boolean escapeLikeClauses = YFCConfigurator.getInstance().getBooleanProperty("api.escape.like.clauses", true);

   
    public void listEntitiesWithWhereClause(YFCDBContext ctx, PLTQueryBuilder builder, List aList, int aMaxRows, Set columns) {
        listEntitiesWithWhereClause(ctx, builder, aList, aMaxRows, columns, false);
    }
    // Runs the beforeList extensions on a clone of the builder, so the caller's builder is not
    // changed, then lists with applyDSG false so they do not run twice. A builder in
    // prepared-statement style passes its bind values; otherwise only its text is used.
    public void listEntitiesWithWhereClause(YFCDBContext ctx, PLTQueryBuilder builder, List aList, int aMaxRows, Set columns, boolean getDistinctRecords) {
        if (suppressHistory(ctx, "listWithWhere")) {
            return;
        }
        
        boolean applyDSG = applyDataSecurityExtensions((YFSContext) ctx);
        if (applyDSG) {
            if (builder != null) {
                builder = builder.clone();
            }
            YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeList", builder, getTableName());
        }        

        if (builder.isPreparedStatementStyle()) {
            listEntitiesWithWhereClausePS(ctx, builder.getWhereClauseWithoutCheck(), aList, aMaxRows, columns, builder.getColumnValues(), builder, false, getDistinctRecords);
        } else {
            listEntitiesWithWhereClausePS(ctx, builder.getWhereClauseWithoutCheck(), aList, aMaxRows, columns, null, null, false, getDistinctRecords);
        }
    }

    // Same pattern for a single select, with beforeSelect.
    public YFCEntity selectEntityWithWhereClause(YFCDBContext ctx, PLTQueryBuilder builder, boolean forUpd, boolean wait, Set columns) {
        boolean applyDSG = applyDataSecurityExtensions((YFSContext) ctx);
        if (applyDSG) {
            if (builder != null) {
                builder = builder.clone();
            }
            YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeSelect", builder, getTableName());
        }        
        
        if (builder.isPreparedStatementStyle()) {
            return selectEntityWithWhereClausePS(ctx, builder.getWhereClauseWithoutCheck(), forUpd, wait, columns, builder.getColumnValues(), false);
        } else {
            return selectEntityWithWhereClausePS(ctx, builder.getWhereClauseWithoutCheck(), forUpd, wait, columns, null, false);
        }
    }

    /**
     * Appends the conditions of the DataSecurity and ComplexQuery child
     * elements of the given element to the query builder.
     * @param pltQueryBuilder
     * @param element
     * @param tableCode
     */
    protected final void addAdvancedWhereClause(PLTQueryBuilder pltQueryBuilder, YFCElement element, String tableCode){
    	addComplexQuery(pltQueryBuilder, element, tableCode, "DataSecurity");
        addComplexQuery(pltQueryBuilder, element, tableCode, "ComplexQuery");
    }
    
    
    // Appends the condition YFCQuery builds from the named child, either through the catch-all
    // path or directly when the built builder has content.
    private final void addComplexQuery(PLTQueryBuilder pltQueryBuilder, YFCElement element, String tableCode, String nodeName) {
		
    	boolean notFirst = pltQueryBuilder.hasQueryAdded();
        /*
         * Getting the query attributes from input and constructing
         * where clause
         */
        YFCElement datasecurity = element.getChildElement(nodeName);
        if (datasecurity != null) {
        	if(isCatchAllFilterRequired()){
        		addCatchAllFilterForComplexQry(pltQueryBuilder, tableCode, notFirst, datasecurity);
        	}else{
        		PLTQueryBuilder datasecurityQryBldr = getComplexWhereClausePS(datasecurity, tableCode, notFirst);
        		String datasecurityWhereClause = datasecurityQryBldr.getWhereClause();
				if (datasecurityQryBldr.hasQueryAdded()) {
        		pltQueryBuilder.appendQueryBuilder(datasecurityQryBldr);
        	}
        	}
        }
	}

	// Catch-all form of the literal addComplexQuery: when nothing came before, a (1 = 1) or (1 !=
	// 1) seed goes first, depending on whether the clause starts with AND.
	private void addCatchAllFilterForComplexQry(
			PLTQueryBuilder pltQueryBuilder, String tableCode,
			boolean notFirst, YFCElement datasecurity) {
		PLTQueryBuilder datasecurityQryBldr = getComplexWhereClausePS(datasecurity, tableCode);
		String datasecurityWhereClause = datasecurityQryBldr.getWhereClause();
		if(!isVoid(datasecurityWhereClause)){
			if(notFirst){
				pltQueryBuilder.appendQueryBuilder(datasecurityQryBldr);
			}else{
				if(datasecurityWhereClause.trim().startsWith("AND")){
					pltQueryBuilder.append("(1 = 1)");
					pltQueryBuilder.appendQueryBuilder(datasecurityQryBldr);
				}else{
					pltQueryBuilder.append("(1 != 1)");
					pltQueryBuilder.appendQueryBuilder(datasecurityQryBldr);
				}
			}	
		}		
	}

	// The two-argument form passes true for addOuterJoin.
	protected final PLTQueryBuilder getComplexWhereClausePS(YFCElement aElm, String tableCode) {
		return this.getComplexWhereClausePS(aElm, tableCode, true);
	}

	protected final PLTQueryBuilder getComplexWhereClausePS(YFCElement aElm, String tableCode, boolean addOuterJoin) {
		YFCQuery oQuery = new YFCQuery(aElm, tableCode, this);
		return oQuery.getWhereClausePS(addOuterJoin);
	}

	// Builder form of countWithWhere: facts are pushed before the suppression check, and facts and
	// isolation are both restored in finally; extensions run on a clone of the builder, and a
	// suppressed history home counts 0.
	public int countWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder) {
        Object isolationState = null;
        String partitionId = addFacts(ctx);
        try {
            isolationState = ctx.getIsolationLevelState();
            if (suppressHistory(ctx, "countWithWhere")) {
                return 0;
            }
            
            boolean applyDSG = applyDataSecurityExtensions((YFSContext) ctx);
            if (applyDSG) {
                if (pltQueryBuilder != null) {
                    pltQueryBuilder = pltQueryBuilder.clone();
                }
                YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeCount", pltQueryBuilder, getTableName());
            }        

            setIsolationLevelUncommited(ctx);
            return countWithWhereRS(ctx, pltQueryBuilder);
        } finally {
            ctx.resetIsolationLevelState(isolationState);
            cleanFacts(ctx, partitionId);
        }
    }






	// Runs as a prepared statement with binds when the builder is in prepared style, otherwise as
	// literal text; here the clause is read with getWhereClause, not getWhereClauseWithoutCheck.
	public int countWithWhereRS(YFCDBContext ctx, PLTQueryBuilder pltQueryBuilder) {
		Statement statement = null;
		StringBuffer sbuf = null;
		String select = null;
		try {
			int dbtype = ctx.getDBType(getTableCode());
			if (dbtype == 5) {
				sbuf = new StringBuffer("SELECT " + getSQLComment() + " count(*) from ");
			} else {
				sbuf = new StringBuffer("SELECT " + getSQLComment() + " count(1) from ");
			}
			sbuf.append(getTableName());
			sbuf.append(' ');
			sbuf.append(getTableCode());
			sbuf.append("  ");
			sbuf.append(pltQueryBuilder.getWhereClause());

			select = sbuf.toString();
			startTimer(getClass().getName() + ".countWithWhereRS");
			sqlLog(getFullSQL(select, pltQueryBuilder.getColumnValues(), false));

			if (pltQueryBuilder.isPreparedStatementStyle()) {
				statement = prepareCallForCount(ctx, select);
				setObjectsIntoPS(ctx, statement, pltQueryBuilder.getColumnValues());
				ResultSet rs = ((PreparedStatement) statement).executeQuery();
				rs.next();
				int retVal = rs.getInt(1);
				rs.close();
				return retVal;
			} else {
				statement = createStatementForCount(ctx);
				ResultSet rs = statement.executeQuery(select);
				rs.next();
				int retVal = rs.getInt(1);
				rs.close();
				return retVal;
			}

		} catch (SQLException ex) {
			YFCDBException dbex = getYFCException(ctx, ex, ctx.getDBType(getTableCode()), getTableCode());
			dbex.setSqlStatement(sbuf.toString());
			throw dbex;
		} finally {
			try {
				endTimer(getClass().getName() + ".countWithWhereRS", " ");
				if (statement != null)
					statement.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

  /**
	 * Adds a condition into the where clause provided for the given attribute in the db home to the attributes collection
	 * 
	 * @param pltBuilder
	 *            The where clause
	 * @param value1
	 *            The value for the attribute
	 * @param value2
	 *            The second value for the attribute if "BETWEEN" is the comparison key
	 * @param op
	 *            The logical operator - EQ, VOID, NOTVOID, FLIKE, ELIKE, LIKE, BETWEEN, ISNULL, NOTNULL, LE, GE, LT,
	 *            GT, NE
	 * @param colName
	 *            the attribute name
	 * @param type
	 *            the attribute type
	 * @param notFirst
	 *            whether the condition is joined to a preceding one
	 * @param condOper
	 *            the operator joining the condition to the preceding one
	 */
	public static boolean addCondition(PLTQueryBuilder pltBuilder, Object value1, Object value2, String op, String colName,
			String type, boolean nullable, boolean tsEnabled, boolean notFirst, String condOper) {

		// Uses the home the builder reports as current, so the nullable default-value check can
		// find the attribute; isCharField is passed as null.
		return addCondition(pltBuilder.getCurrentDBHome(), pltBuilder, value1, value2, op, colName, type, nullable,
				tsEnabled, notFirst, condOper, null);

	}

   // Puts a backslash before each %, _ and backslash and sets requiresEscape[0]; values without
   // them come back unchanged and the flag is not touched. Example: 50%_off becomes 50\%\_off.
   // requiresEscape must have at least one element.
   public static String escapeForLike(String val, boolean[] requiresEscape) {
      if (escapeLikeClauses == false) {
         return val;
      }

      int i = 0;
      while (i < val.length()) {
         char c = val.charAt(i);
         switch (c) {
            case '%':
            case '_':
            case '\\':
                // From the first special character on, the rest of the string is rebuilt with
                // escapes; the part before it is copied as is.
                requiresEscape[0] = true;
                StringBuilder buff = null;
                buff = new StringBuilder(val.length() + 5);
                buff.append(val.substring(0, i));
                for (int j = i; j < val.length(); j++) {
                   char c2 = val.charAt(j);
                   switch (c2) {
                      case '%':
                      case '_':
                      case '\\':
                        buff.append('\\').append(c2);
                         break;
                      default:
                        buff.append(c2);
                   }
                }
                return buff.toString();
         }
         i++;
      }
      return val;
   }

   // Empty when the default type is 4, otherwise ESCAPE '\'.
   public static String getEscapeSuffixForLike()
   {
      if (YFCCommon.getDefaultDBType() == 4)
         return "";
      return " ESCAPE '\\' ";
   }

   /**
    * Adds a condition into the where clause provided for the given attribute in the db home to the
    * attributes collection
    *
    * @param pltBuilder
    *           The where clause
    * @param value1
    *           The value for the attribute
    * @param value2
    *           The second value for the attribute if "BETWEEN" is the comparison key
    * @param op
    *           The logical operator - EQ, VOID, NOTVOID, FLIKE, ELIKE, LIKE, BETWEEN, ISNULL,
    *           NOTNULL, LE, GE, LT, GT, NE
    * @param colName
    *           the attribute name
    * @param type
    *           the attribute type
    * @param notFirst
    *           whether the condition is joined to a preceding one
    * @param condOper
    *           the operator joining the condition to the preceding one
    * @param isCharField This indicates if the DB Field is a CHAR datatype. Value passed is true for CHAR, false otherwise.
    */
    public static boolean addCondition(PLTQueryBuilder pltBuilder, Object value1, Object value2, String op, String colName,
            String type, boolean nullable, boolean tsEnabled, boolean notFirst, String condOper, boolean isCharField) {

        // Passes no home, so the nullable default-value check cannot find the column.
        return addCondition(null, pltBuilder, value1, value2, op, colName, type, nullable, tsEnabled, notFirst,
                condOper, Boolean.valueOf(isCharField));

    }

   /**
    * Adds a condition into the where clause provided for the given attribute in the db home to the attributes collection
    * 
    * @param dbHome
    *           The db home
    * @param pltBuilder
    *           The where clause
    * @param value1
    *           The value for the attribute
    * @param value2
    *           The second value for the attribute if "BETWEEN" is the comparison key
    * @param op
    *           The logical operator - EQ, VOID, NOTVOID, FLIKE, ELIKE, LIKE, BETWEEN, ISNULL, NOTNULL, LE, GE, LT,
    *           GT, NE
    * @param colName
    *           the attribute name
    * @param type
    *           the attribute type
    * @param notFirst
    *           whether the condition is joined to a preceding one
    * @param condOper
    *           the operator joining the condition to the preceding one
    * @param isCharField This indicates if the DB Field is a CHAR datatype. Value passed is true for CHAR, false otherwise.
    */

   public static boolean addCondition(YFCEntityDBHome dbHome, PLTQueryBuilder pltBuilder, Object value1, Object value2, String op,
         String colName, String type, boolean nullable, boolean tsEnabled, boolean notFirst, String condOper, Boolean isCharField)
   {

      // Builder form of the literal addCondition: the text goes into a local buffer with ?
      // placeholders, each value is added to the builder's value list as a YFCAttrTypeRef in
      // placeholder order, and the finished text is appended to the builder in parentheses,
      // preceded by condOper when notFirst.
      StringBuffer strBuff = new StringBuffer();
      String sqlOP = null;
      boolean addEscapeSuffix[] = new boolean[1];
      addEscapeSuffix[0] = false;
      boolean retVal = false;

      // Text Search Changes
      // Get Value of Search Option Global Setting
      String runTimeParam = YFCConfigurator.getInstance().getProperty("yfs.db.textsearch");

      // Get the Value of The CATSEARCH/CONTEXT Global Setting (Oracle Only)
      String indexType = YFCConfigurator.getInstance().getProperty("yfs.db.textsearch.oracle.contexttype");
      // End Of Text Search Changes

      boolean addSecond = false;
      String secondSQLOP = null;

      if ("EQ".equals(op)) {
         sqlOP = "=";
      } else if ("NOTVOID".equals(op)) {
         sqlOP = "!=";
         // set the value to a empty "String"
         value1 = "";
      } else if ("VOID".equals(op)) {
         sqlOP = "=";
         // set the value to a empty "String"
         value1 = "";
      } else if ("GE".equals(op)) {
         sqlOP = ">=";
      } else if ("LE".equals(op)) {
         sqlOP = "<=";
      } else if ("GT".equals(op)) {
         sqlOP = ">";
      } else if ("LT".equals(op)) {
         sqlOP = "<";
      } else if ("NE".equals(op)) {
         sqlOP = "<>";
      } else if ("FLIKE".equals(op)) {
         sqlOP = "LIKE";
         // Example: FLIKE with 10% binds 10\%% and writes T.C LIKE ? followed by the ESCAPE
         // suffix.
         value1 = escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
      } else if ("ELIKE".equals(op)) {
         // Text Search Changes
         if (Utils.isTrue(runTimeParam) && tsEnabled) {
            int dbType = resolveTextSearchDBType();
            if (ColonyUtil.isMultiDBTypeEnabled() || dbType == 3) {
               sqlOP = "CONTAINS";
               value1 = "%" + value1;
            } else if (1 == dbType) {

               if ("CONTEXT".equalsIgnoreCase(indexType)) {
                  sqlOP = "CONTAINS";
                  value1 = "%" + value1;
               } else {
                  sqlOP = "LIKE";
                  value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);

               }

            } else if (2 == dbType) {
               // SQL Server
               // For time begin we will use LIKE query instead of CONTAINS
                  sqlOP = "LIKE";
                  value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
            } else {
               // For Any Other Database
               sqlOP = "LIKE";
               value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
            }

         } else {
         sqlOP = "LIKE";
            value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix);
         }
         // End Of Text Search Changes
      } else if ("LIKE".equals(op)) {
         if (Utils.isTrue(runTimeParam) && tsEnabled) {

            int dbType = resolveTextSearchDBType();
            if (ColonyUtil.isMultiDBTypeEnabled() || 2 == dbType
                  || 3 == dbType) {
               sqlOP = "CONTAINS";
               if (2 == dbType) {
                  value1 = value1 + "*";
               } else {
                  value1 = "%" + value1 + "%";
               }
            } else if (1 == dbType) {

            if ("CTXCAT".equalsIgnoreCase(indexType)) {
                  isHintNeeded = true;
                  sqlOP = "CATSEARCH";
                  value1 = value1 + "*";
            } else if ("CONTEXT".equalsIgnoreCase(indexType)) {
               sqlOP = "CONTAINS";
               value1 = "%" + value1 + "%";
            } else {
                  sqlOP = "LIKE";
                  value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";

            }
         } else {
               // For Any Other Database
               sqlOP = "LIKE";
                  value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
            }

         } else {
         sqlOP = "LIKE";
            value1 = "%" + escapeForLike(String.valueOf(value1), addEscapeSuffix) + "%";
         }
         // End Of Text Search FLAGS
      } else if ("BETWEEN".equals(op)) {
         addSecond = true;
         sqlOP = ">=";
         secondSQLOP = "<=";
      } else if ("ISNULL".equals(op)) {
         sqlOP = " IS NULL ";
         addSecond = false;
      } else if ("NOTNULL".equals(op)) {
         sqlOP = " IS NOT NULL ";
         addSecond = false;
      } else {
         YFCException yex = new YFCException("YFC0007");
         yex.setAttribute("QueryType", op);
         yex.setAttribute("ColumnName", colName);
         throw yex;
      }

      if ("ISNULL".equals(op) || "NOTNULL".equals(op)) {
         strBuff.append(colName);
         strBuff.append(' ');
         strBuff.append(sqlOP);
         strBuff.append(' ');
         retVal = true;
      }
      // A value is bound only when it is non-void or the operator is VOID or NOTVOID, which keeps
      // placeholders and bind values in step.
      if (!YFCCommon.isVoid(value1) || "NOTVOID".equals(op) || "VOID".equals(op)) {

         // Text Search Changes
         if (!"CONTAINS".equals(sqlOP) && !"CATSEARCH".equals(sqlOP)) {
         strBuff.append(colName);
         strBuff.append(' ');
         strBuff.append(sqlOP);
         strBuff.append(' ');

         } else {
            strBuff.append(sqlOP);
            strBuff.append(' ');
            strBuff.append("(");
            strBuff.append(colName);
            strBuff.append(",");
         }
         // End Of Text Search Changes

         pltBuilder.getAttributeValueList().add(
               new PLTQueryBuilder.YFCAttrTypeRef(dbHome,colName.toUpperCase(), value1, type, true, isCharField));
       // The column name is upper-cased in the bind reference; the value keeps its Java type for
       // setObjectsIntoPS.
       strBuff.append(" ").append("?").append(" ");
         if (addEscapeSuffix[0])
        strBuff.append(getEscapeSuffixForLike());

         // Text Search Changes
         if ("CONTAINS".equals(sqlOP) || "CATSEARCH".equals(sqlOP)) {
            int dbType = resolveTextSearchDBType();

            if (ColonyUtil.isMultiDBTypeEnabled()) {
               strBuff.append(") > 0");
            } else if (3 == dbType) {
               strBuff.append(")");
               strBuff.append(" ");
               strBuff.append("=");
               strBuff.append(" ");
               strBuff.append("1");
            } else if (1 == dbType) {

               if ("CTXCAT".equalsIgnoreCase(indexType)) {
                  strBuff.append(",");
                  strBuff.append("null");
                  strBuff.append(")");
                  strBuff.append(" ");
                  strBuff.append(">");
                  strBuff.append(" ");
                  strBuff.append("0");
               } else {
                  strBuff.append(")");
                  strBuff.append(" ");
                  strBuff.append(">");
                  strBuff.append(" ");
                  strBuff.append("0");
               }

            } else if (2 == dbType) {
               strBuff.append(")");
               strBuff.append(" ");
            }
         }
         // End Of Text Search Changes
         strBuff.append(" ");

         retVal = true;
      }
      if (addSecond && !YFCCommon.isVoid(value2)) {
         if (!YFCCommon.isVoid(value1)) {
            strBuff.append(" AND ");
         }

         strBuff.append(colName);
         strBuff.append(" ");
         strBuff.append(secondSQLOP);
         strBuff.append(" ");

         pltBuilder.getAttributeValueList().add(
               new PLTQueryBuilder.YFCAttrTypeRef(dbHome,colName.toUpperCase(), value2, type, true, isCharField));
         strBuff.append(" ").append("?").append(" ");
         strBuff.append(" ");
         retVal = true;
      }

      // nullable columns may need an additional IS NULL / IS NOT NULL clause,
      // e.g. for NE or when the value equals the attribute's virtual default value

      if (nullable) {

         // The attribute is looked up by the part of colName after the last dot, so T.COL finds
         // COL.
         Attribute attr = null;
         if (dbHome != null) {
            attr = dbHome.getAttributeForColumnName(colName.substring(colName.lastIndexOf('.') + 1).trim());
         }

         boolean isVirtualDefVal = false;
         if (attr != null && attr.isNullable()) {

				// When a nullable String column is compared with its virtual default value, nulls
				// count as that value: EQ adds OR col IS NULL and NE adds AND col IS NOT NULL.
				if ("String".equalsIgnoreCase(type)
						&& YFCCommon.equals(String.valueOf(value1), attr.getVirtualDefaultValue())) {
            isVirtualDefVal = true;
         }
         }

         if (isVirtualDefVal && ("NE".equals(op) || "EQ".equals(op))) {
            cat.verbose("YFCEntityDBHome:Checking VirtualDefaultValue for Attribute:" + attr.getName() + " with value:" + value1);
            if ("EQ".equals(op))
               strBuff.append("OR ").append(colName).append(" IS NULL ");
            else
               strBuff.append("AND ").append(colName).append(" IS NOT NULL ");
            retVal = true;
         }

         // Otherwise NE on a nullable column also matches nulls, as in the literal form.
         if (!isVirtualDefVal && "NE".equals(op)) {
            strBuff.append(" OR " + colName + " IS NULL ");
            if (!retVal) {
               retVal = true;
            }
         }
      }
      if (nullable && "NOTVOID".equals(op)) {
         strBuff.append(" AND " + colName + " IS NOT NULL ");
         if (!retVal) {
            retVal = true;
         }
      }
      // Example: with notFirst and condOper AND, T.C = ? becomes AND ( T.C = ? ).
      if (notFirst && retVal) {
         strBuff.insert(0, " " + condOper + " ( ");
         strBuff.append(" ) ");
      } else if (retVal) {
         strBuff.insert(0, " ( ");
         strBuff.append(" ) ");
      }

      // Turns on the builder's non-compatible character check before appending; this happens even
      // when nothing was added and an empty string is appended.
      pltBuilder.setEscapeNoncompatibleCharCheck(true);
      pltBuilder.append(strBuff.toString());
      return retVal;

   }

   /**
    * Resolve the DB Type to be used for the purpose of Text Search Related Query Generation.
    * 
    * @return int db Type
    */
   private static int resolveTextSearchDBType() {

      // A configured yfs.dblogin.dbtype of ORACLE, DB2, SQLSERVER or SQL_SERVER overrides the type
      // used for text search; anything else uses YFCCommon.getDefaultDBType.
      int dbType;
      // DB type forced by configuration, otherwise the default DB type
      String forceDbType = YFCConfigurator.getInstance().getProperty("yfs.dblogin.dbtype");
      if ("ORACLE".equalsIgnoreCase(forceDbType)) {
         dbType = 1;
      } else if ("DB2".equalsIgnoreCase(forceDbType)) {
         dbType = 3;
      } else if ("SQLSERVER".equalsIgnoreCase(forceDbType) || "SQL_SERVER".equalsIgnoreCase(forceDbType)) {
         dbType = 2;
      } else {
         dbType = YFCCommon.getDefaultDBType();
      }

      return dbType;

   }

	/**
	 * Identifies whether this home is a history home whose db operations can be suppressed
	 */
	protected boolean isHistory() {
		return false;
	}
	
	/**
	 * Will check if the properties to suppress history are set for the call
	 */
	protected boolean suppressHistory(YFCDBContext ctx, String method) {
		// Only homes whose isHistory is true can be suppressed. Order: an extension at
		// EP_SUPPRESS_HISTORY may set suppressHistory; then, with colonies, a per-colony property
		// decides on its own when it is set; otherwise the global yfs.api.history.disable property
		// decides.
		if (!isHistory())
			return false;
		YFCSuppressHistoryStruct struct = new YFCSuppressHistoryStruct(method, this,
				false);
		YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx,
				"YFCEntityDBHome.EP_SUPPRESS_HISTORY", struct);
		if (struct.suppressHistory)
			return true;
		if (ColonyUtil.isEnabled()) {
			String colony = ctx.getPoolResolver().getColonyId();
			String colonyProp = "yfs.api.history.disable.colony." + colony;
			String colonyPropVal = Manager.getProperty("yfs", colonyProp);
			// A per-colony value other than true (any case) keeps history, even when the global
			// property turns it off.
			if (!YFCCommon.isStringVoid(colonyPropVal)) {
				if (Boolean.valueOf(colonyPropVal))
					return true;
				else
					return false;
			}
		}
		if (Boolean.valueOf(Manager.getProperty("yfs", "yfs.api.history.disable"))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Gets case-insensitive search mode for the column.<br>
	 * <br>
	 * The precedence order of getting the value would be column, table and global.
	 * Once there is a value at higher precedence, the lower precedence would be ignored.
	 * If values for all the precedences are null or empty, the mode is ENABLED.
	 * 
	 * <br><b>Example:</b><br>
	 * {<br>
	 * &nbsp;&nbsp;.<br>
	 * &nbsp;&nbsp;.<br>
	 * &nbsp;&nbsp;CaseInsensitiveSearch.Mode=ENABLED <b>(global, lowest precedence)</b><br>
	 * &nbsp;&nbsp;YFS_EVENT.CaseInsensitiveSearch.Mode=IGNORE_NON_ASCII <b>(table, middle precedence)</b><br>
	 * &nbsp;&nbsp;YFS_EVENT.EVENT_KEY.CaseInsensitiveSearch.Mode=DISABLED <b>(column, highest precedence)</b><br>
	 * &nbsp;&nbsp;.<br>
	 * &nbsp;&nbsp;.<br>
	 * }<br>
	 * 

	 * @param sColumnName
	 * 			Column name
	 * @return Mode of performing case-insensitive search
	 */
	protected final String getCaseInsensitiveSearchMode(
			final String sColumnName) {
		String sColumnLevel = YFCConfigurator.getInstance().getProperty(
				getTableName() + "." + sColumnName + ".CaseInsensitiveSearch.Mode");
		if (!isVoid(sColumnLevel)) {
			return sColumnLevel;
		}
		String sEntityLevel = YFCConfigurator.getInstance().getProperty(
				getTableName() + ".CaseInsensitiveSearch.Mode");
		if (!isVoid(sEntityLevel)) {
			return sEntityLevel;
		}
		String sGlobalLevel = YFCConfigurator.getInstance().getProperty(
				"CaseInsensitiveSearch.Mode");
		if (!isVoid(sGlobalLevel)) {
			return sGlobalLevel;
		}
		return "ENABLED";
	}
	
	// The entity is ignored; every pending batch for this table runs.
	public void executeBatch(YFCDBContext ctx, YFCEntity aDBObject) throws YFCDBException {
		executeBatch(ctx);
	}

	// Runs this table's pending inserts, then updates, then deletes, with the TableName fact
	// pushed so the statements resolve to its pool. A suppressed history home throws YCP0441
	// instead.
	public void executeBatch(YFCDBContext ctx) throws YFCDBException {
		if (suppressHistory(ctx, "executeBatch"))
			throw new YFCException("YCP0441");
		if (cat.isVerboseEnabled())
			cat.beginTimer("executeBatch");
		
		String partitionId = ctx.getPoolResolver().pushPartition("executeBatch");
		try {
			ctx.getPoolResolver().addFact("TableName", getTableCode());
			
			processInsertBatch(ctx);

			processUpdateBatch(ctx);

			processDeleteBatch(ctx);
		} finally {
			ctx.getPoolResolver().popPartition(partitionId);
			
			if (cat.isVerboseEnabled())
				cat.endTimer("executeBatch");
		}
	}









	/**
	 * Method addWhereClauseForYTime.
	 *
	 * @param useQryBldr
	 * @param sJavaDataType
	 * @param tableCode
	 * @param sbuf
	 * @param xmlName
	 * @param element
	 * @param conditionOp
	 * @param sColumnName
	 * @param isConfiguredForTS
	 * @param isNullable
	 * @param notFirst
	 * @return boolean
	 */
	protected final boolean addWhereClauseForYTime(boolean useQryBldr, String sJavaDataType, String tableCode,
			Object sbuf, String xmlName, YFCElement element, String conditionOp, String sColumnName,
			boolean isConfiguredForTS, boolean isNullable, boolean notFirst)
	{

		// Time form: single values become formatted literals or bound YTime objects, and BETWEEN
		// reads From and To bounds. NOTNULL is accepted whether or not the column is nullable;
		// ISNULL only for nullable columns.
		boolean include = element.hasAttribute(xmlName) || element.hasAttribute("From" + xmlName)
				|| element.hasAttribute("To" + xmlName) || element.hasAttribute(xmlName + "QryType");

		if (!include) {
			return notFirst;
		}

		// single valued
		// extract the value from the element, the type is time (hh:mm:ss.mmm)
		YTime aNameValue1 = element.getTimeAttribute(xmlName);
		// formatTimestamp turns the time into a quoted literal for the StringBuffer path; the
		// builder path binds the YTime object instead.
		String aNameValue = aNameValue1 == null ? null : formatTimestamp(aNameValue1);
		String aNameOP = element.getAttribute(xmlName + "QryType");
		if (isVoid(aNameOP) && !isVoid(aNameValue)) {
			aNameOP = "EQ";
		}

		if ((!isVoid(aNameOP) && !isVoid(aNameValue))
				|| "BETWEEN".equals(aNameOP)
				|| "VOID".equals(aNameOP)
				|| "NOTVOID".equals(aNameOP)
				|| "DATERANGE".equals(aNameOP)
				|| (isNullable && "ISNULL".equals(aNameOP)) 
				|| "NOTNULL".equals(aNameOP)) {
				
			// Used only for the literal buffer; on the builder path addCondition adds the
			// parentheses.
			int bufPosition = 0;
			if (!useQryBldr) {
				bufPosition = ((StringBuffer) sbuf).length();
			}

			// added where condition
			boolean addedCondition = true;

			// single valued
			// added where condition
			if (!"BETWEEN".equals(aNameOP) && !"DATERANGE".equals(aNameOP)) {
				if (useQryBldr) {
					addedCondition = addCondition(this, (PLTQueryBuilder) sbuf, aNameValue1, null, aNameOP, tableCode
							+ "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS, notFirst, conditionOp,false);
				} else {
					addedCondition = addCondition((StringBuffer) sbuf, aNameValue, null, aNameOP, tableCode + "."
							+ sColumnName, sJavaDataType, isNullable, isConfiguredForTS);
				}

				// A text-search hint raised while this condition was built is published for the
				// table with the index name "null".
				if (isHintNeeded) {
					String hint = YFCQueryBuilder.fetchTextIndexHint(tableCode, "null");
					setIndexHint(hint);
					isHintNeeded = false;
				}

				// range, FromXXX and ToXXX
			} else {

				YTime aNameValuef = element.getTimeAttribute("From" + xmlName);
				String aNameValuef1 = aNameValuef == null ? null : formatTimestamp(aNameValuef);

				YTime aNameValuet = element.getTimeAttribute("To" + xmlName);
				String aNameValuet2 = aNameValuet == null ? null : formatTimestamp(aNameValuet);
				if (useQryBldr) {
					addedCondition = addCondition(this, (PLTQueryBuilder) sbuf, aNameValuef, aNameValuet, aNameOP,
							tableCode + "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS, notFirst,
							conditionOp,false);
				} else {
					addedCondition =
						addCondition(
							(StringBuffer) sbuf,
							aNameValuef1,
							aNameValuet2,
							aNameOP,
							tableCode + "." + sColumnName,
							sJavaDataType,
							isNullable);
				}
			}

			// a preceding condition exists and this field added a condition:
			// insert a boolean operator in front of the condition
			if (notFirst && addedCondition && !useQryBldr) {
				((StringBuffer) sbuf).insert(bufPosition, " " + conditionOp + " ( ");
				((StringBuffer) sbuf).append(" ) ");
			} else if (addedCondition && !useQryBldr) {
				// add ( ) around the whole where clause so that any operators
				// can be tacked on after it
				((StringBuffer) sbuf).insert(bufPosition, " ( ");
				((StringBuffer) sbuf).append(" ) ");
				notFirst = true;
			} else if (addedCondition && !notFirst) {
				// something was added, so request a boolean operator for the
				// next
				// one
				notFirst = true;
			}
		}
		return notFirst;
	}

	/**
	 * Method addWhereClauseForDates.
	 *
	 * @param useQryBldr
	 * @param sJavaDataType
	 * @param tableCode
	 * @param sbuf
	 * @param xmlName
	 * @param element
	 * @param conditionOp
	 * @param sColumnName
	 * @param isConfiguredForTS
	 * @param isNullable
	 * @param notFirst
	 * @return boolean
	 */
	protected final boolean addWhereClauseForDates(boolean useQryBldr, String sJavaDataType, String tableCode,
			Object sbuf, String xmlName, YFCElement element, String conditionOp, String sColumnName,
			boolean isConfiguredForTS, boolean isNullable, boolean notFirst)
	{

		// Date form: YDate columns read date attributes, all others timestamp attributes.
		// DATERANGE widens the range to whole days and then runs as BETWEEN.
		boolean include = element.hasAttribute(xmlName) || element.hasAttribute("From" + xmlName)
				|| element.hasAttribute("To" + xmlName) || element.hasAttribute(xmlName + "QryType");

		if (!include) {
			return notFirst;
		}

		// single valued
		// extract the value from the element as a date or a timestamp

		YFCDate aObj = null;

		if ("YDate".equalsIgnoreCase(sJavaDataType)) {
			aObj = element.getYDateAttribute(xmlName);
		} else {
			aObj = element.getYTimestampAttribute(xmlName);
		}

		String aNameValue = aObj == null ? null : formatTimestamp(aObj);
		String aOP = element.getAttribute(xmlName + "QryType");
		if (isVoid(aOP) && !isVoid(aNameValue)) {
			aOP = "EQ";
		}

		if ((!isVoid(aOP) && !isVoid(aNameValue))
				|| "BETWEEN".equals(aOP)
				|| "VOID".equals(aOP)
				|| "NOTVOID".equals(aOP)
				|| "DATERANGE".equals(aOP)
				|| (isNullable && "ISNULL".equals(aOP)) 
				|| "NOTNULL".equals(aOP)) {

			int bufPosition = 0;
			if (!useQryBldr) {
				bufPosition = ((StringBuffer) sbuf).length();
			}

			// added where condition
			boolean addedCondition = true;

			// single valued
			// added where condition
			if (!"BETWEEN".equals(aOP) && !"DATERANGE".equals(aOP)) {
				if (useQryBldr) {
					addedCondition = addCondition(this, (PLTQueryBuilder) sbuf, aObj, null, aOP, tableCode + "."
							+ sColumnName, sJavaDataType, isNullable, isConfiguredForTS, notFirst, conditionOp,false);
				} else {
					addedCondition = addCondition((StringBuffer) sbuf, aNameValue, null, aOP, tableCode + "."
							+ sColumnName, sJavaDataType, isNullable, isConfiguredForTS);
				}
				if (isHintNeeded) {
					String hint = YFCQueryBuilder.fetchTextIndexHint(tableCode, "null");
					setIndexHint(hint);
					isHintNeeded = false;
				}
			} else {
				YFCDate aNameValuef = null;
				YFCDate aNameValuet = null;
				if ("YDate".equalsIgnoreCase(sJavaDataType)){
					aNameValuef = element.getYDateAttribute("From" + xmlName);
				}else{
					aNameValuef = element.getYTimestampAttribute("From" + xmlName);
				}
				// With its time removed, the From value starts at the beginning of its day; the To
				// value is moved to the end of its day below.
				if ("DATERANGE".equals(aOP)){
					if(aNameValuef!=null){
						aNameValuef.removeTimeComponent();
					}
				}
				String aNameValue1 = aNameValuef == null ? null : formatTimestamp(aNameValuef);

				if ("YDate".equalsIgnoreCase(sJavaDataType)){
					aNameValuet = element.getYDateAttribute("To" + xmlName);
				}else{
					aNameValuet = element.getYTimestampAttribute("To" + xmlName);
				}

				if ("DATERANGE".equals(aOP)){
					if(aNameValuet!=null){
						aNameValuet.setEndOfDay();
					}
					// From here on the operator is BETWEEN, which addCondition accepts.
					aOP = "BETWEEN";
				}
				String aNameValue2 = aNameValuet == null ? null : formatTimestamp(aNameValuet);
				if (useQryBldr) {
					addedCondition = addCondition(this, (PLTQueryBuilder) sbuf, aNameValuef, aNameValuet, aOP,
							tableCode + "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS, notFirst,
							conditionOp,false);
				} else {
					addedCondition =
						addCondition(
							(StringBuffer) sbuf,
							aNameValue1,
							aNameValue2,
							aOP,
							tableCode + "." + sColumnName,
							sJavaDataType,
							isNullable);
				}
			}

			// a preceding condition exists and this field added a condition:
			// insert a boolean operator in front of the condition
			if (notFirst && addedCondition && !useQryBldr) {
				((StringBuffer) sbuf).insert(bufPosition, "  " + conditionOp + " ( ");
				((StringBuffer) sbuf).append(" ) ");
			} else if (addedCondition && !useQryBldr) {
				// add ( ) around the whole where clause so that any operators
				// can be tacked on after it
				((StringBuffer) sbuf).insert(bufPosition, " ( ");
				((StringBuffer) sbuf).append(" ) ");
				notFirst = true;
			} else if (addedCondition && !notFirst) {
				// something was added, so request a boolean operator for the
				// next
				// one
				notFirst = true;
			}
		}
		return notFirst;
	}

	/**
	 * Method isValidColumn.
	 *
	 * @param columnName
	 * @return boolean
	 */
	public boolean isValidColumn(String columnName)
	{
		// Case-sensitive membership in the column-name map; void names are never valid.
		if(YFCCommon.isVoid(columnName)) { return false; }
		return attributesMapForColumnName.containsKey(columnName);
	}

	/**
	 * Method attributeExcludedFromQuery.
	 *
	 * @param aElm
	 * @param xmlName
	 */
	protected final void attributeExcludedFromQuery(YFCElement aElm, String xmlName)
	{
		// Throws when the element has a non-void value for an attribute that cannot be queried on
		// this table; absent or void values pass.
		if(aElm==null) { return; }
		if (aElm.hasAttribute(xmlName) && !YFCCommon.isVoid(aElm.getAttribute(xmlName))) {
			throw new YFCException("Cannot query table " + getTableCode() + " with attribute name " + xmlName);
		}
	}

	// Same check, reported as YCP0451 with the attribute name.
	protected final void validateCompressionAttribute(YFCElement aElm, String xmlName)
	{
		if(aElm==null) { return; }
		if (aElm.hasAttribute(xmlName) && !YFCCommon.isVoid(aElm.getAttribute(xmlName))) {
			YFCException ex = new YFCException("YCP0451");
			ex.setAttribute("AttributeName",xmlName);
			throw ex;
		}
	}

	// Rebuilds the column-name index after loadAttributes replaced the attribute map; entries
	// under other column names stay.
	private void populateAttributesMapForColumnName() {
		Set<Map.Entry<String, Attribute>> attrSet = attributes.entrySet();
		for (Map.Entry<String, Attribute> mapEntry : attrSet) {
			attributesMapForColumnName.put(mapEntry.getValue().getColumnName(), mapEntry.getValue());
		}
	}

	// These three overloads run the named data-security extension point only when
	// applyDataSecurityExtensions allows it.
	public void invokeDataSecurityExtensions(YFCDBContext ctx,String dsExtensionPoint,
			YFCEntity baseObject)
	{
		if (applyDataSecurityExtensions((YFSContext) ctx)) {
			YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx,dsExtensionPoint,baseObject);
		}
	}

	public void invokeDataSecurityExtensions(YFCDBContext ctx, String dsExtensionPoint,PLTQueryBuilder pltQry)
	{
		if (applyDataSecurityExtensions((YFSContext) ctx)) {
			YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx,dsExtensionPoint,pltQry,getTableName());
		}
	}
	
	public void invokeDataSecurityExtensions(YFCDBContext ctx, String dsExtensionPoint,StringBuffer dseWhereClause)
	{
		if (applyDataSecurityExtensions((YFSContext) ctx)) {
			YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx,dsExtensionPoint,dseWhereClause,getTableName());
		}
	}
	
	// All three must hold: the home turns data security on (false by default here), the extension
	// feature is on globally, and the context does not turn it off. Every caller casts its context
	// to YFSContext.
	public boolean applyDataSecurityExtensions(YFSContext ctx) {

		if(!isDataSecurityEnabled()) { return false; }
		if(!PLTDataSecurityUtil.getInstance().isDataSecurityExtensionEnabled()) { return false; }
    	if(ctx.isDataSecurityExtensionDisabled()){ return false; }
    	return true;
    }

    /** Insert a single row into persistent store.
     * @param aDBObject Object to be inserted into persistent store
     */
    public void insert(YFCDBContext ctx, YFCEntity aDBObject)
            throws YFCDBException
    {
        // Single-row writes are left to subclasses; these defaults throw.
        throw new UnsupportedOperationException();
    }

    /**
     *  Update a single row of data on the persistent store.
     * @param aDBObject Object to be updated on the persistent store
     */
    public void update(YFCDBContext ctx, YFCEntity aDBObject)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * delete a single row of data on the persistent store.
     * @param aDBObject Object to be deleted from the persistent store
     */
    public void delete(YFCDBContext ctx, YFCEntity aDBObject)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }

    public int deleteWithWhere(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder) {
        throw new UnsupportedOperationException();
    }

    /** Delete a single row of data on the persistent store including
     * recursively delete all the hangoffs of the given object.
     * @param obj Object to be deleted recursively from the persistent store
     * @param useBaseCopies
     */
    public void deleteRecursive(YFCDBContext ctx, BASE obj,
            boolean useBaseCopies)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }

    /** Update a single row of data on the persistent store including
     * recursively update all the hangoffs of the given object whose
     * parent/child status indicates that had been modified.
     * @param obj Object to be updated recursively on the persistent store
     * @param useBaseCopies
     */
    public void updateRecursive(YFCDBContext ctx, BASE obj,
            boolean useBaseCopies)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }

    /** Add an Update task for this object to a queue of similar update tasks, executed on
     * flush of the queue. Typically used when numerous update calls for same
     * object plan to be made.
     */
    public void addToBatch(YFCDBContext ctx, BASE obj)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }


    /** Add an Update task for this object to a queue of similar update
     * tasks, executed on flush of the queue. Also automatically add to
     * the queue, update actions for all the hangoffs below the obj whose
     * parent-child status indicates that the row has been updated.
     */
    public void addToBatchRecursive(YFCDBContext ctx, BASE obj,
            boolean useBaseCopies)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }

    /** Add a delete task for this object to a queue of similar delete tasks, executed on
     * flush of the queue. Typically used when numerous deletion calls for
     * same object plan to be made.
     */
    public void addToBatchForDeleteRecursive(YFCDBContext ctx, BASE obj, boolean useBaseCopies)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Method addHangoffToBatchRecursive.
     * @param ctx
     * @param obj
     * @throws YFCDBException
     */
    protected void addHangoffToBatchRecursive(YFCDBContext ctx, BASE obj)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Method addHangoffToBatchRecursive.
     * @param ctx
     * @param obj
     * @param useBaseCopies
     * @throws YFCDBException
     */
    protected void addHangoffToBatchRecursive(YFCDBContext ctx, BASE obj, boolean useBaseCopies)
            throws YFCDBException
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Helper functions to set values into prepared statement
     */
     public final void setStringIntoPS(YFCDBContext ctx, java.sql.PreparedStatement stmt,
    	          int pos, String inputStr, boolean forceUpper, boolean isCharField) throws java.sql.SQLException {
    		 setStringIntoPS(ctx,null,stmt,pos,inputStr,forceUpper,isCharField);
    	 }

     public final void setStringIntoPS(YFCDBContext ctx, ColonyPool cp, java.sql.PreparedStatement stmt,
            int pos, String inputStr, boolean forceUpper, boolean isCharField) throws java.sql.SQLException {
    	 // The string is prepared for binding (null to space, trimmed, optionally upper-cased)
    	 // before YFCPSHelper binds it.
    	 YFCPSHelper.setStringIntoPS(ctx,cp, stmt, pos,this,fixDBStringForPS(inputStr,forceUpper),isCharField);
    }

         // Returns the insert log text; with onlyGenerateSQLLog it is built and returned without
         // logging. Otherwise it goes to the SQL debug category, the SQLLogger or standard output
         // under the same PLT_PROPERTY rules as sqlLog, and it may be null when nothing asked for
         // it.
         protected String sqlLogForInsertNoKeyGen(YFCEntity aDBObject, boolean onlyGenerateSQLLog) {
        	 String insertLog = null;
        	 String log = null;
             if (onlyGenerateSQLLog) {
                 insertLog = getSQLLogForInsertNoKeyGen(aDBObject);
                 return insertLog;
             }
             //special case: with verbose logging, PLT_PROPERTY inserts are logged too
             if (cat.isSqldebugEnabled() || (cat.isVerboseEnabled() && "PLT_PROPERTY".equals(aDBObject.getTableName()))) {
                 insertLog = getSQLLogForInsertNoKeyGen(aDBObject);
                 log = "Executing sql ["+insertLog;
                 cat.sqldebug(log);
             }
             if (sqlLogger != null) {
             	if (insertLog == null) {
             		insertLog = getSQLLogForInsertNoKeyGen(aDBObject);
             	}
                 log = "Executing sql ["+insertLog;
                 //special case: PLT_PROPERTY inserts go to the logger only with verbose logging
                 if (!"PLT_PROPERTY".equals(aDBObject.getTableName()) || cat.isVerboseEnabled()) {
                 	sqlLogger.sqlLog(log);
                 }
             } else if (debug > 50) {
             	if (insertLog == null) {
             		insertLog = getSQLLogForInsertNoKeyGen(aDBObject);
             	}
                 log = "Executing sql ["+insertLog;
                 System.out.println(log);
             }
             return insertLog;
         }

         protected String getSQLLogForInsertNoKeyGen(YFCEntity entity) {
             return null;
         }

         // Batch size comes from the context value, then yfs.<table>.batchsize, then
         // yfs.batchsize, and is 0 when none is set. With 0 each added row runs its batch at once,
         // because a count of 1 already reaches the limit.
         protected int getBatchSize(YFCDBContext ctx){
             int size=ctx.getBatchSize();
             if(size>0){
                 return size;
             }
             size=YFCConfigurator.getInstance().getIntProperty("yfs."+getTableName()+".batchsize",0);
             if(size>0){
                 return size;
             }
             return YFCConfigurator.getInstance().getIntProperty("yfs.batchsize",0);
         }

            // A partition with this table's fact is pushed around the insert, so the statement is
            // prepared against this table's pool.
            public void addToBatchForInsert(YFCDBContext ctx, BASE aDBObject) {
             	String partitionId = ctx.getPoolResolver().pushPartition("addToBatchForInsert");
             	try {
                 	ctx.getPoolResolver().addFact("TableName", getTableCode());
                 	internal_addToBatchForInsert(ctx,aDBObject);
             	} finally {
             		ctx.getPoolResolver().popPartition(partitionId);
             	}
         }

         	// Queues one new entity for a batched insert. Order: new-record check, history
         	// suppression, beforeInsert data security, hangoffs, before-insert hook, statement
         	// lookup or creation per table, preBatchInsert, before-no-keygen hook, key prefix
         	// check against the helper's colony, binding and addBatch, flag reset and audit,
         	// running the batch once the limit is reached, then the after hooks.
         	private void internal_addToBatchForInsert(YFCDBContext ctx, BASE aDBObject) {

                 cat.verbose("inside addToBatchForInsert for table "+getTableName());

                 // Only records still marked new may be inserted; any other throws PLT0561.
                 if (!aDBObject.isNewRecord()) {
                     throw new YFCException("PLT0561");
                 }

                 if(suppressHistory(ctx, "addToBatchForInsert")){
        			throw new YFCException("YCP0440");
                 }

                 invokeDataSecurityExtensions(ctx,"beforeInsert",aDBObject);

                 // add hangoffs
                 addHangoffToBatchRecursive(ctx, aDBObject);

                // Invoke extension points if any for before inserting into DB
                 if(!DISABLE_EXTENSIONS && getBeforeDBInsertEPName()!=null){
                	 YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx,getBeforeDBInsertEPName(), aDBObject);
                 }

                 int maxBatchSize = getBatchSize(ctx);
                 cat.verbose(" max batch size - " + maxBatchSize);

                 int existingBatchSize = 0;
                 java.sql.PreparedStatement pstmt = null;
                 // The context holds one BatchHelper per table name: the first insert creates the
                 // prepared statement and stores the pool it resolved to, and later inserts reuse
                 // both.
                 Map<String, BatchHelper> batchInsertMap = ctx.getMapForBatchInsert();
                 BatchHelper helper = batchInsertMap.get(getTableName());
                 try {

                     if (helper == null) {

                         cat.verbose(" creating new batch helper ");

                         helper = new BatchHelper();
                         pstmt = getPreparedStatementForInsert(ctx,aDBObject);
                         helper.setResolvedColony(ctx.getLastColonyPool());
                         helper.setPreparedStatement(pstmt);
                         batchInsertMap.put(getTableName(), helper);
                     } else {

                         cat.verbose(" found existing batch helper ");

                         pstmt = helper.getPreparedStatement();
                         existingBatchSize = helper.getCount();
                     }

                     preBatchInsert(ctx, aDBObject);

                     // Invoke extension points if any for before inserting into DB without generating a key
                     if(!DISABLE_EXTENSIONS && getBeforeInsertNoKeygenEPName()!=null){
                    	 YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx,getBeforeInsertNoKeygenEPName(), aDBObject);
                     }

                     // validate primary key
                     validatePrimaryKey(aDBObject.getPrimaryKey(), helper.getResolvedColony());
                     setValuesOnInsertPreparedStatement(pstmt, aDBObject);
                     pstmt.addBatch();
                     existingBatchSize++;

                     // Flags are reset and the audit runs as soon as the row is queued, before the
                     // batch runs; afterwards the entity is no longer new, so a later delete
                     // treats it as existing.
                     resetFlagsPostInsert(aDBObject);

                     postInsert(ctx, aDBObject, true);

                     cat.verbose(" existing batch size " + existingBatchSize);


                     // At the limit the batch runs and the counter restarts, but the statement
                     // stays open in the helper for more rows; processInsertBatch later runs any
                     // remainder and closes it.
                     if (existingBatchSize >= maxBatchSize) {
                         pstmt.executeBatch();
                         existingBatchSize = 0;
                         pstmt.clearBatch();
                     }
                     // update the count
                     helper.setCount(existingBatchSize);
                 } catch (SQLException e) {

                     // Each chained exception is logged before the first one is converted.
                     cat.error ("Received SQLException: " +
                                e.getErrorCode () + ": " + e.getMessage());

                                        java.sql.SQLException next = e.getNextException();
                                        while (next != null)
                                        {
                                            cat.error ("Chained exception", next);
                                            next = next.getNextException();
                                        }


                     YFCDBException dbex = getYFCException(ctx,e, ctx.getDBType(getTableCode()), getTableCode());
                     throw dbex;
                 }

                 // Invoke extension points if any for after inserting into DB without generating a key

                 if(!DISABLE_EXTENSIONS){
	                 if(getAfterInsertNoKeygenEPName()!=null){
	                	 YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, getAfterInsertNoKeygenEPName(), aDBObject);
	                 }

	                 // Invoke extension points if any for after inserting into DB
	                 if(getAfterDBInsertEPName()!=null){
	                	 YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, getAfterDBInsertEPName(), aDBObject);
	                 }
	            }
         }

         /**
          * Method addToBatchForDelete.
          * @param ctx
          * @param aDBObject
          */
         public void addToBatchForDelete(YFCDBContext ctx, BASE aDBObject) {
         	// Same partition handling as for inserts, around the delete queueing.
         	String partitionId = ctx.getPoolResolver().pushPartition("addToBatchForInsert");
         	try {
             	ctx.getPoolResolver().addFact("TableName", getTableCode());
             	internal_addToBatchForDelete(ctx,aDBObject);
         	} finally {
         		ctx.getPoolResolver().popPartition(partitionId);
         	}
         }







	static {
		// Oracle support depends on the Oracle JDBC driver being on the classpath
		boolean support = true;
		// Checks once at class load whether the Oracle JDBC driver class is present; if not, this
		// is only logged at debug level.
		try {
			Class.forName("oracle.jdbc.OraclePreparedStatement");
		} catch (ClassNotFoundException e) {
			cat.debug("Oracle support is not available");
			support = false;
		}
		oracleSupport = support;
	}



	// Queues an existing entity for a batched delete: a new record throws PLT0571, a suppressed
	// history home throws YCP0442, and the delete audit is recorded when the row is queued.
	private void internal_addToBatchForDelete(YFCDBContext ctx, BASE aDBObject) {
		cat.verbose("inside addToBatchForDelete for table " + getTableName());
		if (aDBObject.isNewRecord()) {
			throw new YFCException("PLT0571");
		}
		if (suppressHistory(ctx, "addToBatchForDelete")) {
			throw new YFCException("YCP0442");
		}

		PreparedStatement pstmt = null;
		invokeDataSecurityExtensions(ctx, "beforeDelete", aDBObject);

		if( !DISABLE_EXTENSIONS && getBeforeDBDeleteEPName() != null  ) {
			YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, getBeforeDBDeleteEPName(), aDBObject);
		}
		int maxBatchSize = getBatchSize(ctx);

		cat.verbose(" max batch size - " + maxBatchSize);
		int existingBatchSize = 0;
		Map<String, BatchHelper> batchDeleteMap = ctx.getMapForBatchDelete();

		BatchHelper helper = batchDeleteMap.get(getTableName());
		try {
			if (helper == null) {
				cat.verbose(" creating new batch helper ");
				helper = new BatchHelper();
				pstmt = getPreparedStatementForDelete(ctx, aDBObject);
				helper.setResolvedColony(ctx.getLastColonyPool());
				helper.setPreparedStatement(pstmt);
				batchDeleteMap.put(getTableName(), helper);
			} else {
				cat.verbose(" found existing batch helper ");
				pstmt = helper.getPreparedStatement();
				existingBatchSize = helper.getCount();
			}
			setValuesOnDeletePreparedStatement(ctx, pstmt, aDBObject);
			pstmt.addBatch();
			existingBatchSize++;
			handleDeleteAudit(ctx, aDBObject, true);
			cat.verbose(" existing batch size " + existingBatchSize);
			// Before a full delete batch runs, this table's pending insert and update batches run
			// and close, so those rows reach the database before the deletes.
			if (existingBatchSize >= maxBatchSize) {
				processInsertBatch(ctx);
				processUpdateBatch(ctx);

				pstmt.executeBatch();

				existingBatchSize = 0;

				pstmt.clearBatch();
			}
			helper.setCount(existingBatchSize);
		} catch (SQLException e) {
			cat.error("Received SQLException: "
					+ e.getErrorCode() + ": " + e.getMessage());
			SQLException next = e.getNextException();
			while (next != null) {
				cat.error("Chained exception", next);
				next = next.getNextException();
			}
			YFCDBException dbex = getYFCException(ctx, e, ctx
					.getDBType(getTableCode()), getTableCode());
			throw dbex;
		}
		if( !DISABLE_EXTENSIONS && getAfterDBDeleteEPName() != null  ) {
			YFCExtensionPointRegistry.getInstance().invokeExtensions(ctx, getAfterDBDeleteEPName(), aDBObject);
		}
	}

	// Subclass hooks used by batching; the defaults throw.
	protected void setValuesOnInsertPreparedStatement(
			PreparedStatement pstmt, YFCEntity object) throws SQLException {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	protected void setValuesOnDeletePreparedStatement(YFCDBContext ctx,PreparedStatement pstmt, BASE object) throws SQLException {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	protected PreparedStatement getPreparedStatementForInsert(YFCDBContext ctx,
			YFCEntity aDBObject) throws SQLException {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	protected PreparedStatement getPreparedStatementForDelete(YFCDBContext ctx,
			YFCEntity aDBObject) throws SQLException {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	protected void preBatchInsert(YFCDBContext ctx, YFCEntity aDBObject) {
		throw new UnsupportedOperationException("This method must be overriden");
	}

	// Runs and closes this table's pending insert batch, if there is one, and always removes its
	// helper, so the next insert starts a new statement.
	protected void processInsertBatch(YFCDBContext ctx) throws YFCDBException {
		cat.verbose("Executing Insert Batch statements for tablename " + getTableName());
		startTimer("processInsertBatch");
		Map<String, BatchHelper> batchInsertMap = ctx.getMapForBatchInsert();
		try {
			BatchHelper helper = batchInsertMap.get(getTableName());
			processBatchHelper(ctx, helper);
		} finally {
			batchInsertMap.remove(getTableName());
			endTimer("processInsertBatch", " ");
		}
	}

	/**
	 * This function executes the update batch statements.
	 *
	 * @param ctx
	 * @throws YFCDBException
	 */

	private void processUpdateBatch(YFCDBContext ctx) throws YFCDBException {
		cat.verbose("Executing Update Batch statements for tablename " + getTableName());
		startTimer(getClass().getName() + ".processUpdateBatch");
		// Updates are kept per table and then per key, each with its own helper; all of them run
		// and the table's entry is removed.
		Map<String, Map<String, BatchHelper>> batchUpdateMap = ctx.getMapForBatchUpdate();
		try {
			Map<String, BatchHelper> entityMap = batchUpdateMap.get(getTableName());
			if (entityMap != null) {
				for (BatchHelper helper : entityMap.values()) {
					processBatchHelper(ctx, helper);
				}
				entityMap.clear();
			}
		} finally {
			batchUpdateMap.remove(getTableName());
			endTimer(getClass().getName() + ".processUpdateBatch", " ");
		}
	}

	private void processDeleteBatch(YFCDBContext ctx) throws YFCDBException {
		if (cat.isVerboseEnabled()) {
			cat.beginTimer(getClass().getName() + ".processDeleteBatch");
		}
		Map<String, BatchHelper> batchDeleteMap = ctx.getMapForBatchDelete();
		try {
			BatchHelper helper = batchDeleteMap.get(getTableName());
			if (helper != null)
				processBatchHelper(ctx, helper);
		} finally {
			batchDeleteMap.remove(getTableName());
			if (cat.isVerboseEnabled()) {
				cat.endTimer(getClass().getName() + ".processDeleteBatch");
			}
		}
	}

	// Runs the batch and closes the statement; a failure in either becomes a YFCDBException whose
	// SQL text is the statement's toString. A null helper or statement does nothing.
	private void processBatchHelper(YFCDBContext ctx, BatchHelper helper) {
		cat.verbose("Processing Batch Helper");
		if (helper != null) {
			PreparedStatement pstmt = helper.getPreparedStatement();
			if (pstmt != null) {
				startTimer("processBatchHelper - executeBatch");
				try {
					pstmt.executeBatch();
				} catch (SQLException ex) {
					YFCDBException dbex = getYFCException(ex, ctx.getDBType(getTableCode()));
					dbex.setSqlStatement(pstmt.toString());
					throw dbex;
				} finally {
					endTimer(
							"processBatchHelper - executeBatch",
							"");
					try {
						pstmt.close();
					} catch (SQLException ex) {
						YFCDBException dbex = getYFCException(ex, ctx.getDBType(getTableCode()));
						dbex.setSqlStatement(pstmt.toString());
						throw dbex;
					}
				}
			}
		}
	}

	/**
	 * This method returns all the column names except the ones specified as argument
	 *
	 * @param columnsToExclude
	 * @return set of Strings.
	 */
	protected Set<String> getColumnSetAfterExclusion(Set<String> columnsToExclude){
		// Null exclusions throw PLT0562; the result is a new set of attribute XML names, and
		// getAttributeNames is not changed.
		if(columnsToExclude==null){
			throw new YFCException("PLT0562");
		}
		Set<String> columnSet = getAttributeNames();
		Set<String> newColumnSet = new HashSet<String>(columnSet);
		newColumnSet.removeAll(columnsToExclude);
		return newColumnSet;
	}

	protected void populateEntityListFromRS(YFCDBContext ctx,ResultSet rs, SCIndexedEntityList oList,int aMaxRows) throws SQLException {
		throw new UnsupportedOperationException("This method must be overridden");
	}

	protected void populateEntityListFromRS(YFCDBContext ctx,
			ResultSet rs, YFCEntity o, SCIndexedEntityList oList)
			throws SQLException {
		throw new UnsupportedOperationException("This method must be overridden");
	}
	@SuppressWarnings("rawtypes")
	public List listWithWhereExcludeColumns(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set<String> columnsToExclude){
		throw new UnsupportedOperationException("This method must be overridden");
	}
	@SuppressWarnings("rawtypes")
	public List listWithWhereWithoutHKFields(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows){
		throw new UnsupportedOperationException("This method must be overridden");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public SCIndexedEntityList indexedListWithWhere(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set columns,Set<String> columnsToIndex){
		throw new UnsupportedOperationException("This method must be overridden");
	}
	@SuppressWarnings("rawtypes")
	public SCIndexedEntityList indexedListWithWhereExcludeColumns(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set<String> columnsToExclude,Set<String> columnsToIndex){
		throw new UnsupportedOperationException("This method must be overridden");
	}
	@SuppressWarnings("rawtypes")
	public SCIndexedEntityList indexedListWithWhereWithoutHKFields(YFCDBContext ctx,PLTQueryBuilder pltQryBuilder,int aMaxRows,Set<String> columnsToIndex){
		throw new UnsupportedOperationException("This method must be overridden");
	}

	protected void postInsert(YFCDBContext ctx, YFCEntity aDBObject){
		postInsert(ctx, aDBObject, false);
	}

	// Both insert paths end in the insert audit, batched or not.
	protected void postInsert(YFCDBContext ctx, YFCEntity aDBObject, boolean batchInsert){
		handleInsertAudit(ctx, (BASE)aDBObject, batchInsert);
	}

	protected void handleInsertAudit(YFCDBContext ctx, BASE aDBObject, boolean batch){
		// The auditor gets an INSERTED property-change event only when it is not already a
		// listener on the entity; the entity is then bound to ctx and, if audited, an audit record
		// is created. The update and delete handlers below do the same with UPDATED and DELETED.
		if (ctx.getAuditor() != null && !aDBObject.hasPropertyChangeListener(ctx.getAuditor())) {
			java.beans.PropertyChangeEvent pev = new java.beans.PropertyChangeEvent(aDBObject, "INSERTED", null, aDBObject);
			ctx.getAuditor().propertyChange(pev);
		}
		aDBObject.setDBContext(ctx);
		if(aDBObject.isAudited()){
			try {
				YFCAuditHandler oAuditHandler = YFCAuditHandler.getInstance();
				oAuditHandler.createAuditForNewRecord(ctx, aDBObject, getTableCode(), batch);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	protected void handleUpdateAudit(YFCDBContext ctx, BASE aDBObject, boolean batch){
		if (ctx.getAuditor() != null && !aDBObject.hasPropertyChangeListener(ctx.getAuditor())) {
			java.beans.PropertyChangeEvent pev = new java.beans.PropertyChangeEvent(aDBObject, "UPDATED", null, aDBObject);
			ctx.getAuditor().propertyChange(pev);
		}
		aDBObject.setDBContext(ctx);
		if(aDBObject.isAudited()){
			try {
				YFCAuditHandler oAuditHandler = YFCAuditHandler.getInstance();
				oAuditHandler.createAuditForUpdatedRecord(ctx, aDBObject, getTableCode(), batch);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	protected void handleDeleteAudit(YFCDBContext ctx, BASE aDBObject, boolean batch){
		if (ctx.getAuditor() != null && !aDBObject.hasPropertyChangeListener(ctx.getAuditor())) {
			java.beans.PropertyChangeEvent pev = new java.beans.PropertyChangeEvent(aDBObject, "DELETED", null, aDBObject);
			ctx.getAuditor().propertyChange(pev);
		}
		aDBObject.setDBContext(ctx);
		if(aDBObject.isAudited()){
			try {
				YFCAuditHandler oAuditHandler = YFCAuditHandler.getInstance();
				oAuditHandler.createAuditForDeletedRecord(ctx, aDBObject, getTableCode(), batch);
			} catch (Exception e) {
				throw new YFCException(e);
			}
		}
	}

	// After this the entity is no longer marked new, which is what internal_addToBatchForDelete
	// checks.
	protected void resetFlagsPostInsert(YFCEntity aDBObject) {
		aDBObject.setFlags(false);
		aDBObject.setLoadedFlags(true);
		aDBObject.setNewRecord(false);
	}

	private String sLockidKeyCol = null;

	// Caches the column name of the first lock-id attribute; it stays null, and is searched for
	// again on each call, when none exists.
	protected String getLockidColumn() {
		if (sLockidKeyCol == null) {
			for (Iterator i = getAttributeNames().iterator(); i.hasNext();) {
				String name = (String) i.next();
				Attribute a = getAttribute(name);
				if (a.isLockid)
					return sLockidKeyCol = a.columnName;
			}
		}
		return sLockidKeyCol;
	}

	public YFCElement distinctWithWhere(YFCDBContext YFCContext, PLTQueryBuilder sqlBuilder,int maxRowCount,Set<String> oAttributesForDistinct) {
		throw new UnsupportedOperationException("This method must be overridden");
	}

	/**
	 * @param newElem
	 * @param xmlGroupElem
	 * @param elementsCloned
	 */
	protected static void appendElement(YFCElement newElem,
			YFCElement xmlGroupElem, boolean elementsCloned) {
		// Clones the group element, deeply when elementsCloned is true, imports it into newElem's
		// document and appends it.
		YFCElement clonedElem = (YFCElement) xmlGroupElem
				.cloneNode(elementsCloned);
		YFCElement ne = (YFCElement) newElem.importNode(clonedElem);
		newElem.appendChild(ne);
	}







	// One recorder per thread: register and unRegister must be called on the same thread, and
	// recording happens only when the context also has config data tracing on.
	static private ThreadLocal<ITransactionEntityRecorder> recorderStore = new ThreadLocal<ITransactionEntityRecorder>();
	public static void registerTransactionEntityRecorder(ITransactionEntityRecorder recorder){
		recorderStore.set(recorder);
	}
	public static void unRegisterTransactionEntityRecorder(){
		recorderStore.remove();
	}
	
	protected boolean isEntityTransactionRecorderEnabled(YFCDBContext ctx) {
		return ctx.isConfigDataTraceEnabled() && recorderStore.get() != null;
	}

	// Passes a single entity or a list to the recorder; other object types are ignored.
	protected void sendEntityToTransactionRecorder(YFCDBContext ctx, String key, Object entityObjectOrList, boolean foundInCache) {
		if (isEntityTransactionRecorderEnabled(ctx)) {
			if (entityObjectOrList instanceof YFCEntity) {
				recorderStore.get().recordEntityObject(key, getTableName(), (YFCEntity) entityObjectOrList, foundInCache);
			} else if (entityObjectOrList instanceof List) {
				recorderStore.get().recordEntityList(key, getTableName(), (List) entityObjectOrList, foundInCache);
			}
		}
	}
		
	/** Used to allow tracking of data moved from one shard to a new shard **/
	private static PreviousShardResolver prevShardResolver = null;
	// Replaces the process-wide resolver and returns the previous one, so a caller can put it
	// back.
	public static PreviousShardResolver registerPreviousShardResolver(PreviousShardResolver newResolver) {
		PreviousShardResolver ret = prevShardResolver;
		prevShardResolver = newResolver;
		return ret;
	}
	
	public static Collection<String> getPreviousColonies(YFCDBContext ctx, YFCEntityDBHome pdbh, YFCElement elem) {
		if (prevShardResolver != null) {
			return prevShardResolver.getPreviousColonies(ctx, pdbh, elem);	
		} else {
			return Collections.emptyList();
		}
	}
	
	// A yfs.validatePKPrefix system property decides when it is present; otherwise the
	// db.validatePKPrefix setting, default true.
	static private boolean validatePKPrefix = false;
	static {
		if (System.getProperty("yfs.validatePKPrefix") != null) {
			validatePKPrefix = Utils.isTrue(System.getProperty("yfs.validatePKPrefix"));
		} else {
			validatePKPrefix = YFCConfigurator.getInstance().getBooleanProperty("db.validatePKPrefix", true);
		}
	}
	// Only the exact value warn turns a prefix mismatch into an error log entry; the default error
	// mode throws.
	static private final boolean validatePKPrefixWarn = "warn".equals(YFCConfigurator.getInstance().getProperty("db.validatePKPrefix.mode", "error"));

	/**
	 * Check that the given primary key value starts with the expected colony prefix based on where it will be stored.
	 * A failure is determined if this primary key should belong to a specific colony and that colony has a pk prefix
	 * defined, but the primary key does not begin with this prefix.
	 * This behavior is determined by the system property "yfs.validatePKPrefix" or, if that is not set,
	 * the framework property "db.validatePKPrefix".
	 * 
	 * If "db.validatePKPrefix" is FALSE, the validation is skipped.
	 * If "db.validatePKPrefix" is TRUE, the validation is enforced and an error will be thrown.
	 * If "db.validatePKPrefix.mode" is set to "warn" instead of the default error, then the framework will only log a warning.
	 * 
	 * @param primaryKey Value to check
	 * @param colonyPool Colony it SHOULD belong to - checks if storage expects this value to determine colony
	 */
	protected void validatePrimaryKey(String primaryKey, ColonyPool colonyPool) {
		// The check runs only when it is enabled, colonies are on, and both key and pool are
		// given; then only for pools where the key decides the colony and that are not shared, and
		// only when that colony defines a prefix.
		if (!validatePKPrefix || !ColonyUtil.isEnabled() || primaryKey == null || colonyPool == null) {
			return;
		}
		
		if (colonyPool.keyDeterminesColony() && !colonyPool.isShared()) {
			Colony colony = colonyPool.getColony();
			if (colony != null && colony.getPkPrefix() != null) {
				if (!primaryKey.startsWith(colony.getPkPrefix())) {
					YFCException ex = new YFCException("PLT0601");
					ex.setAttribute("PrimaryKey", primaryKey);
					ex.setAttribute("ExpectedPrefix", colony.getPkPrefix());
					if (!validatePKPrefixWarn) {
						throw ex;
					} else {
						cat.error(ex);
					}
				}
			}
		}
	}
	
	// Templates are parsed once and cached by index name, and each caller gets its own copy, made
	// under the static lock. A missing or unreadable resource gives null, and the load is tried
	// again on later calls.
	public static YFCDocument getIndexTemplate(String sIndexName) {
		YFCDocument oTemplate = oIndexTemplates.get(sIndexName);
		if (oTemplate == null) {
			loadIndexTemplate(sIndexName);
			oTemplate = oIndexTemplates.get(sIndexName);
			if (oTemplate == null)
				return null;
		}
		YFCDocument ret = null;
		synchronized (lock) {
			ret = oTemplate.getCopy();
		}
		return ret;
	}

	public YFCDocument getIndexTemplate() {
		throw new UnsupportedOperationException("This method must be overridden");
	}

	// Loads the classpath XML file named after the index from the shared index folder; I/O and
	// parse errors are logged, not thrown.
	private static YFCDocument loadIndexTemplate(String sIndexName) {
		YFCDocument doc = null;
		try (InputStream is = YFCEntityDBHome.class.getResourceAsStream("/com/pelmevel/shared/index/" + sIndexName + ".xml")) {
			if (is == null)
				return null;
			doc = YFCDocument.parse(is);
			oIndexTemplates.put(sIndexName, doc);
		} catch (IOException ioe) {
			cat.error(ioe);
			return null;
		} catch (SAXException sae) {
			cat.error(sae);
			return null;
		}
		return doc;
	}

	// Guards the copy of a cached template; it is set up at class load with the other static
	// fields, before any template lookup.
	private static Object lock = new Object();
	
	public boolean isUsedForIndexing() {
		return false;
	}
	
	protected final void validateFeatureVersion(YFCEntity entity, String attrName, String... featureVersions){
		entity.validateFeatureVersion(attrName, featureVersions);
	}
	
	/**
	 * This method has to be overridden with the data publisher class extending
	 * YFCDatabaseDataPublisher to publish the concrete entity classes
	 * 
	 * @return name of the publisher class with package
	 */
	public String getDataPublisherClazz(){
		return null;
	}
	
	/**
	 * This method should be overriden to return true to enable data publishing
	 * of the concrete entity class
	 * 
	 * @return true if data publishing is enabled, else false
	 */
	public boolean isDataPublishEnabled(){
		return false;
	}
	
	/**
	 * This method sends the data from the concrete entity to the publisher class
	 * configured
	 * 
	 * @param ctx
	 * @param aDBObject
	 */
	protected void sendDataToPublisher(YFCDBContext ctx,YFCEntity aDBObject){
		// preBatchInsert runs before the XML is taken and throws unless overridden; the entity's
		// loaded XML is then stored on the context publisher under its primary key.
		cat.verbose("sending DB data to publisher");
		
		preBatchInsert(ctx, aDBObject);
		
		YFCElement element = aDBObject.basicGetLoadedXML(YFCDocument.createDocument());
		
		ctx.getContextPublisher().store(aDBObject.getPrimaryKey(),element, this);
	}

	/**
	 * This property defines if we want to use transaction cache
	 */
	public static boolean isEntityTransactionCacheEnabled(){
		return entityTransactionCacheEnabled;
	}
	
}
