package com.pelmevel.yfc.dblayer;
import com.obbenor.woodstock.util.frame.colony.ColonyUtil;
import com.pelmevel.shared.ycp.YFSContext;
import com.pelmevel.yfc.core.YFCObject;
import com.pelmevel.yfc.datasecurity.YFCDSExtensionPointRegistry;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogUtil;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfc.util.YFCStringUtil;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class is the base class for derived entity DBHome classes. DBHome classes provide methods to access objects by reading and writing
 * directly from the database. Objects are represented by the Entity (DBI) layer. The home classes also provide access, bulk create/update/delete
 * functionality, metadata information, method access and more.
 */
public abstract class YFCEntityDBHome<BASE extends YFCEntity, DBI extends BASE> extends YFCObject implements YFCDatabaseTypes {

  private static YFCLogCategory cat = YFCLogCategory.instance(YFCEntityDBHome.class);

  public static int debug = 0;
  
  static SQLLogger sqlLogger;
  
  private static boolean _suppressSQLComment = false;

  private static YFCConfigurationManager _configManager = null;

  /* Total count records in the list */
  protected long count = 0L;

  /**
   * Suppress the SQL comment in the where clause, default is false.<br>
   * 
   * @param b
   *          true to suppress the comment.
   */
  public static void setSuppressSQLComment(boolean b) {
    _suppressSQLComment = b;
  }

  /**
   * Get the comment that can be prepended to all SQLs to show Yantra ownership.<br>
   * 
   * @return The comment, or a single space when the comment is suppressed or not supported.
   */
  protected String getSQLComment() {
    // Returns a single space rather than an empty string so that text concatenated around it stays
    // separated. No marker is added when it is suppressed, when multiple DB types are enabled, or
    // when the default DB type is 3.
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
    // Created lazily by reflection on first use. Any failure to load or instantiate the class is
    // rethrown wrapped in a YFCException.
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
    // A configured yfs.dbparams.maxRows always wins, even over a smaller passed value. Without it,
    // a value of 50000 or more becomes 0, which JDBC treats as no limit. For example, 60000 with
    // no property gives 0, and 100 with the property "500" gives 500. A non-numeric property
    // throws NumberFormatException.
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
    String sFetchSize = YFCConfigurator.getInstance().getProperty("yfs.dblogin.dataFetchSize");
    // The fetch size is set only when the property is non-empty; otherwise the driver default
    // stays in place. A non-numeric value throws NumberFormatException.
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
    // Null here means the entity has no organization column. A derived home must override this to
    // report one. The same rule holds for the three getters below.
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
    // Returns null when xmlName is not a known attribute of this entity.
    Attribute oCol = (Attribute) getAttribute(xmlName);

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

    Attribute oCol = (Attribute) getAttribute(xmlName);

    if ( oCol != null) {
      return oCol.getColumnName();
    }

    return null;
  }
  
  
	/**
	 * Adds the ENTITY_NAME filter that a table shared by several entities needs, and returns the
	 * bind array that matches the rewritten clause. With a WHERE, the original conditions are
	 * wrapped in parentheses so the filter also applies to every OR branch. For example, "WHERE A
	 * = ? ORDER BY B" becomes "WHERE ENTITY_NAME= ? AND ( A = ? ) ORDER BY B", ignoring extra
	 * spaces. Without a WHERE, " WHERE ENTITY_NAME= ? " is put in front of the whole clause.
	 */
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
			// The closing parenthesis goes in before anything is inserted at insertIndex. That
			// index lies before ORDER BY, so inserting at ORDER BY first keeps insertIndex valid.
			if (indexOfOrderBy >= 0) {
				// This means the order by found and we need to enclose the where clause within a (). 
				buffer.insert(indexOfOrderBy, " ) ");	
			} else {
				buffer.append(" ) ");
			}

			// The opening parenthesis and then the entity filter are both inserted at the same
			// index. The filter therefore ends up before the parenthesis, as "WHERE <filter> AND (
			// ... )".
			buffer.insert(insertIndex," ( ");
		}
    
		assertThat(insertIndex >= 0, "insertIndex not valid");

		buffer.insert(insertIndex,entityNameBuffer);

		return newArr;
	}
  

	/**
	 * Builds the filter text and a bind array with the ENTITY_NAME value at index 0. Its
	 * placeholder is always the first one in the rewritten clause, so the caller's values each
	 * move up one slot. A null array gives a one-element array.
	 */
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
		
		// " AND " is added only when an existing WHERE follows, to join the filter to the caller's
		// conditions.
		if (whereFound) {
			buffer.append(" AND ");
		}
		return newArr;
	}

  public YFCEntity selectEntityWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, boolean forUpd, boolean wait, Set columns) {
    return selectEntityWithWhereClausePS(ctx, pltQryBuilder.getWhereClauseWithoutCheck(), forUpd, wait, columns, pltQryBuilder.getColumnValues());
  }

  public YFCEntity selectEntityWithWhereClausePS(YFCDBContext ctx, String aWhereClause, boolean forUpd, boolean wait, Set columns, Object[] arr) {
    return selectEntityWithWhereClausePS(ctx, aWhereClause, forUpd, wait, columns, arr, true);
  }

  protected YFCEntity invokeSelect(YFCDBContext ctx, YFCElement element, String whereClause, Object[] arr) {

    // A missing SelectMethod or NONE reads without locking, NO_WAIT locks without waiting, and
    // WAIT locks and waits. Any other value fails with YCP0450.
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

  /**
   * Searches earlier colonies one by one and stops at the first match. Returns null when colonies
   * are disabled or no colony has the record.
   */
  protected YFCEntity invokeSelectFromFallback(YFCDBContext ctx, YFCElement element, String whereClause, Object[] arr) {
    YFCEntity retVal = null;
    if ( ColonyUtil.isEnabled()) {
      // Facts added for each colony live in this pushed partition. Popping it in finally keeps the
      // ColonyId restriction from applying to later selects.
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

  public YFCEntity selectEntityWithWhereClausePS(YFCDBContext ctx, String aWhereClause, boolean forUpd, boolean wait, Set columns, Object[] arr,
      boolean applyDSG) {

    // Data security extensions may rewrite both the clause and its bind values, so both are taken
    // back from the query builder before the select.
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
    // A suppressed history select returns null, as if no row matched.
    if ( suppressHistory(ctx, "selectWithWhere")) {
      return null;
    }
    
    // The partition returned here is cleaned in finally, on success and on failure.
    String partitionId = addFacts(ctx);

    PLTQueryBuilder.checkForIllegalStrings(aWhereClause);

    ctx.addTableToAccessedList(this.getTableCode());

    // The entity filter is added before the lock adjustment, so any locking text is applied to the
    // already filtered clause.
    if (isSharingTable())
    {
		StringBuffer buffer = new StringBuffer(aWhereClause);
    	arr = appendEntityName(buffer,arr);
    	aWhereClause = buffer.toString();
    }

    YFCQueryLockUtil.LockLogic lockLogic = YFCQueryLockUtil.getLockLogic(ctx, this, forUpd);

    // Adjust query to lock rows requested.
    aWhereClause = lockLogic.adjustQuery(ctx, aWhereClause, wait);

    YFCEntity retVal = null;

    final String select = getSelectStmt(columns) + aWhereClause;

    Statement stmt = null;
    ResultSet rs = null;
    // The isolation state is captured before it changes and restored in finally, but only for
    // update selects, because only those change it.
    Object isolationState = ctx.getIsolationLevelState();

    try {

      lockLogic.beforeQuery(ctx, this, wait);

      if ( forUpd) {
        ctx.setIsolationLevel(4, 3, 6);
      }

      startTimer(getClass().getName() + ".selectWithWhere");

      // SQL is logged when SQL debug is on, when an SQLLogger is set, or when debug is above 50.
      if ( YFCLogUtil.isSqldebugEnabled() || sqlLogger != null || debug > 50) {
        sqlLog(getFullSQL(select, arr, false));
      }

      // With no bind values a plain Statement runs the text as is. Otherwise a prepared statement
      // is used and the values are bound to the placeholders in order.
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

      // Only the first row is read, even if the clause matches more than one.
      if ( rs.next()) {
        retVal = getObjectFromRS(ctx, rs, forUpd);
      }

      endTimer(getClass().getName() + ".selectWithWhere : reading from ResultSet", " ");

    } catch (SQLException ex) {
      YFCDBException dbex = getYFCException(ctx, ex, ctx.getDBType(getTableCode()), this.getTableCode());
      // The failing SQL, with its values, is attached to the exception for diagnosis.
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

      lockLogic.afterQuery(ctx, this, wait);
      cleanFacts(ctx,partitionId);
    }

    return retVal;
  }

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
    return selectEntityWithWhereClausePS(ctx, aWhereClause, forUpd, wait, columns, null, true);
  }

  /**
   * Each element must be a YFCAttrType; JDBC parameter indexes start at 1, so element i binds to
   * index i + 1. Type names are matched exactly, and "integer" is accepted only in lower case.
   */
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
        // The stream length is the character count of the string.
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
        // An unrecognized type binds nothing, so that placeholder stays unset.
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
    // A suppressed history list leaves aList unchanged.
    if ( suppressHistory(ctx, "listWithWhere")) {
      return;
    }

    StringBuffer dseWhereClause = new StringBuffer();
    // A null clause is treated as empty so the extensions always get a buffer to edit in place.
    if(aWhereClause != null)
    	dseWhereClause = new StringBuffer(aWhereClause);
    if ( applyDataSecurityExtensions((YFSContext) ctx)) {
      YFCDSExtensionPointRegistry.getInstance().invokeExtensions(ctx, "beforeList", dseWhereClause, getTableName());
    }
    aWhereClause = dseWhereClause.toString();
    // Extensions were already applied above, so applyDSG is false here to avoid applying them
    // twice. Listing starts at row 0.
    listEntitiesWithWhereClausePS(ctx, aWhereClause, aList, aMaxRows, columns, null, null, false);
  }

  /**
   * use the plt query builder to return back a list object.
   */
  public List listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, int aMaxRows, Set columns) {
    return listEntitiesWithWhereClausePS(ctx, pltQryBuilder, aMaxRows, columns, false);
  }

  public List listEntitiesWithWhereClausePS(YFCDBContext ctx, PLTQueryBuilder pltQryBuilder, int aMaxRows, Set columns, boolean applyDSG) {
    List aList = new ArrayList();
    listEntitiesWithWhereClausePS(ctx, pltQryBuilder, aList, aMaxRows, columns, applyDSG);
    return aList;
  }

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
    // Starts at row 0 and fetches up to aMaxRows.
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
    // The clause and bind values are taken from the builder, and the builder itself is also passed
    // on.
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

    // This works like listEntitiesWithWhereClause but keeps startRow and the caller's bind values.
    // Extensions edit only the clause text, not arr.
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

}
