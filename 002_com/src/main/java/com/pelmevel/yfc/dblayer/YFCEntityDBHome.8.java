package com.pelmevel.yfc.dblayer;
import com.obbenor.woodstock.util.frame.colony.ColonyPool;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.ycp.datasecurity.PLTDataSecurityUtil;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCExtensionPointRegistry;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This abstract class implements functions related to executing SQL statements
 * on a persistent store such as insert, update, delete, get, query, etc
 */
public abstract class YFCEntityDBHome<BASE extends YFCEntity, DBI extends BASE>
	extends YFCObject implements YFCDatabaseTypes
{

	/**
	 * Static and mutable, so it is shared across every home and thread. It is cleared after one
	 * where clause uses it.
	 */
	public static boolean isHintNeeded = false;

	private static YFCLogCategory cat = YFCLogCategory.instance(YFCEntityDBHome.class);

	/**
	 * Read once when the class loads. Later changes to the property have no effect.
	 */
	protected static boolean DISABLE_EXTENSIONS = "Y".equals(System.getProperty("DISABLE_EXTENSIONS"));

	private Map attributes = new HashMap();
	
	private Map<String, Attribute> attributesMapForColumnName = new HashMap();

	/**
	 * Values above 50 send insert SQL to standard output when no sqlLogger is set.
	 */
	public static int debug;

	static SQLLogger sqlLogger;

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

		// If none of the four related attributes is present, the column is skipped and notFirst is
		// returned unchanged.
		boolean include = element.hasAttribute(xmlName) || element.hasAttribute("From" + xmlName)
				|| element.hasAttribute("To" + xmlName) || element.hasAttribute(xmlName + "QryType");

		if (!include) {
			return notFirst;
		}

		// single valued
		// extract the value from the element, the type is time (hh:mm:ss.mmm)
		YTime aNameValue1 = element.getTimeAttribute(xmlName);
		String aNameValue = aNameValue1 == null ? null : formatTimestamp(aNameValue1);
		String aNameOP = element.getAttribute(xmlName + "QryType");
		// A value with no QryType is treated as an equality match.
		if (isVoid(aNameOP) && !isVoid(aNameValue)) {
			aNameOP = "EQ";
		}

		// Only these operators need no single value: BETWEEN and DATERANGE take From/To,
		// VOID/NOTVOID/NOTNULL take none, and ISNULL is honoured only on nullable columns.
		// Anything else with an empty value adds nothing.
		if ((!isVoid(aNameOP) && !isVoid(aNameValue))
				|| "BETWEEN".equals(aNameOP)
				|| "VOID".equals(aNameOP)
				|| "NOTVOID".equals(aNameOP)
				|| "DATERANGE".equals(aNameOP)
				|| (isNullable && "ISNULL".equals(aNameOP)) 
				|| "NOTNULL".equals(aNameOP)) {
				
			// The buffer length is recorded before the condition is appended, so the opening
			// parenthesis and boolean operator can be inserted in front of it afterwards.
			int bufPosition = 0;
			if (!useQryBldr) {
				bufPosition = ((StringBuffer) sbuf).length();
			}

			// added where condition
			boolean addedCondition = true;

			// single valued
			// added where condition
			if (!"BETWEEN".equals(aNameOP) && !"DATERANGE".equals(aNameOP)) {
				// The query builder receives the YTime object, while the StringBuffer path
				// receives the formatted string.
				if (useQryBldr) {
					addedCondition = addCondition(this, (PLTQueryBuilder) sbuf, aNameValue1, null, aNameOP, tableCode
							+ "." + sColumnName, sJavaDataType, isNullable, isConfiguredForTS, notFirst, conditionOp,false);
				} else {
					addedCondition = addCondition((StringBuffer) sbuf, aNameValue, null, aNameOP, tableCode + "."
							+ sColumnName, sJavaDataType, isNullable, isConfiguredForTS);
				}

				// isHintNeeded is static and shared by all homes. The first single-valued time
				// condition built while it is set consumes it, sets the index hint once and clears
				// it.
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
				// In the StringBuffer path the first added condition is wrapped in parentheses, so
				// later conditions can be joined with the operator. In the query builder path,
				// notFirst is handed to addCondition instead.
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

		boolean include = element.hasAttribute(xmlName) || element.hasAttribute("From" + xmlName)
				|| element.hasAttribute("To" + xmlName) || element.hasAttribute(xmlName + "QryType");

		if (!include) {
			return notFirst;
		}

		// single valued
		// extract the value from the element as a date or a timestamp

		YFCDate aObj = null;

		// The match is case-insensitive, and any type other than YDate is read as a timestamp.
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
				// DATERANGE widens the range to whole days: the From value loses its time part
				// here and the To value is moved to end of day below. The object is changed in
				// place, so formatting must come after this step.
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
					// After widening, DATERANGE is passed on as BETWEEN, so addCondition never
					// sees DATERANGE. This rewrite must stay after both DATERANGE checks, or the
					// From value would keep its time part.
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
		// A void column name is never valid.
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
		if(aElm==null) { return; }
		// Presence alone is allowed. Only a non-void value is rejected.
		if (aElm.hasAttribute(xmlName) && !YFCCommon.isVoid(aElm.getAttribute(xmlName))) {
			throw new YFCException("Cannot query table " + getTableCode() + " with attribute name " + xmlName);
		}
	}

	protected final void validateCompressionAttribute(YFCElement aElm, String xmlName)
	{
		if(aElm==null) { return; }
		// Presence alone is allowed. Only a non-void value is rejected, with YCP0451 naming the
		// attribute.
		if (aElm.hasAttribute(xmlName) && !YFCCommon.isVoid(aElm.getAttribute(xmlName))) {
			YFCException ex = new YFCException("YCP0451");
			ex.setAttribute("AttributeName",xmlName);
			throw ex;
		}
	}

	/**
	 * Entries are keyed by column name. If two attributes share a column, the one iterated last
	 * wins.
	 */
	private void populateAttributesMapForColumnName() {
		Set<Map.Entry<String, Attribute>> attrSet = attributes.entrySet();
		for (Map.Entry<String, Attribute> mapEntry : attrSet) {
			attributesMapForColumnName.put(mapEntry.getValue().getColumnName(), mapEntry.getValue());
		}
	}

	public void invokeDataSecurityExtensions(YFCDBContext ctx,String dsExtensionPoint,
			YFCEntity baseObject)
	{
		// ctx must be a YFSContext, or the cast throws ClassCastException.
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
	
	/**
	 * All three must hold: data security is enabled, the extension feature is on, and the context
	 * has not disabled it.
	 */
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
        // This base always throws. A subclass must override it to support the operation.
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
    		 // A null colony pool is passed on.
    		 setStringIntoPS(ctx,null,stmt,pos,inputStr,forceUpper,isCharField);
    	 }

     public final void setStringIntoPS(YFCDBContext ctx, ColonyPool cp, java.sql.PreparedStatement stmt,
            int pos, String inputStr, boolean forceUpper, boolean isCharField) throws java.sql.SQLException {
    	 // The string is passed through fixDBStringForPS with forceUpper before it is bound.
    	 YFCPSHelper.setStringIntoPS(ctx,cp, stmt, pos,this,fixDBStringForPS(inputStr,forceUpper),isCharField);
    }

         /**
          * With onlyGenerateSQLLog the text is built and returned without logging. Otherwise it is
          * built at most once and reused by each sink. The result can be null, because the base
          * getSQLLogForInsertNoKeyGen returns null.
          */
         protected String sqlLogForInsertNoKeyGen(YFCEntity aDBObject, boolean onlyGenerateSQLLog) {
        	 String insertLog = null;
        	 String log = null;
             if (onlyGenerateSQLLog) {
                 insertLog = getSQLLogForInsertNoKeyGen(aDBObject);
                 return insertLog;
             }
             //special case: with verbose logging, PLT_PROPERTY inserts are logged too
             if (cat.isSqldebugEnabled() || (cat.isVerboseEnabled() && "PLT_PROPERTY".equals(((YFCEntity)aDBObject).getTableName()))) {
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

         /**
          * The base has no SQL text to log.
          */
         protected String getSQLLogForInsertNoKeyGen(YFCEntity entity) {
             return null;
         }

         /**
          * The context size wins, then "yfs.<table>.batchsize", then "yfs.batchsize". Only
          * positive values count. If the context gives 0 and the table property is 500, the result
          * is 500. If none is set, the result is 0.
          */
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

            public void addToBatchForInsert(YFCDBContext ctx, BASE aDBObject) {
             	// The partition is popped in finally, so the pool resolver is restored even when
             	// the insert throws.
             	String partitionId = ctx.getPoolResolver().pushPartition("addToBatchForInsert");
             	try {
                 	ctx.getPoolResolver().addFact("TableName", getTableCode());
                 	internal_addToBatchForInsert(ctx,aDBObject);
             	} finally {
             		ctx.getPoolResolver().popPartition(partitionId);
             	}
         }

         	private void internal_addToBatchForInsert(YFCDBContext ctx, BASE aDBObject) {

                 cat.verbose("inside addToBatchForInsert for table "+getTableName());

                 // Only rows not yet persisted may be queued for insert.
                 if (!aDBObject.isNewRecord()) {
                     throw new YFCException("PLT0561");
                 }

                 if(suppressHistory(ctx, "addToBatchForInsert")){
        			throw new YFCException("YCP0440");
                 }

                 // Data security runs first, then hangoffs are queued, then the before-insert
                 // extensions run, all before this row's statement is touched.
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
                 Map<String, BatchHelper> batchInsertMap = ctx.getMapForBatchInsert();
                 // One helper per table name is kept in the context's batch map. The first call
                 // builds the prepared statement, and later calls for the same table reuse it and
                 // its pending count.
                 BatchHelper helper = batchInsertMap.get(getTableName());
                 try {

                     if (helper == null) {

                         cat.verbose(" creating new batch helper ");

                         helper = new BatchHelper();
                         pstmt = getPreparedStatementForInsert(ctx,aDBObject);
                         // This reads the colony pool that the statement creation just resolved.
                         // It must directly follow getPreparedStatementForInsert so later primary
                         // key checks use the same pool.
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

                     // The flags are reset and postInsert runs when the row is queued, not when it
                     // is written, so the object looks inserted before executeBatch has run.
                     resetFlagsPostInsert(aDBObject);

                     postInsert(ctx, aDBObject, true);

                     cat.verbose(" existing batch size " + existingBatchSize);


                     // With no batch size configured, maxBatchSize is 0 and every row runs at
                     // once. With a size of 3, rows 1 and 2 stay queued, row 3 runs all three and
                     // the count returns to 0. Rows below the threshold stay queued on the
                     // statement, and the helper's count tracks them.
                     if (existingBatchSize >= maxBatchSize) {
                         pstmt.executeBatch();
                         existingBatchSize = 0;
                         pstmt.clearBatch();
                     }
                     // update the count
                     helper.setCount(existingBatchSize);
                 } catch (SQLException e) {

                     cat.error ("Received SQLException: " +
                                e.getErrorCode () + ": " + e.getMessage());

                                        // Batch failures can carry further causes in the exception
                                        // chain, so each chained exception is logged before
                                        // conversion.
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
         	// As with insert, the partition is always popped, even on failure.
         	String partitionId = ctx.getPoolResolver().pushPartition("addToBatchForInsert");
         	try {
             	ctx.getPoolResolver().addFact("TableName", getTableCode());
             	internal_addToBatchForDelete(ctx,aDBObject);
         	} finally {
         		ctx.getPoolResolver().popPartition(partitionId);
         	}
         }

}
